/*
 * Records the start of an ad request as an AD_REQUEST event whose only event-specific entry is the
 * config id, written under "config_id" when AnalyticsEvent.toMap serializes the event.
 */
package org.prebid.mobile.analytics.events;

import androidx.annotation.NonNull;

import java.util.HashMap;

/**
 * Event fired when ad request is initiated
 */
public class AdRequestEvent extends AnalyticsEvent {

    @NonNull
    public final String configId;

    public AdRequestEvent(@NonNull String adUnitId, @NonNull String configId) {
        super(EventType.AD_REQUEST, adUnitId);
        this.configId = configId;
    }

    @Override
    public final void putEventData(HashMap<String, Object> map) {
        map.put("config_id", configId);
    }
}
