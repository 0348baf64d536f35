/*
 * Holds everything an AdMob load call needs so the load can run later as a Runnable; run forwards
 * the value, both strings, the net, the activity and the callback, in that order, to the
 * interstitial or rewarded load method.
 */
package in.mellavo.admon.networks;

import android.app.Activity;

public final class AdmobNetCallbackTask implements Runnable {
    // Selects which AdmobNet load method run() calls.
    public final int type;
    public final double value;
    public final String firstString;
    public final String secondString;
    public final AdmobNet net;
    public final Activity activity;
    public final NetworkCallbackInterface callback;

    /**
     * Arguments arrive in the same order the load methods take them, with the selector appended
     * last.
     */
    public AdmobNetCallbackTask(double value, String firstString, String secondString, AdmobNet net, Activity activity, NetworkCallbackInterface callback, int type) {
        this.type = type;
        this.value = value;
        this.firstString = firstString;
        this.secondString = secondString;
        this.net = net;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void run() {
        int type = this.type;
        NetworkCallbackInterface callback = this.callback;
        Activity activity = this.activity;
        double value = this.value;
        AdmobNet net = this.net;
        String second = this.secondString;
        String first = this.firstString;
        switch (type) {
            case 0:
                AdmobNet.loadInterstitialAdWith(value, first, second, net, activity, callback);
                return;
            // Type 0 loads an interstitial; any other value, including negatives, loads a rewarded
            // ad.
            default:
                AdmobNet.loadRewardedAdWith(value, first, second, net, activity, callback);
                return;
        }
    }
}
