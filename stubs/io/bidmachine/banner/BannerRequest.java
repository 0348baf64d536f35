// Stand-in for the BidMachine SDK banner request.
package io.bidmachine.banner;

import io.bidmachine.AdRequest;
import io.bidmachine.CustomParams;
import io.bidmachine.PriceFloorParams;

public class BannerRequest extends AdRequest {
    public final BannerSize size;

    BannerRequest(BannerSize size, PriceFloorParams priceFloorParams, CustomParams customParams) {
        super(priceFloorParams, customParams);
        this.size = size;
    }

    public static class Builder extends AdRequest.Builder<Builder, BannerRequest> {
        private BannerSize size = BannerSize.Size_320x50;

        public Builder setSize(BannerSize size) {
            this.size = size;
            return this;
        }

        @Override
        public BannerRequest build() {
            return new BannerRequest(size, priceFloorParams, customParams);
        }
    }
}
