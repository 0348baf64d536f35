// Stand-in for AppLovin MAX's MaxNetworkResponseInfo (one network's answer in a waterfall).
package com.applovin.mediation;

import android.os.Bundle;

/**
 * A class with a public constructor here; MAX declares this type as an interface.
 */
public class MaxNetworkResponseInfo {
    public enum AdLoadState { AD_LOAD_NOT_ATTEMPTED, AD_LOADED, FAILED_TO_LOAD }

    private final MaxMediatedNetworkInfo mediatedNetwork;
    private final Bundle credentials;
    private final long latencyMillis;
    private final AdLoadState adLoadState;

    public MaxNetworkResponseInfo(MaxMediatedNetworkInfo mediatedNetwork, Bundle credentials, long latencyMillis, AdLoadState adLoadState) {
        this.mediatedNetwork = mediatedNetwork;
        this.credentials = credentials;
        this.latencyMillis = latencyMillis;
        this.adLoadState = adLoadState;
    }

    public MaxMediatedNetworkInfo getMediatedNetwork() {
        return mediatedNetwork;
    }

    public Bundle getCredentials() {
        return credentials;
    }

    public long getLatencyMillis() {
        return latencyMillis;
    }

    public AdLoadState getAdLoadState() {
        return adLoadState;
    }
}
