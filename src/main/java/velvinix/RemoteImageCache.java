package velvinix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide image cache keyed by the exact URL string. Images are kept as decoded Bitmaps in
 * memory and as PNG files under the app cache directory, so URLs that differ only in case or query
 * order are stored separately.
 */
public class RemoteImageCache {
    private static final String TAG = "RemoteImageCache";
    private static final String CACHE_DIR_NAME = "notification_images";
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;
    private static final int MAX_IMAGE_SIZE = 5 * 1024 * 1024; // 5MB

    private final Context context;
    private final File cacheDir;
    private final ExecutorService executor;
    /**
     * The memory layer has no size bound, so entries stay until clearMemoryCache or clearCache
     * runs. ConcurrentHashMap rejects null values, so only non-null bitmaps are ever put here.
     */
    private final Map<String, Bitmap> memoryCache = new ConcurrentHashMap<>();
    private static RemoteImageCache instance;

    public interface ImageCallback {
        void onSuccess(@Nullable Bitmap bitmap);
        void onFailure(@Nullable String reason);
    }

    private RemoteImageCache(Context context) {
        // The singleton keeps the application context rather than the caller's, so it does not
        // hold on to an Activity.
        this.context = context.getApplicationContext();
        this.cacheDir = new File(context.getCacheDir(), CACHE_DIR_NAME);
        // Two worker threads run all async disk decodes, downloads and cache clears; further
        // requests wait in the queue.
        this.executor = Executors.newFixedThreadPool(2);

        // Ensure cache directory exists
        if (!this.cacheDir.exists()) {
            this.cacheDir.mkdirs();
        }
    }

