/*
 * Posts the message's params as UTF-8 bytes to its url; absent keys become empty strings.
 */
package app.webview

import org.json.JSONObject

private suspend fun WebViewController.postUrlJob(message: String) {
    with(JSONObject(message)) {
        val requestUrl = optString("url", "")
        val params = optString("params", "")
        val method = optString("query", "")

        view?.webView?.postUrl(requestUrl, params.toByteArray())
    }
}
