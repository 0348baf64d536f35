/*
 * Runnable that dispatches one of four static calls on a stored target by mode: 0 goes to d, 1 to
 * e, 2 to a, and any other value to b.
 */
package callbacks;

import com.inmobi.media.M6;

public final class M6Task implements Runnable {
    public final M6 target;
    public final int mode;

    public M6Task(M6 runTarget, int arity) {
        this.mode = arity;
        this.target = runTarget;
    }

    @Override
    public final void run() {
        
        switch (mode) {
            case 0:
                M6.d(target);
                return;
            case 1:
                M6.e(target);
                return;
            case 2:
                M6.a(target);
                return;
            default:
                M6.b(target);
                return;
        }
    }
}
