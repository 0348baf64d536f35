package app.diskcache;

import java.io.Closeable;
import java.io.IOException;

import okio.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Read view of one entry's data and metadata paths; being Closeable, it should be closed when
 * done.
 */
public interface DiskCacheSnapshot extends Closeable {
  @NotNull Path getData();
  @NotNull Path getMetadata();

  /**
   * Closes this snapshot and returns a [DiskCacheEditor] for the same entry, or `null`.
   */
  @Nullable DiskCacheEditor closeAndEdit() throws IOException;

  @Override
  void close() throws IOException;
}
