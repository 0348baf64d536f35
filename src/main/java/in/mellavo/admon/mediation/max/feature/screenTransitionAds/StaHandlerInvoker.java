/*
 * Binds one double to a two-argument function: each invoke casts both arguments to String and
 * forwards them, after the bound value, to MediationStaHandler.compareWeightedRevenue.
 */
package in.mellavo.admon.mediation.max.feature.screenTransitionAds;

import kotlin.jvm.functions.Function2;

public final class StaHandlerInvoker implements Function2 {
    public final double value;

    public StaHandlerInvoker(double value) {
        this.value = value;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        return MediationStaHandler.compareWeightedRevenue(this.value, (String) first, (String) second);
    }
}