    /**
     * Synchronized so that concurrent first calls build one instance. Later calls ignore their
     * context argument.
     */
    public static synchronized RemoteImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteImageCache(context);
        }
        return instance;
    }

    /**
     * Get cached image synchronously (for Unity)
     * Returns Bitmap if cached, null if not available
     * Use preloadImages() to cache images before calling this
     */
    public static Bitmap DownloadImageFromUrl(Context c, String url){
        // This never waits on the network. A miss returns null and queues a background download,
        // so the image only shows on a later call with the same URL.
        RemoteImageCache instance = RemoteImageCache.getInstance(c);

        // Always check cache first
        Bitmap cachedImage = instance.getCachedImage(url);

        if (cachedImage != null) {
            // Image is cached and ready to use
            return cachedImage;
        } else {
            // Image not cached - start preloading for next time
            instance.preloadImages(url);

            // Log warning - Unity should call preloadImages() on app start
            Log.w(TAG, "Image not cached for: " + url + " - text-only notification will be shown");

            return null;
        }
    }

    /**
     * Get cached image immediately without downloading
     *
     * @return Bitmap if cached, null otherwise
     */
    @Nullable
    public Bitmap getCachedImage(@Nullable String url) {
        // Null, empty or whitespace-only URLs count as a miss.
        if (url == null || url.trim().isEmpty()) {
            return null;
        }

        // Check memory cache
        if (memoryCache.containsKey(url)) {
            return memoryCache.get(url);
        }

        // Check disk cache
        String filename = generateHashedFileName(url);
        File cachedFile = new File(cacheDir, filename);

        // A zero-length file is treated as absent, the same as in isImageCached.
        if (cachedFile.exists() && cachedFile.length() > 0) {
            try {
                // The decode runs on the calling thread. A file that fails to decode returns null
                // but stays on disk.
                Bitmap bitmap = BitmapFactory.decodeFile(cachedFile.getAbsolutePath());
                if (bitmap != null) {
                    // Cache in memory for faster access
                    memoryCache.put(url, bitmap);
                }
                return bitmap;
            } catch (Exception e) {
                Util.LogException(e);
                return null;
            }
        }

        return null;
    }

    /**
     * Get or download image with callback
     * IMPORTANT: Callbacks are invoked on background thread!
     * If you need main thread execution, use Handler or runOnUiThread
     */
    public void getImage(@NonNull final String url, @NonNull final ImageCallback callback) {
        // The empty-URL failure is reported synchronously on the caller's thread.
        if (url == null || url.trim().isEmpty()) {
            callback.onFailure("Empty URL");
            return;
        }

        // Check memory cache
        if (memoryCache.containsKey(url)) {
            // A memory hit calls onSuccess synchronously on the caller's thread. Only the disk and
            // network paths call back on the executor.
            callback.onSuccess(memoryCache.get(url));
            return;
        }

        // Check disk cache
        String filename = generateHashedFileName(url);
        File cachedFile = new File(cacheDir, filename);

        if (cachedFile.exists() && cachedFile.length() > 0) {
            loadFromDiskCache(cachedFile, url, callback);
            return;
        }

        // Download and cache (callbacks invoked on executor thread)
        downloadImageAsync(url, cachedFile, callback);
    }

    /**
     * Download image synchronously (call from background thread only!)
     * Returns null on failure - notification will be sent without image
     */
    @Nullable
    public Bitmap getImageSync(@NonNull String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }

        // Check memory cache
        if (memoryCache.containsKey(url)) {
            return memoryCache.get(url);
        }

        // Check disk cache
        String filename = generateHashedFileName(url);
        File cachedFile = new File(cacheDir, filename);

        // A file that decodes to null or throws falls through to a network download, which
        // overwrites it.
        if (cachedFile.exists() && cachedFile.length() > 0) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(cachedFile.getAbsolutePath());
                if (bitmap != null) {
                    memoryCache.put(url, bitmap);
                    return bitmap;
                }
            } catch (Exception e) {
                Util.LogException(e);
                // Will download fresh copy
            }
        }

        // Download from network
        try {
            // downloadImage throws on a non-200 status, an oversized declared length or
            // undecodable data. All of these are caught below and turn into null.
            Bitmap bitmap = downloadImage(url);
            if (bitmap != null) {
                // The disk write comes before the memory put. If the write throws, null is
                // returned even though the download succeeded.
                saveBitmapToCache(bitmap, cachedFile);
                memoryCache.put(url, bitmap);
                return bitmap;
            }
        } catch (Exception e) {
            Util.LogException(e);
            // Return null - notification will be sent without image
        }

        return null;
    }

    /**
     * Load image from disk cache on the executor
     */
    private void loadFromDiskCache(File cachedFile,
                                   final String url,
                                   final ImageCallback callback) {
        executor.execute(() -> {
            try {
                Bitmap result = BitmapFactory.decodeFile(cachedFile.getAbsolutePath());
                if (result != null) {
                    memoryCache.put(url, result);
                    callback.onSuccess(result);
                } else {
                    // Delete corrupted cache
                    Log.w(TAG, "Corrupted cache file deleted: " + cachedFile.delete());
                    callback.onFailure("Corrupted cached image");
                }
            } catch (Exception e) {
                Log.e(TAG, "Error loading cached image", e);
                callback.onFailure("Error loading cached image: " + e.getMessage());
            }
        });
    }

    /**
     * Download image asynchronously and store it in the disk and memory caches
     */
    private void downloadImageAsync(String url,
                                    File cacheFile,
                                    ImageCallback callback) {
        // downloadImageQuietly never throws, so this stage always completes with either a bitmap
        // or null.
        CompletableFuture.supplyAsync(() -> {
            Bitmap b = downloadImageQuietly(url);
            return b;
        }, executor)
                .thenAccept(bitmapObject -> {
                    Bitmap bitmap = (Bitmap) bitmapObject;
                    if (bitmap != null) {
                        try {
                            // Save to disk cache
                            saveBitmapToCache(bitmap, cacheFile);
                            // Cache in memory
                            memoryCache.put(url, bitmap);

                            // Notify success
                            callback.onSuccess(bitmap);
                        } catch (Exception cacheError) {
                            Util.LogException(cacheError);
                            callback.onFailure("Cache save failed");
                        }
                    } else {
                        callback.onFailure("Download failed");
                    }
                })
                .exceptionally(ex -> {
                    callback.onFailure(ex.getMessage());
                    return null;
                });
    }
