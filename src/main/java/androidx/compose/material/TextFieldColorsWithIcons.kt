package androidx.compose.material

import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

/**
 * [TextFieldColors] whose leading and trailing icon colors may also depend on the text field's
 * [InteractionSource].
 */
@ExperimentalMaterialApi
interface TextFieldColorsWithIcons : TextFieldColors {
    /**
     * Represents the color used by the leading icon of the text field, depending on the [enabled],
     * [isError] and [interactionSource] parameters. By default the [interactionSource] is ignored.
     *
     * @param enabled whether the text field is enabled
     * @param isError whether the text field's current value is in error
     * @param interactionSource the interaction source of the text field
     */
    @Composable
    fun leadingIconColor(
        enabled: Boolean,
        isError: Boolean,
        interactionSource: InteractionSource
    ): State<Color> = leadingIconColor(enabled, isError)

    /**
     * Represents the color used by the trailing icon of the text field, depending on the [enabled],
     * [isError] and [interactionSource] parameters. By default the [interactionSource] is ignored.
     *
     * @param enabled whether the text field is enabled
     * @param isError whether the text field's current value is in error
     * @param interactionSource the interaction source of the text field
     */
    @Composable
    fun trailingIconColor(
        enabled: Boolean,
        isError: Boolean,
        interactionSource: InteractionSource
    ): State<Color> = trailingIconColor(enabled, isError)
}
