/*
 * Records an ad impression as an IMPRESSION event; optional viewability data is attached after
 * construction through setViewability.
 */
package org.prebid.mobile.analytics.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

import org.prebid.mobile.analytics.PrebidAnalyticsManager;

/**
 * Event fired when ad impression is recorded
 */
public class ImpressionEvent extends AnalyticsEvent {

    @Nullable
    public PrebidAnalyticsManager.ViewabilityData viewability;

    public ImpressionEvent(@NonNull String adUnitId) {
        super(EventType.IMPRESSION, adUnitId);
    }

    public void setViewability(@Nullable PrebidAnalyticsManager.ViewabilityData viewability) {
        this.viewability = viewability;
    }

    @Override
    public final void putEventData(HashMap<String, Object> map) {
        // Without viewability data the event adds no keys of its own, so toMap gives only the base
        // fields and any extras; with it, three entries are copied from the ViewabilityData
        // fields.
        if (viewability != null) {
            map.put("percentage_in_view", viewability.viewablePercent);
            map.put("time_in_view_ms", viewability.viewableDurationMs);
            map.put("was_fully_visible", viewability.isFullyViewable);
        }
    }
}
