/*
 * Runnable holding a target and a mode. Running it makes one of three static calls, with modes 0
 * and 1 mapped explicitly and every other mode falling to the default.
 */
package callbacks;

import com.inmobi.media.Kb;

public final class KbTask implements Runnable {
    public final Kb target;
    public final int mode;

    public KbTask(Kb runTarget, int arity) {
        this.mode = arity;
        this.target = runTarget;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Kb.a(target);
                return;
            case 1:
                Kb.c(target);
                return;
            default:
                Kb.b(target);
                return;
        }
    }
}
