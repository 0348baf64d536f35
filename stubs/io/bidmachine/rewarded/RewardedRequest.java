// Stand-in for the BidMachine SDK rewarded request.
package io.bidmachine.rewarded;

import io.bidmachine.AdRequest;
import io.bidmachine.CustomParams;
import io.bidmachine.PriceFloorParams;

public class RewardedRequest extends AdRequest {
    RewardedRequest(PriceFloorParams priceFloorParams, CustomParams customParams) {
        super(priceFloorParams, customParams);
    }

    public static class Builder extends AdRequest.Builder<Builder, RewardedRequest> {
        @Override
        public RewardedRequest build() {
            return new RewardedRequest(priceFloorParams, customParams);
        }
    }
}
