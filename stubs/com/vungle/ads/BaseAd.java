// Stand-in for the Vungle ads SDK full-screen ad: load answers on the main looper (fails when
// VungleAds.failLoads is set); play reports start, impression, (reward), then end once the ad has played for
// VungleAds.playMillis.
package com.vungle.ads;

import android.content.Context;

public abstract class BaseAd {
    private final String placementId;
    private BaseAdListener adListener;
    private boolean loaded;

    protected BaseAd(Context context, String placementId, AdConfig adConfig) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getCreativeId() {
        return "creative-" + placementId;
    }

    public BaseAdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(BaseAdListener adListener) {
        this.adListener = adListener;
    }

    public void load(String adMarkup) {
        VungleAds.post(() -> {
            if (adListener == null) return;
            if (VungleAds.failLoads) {
                adListener.onAdFailedToLoad(this, new VungleError(10001, "no fill"));
            } else {
                loaded = true;
                adListener.onAdLoaded(this);
            }
        });
    }

    public boolean canPlayAd() {
        return loaded;
    }

    public void play(Context context) {
        loaded = false;
        VungleAds.post(() -> {
            if (adListener == null) return;
            adListener.onAdStart(this);
            adListener.onAdImpression(this);
            if (adListener instanceof RewardedAdListener) {
                ((RewardedAdListener) adListener).onAdRewarded(this);
            }
            VungleAds.afterPlay(() -> {
                if (adListener != null) adListener.onAdEnd(this);
            });
        });
    }
}
