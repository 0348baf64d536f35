/*
 * Moves the offer WebView back one history entry, if the controller has a view.
 */
package app.webview

internal class GoBackAction(
    private val controller: WebViewController
) {
    operator fun invoke() {
        (controller.view as OfferWebView?)?.webView?.goBack()
    }
}
