package app.consent3

import androidx.annotation.ColorInt

/**
 * Data class holding the toggle colors.
 * By default, all parameters are set to null.
 * @param activeBackgroundColor: Sets the background of a toggle if the toggle is switched on
 * @param inactiveBackgroundColor: Sets the background of a toggle if the toggle is switched off
 * @param disabledBackgroundColor: Sets the background of a toggle if the toggle is disabled
 * @param activeThumbColor: Sets the thumb color of a toggle if the toggle is switched on
 * @param inactiveThumbColor: Sets the thumb color of a toggle if the toggle is switched off
 * @param disabledThumbColor: Sets the thumb color of a toggle if the toggle is disabled
 */
data class ToggleStyleSettings(
    @ColorInt val activeBackgroundColor: Int? = null,
    @ColorInt val inactiveBackgroundColor: Int? = null,
    @ColorInt val disabledBackgroundColor: Int? = null,
    @ColorInt val activeThumbColor: Int? = null,
    @ColorInt val inactiveThumbColor: Int? = null,
    @ColorInt val disabledThumbColor: Int? = null
)
