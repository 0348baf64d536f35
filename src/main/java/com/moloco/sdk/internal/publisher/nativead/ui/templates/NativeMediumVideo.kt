/*
 * Shows a native ad's video inside NativeMediumVideoLayout. The layout gets the content, and its
 * slot holds a Vast player for content.video.vastAd. The player has no close, mute or CTA button,
 * no progress bar and no overlay, so only the video is drawn, on a black background. The delegate
 * is passed straight to the player.
 */
package com.moloco.sdk.internal.publisher.nativead.ui.templates

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.moloco.sdk.internal.publisher.nativead.ui.fillAspectRatio
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdRendererDelegate
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.Vast
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.VastAspectRatioConfig

@Composable
internal fun NativeMediumVideo(
    modifier: Modifier = Modifier,
    content: NativeMediumVideoContent,
    delegate: AdRendererDelegate,
) {
    NativeMediumVideoLayout(
        modifier = modifier,
        content = content,
    ) {
        val video = content.video
        // One aspect ratio from content.video sizes the frame through fillAspectRatio and also
        // fills all three VastAspectRatioConfig values, so the frame and the player agree.
        // weight(1f) lets the player take the space the layout's slot has left.
        Vast(
            vast = video.vastAd,
            modifier = Modifier
                .padding(
                    horizontal = getMediumSpacing(),
                    vertical = 6.dp,
                ).weight(1f)
                .fillMaxWidth()
                .fillAspectRatio(aspectRatio = video.aspectRatio),
            backgroundColor = Color.Black,
            closeButton = null,
            muteButton = null,
            ctaButton = null,
            progressBar = null,
            aspectRatios = VastAspectRatioConfig(
                content.video.aspectRatio,
                content.video.aspectRatio,
                content.video.aspectRatio,
            ),
            overlay = null,
            delegate = delegate,
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun NativeMediumVideoPreview() {
    // The preview draws an empty theme with no ad in it.
    MaterialTheme {
    }
}
