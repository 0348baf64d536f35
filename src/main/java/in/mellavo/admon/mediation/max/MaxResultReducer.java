/*
 * Implements a two-argument function that either compares two placement strings through
 * MaxController or folds one coroutine-context element into a running count, depending on the mode
 * fixed at construction.
 */
package in.mellavo.admon.mediation.max;

import channel.merge.t0_2;
import channel.merge.w0_2;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import zm.e2_2;
import zm.f2_2;

public final class MaxResultReducer implements Function2 {

    // Selects which comparison or fold step this instance performs.
    public final int mode;
    public final Object controller;

    /**
     * Modes 0 to 2 need controller to be a MaxController; any other mode needs a t0_2, whose
     * context s is what every element is matched against.
     */
    public MaxResultReducer(Object controller, int mode) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = mode;
        Object obj3 = controller;
        switch (i) {
            case 0:
                return MaxController.compareAppOpenRevenue((MaxController) obj3, (String) obj, (String) obj2);
            case 1:
                return MaxController.compareInterstitialPlacementRevenue((MaxController) obj3, (String) obj, (String) obj2);
            case 2:
                return MaxController.compareRevenueForReload((MaxController) obj3, (String) obj, (String) obj2);
            default:
                // Counts context elements matching the collector's context and rejects emissions from another coroutine.
                t0_2 h = (t0_2) obj3;
                // index is the count accumulated so far, and the returned value becomes the count
                // fed in with the next element, matching the shape CoroutineContext.fold expects.
                int index = (Integer) obj;
                CoroutineContext.Element result = (CoroutineContext.Element) obj2;
                CoroutineContext.Key<?> key = result.getKey();
                CoroutineContext.Element expectedJob = h.s.get(key);
                // For the key in e2_2.b identity is not enough: the parent returned by
                // w0_2.transitiveCoroutineParent for the emitted element must be the exact
                // collector element, or the emission is rejected.
                if (key == e2_2.b) {
                    f2_2 element = (f2_2) expectedJob;
                    f2_2 expectedChildOfJob = (f2_2) result;
                    f2_2 emissionParentJob = w0_2.transitiveCoroutineParent(expectedChildOfJob, element);
                    if (emissionParentJob != element) {
                        throw new IllegalStateException((
                                "Flow invariant is violated:\n" + "\t\tEmission from another coroutine is detected.\n" + "\t\tChild of " + emissionParentJob + ", expected child of " + element + ".\n" + "\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n" +
                                        "\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'").toString());
                    }
                    // A null collector element adds nothing, so such a collector counts only the
                    // other keys; a non-null one counts as a match, for example 2 becomes 3.
                    index = (element != null ? index + 1 : index);
                } else {
                    // Every other key must map to the very same instance; a mismatch drops the
                    // count to Integer.MIN_VALUE, and later increments keep it far below zero,
                    // e.g. three elements with the second mismatched give MIN_VALUE + 1 instead of
                    // 3.
                    index = (result != expectedJob ? Integer.MIN_VALUE : index + 1);
                }
                return Integer.valueOf(index);
        }
    }
}
