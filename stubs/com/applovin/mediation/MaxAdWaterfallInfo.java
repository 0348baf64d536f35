// Stand-in for AppLovin MAX's MaxAdWaterfallInfo.
package com.applovin.mediation;

import java.util.List;

/**
 * A class with a public constructor here; MAX declares this type as an interface.
 */
public class MaxAdWaterfallInfo {
    private final String name;
    private final String testName;
    private final long latencyMillis;
    private final List<MaxNetworkResponseInfo> networkResponses;

    public MaxAdWaterfallInfo(String name, String testName, long latencyMillis, List<MaxNetworkResponseInfo> networkResponses) {
        this.name = name;
        this.testName = testName;
        this.latencyMillis = latencyMillis;
        this.networkResponses = networkResponses;
    }

    public String getName() {
        return name;
    }

    public String getTestName() {
        return testName;
    }

    public long getLatencyMillis() {
        return latencyMillis;
    }

    public List<MaxNetworkResponseInfo> getNetworkResponses() {
        return networkResponses;
    }
}
