// Stand-in for the Verve HyBid SDK interstitial: load answers on the main looper (fails when
// HyBid.failLoads is set); show reports impression, then dismissal once the ad has played for HyBid.playMillis.
package net.pubnative.lite.sdk.interstitial;

import android.content.Context;

import net.pubnative.lite.sdk.HyBid;

public class HyBidInterstitialAd {
    public interface Listener {
        void onInterstitialLoaded();

        void onInterstitialLoadFailed(Throwable error);

        void onInterstitialImpression();

        void onInterstitialDismissed();

        void onInterstitialClick();
    }

    private Listener listener;
    private boolean ready;

    public HyBidInterstitialAd(Context context, String zoneId, Listener listener) {
        this.listener = listener;
    }

    public void load() {
        HyBid.post(() -> {
            if (listener == null) return;
            if (HyBid.failLoads) {
                listener.onInterstitialLoadFailed(new Exception("no fill"));
            } else {
                ready = true;
                listener.onInterstitialLoaded();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        HyBid.post(() -> {
            if (listener == null) return;
            listener.onInterstitialImpression();
            HyBid.afterPlay(() -> {
                if (listener != null) listener.onInterstitialDismissed();
            });
        });
    }

    public void destroy() {
        listener = null;
    }
}
