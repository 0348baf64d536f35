package org.prebid.mobile.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.prebid.mobile.LogUtil;
import org.prebid.mobile.analytics.events.AdLoadedEvent;
import org.prebid.mobile.analytics.events.AdRequestEvent;
import org.prebid.mobile.analytics.events.AnalyticsEvent;
import org.prebid.mobile.analytics.events.BidResponseEvent;
import org.prebid.mobile.analytics.events.ClickEvent;
import org.prebid.mobile.analytics.events.ImpressionEvent;
import org.prebid.mobile.analytics.events.WinNotificationEvent;
import org.prebid.mobile.rendering.utils.performance.ClickPerformanceMonitor;

/**
 * Central manager for Prebid SDK analytics.
 * Provides hooks for tracking ad lifecycle events and collects metrics.
 */
public class PrebidAnalyticsManager {

    /**
     * Created lazily by the synchronized getInstance.
     */
    public static PrebidAnalyticsManager instance;

    /**
     * Adapters receive each event in the order they were added.
     */
    public final ArrayList<AnalyticsAdapter> adapters = new ArrayList<>();
    /**
     * One thread, so events reach adapters one at a time, in the order they were tracked.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Entries are created on first use and removed only by resetSession.
     */
    public final ConcurrentHashMap<String, SessionMetrics> sessionMetricsMap = new ConcurrentHashMap<>();

    /**
     * When false, trackEvent drops events before counting or dispatch. The click monitor is still
     * updated.
     */
    public boolean enabled = true;
    /**
     * Controls both per-event logging and logging of adapter exceptions.
     */
    public boolean debugMode = false;

    public final ClickPerformanceMonitor clickMonitor;

    private PrebidAnalyticsManager() {
        this.clickMonitor = ClickPerformanceMonitor.getInstance();
    }

    @NonNull
    public static synchronized PrebidAnalyticsManager getInstance() {
        if (instance == null) {
            instance = new PrebidAnalyticsManager();
        }
        return instance;
    }

    /**
     * Adds an analytics adapter to receive events.
     */
    public void addAdapter(@NonNull AnalyticsAdapter adapter) {
        synchronized (adapters) { adapters.add(adapter); }
        LogUtil.debug("PrebidAnalyticsManager", "Added analytics adapter: " + adapter.getClass().getSimpleName());
    }

    /**
     * Removes an analytics adapter.
     */
    public void removeAdapter(@NonNull AnalyticsAdapter adapter) {
        synchronized (adapters) { adapters.remove(adapter); }
    }

    /**
     * Enables or disables analytics tracking.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Enables debug mode for verbose logging.
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    // ============================================================
    // Event Tracking Methods
    // ============================================================

    /**
     * Tracks an ad request event.
     *
     * @param sessionId      The session/bid ID for correlation
     * @param configId       The Prebid config ID
     * @param targetingData  Additional targeting context (can be null)
     */
    public void trackAdRequest(@NonNull String sessionId, @NonNull String configId, @Nullable Map<String, Object> targetingData) {
        // targetingData is passed through as given, including null.
        AdRequestEvent event = new AdRequestEvent(sessionId, configId);
        event.setExtras(targetingData);
        trackEvent(event);
    }

    /**
     * Tracks a bid response event.
     *
     * @param sessionId  The session/bid ID for correlation
     * @param bidderCode The bidder that submitted this bid
     */
    public void trackBidResponse(
            @NonNull String sessionId,
            @NonNull String bidderCode,
            double cpm,
            @Nullable String creativeId,
            long responseTimeMs
    ) {
        BidResponseEvent event = new BidResponseEvent(sessionId, bidderCode, cpm, null, responseTimeMs);
        trackEvent(event);
    }

    /**
     * Tracks an ad loaded event.
     *
     * @param sessionId  The session/bid ID for correlation
     * @param creativeId The winning creative ID
     */
    public void trackAdLoaded(@NonNull String sessionId, long loadTimeMs, @Nullable String creativeId) {
        AdLoadedEvent event = new AdLoadedEvent(sessionId, loadTimeMs, creativeId);
        trackEvent(event);
    }

    /**
     * Tracks an impression event.
     *
     * @param sessionId The session/bid ID for correlation
     */
    public void trackImpression(@NonNull String sessionId, @Nullable ViewabilityData viewability) {
        ImpressionEvent event = new ImpressionEvent(sessionId);
        // Without viewability data the event keeps its own default.
        if (viewability != null) {
            event.setViewability(viewability);
        }
        trackEvent(event);
    }

    /**
     * Tracks a click event with performance metrics.
     *
     * @param sessionId  Session/bid identifier
     * @param clickUrl   The clicked URL
     * @param loadTimeMs Time to load the landing page
     * @param browserType Which browser was used
     * @param cacheHit   Whether the cache was used
     */
    public void trackClick(
            @NonNull String sessionId,
            @NonNull String clickUrl,
            long loadTimeMs,
            @NonNull ClickPerformanceMonitor.BrowserType browserType,
            boolean cacheHit
    ) {
        // Record in performance monitor
        clickMonitor.recordSuccessfulClick(loadTimeMs, browserType, cacheHit);

        // Build the click event
        ClickEvent event = new ClickEvent(sessionId, clickUrl);
        event.setLoadTimeMs(loadTimeMs);
        // The browser type is stored as the enum constant name.
        event.setBrowserType(browserType.name());
        event.setUsedCache(cacheHit);

        // If analytics is disabled this event is dropped, but the monitor call above has already
        // recorded the click.
        trackEvent(event);
    }

