/*
 * Tints a progress bar's indeterminate drawable with the theme's text100 color, and leaves it
 * untouched when either the color or the drawable is missing.
 */
package app.ui;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

import org.jetbrains.annotations.NotNull;

import app.theme.ConsentTheme;

public abstract class ProgressBarStyler {
    public static final void style(@NotNull ProgressBar progressBar, @NotNull ConsentTheme theme) {
        Number text100 = theme.getColorPalette().getText100();
        if (text100 != null) {
            int color = text100.intValue();
            Drawable drawable = progressBar.getIndeterminateDrawable();
            if (drawable != null) {
                // SRC_IN keeps the drawable's alpha shape and replaces its colors with the single
                // theme color; the Number is read as a packed ARGB int.
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }
}
