/*
 * Read-only baggage over the key/value pair array held by SortedPairs: lookups fetch an entry by
 * key, and getEntryValue unwraps its string from a ValueMetadataEntry. toBuilder copies the pairs
 * into a new ArrayList, so edits made through the returned builder leave this instance's array
 * unchanged.
 */
package baggage;

import common.SortedPairs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public final class ArrayBaggage extends SortedPairs implements Baggage {

    /**
     * Built from a builder with an empty list, so it holds no pairs and can be shared as the empty
     * baggage.
     */
    public static final Baggage EMPTY = (new BaggageBuilderImpl()).build();

    public ArrayBaggage (Object[] pairs, Comparator comparator) {
        super(pairs, comparator);
    }

    @Override
    public BaggageEntry getEntry(String key) {
        return (BaggageEntry) get(key);
    }


    @Override
    public String getEntryValue(String k) {
        BaggageEntry e = this.getEntry(k);
        // A missing key yields null rather than an exception; a found entry is read through the
        // ValueMetadataEntry cast.
        return e != null ? ((ValueMetadataEntry)e).getValue() :null;
    }

    @Override
    public BaggageBuilder toBuilder() {
        ArrayBaggage self;
        Object[] pairs = (self = this).data;
        ArrayList copy = new ArrayList(Arrays.asList(pairs));
        return new BaggageBuilderImpl(copy);
    }
}
