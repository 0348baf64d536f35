/*
 * Runnable that makes one of three static calls on a stored target: mode 0 calls z, mode 1 calls
 * B, and any other value calls x.
 */
package callbacks;

import com.inmobi.media.k5_2;

public final class K5Task implements Runnable {
    public final k5_2 target;
    public final int mode;

    public K5Task(k5_2 runTarget, int arity) {
        this.mode = arity;
        this.target = runTarget;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                k5_2.z(target);
                return;
            case 1:
                k5_2.B(target);
                return;
            default:
                k5_2.x(target);
                return;
        }
    }
}
