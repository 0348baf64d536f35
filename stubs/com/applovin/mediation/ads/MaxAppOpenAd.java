// Stand-in for AppLovin MAX's MaxAppOpenAd (see MaxFullscreenAdStandIn).
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdFormat;

public class MaxAppOpenAd extends MaxFullscreenAdStandIn {
    public MaxAppOpenAd(String adUnitId, Context context) {
        super(adUnitId, MaxAdFormat.APP_OPEN);
    }
}
