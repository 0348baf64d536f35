/*
 * Runnable that invokes one of two static calls on a stored target when run; mode 0 selects the
 * first and any other value selects the second.
 */
package callbacks;

import com.inmobi.media.C9;

public final class C9Task implements Runnable {
    public final C9 target;
    public final int mode;

    public C9Task(C9 runTarget, int arity) {
        this.mode = arity;
        this.target = runTarget;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                C9.a(target);
                return;
            default:
                C9.b(target);
                return;
        }
    }
}
