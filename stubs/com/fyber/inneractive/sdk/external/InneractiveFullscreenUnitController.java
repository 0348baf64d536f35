// Stand-in for the Fyber Marketplace SDK full-screen controller: show reports the impression,
// the reward (when a rewarded listener is set) on the main looper, then the dismissal once the ad has played for
// InneractiveAdManager.playMillis.
package com.fyber.inneractive.sdk.external;

import android.app.Activity;

public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    private InneractiveFullscreenAdEventsListenerWithImpressionData eventsListener;
    private InneractiveFullScreenAdRewardedListener rewardedListener;

    public void addContentController(InneractiveFullscreenVideoContentController controller) {
    }

    public void setEventsListener(InneractiveFullscreenAdEventsListenerWithImpressionData listener) {
        eventsListener = listener;
    }

    public void setRewardedListener(InneractiveFullScreenAdRewardedListener listener) {
        rewardedListener = listener;
    }

    public void show(Activity activity) {
        InneractiveAdManager.post(() -> {
            if (eventsListener == null) return;
            eventsListener.onAdImpression(spot);
            eventsListener.onAdImpression(spot, new ImpressionData("creative-" + spot.getRequestedSpotId()));
            if (rewardedListener != null) rewardedListener.onAdRewarded(spot);
            InneractiveAdManager.afterPlay(() -> {
                if (eventsListener != null) eventsListener.onAdDismissed(spot);
            });
        });
    }
}
