// Stand-in for the BidMachine SDK interstitial request.
package io.bidmachine.interstitial;

import io.bidmachine.AdRequest;
import io.bidmachine.CustomParams;
import io.bidmachine.PriceFloorParams;

public class InterstitialRequest extends AdRequest {
    InterstitialRequest(PriceFloorParams priceFloorParams, CustomParams customParams) {
        super(priceFloorParams, customParams);
    }

    public static class Builder extends AdRequest.Builder<Builder, InterstitialRequest> {
        @Override
        public InterstitialRequest build() {
            return new InterstitialRequest(priceFloorParams, customParams);
        }
    }
}
