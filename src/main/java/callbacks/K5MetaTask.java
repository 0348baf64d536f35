/*
 * Delivers ad metadata to a stored target later: when run, mode 0 passes it to A and every other
 * mode passes it to y.
 */
package callbacks;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.media.k5_2;

public final class K5MetaTask implements Runnable {
    public final k5_2 target;
    public final AdMetaInfo arg;
    public final int mode;

    public K5MetaTask(k5_2 adMetaInfoTarget, AdMetaInfo adMetaInfoArg, int arity) {
        this.mode = arity;
        this.target = adMetaInfoTarget;
        this.arg = adMetaInfoArg;
    }

    @Override
    public final void run() {
        // Target and metadata are the references captured at construction, so the call receives
        // those objects and not any that were set later.
        switch (mode) {
            case 0:
                k5_2.A(target, arg);
                break;
            default:
                k5_2.y(target, arg);
                break;
        }
    }
}
