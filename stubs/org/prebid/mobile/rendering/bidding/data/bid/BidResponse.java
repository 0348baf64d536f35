// Stand-in for Prebid Mobile's BidResponse.
package org.prebid.mobile.rendering.bidding.data.bid;

public class BidResponse {
    private final Bid winningBid;

    public BidResponse(Bid winningBid) {
        this.winningBid = winningBid;
    }

    public Bid getWinningBid() {
        return winningBid;
    }

    public String getWinningBidder() {
        return "prebid";
    }
}
