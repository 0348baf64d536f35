// Stand-in for AppLovin MAX's MaxAd: the ad that the stand-in ad objects load, with the caller's ad unit id.
package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.ArrayList;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final String placement;
    private final double revenue;
    private String networkName = AppLovinSdk.networkName;

    public MaxAd(String adUnitId, MaxAdFormat format, String placement, double revenue, String networkName) {
        this(adUnitId, format, placement, revenue);
        this.networkName = networkName;
    }

    public MaxAd(String adUnitId, MaxAdFormat format, String placement, double revenue) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.placement = placement;
        this.revenue = revenue;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getPlacement() {
        return placement;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    /**
     * Always an empty waterfall named default, whatever networks were tried, unlike MAX, which
     * reports the load's waterfall.
     */
    public MaxAdWaterfallInfo getWaterfall() {
        return new MaxAdWaterfallInfo("default", "", 0L, new ArrayList<>());
    }

    public String getAdValue(String key) {
        return getAdValue(key, null);
    }

    /**
     * Ignores the key and always returns defaultValue, unlike MAX, which reads values the server
     * sent with the ad.
     */
    public String getAdValue(String key, String defaultValue) {
        return defaultValue;
    }

    public String getAdReviewCreativeId() {
        return "";
    }

    public String getCreativeId() {
        return "";
    }

    public double getRevenue() {
        return revenue;
    }

    public String getRevenuePrecision() {
        return revenue > 0 ? "exact" : "undefined";
    }

    public AppLovinSdkUtils.Size getSize() {
        return format == MaxAdFormat.BANNER ? new AppLovinSdkUtils.Size(320, 50) : new AppLovinSdkUtils.Size(0, 0);
    }
}
