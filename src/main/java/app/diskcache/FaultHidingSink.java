/*
 * Wraps a sink so that close, flush and write never throw IOException; each caught failure sets a
 * flag and is passed to a callback instead.
 */
package app.diskcache;

import java.io.EOFException;
import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

import org.jetbrains.annotations.NotNull;

/**
 * An I/O sink that does not surface IOExceptions. After [onError] is called, the caller should
 * assume data was lost.
 */
public final class FaultHidingSink extends ForwardingSink {
  public final Function1<? super IOException, Unit> onError;
  /**
   * Set by the first failure and never cleared; once true, write discards data, but close and
   * flush still try the delegate.
   */
  public boolean failed;

  public FaultHidingSink(@NotNull Sink delegate, @NotNull Function1<? super IOException, Unit> onError) {
    super(delegate);
    this.onError = onError;
  }

  @Override
  public void close() {
    try {
      super.close();
    } catch (IOException e) {
      failed = true;
      onError.invoke(e);
    }
  }

  @Override
  public void flush() {
    try {
      super.flush();
    } catch (IOException e) {
      failed = true;
      onError.invoke(e);
    }
  }

  @Override
  public void write(@NotNull Buffer source, long byteCount) throws EOFException {
    // The bytes are consumed without being written so the caller's buffer still drains; okio's
    // skip throws EOFException if fewer than byteCount bytes are buffered.
    if (failed) {
      source.skip(byteCount);
      return;
    }
    try {
      super.write(source, byteCount);
    } catch (IOException e) {
      failed = true;
      onError.invoke(e);
    }
  }
}
