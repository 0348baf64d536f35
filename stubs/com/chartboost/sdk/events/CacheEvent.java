// Stand-in for the Chartboost SDK CacheEvent.
package com.chartboost.sdk.events;

import com.chartboost.sdk.ads.Ad;

public class CacheEvent {
    private final Ad ad;
    private final String adID;

    public CacheEvent(Ad ad, String adID) {
        this.ad = ad;
        this.adID = adID;
    }

    public Ad getAd() {
        return ad;
    }

    public String getAdID() {
        return adID;
    }
}
