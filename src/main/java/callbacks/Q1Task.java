/*
 * Runnable that dispatches one of five static calls on a stored target: mode 0 goes to e, 1 to g,
 * 2 to d, 3 to f, and any other value to c.
 */
package callbacks;

import com.inmobi.media.q1;

public final class Q1Task implements Runnable {
    public final q1 target;
    public final int mode;

    public Q1Task(q1 runTarget, int arity) {
        this.mode = arity;
        this.target = runTarget;
    }

    @Override
    public final void run() {
        
        switch (mode) {
            case 0:
                q1.e(target);
                return;
            case 1:
                q1.g(target);
                return;
            case 2:
                q1.d(target);
                return;
            case 3:
                q1.f(target);
                return;
            default:
                q1.c(target);
                return;
        }
    }
}
