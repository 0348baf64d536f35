package tracking

import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient

/** WebViewClient of the off-screen WebView that calls the MMP tracking URL after an update; logs the load. */
class TrackingWebViewClient : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        Log.d("[AppUpdaterJobUtils]", "MMP Url Tracking loaded: $url")
    }
}
