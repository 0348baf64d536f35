/*
 * Downloads a picture from a URI, saves the decoded bitmap through the loader's config store under
 * a key derived from the URI, and shows a message through the loader's notifier. Every outcome is
 * a ResultBase, and failure codes tell the causes apart: 0 for an invalid URI, 2 for an error
 * result, 1 for an empty bitmap and 3 for a thrown exception.
 */
package app.core

import android.content.Context
import android.graphics.Bitmap
import android.webkit.URLUtil

import com.draratix.android.sdk.utility.DraraTixLog

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import network.ErrorResult
import network.NetworkRequest
import network.PayloadResult
import network.RequestConfig

internal suspend fun PictureDownloadTask(
    context: Context,
    pictureLoader: PictureLoader,
    uri: String
): ResultBase {
    // A URI that passes either check goes on. A rejected URI is the only failure that shows a
    // notice.
    if (!URLUtil.isValidUrl(uri) && !URLUtil.isFileUrl(uri)) {
        DraraTixLog.e("Picture URI is invalid")
        pictureLoader.notifier.show(
            context,
            context.getString(R.string.draratix_picture_save_failed)
        )
        return Failure("Picture URI is invalid", 0, null)
    }

    return try {
        val requestConfig = RequestConfig(0, 15)
        val result = withContext(Dispatchers.IO) {
            NetworkRequest.performRequest(
                uri,
                requestConfig,
                "GET",
                pictureLoader.contextHolder,
                requestBody = null,
                parsingFunction = NetworkRequest.Companion::streamBitmapToParsedResult
            )
        }

        if (result is ErrorResult) {
            Failure("Picture failed to download", 2, null)
        } else {
            // Any result that is not an ErrorResult is taken as a PayloadResult holding a Bitmap.
            // Another type would throw ClassCastException, which the catch below turns into code
            // 3.
            val bitmap = (result as PayloadResult).payload as Bitmap

            if (bitmap.width > 0 || bitmap.height > 0) {
                val cacheKey = pictureLoader.cacheKey(uri)
                pictureLoader.configLoader.save(
                    bitmap = bitmap,
                    hash = cacheKey
                )
                // The saved message gets the cache key as its format argument.
                pictureLoader.notifier.show(
                    context,
                    context.getString(R.string.draratix_picture_saved, cacheKey)
                )

                // Success carries an empty string rather than the bitmap, which has already been
                // saved.
                Success("")
            } else {
                Failure("Picture failed to decode", 1, null)
            }
        }
    } catch (e: CancellationException) {
        // Rethrown so that cancelling the caller is not turned into a code 3 Failure by the
        // general catch.
        throw e
    } catch (e: Exception) {
        DraraTixLog.e("Error making request to image url: ${e.message}")
        Failure("Picture failed to download", 3, null)
    }
}
