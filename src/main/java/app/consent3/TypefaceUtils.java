/*
 * Derives style variants of one typeface through TypefaceCompat.create, which picks the matching
 * style from the same family.
 */
package app.consent3;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.graphics.TypefaceCompat;

// Bold and regular variants of a typeface.
public abstract class TypefaceUtils {
    public static final Typeface _access$makeBold(Typeface typeface, Context context) {
        // Style 1 is Typeface.BOLD.
        Typeface boldTypeface = TypefaceCompat.create(context, typeface, 1);
        return boldTypeface;
    }

    public static final Typeface _access$makeRegular(Typeface typeface, Context context) {
        // Style 0 is Typeface.NORMAL.
        Typeface regularTypeface = TypefaceCompat.create(context, typeface, 0);
        return regularTypeface;
    }
}
