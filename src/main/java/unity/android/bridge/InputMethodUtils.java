/*
 * Returns an input method subtype's language tag by delegating to the platform getter.
 */
package unity.android.bridge;

import android.view.inputmethod.InputMethodSubtype;

public abstract class InputMethodUtils {

    public static String getLanguageTag(InputMethodSubtype inputMethodSubtype) {
        return inputMethodSubtype.getLanguageTag();
    }
}
