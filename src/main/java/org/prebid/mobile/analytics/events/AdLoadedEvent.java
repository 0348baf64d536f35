/*
 * Records a successful ad load as an AD_LOADED event with the load duration and an optional
 * creative id, which putEventData adds to the map that AnalyticsEvent.toMap builds.
 */
package org.prebid.mobile.analytics.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

/**
 * Event fired when ad loads successfully
 */
public class AdLoadedEvent extends AnalyticsEvent {

    public final long loadTimeMs;
    @Nullable
    public final String creativeId;

    public AdLoadedEvent(@NonNull String adUnitId, long loadTimeMs, @Nullable String creativeId) {
        super(EventType.AD_LOADED, adUnitId);
        this.loadTimeMs = loadTimeMs;
        this.creativeId = creativeId;
    }

    public long getLoadTimeMs() {
        return loadTimeMs;
    }

    @Override
    public final void putEventData(HashMap<String, Object> map) {
        map.put("load_time_ms", loadTimeMs);
        // A null creative id leaves the "creative_id" key out of the map instead of storing a null
        // value.
        if (creativeId != null) {
            map.put("creative_id", creativeId);
        }
    }
}
