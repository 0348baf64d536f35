// Stand-in for AppLovin MAX's MaxRewardedAd: one object per ad unit id (see MaxFullscreenAdStandIn).
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends MaxFullscreenAdStandIn {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, MaxAdFormat.REWARDED, activity);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId, activity);
            instances.put(adUnitId, ad);
        }
        return ad;
    }
}
