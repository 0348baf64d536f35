// Stand-in for the BidMachine SDK banner view: load answers on the main looper (NO_FILL when
// BidMachine.failLoads is set) and a loaded banner reports its impression.
package io.bidmachine.banner;

import android.content.Context;
import android.widget.FrameLayout;

import io.bidmachine.BidMachine;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

public class BannerView extends FrameLayout {
    private BannerListener listener;
    private AuctionResult auctionResult;

    public BannerView(Context context) {
        super(context);
    }

    public BannerView setListener(BannerListener listener) {
        this.listener = listener;
        return this;
    }

    public BannerView load(BannerRequest request) {
        BidMachine.post(() -> {
            if (listener == null) return;
            if (BidMachine.failLoads) {
                listener.onAdLoadFailed(this, new BMError(103, "No fill"));
            } else {
                auctionResult = new AuctionResult(BidMachine.price, "creative-" + hashCode());
                listener.onAdLoaded(this);
                listener.onAdImpression(this);
            }
        });
        return this;
    }

    public AuctionResult getAuctionResult() {
        return auctionResult;
    }

    public void destroy() {
        listener = null;
    }
}
