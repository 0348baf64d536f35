/*
 * Records one bidder's response as a BID_RESPONSE event with price, currency, latency and a
 * mutable winning flag, and writes all five into the map built by AnalyticsEvent.toMap.
 */
package org.prebid.mobile.analytics.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

/**
 * Event fired when bid response is received
 */
public class BidResponseEvent extends AnalyticsEvent {

    @NonNull
    public final String bidder;
    public final double bidPrice;
    @NonNull
    public final String currency;
    public final long latencyMs;
    /**
     * This is the only mutable field, so the flag can change after construction; toMap reads it at
     * call time, so a map built before setWinning(true) still holds false.
     */
    public boolean isWinning;

    public BidResponseEvent(
            @NonNull String adUnitId,
            @NonNull String bidder,
            double bidPrice,
            @Nullable String currency,
            long latencyMs
    ) {
        super(EventType.BID_RESPONSE, adUnitId);
        this.bidder = bidder;
        this.bidPrice = bidPrice;
        // A null currency becomes "USD", so the "currency" entry is never null in the output.
        this.currency = currency != null ? currency : "USD";
        this.latencyMs = latencyMs;
        this.isWinning = false;
    }

    public double getBidPrice() {
        return bidPrice;
    }

    /**
     * Check if this bid was the winning bid
     * Default: false (set to true via setWinning())
     */
    public boolean isWinning() {
        return isWinning;
    }

    public void setWinning(boolean winning) {
        isWinning = winning;
    }

    @Override
    public final void putEventData(HashMap<String, Object> map) {
        map.put("bidder", bidder);
        map.put("bid_price", bidPrice);
        map.put("currency", currency);
        map.put("latency_ms", latencyMs);
        map.put("is_winning", isWinning);
    }
}
