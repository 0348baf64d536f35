// Stand-in for the Vungle ads SDK RewardedAd (behaviour in BaseAd).
package com.vungle.ads;

import android.content.Context;

public class RewardedAd extends BaseAd {
    public RewardedAd(Context context, String placementId, AdConfig adConfig) {
        super(context, placementId, adConfig);
    }
}