/**
 * Downloads an image from the specified URL and returns it as a Bitmap.
 * Called on background thread.
 *
 * @param imageUrl the URL of the image to download
 * @return decoded Bitmap
 * @throws IOException if HTTP error or decoding fails
 */
    private Bitmap downloadImage(String imageUrl) throws IOException {
        HttpURLConnection connection = null;
        InputStream inputStream = null;

        Log.d(TAG, "Starting download: " + imageUrl);

        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "Android-NotificationImageLoader");
            connection.setInstanceFollowRedirects(true);

            // Log connection attempt with host info
            String host = url.getHost();
            // getPort returns -1 when the URL has no explicit port, so default ports are logged as
            // "host:-1".
            int port = url.getPort();
            Log.d(TAG, "Attempting connection to: " + host + ":" + port);

            int responseCode = connection.getResponseCode();
            Log.d(TAG, "HTTP response code: " + responseCode + " for " + imageUrl);

            if (responseCode != HttpURLConnection.HTTP_OK) {
                String errorMsg = "HTTP error code: " + responseCode;

                // Provide helpful message for cleartext HTTP errors
                if (responseCode == 0) {
                    errorMsg += " (Connection failed - check network_security_config.xml for cleartext permissions)";
                }

                throw new IOException(errorMsg);
            }

            // The limit is 5 * 1024 * 1024 = 5,242,880 bytes, checked against the declared length
            // only. Servers that send no length report -1 and pass this check.
            int contentLength = connection.getContentLength();
            if (contentLength > MAX_IMAGE_SIZE) {
                throw new IOException("Image too large: " + contentLength + " bytes");
            }

            inputStream = connection.getInputStream();

            // Decode at full size, without sampling
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inJustDecodeBounds = false;
            // A value of 1 decodes every pixel. A 4000x3000 image in the default ARGB_8888 config
            // takes 48,000,000 bytes of memory, whatever its compressed size.
            decodeOptions.inSampleSize = 1; // 1 = full size | 2 = half size
            decodeOptions.inPurgeable = true;

            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, decodeOptions);

            // decodeStream returns null for data that is not a supported image, such as an HTML
            // page served with status 200.
            if (bitmap == null) {
                throw new IOException("Failed to decode image from stream");
            }

            Log.d(TAG, "Successfully downloaded image: " + imageUrl);
            return bitmap;

        } finally {
            // Both cleanups run even when decoding throws.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.w(TAG, "Error closing input stream", e);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void saveBitmapToCache(Bitmap bitmap, File cacheFile) throws IOException {
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so a new download replaces an older or
            // corrupt copy.
            out = new FileOutputStream(cacheFile);
            // PNG format for better quality
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out); // 0-100 quality
            out.flush();
            Log.d(TAG, "Image cached: " + cacheFile.getName());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.w(TAG, "Error closing output stream", e);
                }
            }
        }
    }

    /**
     * Preload multiple images
     */
    public void preloadImages(@NonNull String... urls) {
        // Only URLs with no memory entry and no non-empty file are fetched. The callback discards
        // results, but the bitmaps still land in both caches.
        for (String url : urls) {
            if (!isImageCached(url)) {
                getImage(url, new NoOpImageCallback());
            }
        }
    }

    /**
     * Clear cache
     */
    public void clearCache() {
        // Queued on the executor behind earlier tasks. With two threads, a download still in
        // progress can write its file after the clear.
        executor.execute(() -> {
            clearAllCache();
        });
    }

    /**
     * Clear memory cache only
     */
    public void clearMemoryCache() {
        // Disk files remain, so later lookups decode them back into memory.
        memoryCache.clear();
        Log.d(TAG, "Memory cache cleared");
    }

    /**
     * Check if image is cached
     */
    public boolean isImageCached(@NonNull String url) {
        if (url == null || url.trim().isEmpty()) {
            return false;
        }

        if (memoryCache.containsKey(url)) {
            return true;
        }

        String filename = generateHashedFileName(url);
        File cachedFile = new File(cacheDir, filename);
        return cachedFile.exists() && cachedFile.length() > 0;
    }

    /**
     * Get cache size in bytes
     */
    public long getCacheSize() {
        long size = 0;
        // listFiles returns null when the directory is missing or unreadable, and the size is then
        // 0.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        return size;
    }

    private void clearAllCache() {
        memoryCache.clear();
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                boolean deleted = file.delete();
                Log.d(TAG, "Deleted cache file: " + file.getName() + " - " + deleted);
            }
        }
    }

    // Downloads an image from the specified URL and returns it as a Bitmap.
    // Returns null if download fails.
    // Called on background thread - errors are logged but not thrown.
    @Nullable
    private Bitmap downloadImageQuietly(String imageUrl) {
        try {
            return downloadImage(imageUrl);
        } catch (Exception e) {
            Util.LogException(e);
            return null;
        }
    }

    /**
     * Generates a hashed filename for caching based on the image URL.
     * Uses SHA-256 hash to ensure uniqueness and avoid filesystem issues.
     * Includes fallback to hashCode if SHA-256 fails.
     *
     * @param url the image URL to hash
     * @return filename in format: {hash}.png
     */
    @NonNull
    private String generateHashedFileName(@NonNull String url) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            final byte[] hash = digest.digest(url.getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder();
            // "0xff & b" maps negative bytes to 0-255 before conversion. Each byte becomes two hex
            // digits, padded on the left (0x0A gives "0a"), so 32 bytes give a 64-character name
            // plus ".png".
            for (byte b : hash) {
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString() + ".png";
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            Log.e(TAG, "Error generating hash", e);
            // Fallback to simple hash
            return String.valueOf(url.hashCode()) + ".png";
        }
    }

    /**
     * Shutdown executor service
     */
    public void shutdown() {
        // After shutdown, getImage misses and clearCache throw RejectedExecutionException.
        // getInstance keeps returning this same instance.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }
}
