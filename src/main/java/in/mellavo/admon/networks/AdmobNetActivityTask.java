/*
 * Defers showing an AdMob ad on a given activity: run passes the net and activity to the rewarded
 * or interstitial show method, chosen by the integer fixed at construction.
 */
package in.mellavo.admon.networks;

import android.app.Activity;

public final class AdmobNetActivityTask implements Runnable {
    // Selects which AdmobNet action run() performs.
    public final int type;
    public final Activity activity;
    public final AdmobNet net;

    public AdmobNetActivityTask(AdmobNet net, Activity activity, int type) {
        this.type = type;
        this.net = net;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int type = this.type;
        Activity activity = this.activity;
        AdmobNet net = this.net;
        switch (type) {
            case 0:
                AdmobNet.showRewardedAdWith(net, activity);
                return;
            // Every value other than 0 shows the interstitial.
            default:
                AdmobNet.showInterstitialAdWith(net, activity);
                return;
        }
    }
}
