/*
 * Defers one of two banner operations by capturing their arguments in a Runnable: adding a banner
 * view to an activity, or loading a banner model's ad. Each constructor fixes kind and stores
 * arguments of matching types into the shared Object fields, which run casts back.
 */
package app.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;

import in.mellavo.admon.adSources.max.banner.MaxBannerModel;
import in.mellavo.admon.mediation.max.model.AndroidMaxBanners;
import in.mellavo.admon.model.adUnitModel.AdUnit;

public final class BannerLoadTask implements Runnable {

    public final int kind;
    /**
     * Holds a MaxAdView when kind is 0 and a MaxBannerModel when kind is 1; params holds layout
     * params or an ad unit respectively.
     */
    public final Object view;
    public final Object params;
    public final boolean flag;
    public final Activity activity;
    public final boolean flag2;

    public BannerLoadTask(Activity activity, MaxAdView view, boolean flag, boolean flag2, FrameLayout.LayoutParams params) {
        this.kind = 0;
        this.activity = activity;
        this.view = view;
        this.flag = flag;
        this.flag2 = flag2;
        this.params = params;
    }

    public BannerLoadTask(MaxBannerModel view, AdUnit params, Activity activity, boolean flag, boolean flag2) {
        this.kind = 1;
        this.view = view;
        this.params = params;
        this.activity = activity;
        this.flag = flag;
        this.flag2 = flag2;
    }

    @Override
    public final void run() {
        // The casts below hold only because kind is set nowhere but the two constructors; flag and
        // flag2 are forwarded in the same order to both targets.
        switch (kind) {
            case 0:
                AndroidMaxBanners.addViewToActivity(activity, (MaxAdView) view, flag, flag2,
                        (FrameLayout.LayoutParams) params);
                break;
            default:
                MaxBannerModel.loadBannerAdOnUi((MaxBannerModel) view, (AdUnit) params, activity,
                        flag, flag2);
                break;
        }
    }
}
