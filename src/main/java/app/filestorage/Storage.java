/*
 * Declares the string-path file operations that FileStorage implements against a root directory.
 */
package app.filestorage;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Storage {
    @NotNull
    StorageCompanion Companion = StorageCompanion.INSTANCE;

    void copy(@NotNull String from, @NotNull String to);

    @Nullable
    String getFile(@NotNull String path);

    /**
     * ls may return null under this contract, though FileStorage returns an empty list instead.
     */
    @Nullable
    List<String> ls(@NotNull String path);

    void mkdir(@NotNull String path);

    void rm(@NotNull String path);

    void rmAll();

    void rmdir(@NotNull String path);

    void storeFile(@NotNull String path, @NotNull String data);
}
