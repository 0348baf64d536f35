// Stand-in for the Vungle ads SDK banner view: load answers on the main looper (fails when
// VungleAds.failLoads is set).
package com.vungle.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class VungleBannerView extends RelativeLayout {
    private final BaseAd ad;

    public VungleBannerView(Context context, String placementId, VungleAdSize size) {
        super(context);
        ad = new BaseAd(context, placementId, new AdConfig()) {};
    }

    public BannerAdListener getAdListener() {
        return (BannerAdListener) ad.getAdListener();
    }

    public void setAdListener(BannerAdListener adListener) {
        ad.setAdListener(adListener);
    }

    public void load(String adMarkup) {
        ad.load(adMarkup);
    }

    public void finishAd() {
        ad.setAdListener(null);
    }
}
