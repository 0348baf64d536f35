/*
 * Parses a JSON message and loads its content into the view's web view, then pauses the delegate.
 */
package app.webview

import com.draratix.android.sdk.utility.DraraTixLog
import org.json.JSONObject

private suspend fun WebViewController.loadDataJob(message: String) {
    // Malformed JSON throws here, and absent keys become empty strings through optString.
    with(JSONObject(message)) {
        val dataString = optString("data")
        val baseUrl = optString("baseUrl")
        val mimeType = optString("mimeType")
        val encoding = optString("encoding")
        if (view != null) {
            DraraTixLog.d("loadData $dataString")
            view?.webView?.loadDataWithBaseURL(baseUrl, dataString, mimeType, encoding, null)
        }
    }
    // Runs even when view is null and nothing was loaded.
    delegate.pause()
}
