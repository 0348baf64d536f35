/*
 * Resolves download target and partial-file paths inside a directory, reports how many bytes exist
 * so far, and writes chunks at offsets. Both path helpers replace a regular file at dirPath with a
 * directory before returning a child path, so even the length query can delete or create things on
 * disk.
 */
package com.bykv.vk.openvk.download.util;

import androidx.compose.runtime.snapshots.a_2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils {
    public static File getTempFile(String dirPath, String fileName) {
        File file = new File(dirPath);
        if (file.isFile()) {
            file.delete();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(file, a_2.n(fileName, ".temp"));
    }

    /**
     * The finished file wins over the temp file, and with neither present the result is 0, so a
     * caller resumes from the start.
     */
    public static long getDownloadedLength(String dirPath, String fileName) {
        File file = getFile(dirPath, fileName);
        if (file.exists()) {
            return file.length();
        }
        File tempFile = getTempFile(dirPath, fileName);
        if (tempFile.exists()) {
            return tempFile.length();
        }
        return 0L;
    }

    public static File getFile(String dirPath, String fileName) {
        File file = new File(dirPath);
        if (file.isFile()) {
            file.delete();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(file, fileName);
    }

    /**
     * Writes the first length bytes of the array at file offset position.
     */
    public static void writeBytes(RandomAccessFile randomAccessFile, byte[] bytes, int position, int length, String str) throws IOException {
        // position is an int, so offsets stop at 2,147,483,647 bytes; any throwable that is not an
        // IOException is wrapped, so callers handle one exception type.
        try {
            randomAccessFile.seek(position);
            randomAccessFile.write(bytes, 0, length);
        } catch (Throwable th) {
            throw th instanceof IOException ? (IOException) th : new IOException(th);
        }
    }
}
