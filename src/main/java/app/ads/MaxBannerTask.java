/*
 * Defers an action on one banner view as a Runnable, with kind choosing between stopping its auto
 * refresh, hiding it and requesting bids for it.
 */
package app.ads;

import com.applovin.mediation.ads.MaxAdView;

import in.mellavo.admon.adSources.max.networks.MaxMediationAPSBanners;
import in.mellavo.admon.mediation.max.model.AndroidMaxBanners;

public final class MaxBannerTask implements Runnable {
    public final int kind;
    public final MaxAdView view;

    public MaxBannerTask(MaxAdView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        // Kinds 0 and 1 are explicit; any other value requests banner bids.
        switch (kind) {
            case 0:
                AndroidMaxBanners.stopAutoRefreshView(view);
                break;
            case 1:
                AndroidMaxBanners.hideView(view);
                break;
            default:
                MaxMediationAPSBanners.requestBannerBids(view);
                break;
        }
    }
}
