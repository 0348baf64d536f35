/*
 * Touch listener that forwards every touch on a view to one of four static handlers for the stored
 * target. It returns that handler's result, so the handler decides whether the event is consumed.
 */
package callbacks;

import android.view.MotionEvent;
import android.view.View;

import com.inmobi.media.m3_2;

public final class TouchAdapter implements View.OnTouchListener {
    public final m3_2 target;
    public final int mode;

    public TouchAdapter(m3_2 onTouchTarget, int arity) {
        this.mode = arity;
        this.target = onTouchTarget;
    }

    @Override
    public final boolean onTouch(View p1, MotionEvent p2) {
        
        switch (mode) {
            case 0:
                return m3_2.a(target, p1, p2);
            case 1:
                return m3_2.b(target, p1, p2);
            case 2:
                return m3_2.d(target, p1, p2);
            default:
                return m3_2.c(target, p1, p2);
        }
    }
}
