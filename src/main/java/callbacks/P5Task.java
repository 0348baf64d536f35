/*
 * Runnable that runs one of three static calls on a stored target. Mode 0 maps to a, mode 1 to c,
 * and the default to b, which is not name order.
 */
package callbacks;

import com.inmobi.media.p5;

public final class P5Task implements Runnable {
    public final p5 target;
    public final int mode;

    public P5Task(p5 runTarget, int arity) {
        this.mode = arity;
        this.target = runTarget;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                p5.a(target);
                return;
            case 1:
                p5.c(target);
                return;
            default:
                p5.b(target);
                return;
        }
    }
}
