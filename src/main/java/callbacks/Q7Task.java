/*
 * Runnable that makes one of three static calls on a stored target: mode 0 calls C, mode 1 calls
 * x, and every other mode calls B.
 */
package callbacks;

import com.inmobi.media.Q7;

public final class Q7Task implements Runnable {
    public final Q7 target;
    public final int mode;

    public Q7Task(Q7 runTarget, int arity) {
        this.mode = arity;
        this.target = runTarget;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Q7.C(target);
                break;
            case 1:
                Q7.x(target);
                break;
            default:
                Q7.B(target);
                break;
        }
    }
}
