/*
 * Runnable that makes one of four static calls on a stored target, picked by the mode passed at
 * construction. Modes 0, 1 and 2 map to fixed calls, and every other value falls to the last call.
 */
package callbacks;

import com.inmobi.media.i5_2;

public final class I5Task implements Runnable {
    public final i5_2 target;
    public final int mode;

    public I5Task(i5_2 runTarget, int arity) {
        this.mode = arity;
        this.target = runTarget;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                i5_2.d(target);
                return;
            case 1:
                i5_2.c(target);
                return;
            case 2:
                i5_2.e(target);
                return;
            default:
                i5_2.b(target);
                return;
        }
    }
}
