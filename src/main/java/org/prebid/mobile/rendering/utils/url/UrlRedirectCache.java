package org.prebid.mobile.rendering.utils.url;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache for URLs resolved through redirects.
 * Entries expire after two hours.
 */
public class UrlRedirectCache {
    
    public final ConcurrentHashMap<String, CachedUrl> cachedUrls = new ConcurrentHashMap<>();
    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms. ExpiredUrlPredicate uses it too.
     */
    static final long CACHE_EXPIRY_MS = 2 * 60 * 60 * 1000; // 2 hours
    
    public static UrlRedirectCache instance;
    
    public static synchronized UrlRedirectCache getInstance() {
        if (instance == null) {
            instance = new UrlRedirectCache();
        }
        return instance;
    }
    
    public static class CachedUrl {
        public final String resolvedUrl;
        public final String metadata;
        public final long cachedAtMillis;
        
        public CachedUrl(String resolvedUrl, String metadata) {
            this.resolvedUrl = resolvedUrl;
            this.metadata = metadata;
            // Age is measured from construction, that is, from when the entry is cached.
            this.cachedAtMillis = System.currentTimeMillis();
        }
    }
    
    /**
     * Retrieves a cached URL if it exists and hasn't expired
     */
    @Nullable
    public CachedUrlResult getCachedUrl(@NonNull String originalUrl) {
        CachedUrl cached = cachedUrls.get(originalUrl);
        if (cached == null) {
            return null;
        }
        
        // Check if cache entry has expired
        if (System.currentTimeMillis() - cached.cachedAtMillis > CACHE_EXPIRY_MS) {
            cachedUrls.remove(originalUrl);
            return null;
        }
        
        return new CachedUrlResult(cached.resolvedUrl, cached.metadata);
    }
    
    /**
     * Caches a resolved URL for future use.
     * Only call this method for successfully resolved URLs.
     */
    public void cacheResolvedUrl(@NonNull String originalUrl, @NonNull String resolvedUrl, @Nullable String metadata) {
        // Don't cache identical URLs (no redirect occurred)
        if (originalUrl.equals(resolvedUrl)) {
            return;
        }
        
        // Clean up expired cache entries before adding new one
        cachedUrls.entrySet().removeIf(new ExpiredUrlPredicate());
        
        // If still too large after cleanup, remove the oldest entry
        if (cachedUrls.size() >= 100) {
            String oldestKey = null;
            long oldestTime = Long.MAX_VALUE;
            
            for (String key : cachedUrls.keySet()) {
                // The key may have been removed concurrently since the keySet was read, hence the
                // null check.
                CachedUrl value = cachedUrls.get(key);
                if (value != null && value.cachedAtMillis < oldestTime) {
                    oldestTime = value.cachedAtMillis;
                    oldestKey = key;
                }
            }
            
            if (oldestKey != null) {
                cachedUrls.remove(oldestKey);
            }
        }
        
        // Caching the same original URL again replaces the entry and restarts its two-hour age.
        cachedUrls.put(originalUrl, new CachedUrl(resolvedUrl, metadata));
    }
    
    /**
     * Clears all cached URLs
     */
    public void clearCache() {
        cachedUrls.clear();
    }
    
    /**
     * Gets the current cache size for monitoring
     */
    public int getCacheSize() {
        // Clean up expired entries when checking size
        cachedUrls.entrySet().removeIf(new ExpiredUrlPredicate());
        // The size is read after the purge, so it counts only unexpired entries.
        return cachedUrls.size();
    }
    
    public static class CachedUrlResult {
        public final String resolvedUrl;
        public final String metadata;
        
        public CachedUrlResult(String resolvedUrl, String metadata) {
            this.resolvedUrl = resolvedUrl;
            this.metadata = metadata;
        }
    }
}
