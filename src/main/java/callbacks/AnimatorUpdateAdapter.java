/*
 * Forwards each animation frame to one of two static handlers, passing the bound target and view
 * along with the animator that fired. The mode given at construction picks the handler for the
 * adapter's whole life.
 */
package callbacks;

import android.animation.ValueAnimator;
import android.view.View;

import com.inmobi.media.F0;
import com.inmobi.media.c7_2;

public final class AnimatorUpdateAdapter implements ValueAnimator.AnimatorUpdateListener {
    public final c7_2 target;
    public final View arg;
    public final int mode;

    public AnimatorUpdateAdapter(c7_2 onAnimationUpdateTarget, View onAnimationUpdateArg, int arity) {
        this.mode = arity;
        this.target = onAnimationUpdateTarget;
        this.arg = onAnimationUpdateArg;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator p1) {
        switch (mode) {
            case 0:
                F0.a(target, arg, p1);
                break;
            default:
                F0.b(target, arg, p1);
                break;
        }
    }
}
