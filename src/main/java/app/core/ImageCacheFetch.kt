/*
 * Downloads an image on the IO dispatcher and stores it in the cache, marking the URL as
 * downloading until the work ends.
 */
package app.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ImageCacheFetch(owner: ImageRepository, url: String): ResultBase {
    owner.downloading.add(url)
    val bitmap = try {
        withContext(Dispatchers.IO) { BitmapFetcher(owner, url).fetch() }?.also {
            withContext(Dispatchers.IO) { BitmapCacheStore(it, owner, url).store() }
        }
    } finally {
        // Unmarks even when fetch or store throws, so a later prefetch can try again.
        owner.downloading.remove(url)
    }
    return if (bitmap != null) {
        Success(bitmap)
    } else {
        Failure("Failed to download and cache image", 0, null)
    }
}
