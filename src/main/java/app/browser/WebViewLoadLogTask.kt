/*
 * Logs the start of a WebView load with the given visit string.
 */
package app.browser

import com.draratix.android.sdk.utility.DraraTixLog

internal fun WebViewLoadLogTask(visit: String) {
    DraraTixLog.d("webViewLoadStarted $visit")
}
