/*
 * Stacks three rating displays in a top-start column: stars, plain text, then a label. A
 * RatingSpacer follows each one. The stars and the label receive shared custom-content singletons,
 * and the private constructor leaves Instance as the only object.
 */
package com.moloco.sdk.internal.publisher.nativead.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

internal class RatingContentLambda private constructor() {

    companion object {
        val Instance = RatingContentLambda()
    }

    @Composable
    fun Content() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            RatingStars(
                rating = 3,
                size = 5,
                customContent = RatingStarLambda.Instance,
            )
            RatingSpacer()
            // The text sizes are passed directly, and textStyle is null.
            RatingPlain(
                fontSize = 6,
                lineHeight = 4,
                textStyle = null,
            )
            RatingSpacer()
            RatingLabel(
                rating = -1,
                size = 6,
                customContent = RatingLabelLambda.Instance,
            )
            // This last spacer comes after the label, so the column ends with a RatingSpacer
            // rather than with a rating.
            RatingSpacer()
        }
    }
}
