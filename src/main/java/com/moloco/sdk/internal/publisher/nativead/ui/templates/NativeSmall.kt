/*
 * Lays out a small native ad inside NativeContainer. An icon sits on the left, followed by a
 * column with the title and a row. The row holds optional cart text and rating next to a
 * call-to-action button. isHardcodedBanner is true exactly when cartText is present, and the
 * privacy-icon and impression callbacks pass through to the container unchanged. The container
 * gives back showAdChoiceInside, which decides whether the row keeps its top padding. Side padding
 * comes from getMediumSpacing, and the inner gaps come from the file's constants.
 */
package com.moloco.sdk.internal.publisher.nativead.ui.templates

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.moloco.sdk.internal.publisher.nativead.ui.NativeCallToAction
import com.moloco.sdk.internal.publisher.nativead.ui.ImageComponent
import com.moloco.sdk.internal.publisher.nativead.ui.NativeAdTitle
import com.moloco.sdk.internal.publisher.nativead.ui.NativeAdText
import com.moloco.sdk.internal.publisher.nativead.ui.NativeAdRating

private val LargeSpacing = 14.dp
/**
 * Top and bottom padding of the main row, 18 dp each, unless the top is dropped to zero.
 */
private val VerticalSpacing = 18.dp
/**
 * Gap between the icon and the text column, and between the text block and the call-to-action
 * button.
 */
private val SmallSpacing = 10.dp

@Composable
internal fun NativeSmall(
    modifier: Modifier = Modifier,
    content: NativeSmallContent,
) {
    NativeContainer(modifier = modifier,
        isHardcodedBanner = content.cartText != null,
        privacyIcon = content.onPrivacyIconClick,
        bannerImpression = content.onBannerImpression,
    ) { showAdChoiceInside ->
        Row(
            modifier = Modifier.padding(
                start = getMediumSpacing(),
                end = getMediumSpacing(),
                // The ad choice icon already takes the top space when it is shown inside.
                top = if (showAdChoiceInside) 0.dp else VerticalSpacing,
                bottom = VerticalSpacing,
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val icon = content.image
            // The icon has its own click handler, separate from the title's and the button's.
            ImageComponent(image = icon.image, onClick = icon.onClick)
            Column(
                modifier = Modifier
                    .padding(start = SmallSpacing),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                val title = content.title
                NativeAdTitle(text = title.text, onClick = title.onClick)
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // weight(1f) gives this column the width the button leaves free, so long text
                    // wraps instead of pushing the button out of the row.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Each optional line is drawn only when it is non-null. When both are
                        // null, the column stays empty but the button still shows.
                        content.cartText?.let { cartText ->
                            NativeAdText(
                                text = cartText.text,
                                onClick = cartText.onClick,
                            )
                        }
                        content.rating?.let { ratingInfo ->
                            NativeAdRating(
                                stars = ratingInfo.stars.toInt(),
                                starsCount = ratingInfo.starsCount,
                                ratingImage = ratingInfo.ratingImage
                            )
                        }
                    }
                    val callToAction = content.callToAction
                    // The button always renders, because callToAction is read without a null
                    // check, unlike cartText and rating.
                    NativeCallToAction(
                        modifier = Modifier.padding(start = SmallSpacing),
                        text = callToAction.text,
                        onClick = callToAction.onClick,
                    )
                }
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun NativeSmallPreview() {
    // The preview draws an empty theme with no ad in it.
    MaterialTheme {
    }
}
