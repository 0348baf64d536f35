// Stand-in for the Verve HyBid SDK rewarded ad: load answers on the main looper (fails when
// HyBid.failLoads is set); show reports opened, reward, then closed once the ad has played for HyBid.playMillis.
package net.pubnative.lite.sdk.rewarded;

import android.content.Context;

import net.pubnative.lite.sdk.HyBid;

public class HyBidRewardedAd {
    public interface Listener {
        void onRewardedLoaded();

        void onRewardedLoadFailed(Throwable error);

        void onRewardedOpened();

        void onRewardedClosed();

        void onRewardedClick();

        void onReward();
    }

    private Listener listener;
    private boolean ready;

    public HyBidRewardedAd(Context context, String zoneId, Listener listener) {
        this.listener = listener;
    }

    public void load() {
        HyBid.post(() -> {
            if (listener == null) return;
            if (HyBid.failLoads) {
                listener.onRewardedLoadFailed(new Exception("no fill"));
            } else {
                ready = true;
                listener.onRewardedLoaded();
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
            listener.onRewardedOpened();
            listener.onReward();
            HyBid.afterPlay(() -> {
                if (listener != null) listener.onRewardedClosed();
            });
        });
    }

    public void destroy() {
        listener = null;
    }
}
