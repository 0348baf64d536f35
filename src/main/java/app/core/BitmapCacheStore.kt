/*
 * Caches a bitmap in two places: a soft reference in the memory map, then a PNG file in the app
 * cache directory. The file is named by the key's hash code, which CacheFileLocator must reproduce
 * to find it.
 */
package app.core

import android.graphics.Bitmap
import com.draratix.android.sdk.utility.DraraTixLog
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.SoftReference

internal class BitmapCacheStore(
    private val bitmap: Bitmap,
    private val cache: ImageCache,
    private val key: String
) {

    suspend fun store() {
        cache.memory[key] = SoftReference(bitmap)
        val file = File(cache.context.cacheDir, "${key.hashCode()}")
        try {
            val written = BufferedOutputStream(FileOutputStream(file), 65535).use { bos ->
                val ok = bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos)
                bos.flush()
                ok
            }
            // A failed compress can leave a partial file, so it is deleted and later disk checks
            // miss it.
            if (!written) file.delete()
        } catch (e: IOException) {
            DraraTixLog.e("Exception storing the image $key to disk", e)
            file.delete()
        }
    }
}
