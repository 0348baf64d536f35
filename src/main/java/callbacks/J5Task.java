/*
 * Runnable that runs one of two static calls on a stored target. The mapping runs against the
 * names: mode 0 runs b and every other mode runs a.
 */
package callbacks;

import com.inmobi.media.J5;

public final class J5Task implements Runnable {
    public final J5 target;
    public final int mode;

    public J5Task(J5 runTarget, int arity) {
        this.mode = arity;
        this.target = runTarget;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                J5.b(target);
                return;
            default:
                J5.a(target);
                return;
        }
    }
}
