/*
 * Packs a boolean and an action code into a Runnable, so that showing or hiding the banner
 * overlay, or a call to Qb.b, can run later with that boolean.
 */
package app.ads;

import com.inmobi.media.Qb;

import in.mellavo.admon.mediation.max.model.AndroidMaxBanners;

public final class MaxFlagTask implements Runnable {
    public final int kind;
    public final boolean flag;

    public MaxFlagTask(boolean flag, int kind) {
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // Codes other than 0 and 1 all reach Qb.b.
        switch (kind) {
            case 0:
                AndroidMaxBanners.showBannerOverlay(flag);
                break;
            case 1:
                AndroidMaxBanners.hideBannerOverlay(flag);
                break;
            default:
                Qb.b(flag);
                break;
        }
    }
}
