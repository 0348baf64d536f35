// Stand-in for the Oblatec audio-ad SDK's ad listener (callbacks the caller overrides).
package io.oblatec.sdk;

import io.oblatec.sdk.callbackData.AdData;
import io.oblatec.sdk.callbackData.ImpressionData;

public interface AdListener {
    void onAvailabilityChanged(boolean available, AdData adData);
    void onClick();
    void onClose(AdUnit.CloseReason closeReason);
    void onImpression(ImpressionData impressionData);
    void onMute(boolean mute);
    void onPause(AdUnit.StateChangeReason reason);
    void onResume(AdUnit.StateChangeReason reason);
    void onReward(float value);
    void onRewardedPopupAppear();
    void onRewardedPopupClosed(AdUnit.CloseReason closeReason);
    void onShow();
    void onShowFailed(String placementID, AdUnit.ErrorShowReason reason, String errorDescription);
}
