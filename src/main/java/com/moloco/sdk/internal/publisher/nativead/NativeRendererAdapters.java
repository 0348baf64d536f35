/*
 * Wraps an AdRendererListener in a local object that is both an AdRenderer and a listener, passing
 * render errors, render events and visibility changes through unchanged. adaptRenderer only
 * delegates to createRendererAdapter.
 */
package com.moloco.sdk.internal.publisher.nativead;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdRenderer;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdRendererListener;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.RenderError;

import org.jetbrains.annotations.NotNull;

public final class NativeRendererAdapters {
   public static final AdRenderer adaptRenderer(AdRendererListener listener) {
      return createRendererAdapter(listener);
   }

   /**
    * Each call returns a new delegate whose only state is the captured listener, so separate
    * adapters never share anything.
    */
   public static final AdRenderer createRendererAdapter(AdRendererListener listener) {
      // Forwards every renderer callback to the given listener.
      final class RendererDelegate implements AdRenderer, AdRendererListener {
         @Override
         public void onRenderError(@NotNull RenderError renderError) {
            listener.onRenderError(renderError);
         }

         @Override
         public void onRenderEvent() {
            listener.onRenderEvent();
         }

         @Override
         public void onVisibilityChanged(boolean isVisible) {
            listener.onVisibilityChanged(isVisible);
         }
      }

      return new RendererDelegate();
   }
}
