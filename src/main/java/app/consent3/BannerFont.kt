/*
 * Holds the regular and bold typefaces plus a text size in sp; the second constructor derives both
 * typefaces from one custom typeface through TypefaceUtils.
 */
package app.consent3

import android.content.Context
import android.graphics.Typeface

data class BannerFont(
    val regularFont: Typeface,
    val boldFont: Typeface,
    val sizeInSp: Float
) {
    constructor(context: Context, customFont: Typeface, sizeInSp: Float) : this(
        regularFont = TypefaceUtils.makeRegular(customFont, context),
        boldFont = TypefaceUtils.makeBold(customFont, context),
        sizeInSp = sizeInSp
    )
}
