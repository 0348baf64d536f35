package org.prebid.mobile.rendering.utils.url;

import java.util.Map;
import java.util.function.Predicate;

// Matches cache entries older than two hours
public final class ExpiredUrlPredicate implements Predicate<Map.Entry<String, UrlRedirectCache.CachedUrl>> {

    @Override
    public final boolean test(Map.Entry<String, UrlRedirectCache.CachedUrl> entry) {
        UrlRedirectCache.CachedUrl cachedUrl = entry.getValue();
        // 7200000 ms is two hours, matching UrlRedirectCache.CACHE_EXPIRY_MS. Both use a strict
        // "older than" test, so reads and purges agree.
        return System.currentTimeMillis() - cachedUrl.cachedAtMillis > 7200000L;
    }
}
