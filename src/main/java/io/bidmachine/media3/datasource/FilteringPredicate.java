/*
 * Adapts several header-filtering checks to one Predicate, picking the check by an integer type
 * fixed at construction.
 */
package io.bidmachine.media3.datasource;

import common.Predicate;

import java.util.Map;

public final class FilteringPredicate implements Predicate {
    public final int type;

    public FilteringPredicate(int type) {
        this.type = type;
    }

    @Override
    public final boolean apply(Object obj) {
        // Type 0 tests a map entry, type 1 tests a string key against the null-filtering headers
        // map, and any other type uses HttpDataSource.isAccepted; a mismatched argument type
        // throws ClassCastException.
        switch (this.type) {
            case 0:
                return DefaultHttpDataSource.NullFilteringHeadersMap.acceptsEntry((Map.Entry) obj);
            case 1:
                return DefaultHttpDataSource.NullFilteringHeadersMap.acceptsKey((String) obj);
            default:
                return HttpDataSource.isAccepted((String) obj);
        }
    }
}
