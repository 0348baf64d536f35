/*
 * Deferred load call: invoke passes the stored placement to the loadAd of the ad type picked by
 * kind (0 banner, 1 interstitial, 2 omni, anything else rewarded) and returns that call's result.
 * The ad object must match kind, or the cast throws.
 */
package com.renlarix.sdk;

import kotlin.jvm.functions.Function0;

public final class AdLoadSupplier implements Function0 {

    public final String placement;
    public final Object ad;
    public final int kind;

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: return RenlaRixBannerAd.loadAd((RenlaRixBannerAd) this.ad, this.placement);
            case 1: return RenlaRixInterstitialAd.loadAd((RenlaRixInterstitialAd) this.ad, this.placement);
            case 2: return RenlaRixOmniAd.loadAd((RenlaRixOmniAd) this.ad, this.placement);
            default: return RenlaRixRewardedAd.loadAd((RenlaRixRewardedAd) this.ad, this.placement);
        }
    }

    public AdLoadSupplier(int kind, Object obj, String str) {
        this.kind = kind;
        this.ad = obj;
        this.placement = str;
    }
}
