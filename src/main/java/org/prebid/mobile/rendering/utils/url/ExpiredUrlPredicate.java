package org.prebid.mobile.rendering.utils.url;

import java.util.Map;
import java.util.function.Predicate;

// Matches cache entries older than two hours
public final class ExpiredUrlPredicate implements Predicate<Map.Entry<String, UrlRedirectCache.CachedUrl>> {

    @Override
    public final boolean test(Map.Entry<String, UrlRedirectCache.CachedUrl> entry) {
        UrlRedirectCache.CachedUrl cachedUrl = entry.getValue();
        // Both this and UrlRedirectCache.getCachedUrl use a strict "older than" test, so reads and
        // purges agree.
        return System.currentTimeMillis() - cachedUrl.cachedAtMillis > UrlRedirectCache.CACHE_EXPIRY_MS;
    }
}
