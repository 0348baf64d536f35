/*
 * Renders the medium video native template in a fixed 300 by 250 dp frame, using hard-coded sample
 * title, subtitle, icon, rating and call-to-action. The video slot is backed by a stub ad whose
 * state values are set when it is constructed and whose action methods are empty. The player state
 * it exposes wraps an inner stub renderer, so the template can lay out its video area without real
 * playback. Every click and privacy callback is an empty lambda. Only the render configuration
 * comes from the service locator, which must therefore be reachable when Content is composed.
 */
package com.moloco.sdk.internal.publisher.nativead.ui.templates

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.MutableStateFlow
import cn.f4_2
import cn.k3_2
import com.moloco.sdk.service_locator.ServiceLocator
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.RenderError
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.AdRenderState
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.RenderOptions
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.VideoPosition
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.VastAd
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.VideoAdRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.UserEventService

internal object NativeMediumVideoPreviewContent {
    @Composable
    fun Content() {
        // Composes the real NativeMediumVideo template, fed sample data instead of a loaded ad.
        NativeMediumVideo(
            modifier = Modifier.size(
                width = 300.dp,
                height = 250.dp
            ),
            content = NativeMediumVideoContent(
                nativeVideoContent = NativeMediumVideoContent.NativeMediumVideoConfig(
                    ad = SampleNativeVideoAd(),
                    onClick = {}
                ),
                title = NativeSmallContent.NativeSmallTitle(
                    title = "Sample Match Quest",
                    onClick = {}
                ),
                subtitle = NativeSmallContent.NativeSmallTitle(
                    title = "Example Studio",
                    onClick = {}
                ),
                icon = NativeSmallContent.NativeSmallIcon(
                    url = "https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcTJGMIttEjf8B1rP9xaWUviUNJBuGjpTCc-7GpRW5Ue&s",
                    onClick = {}
                ),
                optionalRating = NativeSmallContent.NativeSmallRating(
                    rating = 4.0f,
                    maxStars = 5,
                    onClick = {}
                ),
                optionalCta = NativeSmallContent.NativeSmallCallToAction(
                    title = "Download Now",
                    onClick = {}
                ),
                privacyLinkUrl = {},
                privacyLinkClick = {},
            ),
            adRenderConfig = ServiceLocator.ServiceLocatorModules.adRenderConfig()
        )
    }

    /**
     * Stub ad. Show, hide, skip and the element methods are empty, so calls from the template
     * never alter the values it reads here.
     */
    private class SampleNativeVideoAd : VastAd {

        /**
         * The ad reports not completed and visible; the visibility type also allows null, but true
         * is used.
         */
        override val completed: f4_2<Boolean> = MutableStateFlow(false)
        override val isVisible: f4_2<Boolean?> = MutableStateFlow(true)
        /**
         * The player state carries a SampleVideoAdRenderer with isTV set to false.
         */
        override val playerState: f4_2<VastAd.PlayerState> = MutableStateFlow(
            value = VastAd.PlayerState.VideoAdPlayerState(
                videoAdRenderer = SampleVideoAdRenderer(),
                isTV = false
            )
        )

        override fun addElement(
            element: UserEventService.Interaction.Element
        ) {
        }

        override fun removeElement(
            type: UserEventService.Interaction.Element.Type
        ) {
        }

        override fun show() {
        }

        override fun hide() {
        }

        override fun skip() {
        }

        /**
         * The getter yields a flow in the Idle phase on every read.
         */
        override val renderState get() = MutableStateFlow(AdRenderState.Phase.Idle)

        /**
         * Stub renderer. Position starts at 0, muted starts true, there is no error, and its
         * playback, tracking and lifecycle methods all do nothing.
         */
        class SampleVideoAdRenderer : VideoAdRenderer {

            override val position: k3_2<VideoPosition<Long>> =
                MutableStateFlow(VideoPosition(0L))
            // Nothing in this class changes it, and setVolume is empty, so the value stays true.
            override val muted: k3_2<Boolean?> = MutableStateFlow(true)

            // Null here means no render error has been reported.
            override val error: k3_2<RenderError?> =
                MutableStateFlow(
                    null
                )

            // Sample video address. The stub itself never loads it, since render and play are
            // empty.
            override val videoUrl: String = "https://file-examples.com/storage/fee472ce6e64b122ba0c8b3/2017/04/file_example_MP4_640_3MG.mp4"

            // Both flags are constant getters, not tied to any player, so they report the same
            // values on every read.
            override val isPlaying: Boolean
                get() = true

            override val playerReady: Boolean
                get() = false

            override fun play() {}

            override fun pause() {
            }

            override fun setVolume(value: Boolean) {
            }

            // The options are ignored, so this stub draws nothing itself.
            override fun render(params: RenderOptions) {
            }

            // The interaction tracking calls are accepted and discarded.
            override fun register(element: UserEventService.Interaction.Element) {}
            override fun unregister(type: UserEventService.Interaction.Element.Type) {}
            override fun setRegion(region: UserEventService.Interaction.Region) {}
            override fun reportError(error: RenderError) {}
            override fun stop() {}
            override fun setForegroundState(isInForeground: Boolean) {}
            // Same Idle phase as the ad's renderState, produced by a getter on each read.
            override val state get() = MutableStateFlow(
                AdRenderState.Phase.Idle
            )

            // Reset, replay, release and destroy are all empty, so the stub has no resources to
            // free and no playback to restart.
            override fun reset() {

            }

            override fun replay() {
                // No-op
            }

            override fun release() {
            }

            override fun destroy() {
            }

        }
    }
}
