// Stand-in for the Chartboost SDK banner view (behaviour in Ad.Engine).
package com.chartboost.sdk.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.BannerCallback;

public class Banner extends FrameLayout implements Ad {
    public enum BannerSize { STANDARD, MEDIUM, LEADERBOARD }

    private final String location;
    private final Ad.Engine engine;

    /**
     * Size and mediation are ignored here, so the view gets no banner dimensions, unlike
     * Chartboost, which sizes it from BannerSize.
     */
    public Banner(Context context, String location, BannerSize size, BannerCallback callback, Mediation mediation) {
        super(context);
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

    public void show() {
        engine.show();
    }

    public void clearCache() {
        engine.clearCache();
    }

    public void detach() {
        engine.clearCache();
    }
}
