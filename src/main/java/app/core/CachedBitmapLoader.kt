/*
 * Returns a cached bitmap from the soft-reference memory map, or reads it from disk on the IO
 * dispatcher when the entry is missing or cleared.
 */
package app.core

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CachedBitmapLoader(private val cache: ImageCache, private val key: String) {

    suspend fun load(): Bitmap? {
        val memoryReference = cache.memory[key]
        if (memoryReference != null) {
            val bitmap = memoryReference.get() // Can be null if it was garbage collected
            if (bitmap != null) {
                return bitmap
            }
        }

        // A bitmap loaded from disk is not put back into memory.
        return withContext(Dispatchers.IO) {
            // Load from disk
            DiskBitmapLoader(cache, key).load()
        }
    }
}
