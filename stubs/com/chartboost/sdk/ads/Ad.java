// Stand-in for the Chartboost SDK ad: cache answers on the main looper (NO_AD_FOUND when
// Chartboost.failLoads is set); show reports requested, shown, impression, (reward), then dismiss once the ad has
// played for Chartboost.playMillis.
package com.chartboost.sdk.ads;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.callbacks.AdCallback;
import com.chartboost.sdk.callbacks.DismissibleAdCallback;
import com.chartboost.sdk.callbacks.RewardedCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.RewardEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;

public interface Ad {
    String getLocation();

    /** Shared behaviour of the stand-in ad types. */
    final class Engine {
        private final Ad ad;
        private final AdCallback callback;
        private boolean cached;

        public Engine(Ad ad, AdCallback callback) {
            this.ad = ad;
            this.callback = callback;
        }

        /**
         * The fill here does not depend on Chartboost.isSdkStarted(), whereas the Chartboost SDK
         * answers a cache made before start with a SESSION_NOT_STARTED error.
         */
        public void cache() {
            Chartboost.post(() -> {
                if (Chartboost.failLoads) {
                    callback.onAdLoaded(new CacheEvent(ad, null), new CacheError(CacheError.Code.NO_AD_FOUND));
                } else {
                    cached = true;
                    callback.onAdLoaded(new CacheEvent(ad, "ad-" + ad.getLocation()), null);
                }
            });
        }

        public boolean isCached() {
            return cached;
        }

        public void clearCache() {
            cached = false;
        }

        public void show() {
            if (!cached) {
                Chartboost.post(() -> callback.onAdShown(new ShowEvent(ad, null), new ShowError(ShowError.Code.NO_CACHED_AD)));
                return;
            }
            cached = false;
            Chartboost.post(() -> {
                String adId = "ad-" + ad.getLocation();
                callback.onAdRequestedToShow(new ShowEvent(ad, adId));
                callback.onAdShown(new ShowEvent(ad, adId), null);
                callback.onImpressionRecorded(new ImpressionEvent(ad, adId));
                if (callback instanceof RewardedCallback) {
                    ((RewardedCallback) callback).onRewardEarned(new RewardEvent(ad, adId));
                }
                if (callback instanceof DismissibleAdCallback) {
                    Chartboost.afterPlay(() -> ((DismissibleAdCallback) callback).onAdDismiss(new DismissEvent(ad, adId)));
                }
            });
        }
    }
}
