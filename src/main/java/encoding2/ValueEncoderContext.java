/*
 * ValueContext that writes exactly one value for the field in fieldName through the shared
 * DataEncoder. Every add overload calls ensureSingleValue first, then forwards fieldName and
 * skipNull with its value. Callers set fieldName and skipNull before calling add. Nothing here
 * clears hasValue, so once one add has run, any further add on this context throws
 * EncodingException until a caller resets hasValue.
 */
package encoding2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.encoders.EncodingException;

import encoders.FieldInfo;
import encoders.ValueContext;

import java.io.IOException;

/** Implementation of {@link ValueContext} . */
public final class ValueEncoderContext implements ValueContext {
  public final DataEncoder dataEncoder;
  /**
   * Sent unchanged with every add, so it must name the intended field before the call; a null here
   * is passed on as is.
   */
  public FieldInfo fieldName;
  public boolean hasValue = false;
  public boolean skipNull = false;

  public ValueEncoderContext(DataEncoder dataEncoder) {
    this.dataEncoder = dataEncoder;
  }

  public final void ensureSingleValue() {
    // The check comes before hasValue is set, so a rejected second call leaves the state
    // unchanged.
    if (hasValue) {
      throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
    }
    hasValue = true;
  }

  @NonNull
  @Override
  public ValueContext add(@Nullable String value) throws IOException {
    ensureSingleValue();
    dataEncoder.addString(fieldName, value, skipNull);
    return this;
  }

  @NonNull
  @Override
  public ValueContext add(float value) throws IOException {
    ensureSingleValue();
    dataEncoder.addFloat(fieldName, value, skipNull);
    return this;
  }

  @NonNull
  @Override
  public ValueContext add(double value) throws IOException {
    ensureSingleValue();
    dataEncoder.addDouble(fieldName, value, skipNull);
    return this;
  }

  @NonNull
  @Override
  public ValueContext add(int value) throws IOException {
    ensureSingleValue();
    dataEncoder.addInt(fieldName, value, skipNull);
    return this;
  }

  @NonNull
  @Override
  public ValueContext add(long value) throws IOException {
    ensureSingleValue();
    dataEncoder.addLong(fieldName, value, skipNull);
    return this;
  }

  @NonNull
  @Override
  public ValueContext add(boolean value) throws IOException {
    ensureSingleValue();
    // Booleans are written as ints: true becomes 1 and false becomes 0, using the same addInt path
    // as int values.
    dataEncoder.addInt(fieldName, value ? 1 : 0, skipNull);
    return this;
  }

  @NonNull
  @Override
  public ValueContext add(@NonNull byte[] value) throws IOException {
    ensureSingleValue();
    dataEncoder.addBytes(fieldName, value, skipNull);
    return this;
  }
}
