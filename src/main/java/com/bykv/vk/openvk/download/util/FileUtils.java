package com.bykv.vk.openvk.download.util;

import androidx.compose.runtime.snapshots.a_2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils {
    /**
     * A plain file at the directory path is deleted so the directory can be created; the temp file
     * sits beside getFile's result.
     */
    public static File getTempFile(String str, String str2) {
        File file = new File(str);
        if (file.isFile()) {
            file.delete();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(file, a_2.n(str2, ".temp"));
    }

    /**
     * The finished file's length takes precedence over the temp file's; 0 when neither exists. The
     * directory is created as a side effect.
     */
    public static long getDownloadedLength(String str, String str2) {
        File file = getFile(str, str2);
        if (file.exists()) {
            return file.length();
        }
        File tempFile = getTempFile(str, str2);
        if (tempFile.exists()) {
            return tempFile.length();
        }
        return 0L;
    }

    public static File getFile(String str, String str2) {
        File file = new File(str);
        if (file.isFile()) {
            file.delete();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(file, str2);
    }

    /**
     * Writes the first i2 bytes of bArr starting at file position i.
     */
    public static void writeBytes(RandomAccessFile randomAccessFile, byte[] bArr, int i, int i2, String str) throws IOException {
        try {
            randomAccessFile.seek(i);
            randomAccessFile.write(bArr, 0, i2);
        } catch (Throwable th) {
            throw th instanceof IOException ? (IOException) th : new IOException(th);
        }
    }
}
