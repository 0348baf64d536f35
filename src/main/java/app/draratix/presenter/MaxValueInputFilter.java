/*
 * Input filter that blocks an edit when the text it would produce, read as an integer, is greater
 * than maxValue.
 */
package app.draratix.presenter;

import android.text.InputFilter;
import android.text.Spanned;

import com.draratix.android.sdk.utility.DraraTixLog;

public final class MaxValueInputFilter implements InputFilter {

    public final int maxValue;

    public MaxValueInputFilter(int maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dStart, int dEnd) {
        try {
            // check if entered value is greater than max allowed and cause input to be blocked
            if (Integer.parseInt(dest.toString().substring(0, dStart) + source.subSequence(start, end).toString() + dest.toString().substring(dEnd, dest.toString().length())) > maxValue) {
                return "";
            } else {
                return null;
            }
        } catch (NumberFormatException e) {
            DraraTixLog.d("NumberFormatException for EditText field input: " + e.getLocalizedMessage());
        }
        return "";
    }
}
