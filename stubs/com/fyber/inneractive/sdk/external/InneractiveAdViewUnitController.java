// Stand-in for the Fyber Marketplace SDK banner controller: binding the view counts as the impression.
package com.fyber.inneractive.sdk.external;

import android.view.ViewGroup;

public class InneractiveAdViewUnitController extends InneractiveUnitController {
    private InneractiveAdViewEventsListenerWithImpressionData eventsListener;

    public void setEventsListener(InneractiveAdViewEventsListenerWithImpressionData listener) {
        eventsListener = listener;
    }

    public void bindView(ViewGroup view) {
        InneractiveAdManager.post(() -> {
            if (eventsListener == null) return;
            eventsListener.onAdImpression(spot);
            eventsListener.onAdImpression(spot, new ImpressionData("creative-" + spot.getRequestedSpotId()));
        });
    }
}
