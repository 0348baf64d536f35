/*
 * Shows a VastAd video inside a FrameLayout by hosting a ComposeView that runs VastRenderer and
 * fills the container. The constructor registers the container with the NativeAdListener, then
 * builds the compose view, attaches it and keeps a reference to it. disposeView undoes this by
 * detaching the view and disposing its composition. The same onClick callback backs all three
 * ClickActions slots, so each of those click paths reports through one handler.
 */
package com.moloco.sdk.internal.publisher.nativead

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import com.moloco.sdk.internal.NativeAdListener
import com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider.ComposeViewFactory
import com.moloco.sdk.internal.publisher.nativead.ui.ConnectorFactory
import com.moloco.sdk.internal.publisher.nativead.ui.ControlDefaults
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdRenderConfig
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.VastAd
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.ClickActions
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.TaskManager
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.VastRenderer

/**
 * Lint is suppressed because the class has only this custom constructor, so it cannot be inflated
 * from XML.
 */
@SuppressLint("ViewConstructor")
internal class VideoContainer(
    context: Context,
    ad: VastAd,
    config: AdRenderConfig,
    listener: NativeAdListener,
    onClick: () -> Unit,
) : FrameLayout(context) {

    /**
     * Kept so disposeView can dispose the composition; it is null after disposal.
     */
    private var composeView: ComposeView? = null

    init {
        listener.register(this)

        // The config is passed as the renderer's volume argument, and TaskManager supplies the
        // default controls as the trailing composable.
        val newComposeView = ComposeViewFactory.createComposeView(context) { modifier ->
            VastRenderer.render(
                ad,
                modifier,
                Color.Black,
                null,
                ConnectorFactory.create(),
                null,
                null,
                null,
                ClickActions(onClick, onClick, onClick),
                null,
                trailingComposable = TaskManager.create(
                    ControlDefaults.get(),
                ),
                volume = config,
            )
        }

        // MATCH_PARENT in both directions makes the video fill whatever size the container is
        // given.
        addView(newComposeView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        this.composeView = newComposeView
    }

    /**
     * Views are removed before the composition is disposed; a repeat call finds composeView null
     * and only runs removeAllViews again.
     */
    fun disposeView() {
        removeAllViews()
        composeView?.disposeComposition()
        composeView = null
    }
}
