package baggage;

public interface BaggageBuilder {


  /**
   * Adds or replaces key with value and metadata; returns this for chaining.
   */
  BaggageBuilder put(String key, String value, EntryMetadata entryMetadata);


  /**
   * Removes an entry in the baggage for specific key.
   *
   * @param key to specify which entry to remove.
   */
  BaggageBuilder remove(String key);

  /**
   * Returns a new {@link Baggage} instance with entries same as this builder.
   *
   * @return a new {@link Baggage} instance.
   */
  Baggage build();

  /**
   * Sets the {@code value} for {@code key} in the baggage with empty {@link EntryMetadata}.
   *
   * @param key The key for the value.
   * @param value The value to set for the key.
   * @return this.

   */
  default BaggageBuilder put(String key, String value) {
    // Same as put with EntryMetadata.empty() as the metadata.
    return put(key, value, EntryMetadata.empty());
  }
}
