/*
 * A Runnable pairing an AdmobBannerModel with an Activity so a banner display step can be queued
 * and run later, for example on the UI thread; the int given at construction picks the step.
 */
package in.mellavo.admon.adSources.admob.banners;

import android.app.Activity;

public final class AdmobBannerTask implements Runnable {
    public final Activity activity;
    public final int action;
    public final AdmobBannerModel model;

    public AdmobBannerTask(AdmobBannerModel admobBannerModel, Activity activity, int i) {
        this.action = i;
        this.model = admobBannerModel;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // 0 takes the deferred show path; every other value shows the banner views directly.
        switch (this.action) {
            case 0:
                AdmobBannerModel.showBannerAdDeferred(this.model, this.activity);
                return;
            default:
                AdmobBannerModel.showBannerAdViews(this.model, this.activity);
                return;
        }
    }
}
