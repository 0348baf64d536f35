/*
 * Wraps a GoogleAdsManager show call as a Runnable carrying the manager and the Activity to show
 * in, both fixed at construction and forwarded unchanged.
 */
package in.mellavo.admon.feature.customAdapter.networks;

import android.app.Activity;

public final class GoogleActivityTask implements Runnable {

    // Selects which GoogleAdsManager show task this instance runs.
    public final int mode;
    public final GoogleAdsManager manager;
    public final Activity activity;

    /**
     * Mode 0 shows the rewarded ad; any other value shows the interstitial, so an unexpected mode
     * falls through to the interstitial rather than failing.
     */
    public GoogleActivityTask(GoogleAdsManager manager, Activity activity, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                GoogleAdsManager manager2 = manager;
                Activity activity2 = activity;
                GoogleAdsManager.showRewardedAdOnUi(manager2, activity2);
                return;
            }
            default: {
                GoogleAdsManager manager2 = manager;
                Activity activity2 = activity;
                GoogleAdsManager.showInterstitialAdOnUi(manager2, activity2);
                return;
            }
        }
    }
}
