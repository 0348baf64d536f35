/*
 * Wraps a native ad template's body in a white column that handles media clicks and sizes its
 * width to its widest child, optionally topped by a header row. The header holds the ad title, a
 * privacy link pushed to the trailing edge, or both. The caller's content lambda always runs after
 * the header, inside the same column, and receives whether the header was drawn.
 */
package com.moloco.sdk.internal.publisher.nativead.ui.templates

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.moloco.sdk.internal.publisher.nativead.ui.NativeAdTitle
import com.moloco.sdk.internal.publisher.nativead.ui.PrivacyLinkComponent
import com.moloco.sdk.internal.publisher.nativead.ui.nativeAdMediaClickable

/**
 * Top-level public value, so it can be used outside this file as well as for the container
 * background.
 */
val WHITE = Color.White

@Composable
internal fun NativeContainer(
    modifier: Modifier = Modifier,
    showTitle: Boolean,
    onPrivacyClick: (() -> Unit)?,
    onMediaClick: (() -> Unit)?,
    content: @Composable (ColumnScope.(showRow: Boolean) -> Unit),
) {
    // The header appears when either slot has something to show. For example, showTitle = false
    // with a non-null onPrivacyClick still gives showRow = true. Only false together with null
    // gives false.
    val showRow = showTitle || onPrivacyClick != null
    // The caller's modifier comes first in the chain, and background and the media click then wrap
    // the whole column. IntrinsicSize.Max makes the column as wide as its widest child's max
    // intrinsic width, instead of the full offered width.
    Column(
        modifier
            .background(WHITE)
            .nativeAdMediaClickable(onMediaClick)
            .width(IntrinsicSize.Max),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start

    ) {
        if (showRow) {
            // The fixed 20 dp height holds the header to that height, whatever the title or link
            // would measure.
            Row(
                modifier = Modifier
                    .height(20.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                if (showTitle) {
                    // The 1 dp start and top padding nudges the title off the column's corner.
                    NativeAdTitle(modifier = Modifier
                        .padding(
                            start = 1.dp,
                            top = 1.dp
                        ))
                }
                if (onPrivacyClick != null) {
                    // The weight 1 spacer takes all leftover row width, so the privacy link sits
                    // at the trailing end. It is added only with the link, so a lone title keeps
                    // its start alignment.
                    Spacer(Modifier.weight(1f))
                    PrivacyLinkComponent(onClick = onPrivacyClick)
                }
            }
        }
        // This runs whether or not the header exists. Content uses showRow to know whether 20 dp
        // above it are already taken.
        content(showRow)
    }
}

/**
 * Preview with title, privacy link and media click enabled and empty content, so only the header
 * row renders.
 */
@Composable
@Suppress("UnusedPrivateMember")
private fun NativeContainerPreview() {
    MaterialTheme {
        NativeContainer(
            showTitle = true,
            onPrivacyClick = {},
            onMediaClick = {},
            content = {}
        )
    }
}
