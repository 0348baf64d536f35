/*
 * Routes window-inset dispatch for a view to a handler chosen by mode, passing along the target
 * object stored at construction; the WindowInsets the handler returns become this listener's
 * result.
 */
package in.mellavo.admon.feature;

import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.inmobi.media.Aa;

public final class FeatureInsetsListener implements View.OnApplyWindowInsetsListener {

    // Selects which insets handler this instance forwards to.
    public final int mode;
    public final Object target;

    public FeatureInsetsListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        int i = mode;
        Object obj = target;
        switch (i) {
            // Modes 0 and 1 require target to be a FrameLayout.LayoutParams, which the handler
            // receives together with the view and insets.
            case 0:
                return AndroidBackToBackAds.applyCounterTopInset((FrameLayout.LayoutParams) obj, view, windowInsets);
            case 1:
                return AndroidForceCloseV2.applyXButtonTopInset((FrameLayout.LayoutParams) obj, view, windowInsets);
            // Any other mode requires target to be an Aa, or the cast throws ClassCastException.
            default:
                return Aa.a((Aa) obj, view, windowInsets);
        }
    }
}
