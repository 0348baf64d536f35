/*
 * Error callback that forwards an AdError and its ObservableConfig to the onAdError of one ad type
 * chosen by kind: 0 banner, 1 interstitial, 2 omni, and any other value rewarded.
 */
package com.renlarix.sdk;

import com.renlarix.sdk.config.ObservableConfig;
import com.renlarix.sdk.utils.AdErrorCallback;

public final class AdErrorHandler implements AdErrorCallback {

    /**
     * Must be an instance of the ad type that kind selects; a mismatch throws ClassCastException
     * only when onError runs, not at construction.
     */
    public final Object target;
    public final int kind;

    @Override
    public final void onError(AdError error, ObservableConfig config) {
        switch (this.kind) {
            case 0:                 RenlaRixBannerAd.onAdError((RenlaRixBannerAd) this.target, error, config);
                break;
            case 1:                 RenlaRixInterstitialAd.onAdError((RenlaRixInterstitialAd) this.target, error, config);
                break;
            case 2:                 RenlaRixOmniAd.onAdError((RenlaRixOmniAd) this.target, error, config);
                break;
            default:                 RenlaRixRewardedAd.onAdError((RenlaRixRewardedAd) this.target, error, config);
                break;
        }
    }

    public AdErrorHandler(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }
}
