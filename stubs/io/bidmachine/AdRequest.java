// Stand-in for the BidMachine SDK request base and its builder.
package io.bidmachine;

public class AdRequest {
    public final PriceFloorParams priceFloorParams;
    public final CustomParams customParams;

    protected AdRequest(PriceFloorParams priceFloorParams, CustomParams customParams) {
        this.priceFloorParams = priceFloorParams;
        this.customParams = customParams;
    }

    /** What the caller last told about the mediation auction: "win", or the winner's name. */
    public String mediationResult;
    public double winnerPrice;

    /**
     * This stub only records the auction outcome in mediationResult and winnerPrice, with a null
     * price kept as 0. The BidMachine SDK sends the win or loss notice on.
     */
    public void notifyMediationWin() {
        mediationResult = "win";
    }

    public void notifyMediationLoss(String winnerNetwork, Double winnerPrice) {
        mediationResult = winnerNetwork;
        this.winnerPrice = winnerPrice == null ? 0 : winnerPrice;
    }

    public abstract static class Builder<SelfType extends Builder<SelfType, R>, R extends AdRequest> {
        protected PriceFloorParams priceFloorParams;
        protected CustomParams customParams;

        @SuppressWarnings("unchecked")
        public SelfType setPriceFloorParams(PriceFloorParams params) {
            priceFloorParams = params;
            return (SelfType) this;
        }

        @SuppressWarnings("unchecked")
        public SelfType setCustomParams(CustomParams params) {
            customParams = params;
            return (SelfType) this;
        }

        public abstract R build();
    }
}
