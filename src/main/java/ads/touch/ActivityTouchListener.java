/*
 * Touch listener bound to an ad activity that forwards each touch to one of four static handlers
 * on that activity, chosen by a variant number fixed at construction.
 */
package ads.touch;

import android.view.MotionEvent;
import android.view.View;

import com.inmobi.ads.rendering.InMobiAdActivity;

public final class ActivityTouchListener implements View.OnTouchListener {

    public final int variant;
    public final InMobiAdActivity activity;

    public ActivityTouchListener(InMobiAdActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Variants 0, 1 and 2 pick a, b and c, and any other value, negatives included, falls to
        // d. The handler's result is returned as whether the touch was consumed.
        switch (variant) {
            case 0:
                return InMobiAdActivity.a(this.activity, view, event);
            case 1:
                return InMobiAdActivity.b(this.activity, view, event);
            case 2:
                return InMobiAdActivity.c(this.activity, view, event);
            default:
                return InMobiAdActivity.d(this.activity, view, event);
        }
    }
}
