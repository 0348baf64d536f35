/*
 * Abstract base that re-declares both entry accessors; ValueMetadataEntry.equals accepts any
 * BaseEntry.
 */
package baggage;

public abstract class BaseEntry implements BaggageEntry{

    @Override
    abstract public String getValue();

    @Override
    abstract public EntryMetadata getMetadata();
}
