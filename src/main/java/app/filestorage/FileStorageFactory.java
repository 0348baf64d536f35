/*
 * Builds a FileStorage rooted in the Android context's cache directory. A null context or cache
 * directory fails with NullPointerException before any storage exists.
 */
package app.filestorage;

import android.content.Context;

import java.io.File;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileStorageFactory {
    @NotNull
    public final Storage buildFileStorage(@Nullable Context context) {
        Objects.requireNonNull(context);
        File cacheDir = context.getCacheDir();
        Objects.requireNonNull(cacheDir);
        return new FileStorage(cacheDir);
    }
}
