// Stand-in for the BidMachine SDK ad base: load answers on the main looper (NO_FILL when
// BidMachine.failLoads is set); show reports impression, (reward), then close once the ad has played for
// BidMachine.playMillis.
package io.bidmachine;

import android.content.Context;

import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

public abstract class FullscreenAd<SelfType extends FullscreenAd<SelfType, L>, L> {
    protected L listener;
    private AuctionResult auctionResult;
    private boolean loaded;

    protected FullscreenAd(Context context) {}

    @SuppressWarnings("unchecked")
    public SelfType setListener(L listener) {
        this.listener = listener;
        return (SelfType) this;
    }

    /**
     * Ignores the request's floors and custom params, taking the price from BidMachine.price,
     * unlike the SDK, whose auction uses the request.
     */
    @SuppressWarnings("unchecked")
    public SelfType load(AdRequest request) {
        BidMachine.post(() -> {
            if (listener == null) return;
            if (BidMachine.failLoads) {
                onLoadFailed(new BMError(103, "No fill"));
            } else {
                loaded = true;
                auctionResult = new AuctionResult(BidMachine.price, "creative-" + hashCode());
                onLoaded();
            }
        });
        return (SelfType) this;
    }

    public AuctionResult getAuctionResult() {
        return auctionResult;
    }

    public boolean canShow() {
        return loaded;
    }

    /**
     * Always false here; SDK ads can expire.
     */
    public boolean isExpired() {
        return false;
    }

    public void show() {
        loaded = false;
        BidMachine.post(() -> {
            if (listener != null) onShown();
        });
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }

    protected abstract void onLoaded();

    protected abstract void onLoadFailed(BMError error);

    protected abstract void onShown();
}
