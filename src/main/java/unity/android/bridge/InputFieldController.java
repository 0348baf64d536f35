/*
 * Contract for a text input field that the caller can style, fill with text, show with options,
 * limit in length, select within and hide; setListener takes an O0 instance.
 */
package unity.android.bridge;

import com.unity3d.player.O0;
import com.unity3d.player.t0_2;

public interface InputFieldController {
    void setStyle(final t0_2 style);
    void setText(final String text);
    boolean isConsumeOutsideTouchesEnabled();

    /**
     * Takes six booleans, two ints and two Strings in a fixed order, so swapping two adjacent
     * arguments of the same type still compiles.
     */
    void showWithOptions(
            String hint,
            int inputType,
            boolean isPasswordField,
            boolean isConsumeOutsideTouchesEnabled,
            boolean hideInputField,
            boolean hasInputMarginPortrait,
            String str,
            int characterLimit,
            boolean isMultiline,
            boolean isPassword
    );

    void setListener(final O0 softInputHider);
    void setCharacterLimit(int characterLimit);

    void hide();
    void show();
    void setHideInputField(boolean hideInputField);
    void setSelection(int position, int length);
}
