/*
 * Runnable that delivers an ad request status and its target to one of two static calls. Mode 0
 * selects b and every other mode selects a.
 */
package callbacks;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.media.Kb;

public final class RequestStatusTask implements Runnable {
    public final Kb target;
    public final InMobiAdRequestStatus arg;
    public final int mode;

    public RequestStatusTask(Kb runTarget, InMobiAdRequestStatus runArg, int arity) {
        this.mode = arity;
        this.target = runTarget;
        this.arg = runArg;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Kb.b(target, arg);
                return;
            default:
                Kb.a(target, arg);
                return;
        }
    }
}