    /**
     * Tracks a failed click event.
     *
     * @param sessionId    Session/bid identifier
     * @param clickUrl     The URL that failed to load
     * @param failureType  Reason for the failure
     */
    public void trackClickFailure(
            @NonNull String sessionId,
            @NonNull String clickUrl,
            @NonNull String failureType
    ) {
        // The first argument is the current wall-clock time, where a successful click passes a
        // load duration.
        clickMonitor.recordFailedClick(System.currentTimeMillis(), failureType);
        ClickEvent event = new ClickEvent(sessionId, clickUrl);
        event.setFailed(true);
        event.setErrorReason(failureType);
        trackEvent(event);
    }

    /**
     * Tracks a win notification event.
     */
    public void trackWinNotification(
            @NonNull String sessionId,
            @NonNull String bidderCode,
            @Nullable String creativeId,
            boolean winning
    ) {
        WinNotificationEvent event = new WinNotificationEvent(sessionId, bidderCode, creativeId, winning);
        trackEvent(event);
    }

    // ============================================================
    // Session Management
    // ============================================================

    /**
     * Gets metrics for a specific session.
     */
    @NonNull
    public SessionMetrics getSessionMetrics(@NonNull String sessionId) {
        // computeIfAbsent is atomic on ConcurrentHashMap. Concurrent callers for one session get
        // the same instance.
        return sessionMetricsMap.computeIfAbsent(sessionId, k -> new SessionMetrics());
    }

    /**
     * Resets the metrics of a session and the click performance monitor.
     */
    public void resetSession(@NonNull String sessionId) {
        // The click monitor is shared, so resetting one session clears click statistics for all
        // sessions.
        sessionMetricsMap.remove(sessionId);
        clickMonitor.reset();
    }

    /**
     * Requests a flush on the analytics executor.
     */
    public void flush() {
        // On the single-threaded executor, this runs only after every event queued earlier has
        // been dispatched.
        executor.execute(() -> {
            if (debugMode) {
                LogUtil.debug("PrebidAnalyticsManager", "Flush requested");
            }
        });
    }

    // ============================================================
    // Internal
    // ============================================================

    public void trackEvent(@NonNull AnalyticsEvent event) {
        // Disabled: the event is neither counted nor sent to adapters.
        if (!enabled) return;

        if (debugMode) {
            LogUtil.debug("PrebidAnalyticsManager", "Analytics Event: " + event.toString());
        }

        // Update session metrics
        String sessionId = event.getSessionId();
        // Events without a session ID skip metrics but are still dispatched.
        if (sessionId != null) {
            SessionMetrics metrics = getSessionMetrics(sessionId);
            synchronized (metrics) {
            switch (event.getEventType()) {
                case AD_REQUEST:
                    metrics.requestCount++;
                    break;
                case BID_RESPONSE:
                    if (event instanceof BidResponseEvent) {
                        BidResponseEvent bidEvent = (BidResponseEvent) event;
                        if (bidEvent.isWinning()) {
                            bidEvent.getBidPrice();
                        }
                    }
                    break;
                case AD_LOADED:
                    // loadedCount grows for every AD_LOADED event, but load time is added only for
                    // an AdLoadedEvent.
                    metrics.loadedCount++;
                    if (event instanceof AdLoadedEvent) {
                        metrics.totalLoadTimeMs += ((AdLoadedEvent) event).getLoadTimeMs();
                    }
                    break;
                default:
                    break;
            }
            }
        }

        // Dispatch to adapters on background thread
        executor.execute(() -> {
            ArrayList<AnalyticsAdapter> snapshot;
            synchronized (adapters) { snapshot = new ArrayList<>(adapters); }
            for (AnalyticsAdapter adapter : snapshot) {
                try {
                    // Catching per adapter keeps one failing adapter from skipping the rest.
                    // Errors are logged only in debug mode, otherwise dropped.
                    adapter.track(event);
                } catch (Exception e) {
                    if (debugMode) {
                        LogUtil.error("PrebidAnalyticsManager", "Adapter error: " + e.getMessage());
                    }
                }
            }
        });
    }

    // ============================================================
    // Data Classes
    // ============================================================

    /**
     * Aggregated metrics for a session (bid session).
     */
    public static class SessionMetrics {
        public int requestCount;
        public int loadedCount;
        public long totalLoadTimeMs;

        public SessionMetrics() {
            this.requestCount = 0;
            this.loadedCount = 0;
            this.totalLoadTimeMs = 0;
        }

        /**
         * A percentage: 3 loads over 4 requests give 75.0. With no requests the result is 0.0, and
         * it can exceed 100 if loads outnumber requests.
         */
        public double getFillRate() {
            return requestCount > 0 ? (loadedCount / (double) requestCount) * 100.0 : 0.0;
        }

        /**
         * Mean load time: 900 ms over 3 loads gives 300.0. With no loads the result is 0.0.
         */
        public double getAverageLoadTime() {
            return loadedCount > 0 ? (double) totalLoadTimeMs / loadedCount : 0.0;
        }
    }

    /**
     * Viewability data for impression tracking.
     */
    public static class ViewabilityData {
        public final float viewablePercent;
        public final long viewableDurationMs;
        public final boolean isFullyViewable;

        /**
         * Values are stored as given, with no range check.
         */
        public ViewabilityData(float viewablePercent, long viewableDurationMs, boolean isFullyViewable) {
            this.viewablePercent = viewablePercent;
            this.viewableDurationMs = viewableDurationMs;
            this.isFullyViewable = isFullyViewable;
        }
    }
}
