/*
 * Defers one of two static calls that take a target and an ad metadata argument until the Runnable
 * is executed. The mode fixed at construction picks which call runs.
 */
package callbacks;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.media.i1_2;

public final class AdMetaInfoTask implements Runnable {
    public final i1_2 target;
    public final AdMetaInfo arg;
    public final int mode;

    public AdMetaInfoTask(i1_2 adMetaInfoTarget, AdMetaInfo adMetaInfoArg, int arity) {
        this.mode = arity;
        this.target = adMetaInfoTarget;
        this.arg = adMetaInfoArg;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                i1_2.a(target, arg);
                break;
            // Every mode other than 0 takes this branch, not just 1.
            default:
                i1_2.b(target, arg);
                break;
        }
    }
}
