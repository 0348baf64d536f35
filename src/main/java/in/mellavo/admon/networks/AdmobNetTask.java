/*
 * Wraps an AdMob net and a selector in a Runnable that destroys either its rewarded ad (selector
 * 0) or its interstitial ad (any other selector).
 */
package in.mellavo.admon.networks;

public final class AdmobNetTask implements Runnable {
    public final AdmobNet net;
    // Selects which AdmobNet action run() performs.
    public final int type;

    public AdmobNetTask(AdmobNet net, int type) {
        this.type = type;
        this.net = net;
    }

    @Override
    public final void run() {
        int type = this.type;
        AdmobNet net = this.net;
        switch (type) {
            case 0:
                AdmobNet.destroyRewardedAdFor(net);
                return;
            default:
                AdmobNet.destroyInterstitialAdFor(net);
                return;
        }
    }
}
