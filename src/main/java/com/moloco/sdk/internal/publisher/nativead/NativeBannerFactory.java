/*
 * Creates native banner views in three layouts, each a NativeBannerAdView. Its dependencies bundle
 * a layout-specific view provider, the render host and one requirements set from
 * NativeAdAssetFactory. All other arguments, including externalLinks and the AdTimingTracker, pass
 * straight through. Unlike NativeAdFactory, these methods build no timing tracker of their own, so
 * the caller decides which format the tracker reports and must keep it consistent with the chosen
 * layout's requirements.
 */
package com.moloco.sdk.internal.publisher.nativead;

import android.content.Context;

import com.moloco.sdk.internal.publisher.AdTimingTracker;
import com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider.NativeMediumImageAdViewProvider;
import com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider.NativeMediumVideoAdViewProvider;
import com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider.NativeSmallAdViewProvider;
import com.moloco.sdk.internal.services.AdServices;
import com.moloco.sdk.publisher.NativeAdOrtbRequestRequirements;
import com.moloco.sdk.publisher.NativeBanner;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdRenderConfig;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdRenderHost;
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CoreServices;
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentTransport2;

import org.jetbrains.annotations.NotNull;

public final class NativeBannerFactory {
   /**
    * Medium image layout: native requirements paired with NativeMediumImageAdViewProvider, which
    * is built without arguments.
    */
   @NotNull
   public static final NativeBanner createMediumImageBanner(@NotNull Context context, @NotNull AdServices adServices, @NotNull CoreServices coreServices, @NotNull String adUnitId, boolean externalLinks, @NotNull AdRenderConfig adRenderConfig, @NotNull AdRenderHost niAdRenderHost, @NotNull PersistentTransport2 persistentTransport, @NotNull AdTimingTracker adTimingTracker) {
      NativeAdOrtbRequestRequirements.Requirements reqs = NativeAdAssetFactory.getNativeRequirements();
      return new NativeBannerAdView(context, adServices, coreServices, adUnitId, externalLinks, new NativeBannerAdView.NativeBannerDependencies(new NativeMediumImageAdViewProvider(), niAdRenderHost, reqs), adRenderConfig, niAdRenderHost, persistentTransport, adTimingTracker);
   }

   /**
    * Medium video layout: video requirements, and the only provider that also receives the render
    * host. As a result, niAdRenderHost reaches the view three times: through the provider, through
    * the dependencies, and directly.
    */
   @NotNull
   public static final NativeBanner createMediumVideoBanner(@NotNull Context context, @NotNull AdServices adServices, @NotNull CoreServices coreServices, @NotNull String adUnitId, boolean externalLinks, @NotNull AdRenderConfig adRenderConfig, @NotNull AdRenderHost niAdRenderHost, @NotNull PersistentTransport2 persistentTransport, @NotNull AdTimingTracker adTimingTracker) {
      NativeAdOrtbRequestRequirements.Requirements reqs = NativeAdAssetFactory.getVideoRequirements();
      return new NativeBannerAdView(context, adServices, coreServices, adUnitId, externalLinks, new NativeBannerAdView.NativeBannerDependencies(new NativeMediumVideoAdViewProvider(niAdRenderHost), niAdRenderHost, reqs), adRenderConfig, niAdRenderHost, persistentTransport, adTimingTracker);
   }

   /**
    * Small layout: banner requirements with NativeSmallAdViewProvider, the same requirements
    * NativeAdFactory maps to NATIVE_SMALL_IMAGE.
    */
   @NotNull
   public static final NativeBanner createSmallImageBanner(@NotNull Context context, @NotNull AdServices adServices, @NotNull CoreServices coreServices, @NotNull String adUnitId, boolean externalLinks, @NotNull AdRenderConfig adRenderConfig, @NotNull AdRenderHost niAdRenderHost, @NotNull PersistentTransport2 persistentTransport, @NotNull AdTimingTracker adTimingTracker) {
      NativeAdOrtbRequestRequirements.Requirements reqs = NativeAdAssetFactory.getBannerRequirements();
      return new NativeBannerAdView(context, adServices, coreServices, adUnitId, externalLinks, new NativeBannerAdView.NativeBannerDependencies(new NativeSmallAdViewProvider(), niAdRenderHost, reqs), adRenderConfig, niAdRenderHost, persistentTransport, adTimingTracker);
   }
}
