/*
 * Mutable baggage builder that records every edit as a flat list alternating key and entry. put
 * appends the key and a ValueMetadataEntry, remove appends the key and null, and build passes the
 * whole list as an array, with natural-order comparison, to ArrayBaggage.
 */
package baggage;

import java.util.ArrayList;
import java.util.Comparator;

public final class BaggageBuilderImpl implements BaggageBuilder {

    /**
     * Even indices hold keys and odd indices hold an entry or null; earlier pairs for a key are
     * never deleted, so one key can appear several times.
     */
    public final ArrayList entries;

    public BaggageBuilderImpl() {
        this(new ArrayList<>());
    }

    @Override
    public Baggage build() {
        Object[] pairs = this.entries.toArray();
        Comparator comparator = Comparator.naturalOrder();
        return new ArrayBaggage(pairs, comparator);
    }

    @Override
    public BaggageBuilder put(String key, String value, EntryMetadata metadata) {
        BaggageBuilderImpl builder;
        // A null key, value or metadata makes put a no-op that still returns this, so the list
        // keeps its key-then-entry pairing.
        if (key != null) {
            if (value != null) {
                if (metadata != null) {
                    builder = this;
                    builder.entries.add(key);
                    builder.entries.add(new ValueMetadataEntry(value, metadata));
                }
            }
        }

        return this;
    }

    @Override
    public BaggageBuilder remove(String key) {
        BaggageBuilderImpl builder;
        if (key != null) {
            builder = this;
            builder.entries.add(key);
            // Appends the key with a null entry instead of deleting earlier pairs for that key.
            builder.entries.add((Object)null);
        }

        return this;
    }

    public BaggageBuilderImpl(ArrayList entries) {
        this.entries = entries;
    }
}
