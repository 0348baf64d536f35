// Shared part of the AppLovin MAX full-screen ad stand-ins (interstitial, rewarded, app open): a load
// succeeds on the main looper, 200 ms after the call as a network fill would, unless AppLovinSdk.failLoads is set;
// a show reports displayed, revenue
// (AppLovinSdk.revenue), the reward for rewarded ads, then hidden once the ad has played for AppLovinSdk.playMillis
// (with AppLovinSdk.holdFullscreenAds: once its AppLovinFullscreenActivity is finished). The custom networks named in
// AppLovinSdk.customNetworks come first: each adapter is made from its class name, initialized once, and loads
// and shows the ad through the caller's listener; MAX's own fill answers when none of them fills.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class MaxFullscreenAdStandIn {
    private static final Map<String, MaxAdapter> customAdapters = new HashMap<>();
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Both extra-parameter setters fill this map, but nothing in this stub reads it, whereas MAX
     * applies extra parameters to the ad's requests and hands local ones on to adapters.
     */
    private final Map<String, Object> extraParameters = new HashMap<>();
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdReviewListener adReviewListener;
    private MaxAdRequestListener requestListener;
    private boolean ready;
    private Activity activity;
    private AdapterEvents loadedNetwork;

    MaxFullscreenAdStandIn(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    MaxFullscreenAdStandIn(String adUnitId, MaxAdFormat format, Activity activity) {
        this(adUnitId, format);
        this.activity = activity;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdListener listener) {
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
        extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        extraParameters.put(key, value);
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        // as from the network, the fill answers a moment after loadAd has returned, never while the caller is still in it
        standins.RealTime.later(FILL_MILLIS, () -> {
            if (requestListener != null) requestListener.onAdRequestStarted(adUnitId);
            loadFrom(new ArrayList<>(AppLovinSdk.customNetworks.entrySet()).iterator());
        });
    }

    /** How long a fill takes to come back from the network. */
    static final long FILL_MILLIS = 200;


    /** The next custom network that takes this format loads the ad; after the last one, MAX's own fill. */
    private void loadFrom(Iterator<Map.Entry<String, String>> networks) {
        while (networks.hasNext()) {
            Map.Entry<String, String> network = networks.next();
            MaxAdapter adapter = customAdapter(network.getKey(), activity);
            if (adapter == null || activity == null) continue;
            AdapterEvents events = new AdapterEvents(adapter, network.getValue(), networks, null);
            MaxAdapterResponseParameters parameters = new MaxAdapterResponseParameters(network.getValue(), adUnitId);
            // Only rewarded and interstitial ads reach an adapter, and app open ads are built
            // without an activity, so they always take MAX's own fill; MAX itself also mediates
            // app open ads through adapters.
            if (format == MaxAdFormat.REWARDED && adapter instanceof MaxRewardedAdapter) {
                ((MaxRewardedAdapter) adapter).loadRewardedAd(parameters, activity, events);
                return;
            }
            if (format == MaxAdFormat.INTERSTITIAL && adapter instanceof MaxInterstitialAdapter) {
                ((MaxInterstitialAdapter) adapter).loadInterstitialAd(parameters, activity, events);
                return;
            }
        }
        if (AppLovinSdk.failLoads) {
            ready = false;
            if (listener != null) listener.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
            return;
        }
        ready = true;
        loadedNetwork = null;
        if (listener != null) listener.onAdLoaded(new MaxAd(adUnitId, format, null, AppLovinSdk.revenue));
    }

    /** The adapter of that class, made by name with the SDK and initialized once; null when it can't be made. */
    static synchronized MaxAdapter customAdapter(String className, Activity activity) {
        MaxAdapter adapter = customAdapters.get(className);
        if (adapter != null || activity == null) return adapter;
        try {
            adapter = (MaxAdapter) Class.forName(className).getConstructor(AppLovinSdk.class)
                    .newInstance(AppLovinSdk.getInstance(activity));
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.w("AppLovinSdk", "custom network adapter " + className + " not loaded", e);
            return null;
        }
        // The adapter is initialized with an empty parameter bundle and its completion is ignored,
        // whereas MAX hands each adapter the server parameters set for it on the dashboard.
        adapter.initialize(new MaxAdapterInitializationParameters(new Bundle()), activity, (status, message) -> { });
        customAdapters.put(className, adapter);
        return adapter;
    }

    public void showAd(String placement) {
        showAd(placement, (Activity) null);
    }

    public void showAd(String placement, Activity activity) {
        mainHandler.post(() -> {
            if (ready && loadedNetwork != null) {
                showFrom(loadedNetwork, placement, activity != null ? activity : this.activity);
                return;
            }
            MaxAd ad = new MaxAd(adUnitId, format, placement, AppLovinSdk.revenue);
            if (!ready) {
                if (listener != null) listener.onAdDisplayFailed(ad, new MaxError(-24, "Ad not ready"));
                return;
            }
            ready = false;
            // MAX's own fill here never reports a click, while a real ad that the user taps calls
            // onAdClicked.
            if (listener != null) listener.onAdDisplayed(ad);
            // The creative id is always empty here, while MAX gives the Ad Review listener the id
            // of the creative that was shown.
            if (adReviewListener != null) adReviewListener.onCreativeIdGenerated("", ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            if (listener instanceof MaxRewardedAdListener) {
                ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward() {
                    @Override
                    public String getLabel() {
                        return "";
                    }

                    @Override
                    public int getAmount() {
                        return 1;
                    }
                });
            }
            MaxAdListener shown = listener;
            Activity host = activity != null ? activity : this.activity;
            if (AppLovinSdk.holdFullscreenAds && host != null && shown != null) {
                AppLovinFullscreenActivity.open(host, () -> shown.onAdHidden(ad));
            } else if (shown != null) {
                standins.RealTime.later(AppLovinSdk.playMillis, () -> shown.onAdHidden(ad));
            }
        });
    }

    private void showFrom(AdapterEvents loaded, String placement, Activity activity) {
        ready = false;
        loadedNetwork = null;
        AdapterEvents events = new AdapterEvents(loaded.adapter, loaded.placementId, null, placement);
        MaxAdapterResponseParameters parameters = new MaxAdapterResponseParameters(loaded.placementId, adUnitId);
        if (loaded.adapter instanceof MaxRewardedAdapter && format == MaxAdFormat.REWARDED) {
            ((MaxRewardedAdapter) loaded.adapter).showRewardedAd(parameters, activity, events);
        } else {
            ((MaxInterstitialAdapter) loaded.adapter).showInterstitialAd(parameters, activity, events);
        }
    }

    /** What a custom network's adapter reports, handed on to the caller's listener on the main looper. */
    private final class AdapterEvents implements MaxInterstitialAdapterListener, MaxRewardedAdapterListener {
        final MaxAdapter adapter;
        final String placementId;
        private final Iterator<Map.Entry<String, String>> rest;
        private final String placement;

        AdapterEvents(MaxAdapter adapter, String placementId, Iterator<Map.Entry<String, String>> rest, String placement) {
            this.adapter = adapter;
            this.placementId = placementId;
            this.rest = rest;
            this.placement = placement;
        }

        private MaxAd ad() {
            return new MaxAd(adUnitId, format, placement, AppLovinSdk.revenue, adapter.getClass().getSimpleName());
        }

        private void loaded() {
            mainHandler.post(() -> {
                ready = true;
                loadedNetwork = this;
                if (listener != null) listener.onAdLoaded(ad());
            });
        }

        private void loadFailed() {
            mainHandler.post(() -> loadFrom(rest));
        }

        private void displayed() {
            mainHandler.post(() -> {
                MaxAd ad = ad();
                if (listener != null) listener.onAdDisplayed(ad);
                if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            });
        }

        private void displayFailed(MaxAdapterError error) {
            mainHandler.post(() -> {
                if (listener != null) listener.onAdDisplayFailed(ad(), new MaxError(error.getCode(), error.getMessage()));
            });
        }

        private void clicked() {
            mainHandler.post(() -> {
                if (listener != null) listener.onAdClicked(ad());
            });
        }

        private void hidden() {
            mainHandler.post(() -> {
                if (listener != null) listener.onAdHidden(ad());
            });
        }

        @Override public void onInterstitialAdLoaded() { loaded(); }
        @Override public void onInterstitialAdLoaded(Bundle extraInfo) { loaded(); }
        @Override public void onInterstitialAdLoadFailed(MaxAdapterError error) { loadFailed(); }
        @Override public void onInterstitialAdDisplayed() { displayed(); }
        @Override public void onInterstitialAdDisplayed(Bundle extraInfo) { displayed(); }
        @Override public void onInterstitialAdDisplayFailed(MaxAdapterError error) { displayFailed(error); }
        @Override public void onInterstitialAdDisplayFailed(MaxAdapterError error, Bundle extraInfo) { displayFailed(error); }
        @Override public void onInterstitialAdClicked() { clicked(); }
        @Override public void onInterstitialAdClicked(Bundle extraInfo) { clicked(); }
        @Override public void onInterstitialAdHidden() { hidden(); }
        @Override public void onInterstitialAdHidden(Bundle extraInfo) { hidden(); }
        @Override public void onRewardedAdLoaded() { loaded(); }
        @Override public void onRewardedAdLoaded(Bundle extraInfo) { loaded(); }
        @Override public void onRewardedAdLoadFailed(MaxAdapterError error) { loadFailed(); }
        @Override public void onRewardedAdDisplayed() { displayed(); }
        @Override public void onRewardedAdDisplayed(Bundle extraInfo) { displayed(); }
        @Override public void onRewardedAdDisplayFailed(MaxAdapterError error) { displayFailed(error); }
        @Override public void onRewardedAdDisplayFailed(MaxAdapterError error, Bundle extraInfo) { displayFailed(error); }
        @Override public void onRewardedAdClicked() { clicked(); }
        @Override public void onRewardedAdClicked(Bundle extraInfo) { clicked(); }
        @Override public void onRewardedAdHidden() { hidden(); }
        @Override public void onRewardedAdHidden(Bundle extraInfo) { hidden(); }
        @Override public void onUserRewarded(MaxReward reward, Bundle extraInfo) { onUserRewarded(reward); }

        @Override
        public void onUserRewarded(MaxReward reward) {
            mainHandler.post(() -> {
                if (listener instanceof MaxRewardedAdListener) ((MaxRewardedAdListener) listener).onUserRewarded(ad(), reward);
            });
        }
    }

    public void destroy() {
        ready = false;
        loadedNetwork = null;
        listener = null;
        revenueListener = null;
    }
}
