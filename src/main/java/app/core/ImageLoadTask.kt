/*
 * Returns an image for a URL: loads it from disk when the cache check finds it, otherwise
 * downloads and caches it through ImageCacheFetch.
 */
package app.core

import com.draratix.android.sdk.utility.DraraTixLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ImageLoadTask(
        owner: ImageRepository,
        url: String
    ): ResultBase {
        DraraTixLog.d("fetching [$url]")

        return if (!withContext(Dispatchers.IO) { DiskCacheChecker(owner, url).check() }) {
            withContext(Dispatchers.IO) { ImageCacheFetch(owner, url) }
        } else {
            // A cache hit that then fails to load gives Failure with code 0 and does not fall back
            // to downloading.
            withContext(Dispatchers.IO) { CachedBitmapLoader(owner, url).load() }
                ?.let { bitmap -> Success(bitmap) }
                ?: Failure("Failed to retrieve image from cache", 0, null)
        }
    }
