/*
 * Records an ad click as a CLICK event built from the ad unit and target URL; load time, browser
 * type, cache use and failure details are filled in later through setters and read when toMap
 * runs.
 */
package org.prebid.mobile.analytics.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

/**
 * Event fired when ad is clicked
 */
public class ClickEvent extends AnalyticsEvent {

    @NonNull
    public final String url;
    /**
     * This stays 0 until setLoadTimeMs is called; like usedCache and failed, its default value
     * still lands in the map.
     */
    public long loadTimeMs;
    @Nullable
    public String browserType;
    public boolean usedCache;
    public boolean failed;
    @Nullable
    public String errorReason;

    public ClickEvent(@NonNull String adUnitId, @NonNull String url) {
        super(EventType.CLICK, adUnitId);
        this.url = url;
    }

    public void setLoadTimeMs(long loadTimeMs) {
        this.loadTimeMs = loadTimeMs;
    }

    public void setBrowserType(@Nullable String browserType) {
        this.browserType = browserType;
    }

    public void setUsedCache(boolean usedCache) {
        this.usedCache = usedCache;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public void setErrorReason(@Nullable String errorReason) {
        this.errorReason = errorReason;
    }

    @Override
    public final void putEventData(HashMap<String, Object> map) {
        map.put("url", url);
        map.put("load_time_ms", loadTimeMs);
        // This is written even when null, so the map holds "browser_type" mapped to null, while
        // "error_reason" is left out when unset.
        map.put("browser_type", browserType);
        map.put("used_cache", usedCache);
        map.put("failed", failed);
        if (errorReason != null) {
            map.put("error_reason", errorReason);
        }
    }
}
