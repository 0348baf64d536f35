/*
 * Binds a BidMachineAdsManager, an Activity and a PlacementInfo into a Runnable that starts one ad
 * load when run; the three references are fixed at construction and passed unchanged to the static
 * load method chosen by mode.
 */
package in.mellavo.admon.feature.customAdapter.networks;

import android.app.Activity;

import in.mellavo.admon.feature.customAdapter.config.PlacementInfo;

public final class BidMachinePlacementTask implements Runnable {

    // Selects which BidMachineAdsManager load task this instance runs.
    public final int mode;
    public final PlacementInfo placement;
    public final BidMachineAdsManager manager;
    public final Activity activity;

    /**
     * Mode 0 loads a rewarded ad, mode 1 an interstitial, and any other value an ad view; this
     * numbering differs from GooglePlacementTask, where 0 is the ad view, so mode values are not
     * interchangeable.
     */
    public BidMachinePlacementTask(BidMachineAdsManager manager, Activity activity, PlacementInfo placement, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.activity = activity;
        this.placement = placement;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                Activity activity = this.activity;
                PlacementInfo placement3 = this.placement;
                BidMachineAdsManager.runLoadRewardedAd(manager, activity, placement3);
                return;
            }
            case 1: {
                Activity activity = this.activity;
                PlacementInfo placement3 = this.placement;
                BidMachineAdsManager.runLoadInterstitialAd(manager, activity, placement3);
                return;
            }
            default: {
                Activity activity = this.activity;
                PlacementInfo placement3 = this.placement;
                BidMachineAdsManager.runLoadAdViewAd(manager, activity, placement3);
                return;
            }
        }
    }
}
