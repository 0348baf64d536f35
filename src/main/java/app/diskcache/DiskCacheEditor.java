/*
 * Declares how one cache entry is edited: paths to its metadata and data files, then ending the
 * edit by aborting or committing it.
 */
package app.diskcache;

import java.io.IOException;

import okio.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DiskCacheEditor {
  @NotNull Path getMetadata() throws IOException;

  @NotNull Path getData() throws IOException;

  void abort() throws IOException;

  @Nullable
  DiskCacheSnapshot commitAndGet() throws IOException;

  void commit() throws IOException;
}
