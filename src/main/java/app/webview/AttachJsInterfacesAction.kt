/*
 * Registers the two JavaScript bridges on an OfferWebView's WebView, each bound to a
 * WebViewController.
 */
package app.webview

import app.webbridge.AdWebBridge
import app.webbridge.MraidBridge
import com.draratix.android.sdk.utility.DraraTixLog

internal class AttachJsInterfacesAction(
    private val controller: WebViewController
) {
    operator fun invoke() {
        (controller.view as OfferWebView?)?.apply {
            DraraTixLog.d("Attaching JS Interfaces")
            // The bridges use the controller held by the view, not the one given to this action;
            // with no controller there, nothing is attached.
            this.controller?.let { webViewController ->
                webView.addJavascriptInterface(
                    AdWebBridge(webViewController),
                    "AndroidOfferViewerJavascriptInterface"
                )
                webView.addJavascriptInterface(
                    MraidBridge(webViewController),
                    "mraidJSInterface"
                )
            }
        }
    }
}
