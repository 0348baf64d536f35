/*
 * Returns true for every touch, so the attached view consumes all touch events.
 */
package unity.android.bridge;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumingTouchListener implements View.OnTouchListener {
    public ConsumingTouchListener() {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
