/*
 * Renders the small native template in a fixed 320 by 100 dp frame, using hard-coded sample title,
 * subtitle, icon, a rating of 4.0 with maxStars 5, and a call-to-action. Every click and privacy
 * callback is an empty lambda, so tapping any element does nothing. Unlike the medium video
 * preview, it needs no service locator or stub ad.
 */
package com.moloco.sdk.internal.publisher.nativead.ui.templates

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object NativeSmallPreviewContent {
    @Composable
    fun Content() {
        // Uses the same text, icon, rating and call-to-action values as the medium video preview,
        // but without a video config.
        NativeSmall(
            modifier = Modifier.size(
                width = 320.dp,
                height = 100.dp
            ),
            content = NativeSmallContent(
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
                privacyLinkClick = {}
            )
        )
    }
}
