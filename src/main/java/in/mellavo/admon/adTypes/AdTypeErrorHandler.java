package in.mellavo.admon.adTypes;

import kotlin.jvm.functions.Function1;

/**
 * Passes a failed Exception to one AdTypeController handler. Mode 0 picks the initializer handler,
 * and any other value picks the timeout-reload one.
 */
public final class AdTypeErrorHandler implements Function1 {

    // Selects which AdTypeController failure handler this instance forwards to.
    public final int mode;
    public final AdTypeController controller;

    public AdTypeErrorHandler(AdTypeController controller, int mode) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = mode;
        AdTypeController aType = controller;
        Exception error = (Exception) obj;
        switch (i) {
            case 0:
                return AdTypeController.onScheduleInitializerFailed(aType, error);
            default:
                return AdTypeController.onTimeoutReloadScheduleFailed(aType, error);
        }
    }
}
