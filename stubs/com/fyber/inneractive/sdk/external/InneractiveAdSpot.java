// Stand-in for the Fyber Marketplace SDK ad spot: requestAd answers on the main looper, failing
// with NO_FILL when InneractiveAdManager.failLoads is set.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdSpot {
    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode);
    }

    private InneractiveUnitController unitController;
    private RequestListener requestListener;
    private String requestedSpotId;
    private boolean ready;

    public void addUnitController(InneractiveUnitController controller) {
        unitController = controller;
        controller.spot = this;
    }

    public InneractiveUnitController getSelectedUnitController() {
        return unitController;
    }

    public void setRequestListener(RequestListener listener) {
        requestListener = listener;
    }

    public String getRequestedSpotId() {
        return requestedSpotId;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The answer here does not depend on InneractiveAdManager.wasInitialized(), whereas the Fyber
     * SDK fails such a request with SDK_NOT_INITIALIZED.
     */
    public void requestAd(InneractiveAdRequest request) {
        requestedSpotId = request.getSpotId();
        InneractiveAdManager.post(() -> {
            if (requestListener == null) return;
            if (InneractiveAdManager.failLoads) {
                requestListener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.NO_FILL);
            } else {
                ready = true;
                requestListener.onInneractiveSuccessfulAdRequest(this);
            }
        });
    }

    public void destroy() {
        ready = false;
        requestListener = null;
    }
}
