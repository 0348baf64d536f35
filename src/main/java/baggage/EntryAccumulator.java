/*
 * A key/value callback whose behavior is chosen by an integer kind, with two captured objects
 * whose types depend on that kind. Kind 0 looks for one key and stores the matching entry in slot
 * 0 of a caller's array; kind 1 copies entries whose key passes a KeyFilter into an AttributeMap
 * as plain string values; any other kind forwards each pair to another BiConsumer while a given
 * context is current.
 */
package baggage;

import attributes.AttributeMap;
import contextimpl.Session2;
import contextimpl.StoredContext;
import filter.KeyFilter;

import io.opentelemetry.context.Context;

import java.util.function.BiConsumer;

public final class EntryAccumulator implements BiConsumer{

	/**
	 * Chooses the case in accept; first and second must have the types that case casts them to, or
	 * accept throws ClassCastException.
	 */
	public final int kind;

	public final Object first;

	public final Object second;

	public EntryAccumulator(int kind, Object first, Object second) {
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	@Override
	public final void accept(Object key, Object value) {
		switch(this.kind) {
			case 0:
				String targetKey = (String)this.first;
				BaggageEntry[] result = (BaggageEntry[])this.second;
				String currentKey = (String)key;
				BaggageEntry entry = (BaggageEntry)value;
				// A later match overwrites an earlier one, so with a repeated key the last entry
				// visited wins; with no match slot 0 keeps its prior value.
				if (targetKey.equals(currentKey)){
					result[0] = entry;
				}
				break;
			case 1:
				KeyFilter keyFilter = (KeyFilter)this.first;
				AttributeMap attributeMap = (AttributeMap)this.second;
				String entryKey = (String)key;
				BaggageEntry filteredEntry = (BaggageEntry)value;
				if (keyFilter.predicate.test(entryKey)) {
					String tempValue = ((ValueMetadataEntry)filteredEntry).getValue();
					attributeMap.put(entryKey, tempValue);
				}
				break;
			default:
				Context ctx = (Context)this.first;
				BiConsumer consumer = (BiConsumer)this.second;
				// The session from makeCurrent is closed whether the delegate returns or throws.
				try (Session2 ignored = ((StoredContext) ctx).makeCurrent()) {
					consumer.accept(key, value);
				}
				break;
			}
	}

}
