/*
 * Title styling values, each null by default; textColor holds a packed color int.
 */
package app.consent3

import android.graphics.Typeface
import androidx.annotation.ColorInt

data class TitleSettings(
    val font: Typeface? = null,
    val textSizeInSp: Float? = null,
    val alignment: TextAlignment? = null,
    @ColorInt val textColor: Int? = null
)
