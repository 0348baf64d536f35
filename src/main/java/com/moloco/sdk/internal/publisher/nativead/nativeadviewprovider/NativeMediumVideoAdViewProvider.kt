/*
 * Builds a Compose native ad view that pairs a VAST video renderer with the title, media and
 * call-to-action assets of a NativeAd. createNativeAdView first checks that the required assets
 * exist. It then releases any earlier renderer and starts a new one on a fresh MainScope. The
 * renderer's load-error and visibility events go to the caller's callbacks, and the renderer
 * itself becomes the video delegate of the NativeMediumVideo template. Both the renderer and the
 * scope are kept in fields so that destroy, or the next createNativeAdView call, can release them.
 */
package com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider

import android.content.Context
import android.view.View
import com.moloco.sdk.internal.publisher.nativead.ui.templates.NativeMediumVideo
import com.moloco.sdk.internal.publisher.nativead.ui.templates.NativeMediumVideoContent
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdRenderingSource
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdRenderConfig
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdRenderHost
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.RenderError
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.RenderErrorCode
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.nativead.NativeAd
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.VastAdEvent
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.VastAdRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.VastAdRendererFactory
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CoreServices
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class NativeMediumVideoAdViewProvider(
    private val provider: AdRenderHost
) : AdRenderingSource {

    /**
     * Renderer from the latest successful createNativeAdView call. It is null before the first
     * call and after destroy.
     */
    private var adRenderer: VastAdRenderer? = null
    /**
     * Scope that collects the renderer's events. Cancelling it in destroy stops that collector
     * along with the renderer.
     */
    private var scope: CoroutineScope? = null

    override fun createNativeAdView(
        context: Context,
        coreServices: CoreServices,
        nativeAd: NativeAd,
        onAssetClick: (Int?) -> Unit,
        onVisibilityChanged: (Boolean) -> Unit,
        showDismiss: Boolean,
        config: AdRenderConfig,
        onDismiss: () -> Unit,
        onError: (RenderError, Int) -> Unit,
    ): View? {
        // Each required asset returns null before destroy runs. A missing asset therefore leaves
        // the renderer and scope from an earlier call running and in place.
        val media = nativeAd.createMedia(onAssetClick) ?: return null

        val title = nativeAd.createTitle(onAssetClick) ?: return null

        val button = nativeAd.createButton(onAssetClick) ?: return null

        // The video asset is looked up by key 3 in the video assets. If it is absent the method
        // returns null, in the same way as the text and image assets above.
        val videoAsset = nativeAd.videoAssets()[3] ?: return null

        // Destroy first if we are relaunching
        destroy()

        // A new scope is made for each call. The qualified assignment is needed because the local
        // val shadows the field, and destroy can only cancel what the field holds.
        val scope = MainScope()
        this@NativeMediumVideoAdViewProvider.scope = scope

        // Create VAST delegate
        val adRenderer = VastAdRendererFactory.create(
            videoAsset.value(),
            provider,
            context,
            coreServices,
            true,
            false,
            0,
            0,
            0,
            false,
            false
        ).also { this.adRenderer = it }

        // Handle VAST events
        adRenderer
            .events()
            .onEach { event ->
                when (event) {
                    is VastAdEvent.LoadError -> onError(
                        RenderErrorCode.NATIVE_AD_MEDIUM_VIEW_VAST_ASSET_LOAD_ERROR,
                        3
                    )

                    // Only load errors and these two visibility events reach the caller; every
                    // other VastAdEvent is dropped.
                    VastAdEvent.Hidden -> onVisibilityChanged(false)
                    VastAdEvent.Visible -> onVisibilityChanged(true)
                    else -> {
                        // Do nothing
                    }
                }
            }
            .launchIn(scope)

        // Start loading the VAST, this method will load first video
        adRenderer.start()

        // The composable captures this call's adRenderer, so the template plays the renderer
        // started just above. Body and rating may be null. onDismiss is null unless showDismiss is
        // true, and a call-to-action click reports a null asset id.
        return createComposeView(context) { modifier ->
            // Render the template
            NativeMediumVideo(
                config = config,
                modifier = modifier,
                content = NativeMediumVideoContent(
                    videoConfig = NativeMediumVideoContent.NativeMediumVideoConfig(
                        videoRendererDelegate = adRenderer,
                        onVideoClick = videoAsset.createClickAction(onAssetClick)
                    ),
                    media = media,
                    body = nativeAd.createBody(onAssetClick),
                    title = title,
                    rating = nativeAd.createRating(onAssetClick),
                    callToAction = button,
                    onDismiss = showDismiss.ifEnabled(onDismiss),
                    onCallToActionClick = createDismissAction(onAssetClick)
                )
            )
        }
    }

    /**
     * The renderer is destroyed before its event scope is cancelled. Both fields are nulled, so a
     * second call finds nothing and does nothing.
     */
    override fun destroy() {
        adRenderer?.destroy()
        adRenderer = null
        scope?.cancel()
        scope = null
    }
}
