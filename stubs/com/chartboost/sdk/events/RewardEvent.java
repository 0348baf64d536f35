// Stand-in for the Chartboost SDK RewardEvent.
package com.chartboost.sdk.events;

import com.chartboost.sdk.ads.Ad;

public class RewardEvent {
    private final Ad ad;
    private final String adID;

    public RewardEvent(Ad ad, String adID) {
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
