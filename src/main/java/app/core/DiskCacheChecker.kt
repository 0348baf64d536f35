/*
 * Reports whether a key is cached, either in memory or as a file on disk.
 */
package app.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DiskCacheChecker(private val cache: ImageCache, private val key: String) {

    suspend fun check(): Boolean {
        // Only the key is checked, so an entry whose soft reference was cleared still counts as
        // cached.
        if (cache.memory.containsKey(key)) {
            return true
        }

        val file = withContext(Dispatchers.IO) {
            CacheFileLocator(cache, key).locate()
        }
        return file.exists()
    }
}
