/*
 * Downloads an image URL and decodes it into a bitmap, retrying until a bitmap comes back or the
 * cache's retry count is used up. Each request runs on the IO dispatcher through PerformRequest,
 * with BitmapDecoder as the body handler.
 */
package app.core

import android.graphics.Bitmap
import com.draratix.android.sdk.utility.DraraTixLog
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.PayloadResult
import network.PerformRequest
import network.RequestConfig2

internal class BitmapFetcher(private val cache: ImageCache, private val url: String) {

    suspend fun fetch(): Bitmap? {
        DraraTixLog.d("---fetchBitmap($url)")
        var attemps: Int = cache.retries
        var result: Bitmap? = null

        do {
            val response = withContext(Dispatchers.IO) {
                PerformRequest(
                    url = url,
                    requestConfig = RequestConfig2(),
                    method = "GET",
                    httpClient = cache.httpClient,
                    postData = null,
                    handler = { inputStream ->
                        BitmapDecoder(inputStream).decode()
                    }
                )
            }

            // Only a PayloadResult with a 2xx code counts, since until excludes 300. A null
            // payload leaves result null, so the loop tries again.
            if (response is PayloadResult && response.code in (HttpURLConnection.HTTP_OK until HttpURLConnection.HTTP_MULT_CHOICE)) {
                result = response.payload
            } else {
                DraraTixLog.e("error fetching bitmap $url")
            }
        } while (--attemps > 0 && result == null)

        return result
    }
}
