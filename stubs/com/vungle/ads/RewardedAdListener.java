// Stand-in for the Vungle ads SDK rewarded callbacks.
package com.vungle.ads;

public interface RewardedAdListener extends BaseAdListener {
    void onAdRewarded(BaseAd baseAd);
}
