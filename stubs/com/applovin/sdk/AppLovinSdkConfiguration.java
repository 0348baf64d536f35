// Stand-in for AppLovin's AppLovinSdkConfiguration: what the stand-in SDK hands back after initialize.
package com.applovin.sdk;

import java.util.ArrayList;
import java.util.List;

public class AppLovinSdkConfiguration {
    private final String countryCode;
    private final List<String> adUnitIds;

    AppLovinSdkConfiguration(String countryCode, List<String> adUnitIds) {
        this.countryCode = countryCode;
        this.adUnitIds = adUnitIds == null ? new ArrayList<>() : adUnitIds;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Both values are fixed here: there is never test mode and never any Amazon ad unit ids,
     * whereas the SDK reports its actual test mode and enabled Amazon ad units.
     */
    public boolean isTestModeEnabled() {
        return false;
    }

    public List<String> getEnabledAmazonAdUnitIds() {
        return new ArrayList<>();
    }

    @Override
    public String toString() {
        return "AppLovinSdkConfiguration{countryCode=" + countryCode + ", adUnitIds=" + adUnitIds + "}";
    }
}
