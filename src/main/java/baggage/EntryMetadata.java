/*
 * Metadata attached to a baggage entry, exposed as a string, with factories for the shared empty
 * instance and for wrapping a given string.
 */
package baggage;

import common.UsageLogger;

public interface EntryMetadata {

    static EntryMetadata empty() {
        return BaseMetadata.EMPTY_METADATA;
    }

    static EntryMetadata create(String metadata) {
        // A null string is logged and mapped to the shared empty metadata instead of throwing.
        if (metadata == null) {
            UsageLogger.log("metadata is null");
            return BaseMetadata.EMPTY_METADATA;
        }
        return new ImmutableMetadata(metadata);
    }

    String getValue();
}
