// Stand-in for the Chartboost SDK Rewarded ad (behaviour in Ad.Engine).
package com.chartboost.sdk.ads;

import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.RewardedCallback;

public class Rewarded implements Ad {
    private final String location;
    private final Ad.Engine engine;

    public Rewarded(String location, RewardedCallback callback, Mediation mediation) {
        this.location = location;
        this.engine = new Ad.Engine(this, callback);
    }

    @Override
    public String getLocation() {
        return location;
    }

    public void cache() {
        engine.cache();
    }

    public boolean isCached() {
        return engine.isCached();
    }

    public void show() {
        engine.show();
    }

    public void clearCache() {
        engine.clearCache();
    }
}
