/*
 * Packs a decision maker and an integer selector into a no-argument function; invoke hands the
 * maker to one of three MultiMediationDecisionMaker factory methods and returns whatever that
 * method builds.
 */
package in.mellavo.admon.multiMediation;

import kotlin.jvm.functions.Function0;

public final class MultiMediationDecisionTask implements Function0 {
    // Selects which factory method invoke() runs.
    public final int type;
    public final MultiMediationDecisionMaker maker;

    public MultiMediationDecisionTask(MultiMediationDecisionMaker maker, int type) {
        this.type = type;
        this.maker = maker;
    }

    @Override
    public final Object invoke() {
        int type = this.type;
        MultiMediationDecisionMaker maker = this.maker;
        switch (type) {
            case 0:
                return MultiMediationDecisionMaker.createMaxAds(maker);
            case 1:
                return MultiMediationDecisionMaker.createAdMobAds(maker);
            // Any selector other than 0 or 1, including negative ones, builds Prebid ads.
            default:
                return MultiMediationDecisionMaker.createPrebidAds(maker);
        }
    }
}
