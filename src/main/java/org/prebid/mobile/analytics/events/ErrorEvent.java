/*
 * Records an error as an ERROR event whose category, severity, message and optional details are
 * all strings; AdRenderingErrorHandler.trackError builds it from the enum names of an ErrorInfo.
 */
package org.prebid.mobile.analytics.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

/**
 * Event fired when error occurs
 */
public class ErrorEvent extends AnalyticsEvent {

    @NonNull
    public final String errorCategory;
    @NonNull
    public final String errorSeverity;
    @NonNull
    public final String errorMessage;
    @Nullable
    public final String errorDetails;

    public ErrorEvent(
            @Nullable String adUnitId,
            @NonNull String errorCategory,
            @NonNull String errorSeverity,
            @NonNull String errorMessage,
            @Nullable String errorDetails
    ) {
        // The base class takes a non-null ad unit id, so a missing one becomes "unknown"; the
        // handler's network, WebView and JavaScript helpers always reach this with null.
        super(EventType.ERROR, adUnitId != null ? adUnitId : "unknown");
        this.errorCategory = errorCategory;
        this.errorSeverity = errorSeverity;
        this.errorMessage = errorMessage;
        this.errorDetails = errorDetails;
    }

    @Override
    public final void putEventData(HashMap<String, Object> map) {
        map.put("error_category", errorCategory);
        map.put("error_severity", errorSeverity);
        map.put("error_message", errorMessage);
        if (errorDetails != null) {
            map.put("error_details", errorDetails);
        }
    }
}
