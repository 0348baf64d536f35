/*
 * Adapts an AdTypeController failure callback to a Kotlin one-argument function, so an Exception
 * reported by a caller reaches the controller fixed at construction.
 */
package in.mellavo.admon.adTypes;

import kotlin.jvm.functions.Function1;

public final class AdTypeErrorHandler implements Function1 {

    // Selects which AdTypeController failure handler this instance forwards to.
    public final int mode;
    public final AdTypeController controller;

    /**
     * Mode 0 selects onScheduleInitializerFailed; every other value, negatives included, selects
     * onTimeoutReloadScheduleFailed.
     */
    public AdTypeErrorHandler(AdTypeController controller, int mode) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public final Object invoke(Object failure) {
        // The cast runs before the switch, so a non-Exception argument throws ClassCastException
        // in every mode.
        Exception error = (Exception) failure;
        switch (mode) {
            case 0:
                return AdTypeController.onScheduleInitializerFailed(controller, error);
            default:
                return AdTypeController.onTimeoutReloadScheduleFailed(controller, error);
        }
    }
}
