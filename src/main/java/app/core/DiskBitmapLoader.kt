/*
 * Decodes the key's cache file into a bitmap, locating the file on the IO dispatcher; a missing or
 * undecodable file gives null.
 */
package app.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DiskBitmapLoader(private val cache: ImageCache, private val key: String) {

    suspend fun load(): Bitmap? {
        val file = withContext(Dispatchers.IO) {
            CacheFileLocator(cache = cache, key = key).locate()
        }
        return BitmapFactory.decodeFile(file.absolutePath)
    }
}
