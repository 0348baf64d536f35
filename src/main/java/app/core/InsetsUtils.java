/*
 * Applies system window insets as view padding. requestInsets asks the framework to dispatch
 * insets again and installs a listener built from t_2 with the given int and the value 4.
 */
package app.core;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public abstract class InsetsUtils {
    public static final WindowInsetsCompat applyInsetsPadding(int i, View view, WindowInsetsCompat windowInsetsCompat) {
        view.getClass();
        windowInsetsCompat.getClass();
        Insets insets = windowInsetsCompat.getInsets(i);
        insets.getClass();
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        // CONSUMED stops these insets reaching child views; existing padding is overwritten, not
        // added to.
        return WindowInsetsCompat.CONSUMED;
    }

    public static final void requestInsets(View view, int i) {
        view.getClass();
        ViewCompat.requestApplyInsets(view);
        ViewCompat.setOnApplyWindowInsetsListener(view, new com.google.android.exoplayer2.t_2(i, 4));
    }
}
