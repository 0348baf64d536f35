// Stand-in for AppLovin MAX's MaxMediatedNetworkInfo.
package com.applovin.mediation;

/**
 * A class here; MAX declares an interface.
 */
public class MaxMediatedNetworkInfo {
    private final String name;

    public MaxMediatedNetworkInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
