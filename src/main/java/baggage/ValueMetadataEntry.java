/*
 * Pairs an entry value with its metadata, with equality and hashing over both fields and equals
 * accepting any BaseEntry.
 */
package baggage;

public final class ValueMetadataEntry extends BaseEntry {

  public final String value;
  public final EntryMetadata metadata;

  public ValueMetadataEntry(String value, EntryMetadata metadata) {
    this.value = value;
    this.metadata = metadata;
  }

  @Override
  public boolean equals(Object o) {
    if (o != this) {
      if (o instanceof BaseEntry) {
        BaseEntry other = (BaseEntry) o;
        // Both fields are dereferenced here; BaggageBuilderImpl never passes null for either,
        // which these calls rely on.
        if (value.equals(other.getValue()) && metadata.equals(other.getMetadata())) {
          return true;
        }
      }
      return false;
    }
    return true;
  }

  @Override
  public EntryMetadata getMetadata() {
    return metadata;
  }

  @Override
  public String getValue() {
    return value;
  }

  @Override
  public int hashCode() {
    // Scales the value part by 1000003 before combining it with the metadata hash, so the two
    // fields contribute differently to the result.
    int h = (value.hashCode() ^ 0xf4243) * 1000003;
    return metadata.hashCode() ^ h;
  }

  @Override
  public String toString() {
    return "ImmutableEntry{value=" + value + ", metadata=" + metadata + "}";
  }
}
