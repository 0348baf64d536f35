/*
 * Captures a decision maker and a double so a two-argument function can call
 * ScreenTransitionController.compareAdUnitsByCpm with them plus its two arguments, each cast to
 * String; a non-String argument throws ClassCastException.
 */
package in.mellavo.admon.multiMediation.placementController.screenTransitionController;

import in.mellavo.admon.multiMediation.MultiMediationDecisionMaker;

import kotlin.jvm.functions.Function2;

public final class ScreenTransitionDecisionInvoker implements Function2 {
    public final MultiMediationDecisionMaker maker;
    public final double value;

    public ScreenTransitionDecisionInvoker(MultiMediationDecisionMaker maker, double value) {
        this.maker = maker;
        this.value = value;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        return ScreenTransitionController.compareAdUnitsByCpm(this.maker, this.value, (String) first, (String) second);
    }
}
