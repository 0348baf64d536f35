/*
 * Posts params as UTF-8 bytes to requestUrl, returning early when no web view exists.
 */
package app.webview

private suspend fun WebViewController.postUrlBytesJob(requestUrl : String, params: String) {
    val webView = view?.webView ?: return
    val bytePostData = params.toByteArray()
    webView.postUrl(requestUrl, bytePostData)
}
