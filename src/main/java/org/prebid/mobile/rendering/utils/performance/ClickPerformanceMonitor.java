/*
 * Collects ad click statistics in a lazily created shared instance. recordSuccessfulClick and
 * recordFailedClick each bump the total and their own atomic counters, then append an empty marker
 * to a queue trimmed to the latest hundred. recordCacheHit adds to the cache-hit count alone.
 * getPerformanceStats reads the counters one by one, so it is not one consistent snapshot while
 * clicks are being recorded, and derives an average load time and a success percentage into an
 * immutable PerformanceStats. reset zeroes everything.
 */
package org.prebid.mobile.rendering.utils.performance;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.prebid.mobile.LogUtil;

public class ClickPerformanceMonitor {
    /**
     * Set by getInstance on first call; being public, it can also be replaced directly.
     */
    public static ClickPerformanceMonitor instance;
    
    // Metrics tracking - using atomic counters for thread-safe access
    public final AtomicLong totalClicks = new AtomicLong(0);
    /**
     * Only successful clicks add to this sum; a failed click's time is logged but never added.
     */
    public final AtomicLong totalLoadTimeMs = new AtomicLong(0);
    public final AtomicInteger internalClicks = new AtomicInteger(0);
    public final AtomicInteger externalClicks = new AtomicInteger(0);
    public final AtomicInteger failedClicks = new AtomicInteger(0);
    /**
     * Incremented both by recordSuccessfulClick with cacheHit true and by recordCacheHit, so one
     * click reported both ways counts twice.
     */
    public final AtomicLong cacheHits = new AtomicLong(0);
    
    // Individual click metrics (keep last 100 for analysis)
    public final ConcurrentLinkedQueue<ClickMetric> clickMetrics = new ConcurrentLinkedQueue<>();
    private static final int MAX_METRICS_HISTORY = 100;
    
    public enum BrowserType {
        INTERNAL, EXTERNAL
    }
    
    /**
     * Has no fields, so the queue only records how many recent clicks happened, up to the history
     * limit.
     */
    public static class ClickMetric {
    }
    public static class PerformanceStats {
        public final long totalClicks;
        public final long averageLoadTimeMs;
        public final int internalClicks;
        public final int externalClicks;
        public final int failedClicks;
        public final long cacheHits;
        public final double successRate;
        
        public PerformanceStats(long totalClicks, long averageLoadTimeMs, int internalClicks, 
                              int externalClicks, int failedClicks, long cacheHits, double successRate) {
            this.totalClicks = totalClicks;
            this.averageLoadTimeMs = averageLoadTimeMs;
            this.internalClicks = internalClicks;
            this.externalClicks = externalClicks;
            this.failedClicks = failedClicks;
            this.cacheHits = cacheHits;
            this.successRate = successRate;
        }
        
        public PerformanceStats() {
            this(0L, 0L, 0, 0, 0, 0L, 0.0);
        }
        
        @Override
        public String toString() {
            return String.format(
                "ClickPerformanceStats{clicks=%d, avgLoad=%dms, internal=%d, external=%d, failed=%d, cacheHits=%d, success=%.1f%%}",
                totalClicks, averageLoadTimeMs, internalClicks, externalClicks, failedClicks, cacheHits, successRate
            );
        }
    }
    
    /**
     * Synchronized so that two first callers cannot each create a separate instance.
     */
    public static synchronized ClickPerformanceMonitor getInstance() {
        if (instance == null) {
            instance = new ClickPerformanceMonitor();
        }
        return instance;
    }
    
    /**
     * Records a successful click with timing information
     */
    public void recordSuccessfulClick(long loadTimeMs, @NonNull BrowserType browserType, boolean cacheHit) {
        totalClicks.incrementAndGet();
        totalLoadTimeMs.addAndGet(loadTimeMs);
        
        // Any value other than INTERNAL counts as external.
        if (browserType == BrowserType.INTERNAL) {
            internalClicks.incrementAndGet();
        } else {
            externalClicks.incrementAndGet();
        }
        
        if (cacheHit) {
            cacheHits.incrementAndGet();
        }
        
        // Add individual metric
        ClickMetric metric = new ClickMetric();
        clickMetrics.offer(metric);
        
        // Maintain history limit
        while (clickMetrics.size() > MAX_METRICS_HISTORY) {
            clickMetrics.poll();
        }
        
        LogUtil.debug("ClickPerformanceMonitor", 
            String.format("Click recorded: %dms, %s browser, cache: %s", 
                loadTimeMs, browserType.name().toLowerCase(), cacheHit));
    }
    
    /**
     * Records a failed click attempt
     */
    public void recordFailedClick(long loadTimeMs, @Nullable String reason) {
        // Failed clicks raise the total but not totalLoadTimeMs, which lowers the average computed
        // in getPerformanceStats.
        totalClicks.incrementAndGet();
        failedClicks.incrementAndGet();
        
        // Add failed metric
        ClickMetric metric = new ClickMetric();
        clickMetrics.offer(metric);
        
        // Maintain history limit
        while (clickMetrics.size() > MAX_METRICS_HISTORY) {
            clickMetrics.poll();
        }
        
        LogUtil.error("ClickPerformanceMonitor", 
            String.format("Click failed after %dms: %s", loadTimeMs, reason));
    }
    
    /**
     * Records a cache hit (URL resolution skipped)
     */
    public void recordCacheHit() {
        cacheHits.incrementAndGet();
    }
    
    /**
     * Gets current performance statistics
     */
    @NonNull
    public PerformanceStats getPerformanceStats() {
        long total = totalClicks.get();
        // Guards the divisions below; with no clicks an all-zero PerformanceStats is returned.
        if (total == 0) {
            return new PerformanceStats();
        }
        
        // Integer division across all clicks, failed ones included: successes of 100 and 200 ms
        // plus one failure give 300 / 3 = 100.
        long avgLoadTime = totalLoadTimeMs.get() / total;
        // The percentage of clicks that did not fail, for example 4 clicks with 1 failed give 3 /
        // 4 * 100 = 75.0.
        double successRate = ((double) (total - failedClicks.get()) / total) * 100.0;
        
        return new PerformanceStats(
            total,
            avgLoadTime,
            internalClicks.get(),
            externalClicks.get(),
            failedClicks.get(),
            cacheHits.get(),
            successRate
        );
    }
    
    /**
     * Resets all performance metrics
     */
    public void reset() {
        // Each counter is cleared separately, so a click recorded during reset can leave some
        // counters holding it and others not.
        totalClicks.set(0);
        totalLoadTimeMs.set(0);
        internalClicks.set(0);
        externalClicks.set(0);
        failedClicks.set(0);
        cacheHits.set(0);
        clickMetrics.clear();
        
        LogUtil.debug("ClickPerformanceMonitor", "Performance metrics reset");
    }
}
