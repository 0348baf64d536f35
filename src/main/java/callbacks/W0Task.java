/*
 * Runnable holding a target and a mode. Modes 0 and 1 pass the target to static calls on p0_2,
 * while any other mode calls d on the target's own class.
 */
package callbacks;

import com.inmobi.media.p0_2;
import com.inmobi.media.w0_2;

public final class W0Task implements Runnable {
    public final w0_2 target;
    public final int mode;

    public W0Task(w0_2 runTarget, int arity) {
        this.mode = arity;
        this.target = runTarget;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                p0_2.a(target);
                return;
            case 1:
                p0_2.b(target);
                return;
            default:
                w0_2.d(target);
                return;
        }
    }
}
