/*
 * Metadata holding one non-null string that compares equal to any BaseMetadata with the same
 * value.
 */
package baggage;

import util.Preconditions;

public final class ImmutableMetadata extends BaseMetadata {

  public final String value;

  public ImmutableMetadata(String value) {
    // If the helper returns instead of throwing, throw null still raises a NullPointerException,
    // so construction with null never succeeds.
    if (value == null) {
      Preconditions.throwNullPointer("Null value");
      throw null;
    }
    this.value = value;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof BaseMetadata) {
      BaseMetadata other = (BaseMetadata) o;
      return value.equals(other.getValue());
    }
    return false;
  }

  @Override
  public String getValue() {
    return value;
  }

  @Override
  public int hashCode() {
    // Mixes the value's hash with a fixed constant; equal values give equal hashes, as equals
    // requires.
    return value.hashCode() ^ 0xf4243;
  }

  @Override
  public String toString() {
    return "ImmutableEntryMetadata{value=" + value + "}";
  }
}
