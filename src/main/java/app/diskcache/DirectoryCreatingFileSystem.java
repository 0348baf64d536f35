/*
 * Wraps another okio file system so that opening a sink for a file first creates any missing
 * parent directories, then hands the open to the wrapped system.
 */
package app.diskcache;

import java.io.IOException;

import okio.FileSystem;
import okio.ForwardingFileSystem;
import okio.Path;
import okio.Sink;

import org.jetbrains.annotations.NotNull;

public final class DirectoryCreatingFileSystem extends ForwardingFileSystem {
  public DirectoryCreatingFileSystem(@NotNull FileSystem delegate) {
    super(delegate);
  }

  @Override
  @NotNull
  public Sink sink(@NotNull Path file, boolean mustCreate) throws IOException {
    // A root path has no parent, so nothing is created for it.
    Path parentDir = file.parent();
    if (parentDir != null) {
      createDirectories(parentDir);
    }
    return super.sink(file, mustCreate);
  }
}
