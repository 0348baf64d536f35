/*
 * Binds a GoogleAdsManager, an Activity and a PlacementInfo into a Runnable that starts one ad
 * load when run, forwarding all three unchanged to the static load method chosen by mode.
 */
package in.mellavo.admon.feature.customAdapter.networks;

import android.app.Activity;

import in.mellavo.admon.feature.customAdapter.config.PlacementInfo;

public final class GooglePlacementTask implements Runnable {

    // Selects which GoogleAdsManager load task this instance runs.
    public final int mode;
    public final GoogleAdsManager manager;
    public final PlacementInfo placement;
    public final Activity activity;

    /**
     * Mode 0 loads an ad view, 1 a rewarded ad, and any other value an interstitial;
     * BidMachinePlacementTask orders its modes differently (0 rewarded, 1 interstitial, default ad
     * view), so a mode value means different loads in the two classes.
     */
    public GooglePlacementTask(GoogleAdsManager manager, Activity activity, PlacementInfo placement, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.activity = activity;
        this.placement = placement;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                GoogleAdsManager manager2 = manager;
                Activity activity2 = activity;
                PlacementInfo placement2 = placement;
                GoogleAdsManager.loadAdViewAdOnUi(manager2, activity2, placement2);
                return;
            }
            case 1: {
                GoogleAdsManager manager2 = manager;
                Activity activity2 = activity;
                PlacementInfo placement2 = placement;
                GoogleAdsManager.loadRewardedAdOnUi(manager2, activity2, placement2);
                return;
            }
            default: {
                GoogleAdsManager manager2 = manager;
                Activity activity2 = activity;
                PlacementInfo placement2 = placement;
                GoogleAdsManager.loadInterstitialAdOnUi(manager2, activity2, placement2);
                return;
            }
        }
    }
}
