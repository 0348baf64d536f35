// Stand-in for the Oblatec audio-ad SDK's ad unit: fills on the main looper, show plays show -> impression -> (reward),
// then close once the ad has played for OblatecSDK.playMillis (unless removeAd ended it first).
package io.oblatec.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import io.oblatec.sdk.callbackData.AdData;
import io.oblatec.sdk.callbackData.ImpressionData;

public class AdUnit {
    public enum PlacementType { AudioIconAd, RewardedAudioIconAd }
    public enum CloseReason { Completed, Skipped, Removed }
    public enum ErrorShowReason { NoAdAvailable, AlreadyPlaying, Removed }
    public enum StateChangeReason { AppState, UserInteraction }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PlacementType placementType;
    private final AdListener listener;
    private final String placementId;
    private boolean available;
    private boolean playing;
    private boolean removed;
    private AdPosition.IconPosition iconPosition;
    private int xOffset, yOffset, iconSize;

    public AdUnit(Activity activity, PlacementType placementType, AdListener listener, String placementId) {
        this.placementType = placementType;
        this.listener = listener;
        this.placementId = placementId;
        main.post(() -> {
            if (removed) return;
            available = !OblatecSDK.failLoads;
            if (listener != null) listener.onAvailabilityChanged(available, new AdData(OblatecSDK.ecpm));
        });
    }

    public boolean isAdAvailable() { return available && !removed; }
    public boolean isPlaying() { return playing; }

    public void showAd() {
        main.post(() -> {
            if (!isAdAvailable() || playing) {
                if (listener != null) listener.onShowFailed(placementId,
                        playing ? ErrorShowReason.AlreadyPlaying : ErrorShowReason.NoAdAvailable, "no ad to show");
                return;
            }
            playing = true;
            available = false;
            if (listener == null) { playing = false; return; }
            listener.onShow();
            listener.onImpression(new ImpressionData(OblatecSDK.revenue, "session-" + placementId, placementId, placementType, OblatecSDK.ecpm));
            if (placementType == PlacementType.RewardedAudioIconAd) listener.onReward(1f);
            OblatecSDK.afterPlay(() -> {
                if (!playing) return;
                playing = false;
                listener.onClose(CloseReason.Completed);
            });
        });
    }

    public void removeAd() {
        boolean wasPlaying = playing;
        playing = false;
        available = false;
        if (wasPlaying && listener != null) main.post(() -> listener.onClose(CloseReason.Removed));
    }

    public void release() { removed = true; available = false; playing = false; }

    public void setIconPosition(AdPosition.IconPosition position, int xOffset, int yOffset) {
        this.iconPosition = position;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public void setIconSize(int size) { this.iconSize = size; }
}
