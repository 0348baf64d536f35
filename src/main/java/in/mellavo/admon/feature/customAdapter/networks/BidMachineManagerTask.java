/*
 * Packages one of five BidMachineAdsManager show or destroy actions as a Runnable bound to a
 * single manager, so the action can be run later wherever a Runnable is accepted.
 */
package in.mellavo.admon.feature.customAdapter.networks;

public final class BidMachineManagerTask implements Runnable {

    // Selects which BidMachineAdsManager task this instance runs.
    public final int mode;
    public final BidMachineAdsManager manager;

    /**
     * Mode 0 destroys the banner, 1 shows the rewarded ad, 2 destroys the rewarded ad, 3 destroys
     * the interstitial, and any other value shows the interstitial.
     */
    public BidMachineManagerTask(BidMachineAdsManager manager, int mode) {
        this.mode = mode;
        this.manager = manager;
    }

    @Override
    public final void run() {
        int i = mode;
        BidMachineAdsManager manager3 = manager;
        switch (i) {
            case 0:
                BidMachineAdsManager.runDestroyBanner(manager3);
                return;
            case 1:
                BidMachineAdsManager.runShowRewardedAd(manager3);
                return;
            case 2:
                BidMachineAdsManager.runDestroyRewarded(manager3);
                return;
            case 3:
                BidMachineAdsManager.runDestroyInterstitial(manager3);
                return;
            default:
                BidMachineAdsManager.runShowInterstitialAd(manager3);
                return;
        }
    }
}
