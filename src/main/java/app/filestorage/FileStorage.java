/*
 * Maps string paths onto files under one lazily resolved root directory and performs each Storage
 * operation with java.io.File and Kotlin file helpers. Every method resolves its path as a child
 * of getRootDir. Read and write failures are not thrown: getFile turns them into null and
 * storeFile drops them.
 */
package app.filestorage;

import java.io.File;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileStorage implements Storage {
    public final Lazy rootDirLazy;

    public FileStorage(@NotNull File rootDir) {
        // Kotlin's lazy is synchronized by default, so the root initializer runs once even if the
        // first getRootDir calls race.
        this.rootDirLazy = LazyKt.lazy(new RootDirInitializer(rootDir));
    }

    public final File getRootDir() {
        return (File) this.rootDirLazy.getValue();
    }

    @Override
    public void copy(@NotNull String from, @NotNull String to) {
        File of = new File(getRootDir(), from);
        // A missing source is skipped without error.
        if (of.exists()) FilesKt.copyTo(of, new File(getRootDir(), to));
    }

    @Override
    @Nullable
    public String getFile(@NotNull String path) {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            result = Result.constructor_impl(FilesKt.readText(new File(getRootDir(), path)));
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            result = Result.constructor_impl(ResultKt.createFailure(th));
        }
        // Any Throwable from reading, a missing file included, yields null.
        return (String) (Result.isFailure_impl(result) ? null : result);
    }

    @Override
    @NotNull
    public List<String> ls(@NotNull String path) {
        // File.list gives null when the path is not a directory or cannot be read, and both cases
        // end as an empty list.
        String[] list = new File(getRootDir(), path).list();
        if (list != null) {
            List<String> list2 = ArraysKt.toList(list);
            if (list2 != null) {
                return list2;
            }
        }
        return CollectionsKt.emptyList();
    }

    @Override
    public void mkdir(@NotNull String path) {
        new File(getRootDir(), path).mkdirs();
    }

    @Override
    public void rm(@NotNull String path) {
        // Removes only files and empty directories, and the false result of a failed delete is
        // ignored.
        new File(getRootDir(), path).delete();
    }

    @Override
    public void rmAll() {
        // Deletes the root itself, not only its contents, and mkdir recreates it through mkdirs.
        FilesKt.deleteRecursively(getRootDir());
    }

    @Override
    public void rmdir(@NotNull String path) {
        FilesKt.deleteRecursively(new File(getRootDir(), path));
    }

    @Override
    public void storeFile(@NotNull String path, @NotNull String data) {
        Result.Companion companion = Result.Companion;
        try {
            Unit result = Unit.INSTANCE;
            // writeText creates no parent directories, so mkdir must come first. Any failure is
            // caught and discarded.
            FilesKt.writeText(new File(getRootDir(), path), data);
            Result.constructor_impl(result);
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            Result.constructor_impl(ResultKt.createFailure(th));
        }
    }
}
