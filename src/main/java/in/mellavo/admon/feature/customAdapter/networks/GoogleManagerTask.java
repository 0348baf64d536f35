/*
 * Wraps one of three GoogleAdsManager destroy actions as a Runnable bound to a single manager
 * instance.
 */
package in.mellavo.admon.feature.customAdapter.networks;

public final class GoogleManagerTask implements Runnable {

    // Selects which GoogleAdsManager destroy task this instance runs.
    public final int mode;
    public final GoogleAdsManager manager;

    /**
     * Mode 0 destroys the interstitial, 1 the banner, and any other value the rewarded ad; the
     * manager is fixed here and handed to the static destroy method.
     */
    public GoogleManagerTask(GoogleAdsManager manager, int mode) {
        this.mode = mode;
        this.manager = manager;
    }

    @Override
    public final void run() {
        int i = mode;
        GoogleAdsManager manager2 = manager;
        switch (i) {
            case 0:
                GoogleAdsManager.destroyInterstitialOnUi(manager2);
                return;
            case 1:
                GoogleAdsManager.destroyBannerOnUi(manager2);
                return;
            default:
                GoogleAdsManager.destroyRewardedOnUi(manager2);
                return;
        }
    }
}
