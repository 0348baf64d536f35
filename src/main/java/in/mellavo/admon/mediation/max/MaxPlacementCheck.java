/*
 * Adapts a threshold check on either MaxController or InterstitialControllerV2 into a one-argument
 * function over placement strings that returns a boxed Boolean.
 */
package in.mellavo.admon.mediation.max;

import in.mellavo.admon.multiMediation.placementController.interstitialController.v2.InterstitialControllerV2;

import kotlin.jvm.functions.Function1;

public final class MaxPlacementCheck implements Function1 {

    // Selects which controller's threshold check this instance performs.
    public final int mode;
    public final double lowerBound, upperBound;
    public final Object controller;

    /**
     * The two doubles are stored and later passed in the same order: revenueThreshold becomes the
     * first numeric argument and tolerance the second, whatever the field names suggest.
     */
    public MaxPlacementCheck(Object controller, double revenueThreshold, double tolerance, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.lowerBound = revenueThreshold;
        this.upperBound = tolerance;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = mode;
        Object obj2 = controller;
        double thresholdPct = lowerBound;
        double shortfallPct = upperBound;
        // The cast to String runs before the switch, so a non-String throws ClassCastException in
        // every mode; mode 0 needs controller to be a MaxController, any other mode an
        // InterstitialControllerV2.
        String placement = (String) obj;
        switch (i) {
            case 0:
                return Boolean.valueOf(MaxController.isVideoBelowRevenueThreshold((MaxController) obj2, thresholdPct, shortfallPct, placement));
            default:
                return Boolean.valueOf(InterstitialControllerV2.isPlacementBelowThreshold((InterstitialControllerV2) obj2, thresholdPct, shortfallPct, placement));
        }
    }
}
