/*
 * Delivers ad metadata to a stored target later, sending it to z in mode 0 and to A in every other
 * mode.
 */
package callbacks;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.media.Q7;

public final class Q7MetaTask implements Runnable {
    public final Q7 target;
    public final AdMetaInfo arg;
    public final int mode;

    public Q7MetaTask(Q7 adMetaInfoTarget, AdMetaInfo adMetaInfoArg, int arity) {
        this.mode = arity;
        this.target = adMetaInfoTarget;
        this.arg = adMetaInfoArg;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Q7.z(target, arg);
                break;
            default:
                // The last branch needs no break because it ends the switch.
                Q7.A(target, arg);
        }
    }
}
