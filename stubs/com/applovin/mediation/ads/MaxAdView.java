// Stand-in for AppLovin MAX's MaxAdView (banner): a solid grey view; loadAd reports loaded and, as the
// banner shows, the revenue (AppLovinSdk.revenue) on the main looper, or a failure when AppLovinSdk.failLoads.
// The custom networks named in AppLovinSdk.customNetworks come first, as for full-screen ads: the adapter's banner view
// is shown in this view. refreshSeconds > 0 reloads an auto-refreshing banner that often (MAX's dashboard setting).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MaxAdView extends FrameLayout {
    /** Seconds between the loads of an auto-refreshing banner; 0 (the default): it loads once. */
    public static int refreshSeconds;
    private final Runnable refresh = this::loadAd;
    private final String adUnitId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> extraParameters = new HashMap<>();
    private String placement;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdReviewListener adReviewListener;
    private MaxAdRequestListener requestListener;
    private boolean autoRefresh = true;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        // Shows as a plain grey box, where MAX draws the winning network's creative in this view.
        setBackgroundColor(Color.rgb(96, 96, 96));
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setAdReviewListener(MaxAdReviewListener adReviewListener) {
        this.adReviewListener = adReviewListener;
    }

    public void setRequestListener(MaxAdRequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public void setExtraParameter(String key, String value) {
        // Stored but never read by this stub, so no key changes how it loads.
        extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        extraParameters.put(key, value);
    }

    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        mainHandler.removeCallbacks(refresh);
    }

    /**
     * Makes no network request: the answer comes from AppLovinSdk's static settings and the custom
     * networks, posted to the main looper.
     */
    public void loadAd() {
        mainHandler.post(() -> {
            if (requestListener != null) requestListener.onAdRequestStarted(adUnitId);
            loadFrom(new ArrayList<>(AppLovinSdk.customNetworks.entrySet()).iterator());
        });
    }

    /** The next custom network that takes banners loads the ad; after the last one, MAX's own fill. */
    private void loadFrom(Iterator<Map.Entry<String, String>> networks) {
        Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
        while (networks.hasNext()) {
            Map.Entry<String, String> network = networks.next();
            MaxAdapter adapter = MaxFullscreenAdStandIn.customAdapter(network.getKey(), activity);
            if (!(adapter instanceof MaxAdViewAdapter)) continue;
            ((MaxAdViewAdapter) adapter).loadAdViewAd(new MaxAdapterResponseParameters(network.getValue(), adUnitId),
                    MaxAdFormat.BANNER, activity, new AdapterEvents(adapter.getClass().getSimpleName(), networks));
            return;
        }
        scheduleRefresh();
        if (AppLovinSdk.failLoads) {
            if (listener != null) listener.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
            return;
        }
        loaded(null, new MaxAd(adUnitId, MaxAdFormat.BANNER, placement, AppLovinSdk.revenue));
    }

    private void loaded(View adapterView, MaxAd ad) {
        if (adapterView != null) {
            removeAllViews();
            if (adapterView.getParent() == null) addView(adapterView);
        }
        if (listener != null) listener.onAdLoaded(ad);
        // The creative id is always empty here, unlike MAX's generated id.
        if (adReviewListener != null) adReviewListener.onCreativeIdGenerated("", ad);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
    }

    private void scheduleRefresh() {
        mainHandler.removeCallbacks(refresh);
        // Unlike MAX, which refreshes banners by default, this reloads only when refreshSeconds is
        // above zero and a listener is set; with 30, the next load runs 30000 ms later.
        if (refreshSeconds > 0 && autoRefresh && listener != null) mainHandler.postDelayed(refresh, refreshSeconds * 1000L);
    }

    /** What a custom network's adapter reports for the banner, handed on to the caller's listener on the main looper. */
    private final class AdapterEvents implements MaxAdViewAdapterListener {
        private final String networkName;
        private final Iterator<Map.Entry<String, String>> rest;

        AdapterEvents(String networkName, Iterator<Map.Entry<String, String>> rest) {
            this.networkName = networkName;
            this.rest = rest;
        }

        private MaxAd ad() {
            return new MaxAd(adUnitId, MaxAdFormat.BANNER, placement, AppLovinSdk.revenue, networkName);
        }

        @Override public void onAdViewAdLoaded(View adView) {
            mainHandler.post(() -> {
                scheduleRefresh();
                loaded(adView, ad());
            });
        }
        @Override public void onAdViewAdLoaded(View adView, Bundle extraInfo) { onAdViewAdLoaded(adView); }
        @Override public void onAdViewAdLoadFailed(MaxAdapterError error) { mainHandler.post(() -> loadFrom(rest)); }
        @Override public void onAdViewAdClicked() {
            mainHandler.post(() -> {
                if (listener != null) listener.onAdClicked(ad());
            });
        }
        @Override public void onAdViewAdClicked(Bundle extraInfo) { onAdViewAdClicked(); }
        @Override public void onAdViewAdExpanded() {
            mainHandler.post(() -> {
                if (listener != null) listener.onAdExpanded(ad());
            });
        }
        @Override public void onAdViewAdExpanded(Bundle extraInfo) { onAdViewAdExpanded(); }
        @Override public void onAdViewAdCollapsed() {
            mainHandler.post(() -> {
                if (listener != null) listener.onAdCollapsed(ad());
            });
        }
        @Override public void onAdViewAdCollapsed(Bundle extraInfo) { onAdViewAdCollapsed(); }
        // a banner's display and hide are not reported to the publisher
        @Override public void onAdViewAdDisplayed() { }
        @Override public void onAdViewAdDisplayed(Bundle extraInfo) { }
        @Override public void onAdViewAdDisplayFailed(MaxAdapterError error) { }
        @Override public void onAdViewAdDisplayFailed(MaxAdapterError error, Bundle extraInfo) { }
        @Override public void onAdViewAdHidden() { }
        @Override public void onAdViewAdHidden(Bundle extraInfo) { }
    }

    public void destroy() {
        mainHandler.removeCallbacks(refresh);
        listener = null;
        revenueListener = null;
    }
}
