/*
 * Wraps one of five activity-scoped ad actions in a Runnable so it can be posted and run later.
 * The integer kind chosen at construction picks the action when run is called, and the activity is
 * held until then.
 */
package app.ads;

import android.app.Activity;

import in.mellavo.admon.feature.AndroidBackToBackAds;
import in.mellavo.admon.feature.customAdapter.networks.GoogleAdsManager;
import in.mellavo.admon.mediation.max.model.AndroidMaxBanners;

public final class ActivityTask implements Runnable {

    public final int kind;
    public final Activity activity;

    public ActivityTask(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only 0 to 3 name a specific action; every other value, negatives included, falls to the
        // default and initializes mobile ads for the activity.
        switch (kind) {
            case 0:
                AndroidMaxBanners.reattachViewsToActivity(activity);
                break;
            case 1:
                AndroidBackToBackAds.hideAdLoadingScreenOnActivity(activity);
                break;
            case 2:
                AndroidBackToBackAds.hideAdCounterOnActivity(activity);
                break;
            case 3:
                AndroidBackToBackAds.showAdLoadingScreenOnActivity(activity);
                break;
            default:
                GoogleAdsManager.Companion.initializeMobileAds(activity);
                break;
        }
    }
}
