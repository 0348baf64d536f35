/*
 * Abstract metadata base that also supplies the shared empty instance, an ImmutableMetadata with
 * an empty value.
 */
package baggage;

public abstract class BaseMetadata implements EntryMetadata{

    public static final BaseMetadata EMPTY_METADATA = new ImmutableMetadata("");

    @Override
    abstract public String getValue();
}
