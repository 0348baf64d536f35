/*
 * Gives a key's cache file, named by its hash code, so keys with equal hash codes share one file.
 */
package app.core

import java.io.File

class CacheFileLocator(private val cache: ImageCache, private val key: String) {

    suspend fun locate(): File {
        return File(cache.context.cacheDir, "${key.hashCode()}")
    }
}
