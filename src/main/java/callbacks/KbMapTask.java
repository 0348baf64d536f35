/*
 * Runnable that carries a target and a raw Map and, when run, passes both to one of two static
 * calls. Mode 0 selects the first call and any other mode selects the second.
 */
package callbacks;

import com.inmobi.media.Kb;

import java.util.Map;

public final class KbMapTask implements Runnable {
    public final Kb target;
    public final Map arg;
    public final int mode;

    public KbMapTask(Kb runTarget, Map runArg, int arity) {
        this.mode = arity;
        this.target = runTarget;
        this.arg = runArg;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Kb.a(target, arg);
                return;
            default:
                Kb.b(target, arg);
                return;
        }
    }
}
