package app.diskcache;

import java.io.IOException;

import okio.FileSystem;
import okio.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A cache that uses an on-disk store (e.g., a [FileSystem]) for underlying storage.
 */
public interface DiskCache {
    /** Returns the size of this cache in bytes. */
    long getSize() throws IOException;

    /** Returns the maximum number of bytes that this cache should use to store its data. */
    long getMaxSize();

    /** Returns the file system that this cache uses to access its data. */
    @NotNull FileSystem getFileSystem();

    /** Returns the directory where this cache stores its data. */
    @NotNull Path getDirectory();

    /** Returns a snapshot of an entry, or null. */
    @Nullable DiskCacheSnapshot get(@NotNull String key) throws IOException;

    /** Returns an editor for an entry, or null. */
    @Nullable DiskCacheEditor edit(@NotNull String key) throws IOException;

    /** Clears all of the entries from the cache. */
    void clear() throws IOException;

    /**
     * @param key the key of the item to remove from the cache.
     * @return whether an entry was removed.
     */
    boolean remove(@NotNull String key) throws IOException;
}
