/*
 * Read access to a baggage entry: its string value and the metadata attached to it.
 */
package baggage;

public interface BaggageEntry {

    String getValue();
    EntryMetadata getMetadata();
}
