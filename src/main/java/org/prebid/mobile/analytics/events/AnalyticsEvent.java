package org.prebid.mobile.analytics.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for all analytics events
 */
public abstract class AnalyticsEvent {

    public enum EventType {
        AD_REQUEST,         // Ad request initiated
        BID_RESPONSE,       // Bid response received
        AD_LOADED,          // Ad loaded successfully
        IMPRESSION,         // Ad impression fired
        CLICK,              // Ad clicked
        WIN_NOTIFICATION,   // Win notification sent
        ERROR,              // Error occurred
        VIDEO_EVENT,        // Video tracking event
        CUSTOM              // Custom event
    }

    public final EventType eventType;
    @NonNull
    public final String adUnitId;
    /**
     * Fixed when the event is constructed, not when it is tracked or serialized.
     */
    public final long timestamp;

    @Nullable
    public String sessionId;
    @NonNull
    public Map<String, Object> extras;

    public AnalyticsEvent(@NonNull EventType eventType, @NonNull String adUnitId) {
        this.eventType = eventType;
        this.adUnitId = adUnitId;
        this.timestamp = System.currentTimeMillis();
        this.extras = new HashMap<>();
    }

    @NonNull
    public EventType getEventType() {
        return eventType;
    }

    @NonNull
    public String getAdUnitId() {
        return adUnitId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Nullable
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(@Nullable String sessionId) {
        this.sessionId = sessionId;
    }

    @NonNull
    public Map<String, Object> getExtras() {
        return extras;
    }

    /**
     * A null map is ignored so extras stays non-null. A non-null map is kept by reference, not
     * copied, so later changes to it show up in toMap.
     */
    public void setExtras(@Nullable Map<String, Object> extras) {
        if (extras != null) {
            this.extras = extras;
        }
    }

    /**
     * Add extra data to the event
     */
    public void addExtra(@NonNull String key, @Nullable Object value) {
        // Writes into the live extras map, which may be a map the caller passed to setExtras.
        extras.put(key, value);
    }

    /**
     * Convert event to map
     */
    @NonNull
    public Map<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("event_type", eventType.name());
        map.put("ad_unit_id", adUnitId);
        map.put("timestamp", timestamp);
        if (sessionId != null) {
            map.put("session_id", sessionId);
        }

        // Add event-specific fields
        putEventData(map);

        // Add extras if present
        if (!extras.isEmpty()) {
            map.put("extras", extras);
        }

        return map;
    }

    /**
     * Subclasses implement this to add their specific data
     */
    public abstract void putEventData(HashMap<String, Object> map);

    @NonNull
    @Override
    public String toString() {
        // Rebuilds the whole map on each call, so mutable fields show their current values.
        return getClass().getSimpleName() + ": " + toMap().toString();
    }
}
