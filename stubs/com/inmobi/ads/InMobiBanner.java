// Stand-in for the InMobi SDK banner view: load answers on the main looper (NO_FILL when
// InMobiSdk.failLoads is set) and a loaded banner reports its impression.
package com.inmobi.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

public class InMobiBanner extends RelativeLayout {
    public enum AnimationType { ANIMATION_OFF, ROTATE_HORIZONTAL_AXIS, ANIMATION_ALPHA, ROTATE_VERTICAL_AXIS }

    private final long placementId;
    private BannerAdEventListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public long getPlacementId() {
        return placementId;
    }

    /**
     * This stub ignores extras, animation type and auto-refresh, which the InMobi SDK applies to
     * requests and display.
     */
    public void setExtras(Map<String, String> extras) {}

    public void setAnimationType(AnimationType type) {}

    public void setEnableAutoRefresh(boolean enabled) {}

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void load() {
        InMobiSdk.post(() -> {
            if (listener == null) return;
            if (InMobiSdk.failLoads) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL));
            } else {
                listener.onAdLoadSucceeded(this, new AdMetaInfo("creative-" + placementId));
                listener.onAdImpression(this);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
