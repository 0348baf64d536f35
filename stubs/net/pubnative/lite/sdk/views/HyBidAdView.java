// Stand-in for the Verve HyBid SDK banner view: load answers on the main looper (fails when
// HyBid.failLoads is set) and a loaded banner reports its impression.
package net.pubnative.lite.sdk.views;

import android.content.Context;
import android.widget.FrameLayout;

import net.pubnative.lite.sdk.HyBid;
import net.pubnative.lite.sdk.models.AdSize;

public class HyBidAdView extends FrameLayout {
    public interface Listener {
        void onAdLoaded();

        void onAdLoadFailed(Throwable error);

        void onAdImpression();

        void onAdClick();
    }

    private Listener listener;

    public HyBidAdView(Context context, AdSize size) {
        super(context);
    }

    public void load(String zoneId, Listener listener) {
        this.listener = listener;
        HyBid.post(() -> {
            if (this.listener == null) return;
            if (HyBid.failLoads) {
                this.listener.onAdLoadFailed(new Exception("no fill"));
            } else {
                this.listener.onAdLoaded();
                this.listener.onAdImpression();
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
