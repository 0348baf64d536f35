/*
 * Warms the cache for a URL and returns Unit without work when a download is already running or
 * the image is on disk. Otherwise it returns the ImageCacheFetch result.
 */
package app.core

import com.draratix.android.sdk.utility.DraraTixLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ImagePrefetchTask(owner: ImageRepository, url: String): Any {
        if (owner.downloading.contains(url)) {
            DraraTixLog.d("Image $url download already in progress")
            return Unit
        }

        if (withContext(Dispatchers.IO) { DiskCacheChecker(owner, url).check() }) {
            DraraTixLog.d("Image $url already cached")
            return Unit
        }

        // The return type is Any because skips give Unit while a fetch gives a ResultBase.
        return withContext(Dispatchers.IO) { ImageCacheFetch(owner, url) }
    }
