/*
 * A Runnable that carries an AdmobBannerModel and an action code so a banner step can be handed
 * off and performed later on whatever thread runs it.
 */
package in.mellavo.admon.adSources.admob.banners;

public final class AdmobBannerCallbackTask implements Runnable {
    public final AdmobBannerModel model;
    public final int action;

    public AdmobBannerCallbackTask(AdmobBannerModel admobBannerModel, int i) {
        this.action = i;
        this.model = admobBannerModel;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        AdmobBannerModel admobBannerModel = this.model;
        // Action 0 hides the banner views; every other value promotes the secondary ad view
        // through the banner-callbacks helper.
        switch (i) {
            case 0:
                AdmobBannerModel.hideBannerAdViews(admobBannerModel);
                return;
            default:
                AdmobBannerModel$getBannerCallbacks$1.promoteSecondaryAdView(admobBannerModel);
                return;
        }
    }
}
