// Stand-in for the Unity Ads SDK banner view: load answers on the main looper (fails when
// UnityAds.failLoads is set) and a loaded banner reports it is shown.
package com.unity3d.services.banners;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.unity3d.ads.UnityAds;

public class BannerView extends RelativeLayout {
    public interface IListener {
        void onBannerLoaded(BannerView bannerAdView);

        void onBannerShown(BannerView bannerAdView);

        void onBannerClick(BannerView bannerAdView);

        void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerView);
    }

    private final String placementId;
    private IListener listener;

    /**
     * The size argument is not kept in this stub, unlike Unity Ads, whose BannerView loads a
     * banner of that size.
     */
    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public IListener getListener() {
        return listener;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void load() {
        UnityAds.post(() -> {
            if (listener == null) return;
            if (UnityAds.failLoads) {
                listener.onBannerFailedToLoad(this, new BannerErrorInfo("no fill"));
            } else {
                listener.onBannerLoaded(this);
                listener.onBannerShown(this);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
