/*
 * Turns WebView callbacks into named events published through a ViewModelPresenter, each with a
 * small map of values as its payload. Methods that return a value take it from publishEvent's
 * result, so the presenter's answer to each event decides focus, page blanking, dialog handling
 * and file choosing. Reads and writes of the view model id, and setWebViewPresenter2, go straight
 * to the presenter.
 */
package app.webview

import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import com.draratix.android.sdk.utility.DraraTixLog
import presentation.ViewModelPresenter

internal class WebEventReporter(
    private val presenter: ViewModelPresenter
) : WebViewCallbacks {

    override fun showCustomDialog(
        canNavigateBack: Boolean,
        canNavigateForward: Boolean,
        currentIndex: Int,
        currentUrl: String?,
        currentHost: String?,
        currentTitle: String?,
        history: ArrayList<String>
    )
    {
        // The history list is sent as an array in the onHistoryChanged payload.
        val query = mapOf(
            "canNavigateBack" to canNavigateBack,
            "canNavigateForward" to canNavigateForward,
            "currentIndex" to currentIndex,
            "currentUrl" to currentUrl,
            "currentHost" to currentHost,
            "currentTitle" to currentTitle,
            "history" to history.toTypedArray()
        )
        presenter.publishEvent("onHistoryChanged", query)
    }

    override fun injectJavascriptObject(w: Any) {
        presenter.setWebViewPresenter2(w)
    }

    override fun executeJs(url: String) {
        val query = mapOf(
            "url" to url
        )
        presenter.publishEvent("onPageStarted", query)
    }

    override fun pause() {
        presenter.publishEvent("onLoadData", null)
    }

    /**
     * Any result other than Boolean true, including null, counts as false; isLoading uses the same
     * rule.
     */
    override fun canGoBack(): Boolean {
        return presenter.publishEvent("shouldTakeFocus", null) == true
    }

    override fun getUserAgent(): String {
        // publishEvent must return a String here; null or any other type makes the cast throw.
        return presenter.publishEvent("getWebViewConfigurationString", null) as String
    }

    override fun isLoading(): Boolean {
        return presenter.publishEvent("shouldLoadAboutBlank", null) == true
    }

    override fun isReady(): Boolean {
        // Only the text "true", ignoring case, gives true; a null result becomes "null" and gives
        // false.
        return presenter.publishEvent("onWebViewCrash", null).toString().toBoolean()
    }

    override fun setViewModelId(viewModelId: String) {
        presenter.setViewModelId(viewModelId)
    }

    override fun navigateTo(url: String) {
        val query = mapOf(
            "url" to url
        )
        presenter.publishEvent("onPageFinished", query)
    }

    override fun getViewModelId(): String {
        return presenter.getViewModelId()
    }

    /**
     * Values are mapped by position: the first becomes errorMessage, the second errorCode and the
     * third url, which matches the message, code, URL order that OfferWebViewClient passes to
     * postData.
     */
    override fun postData(
        description: String,
        failingUrl: String,
        errorMessage: String
    ) {
        val query = mapOf(
            "errorMessage" to description,
            "errorCode" to failingUrl,
            "url" to errorMessage
        )
        presenter.publishEvent("onReceivedError", query)
    }

    override fun showJsDialog(showCancel: Boolean, url: String, message: String, result: JsResult): Boolean {
        val query = mapOf(
            "url" to url,
            "message" to message,
            "showCancel" to showCancel
        )
        // The presenter must answer with a Boolean; null makes the cast throw. handleFileChooser
        // has the same rule.
        return presenter.publishEvent("javaScriptAlertAttempt", query) as Boolean
    }

    override fun onPostMessage(name: String, body: String?) {
        DraraTixLog.d("onJSMessage($name, $body")
        val query = mapOf(
            "name" to name,
            "body" to body
        )
        presenter.publishEvent("onJSMessage", query)
    }

    override fun handlePermission(request: PermissionRequest, permissionId: Int) {
        val query = mapOf(
            "permissions" to request.resources,
            "permissionId" to permissionId
        )
        presenter.publishEvent("permissionRequest", query)
    }

    override fun handleFileChooser(fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
        val query = mapOf(
            "acceptTypes" to fileChooserParams.acceptTypes
        )
        return presenter.publishEvent("openFileChooser", query) as Boolean
    }

    override fun onScrollChanged(width: Float, height: Float) {
        val query = mapOf(
            "height" to height,
            "width" to width
        )
        presenter.publishEvent("webViewSizeChange", query)
    }

    /**
     * The event is published only to inform; null is always returned, so the WebView loads every
     * request itself.
     */
    override fun interceptRequest(url: String, scheme: String?, isMainFrame: Boolean): WebResourceResponse? {
        val query = mapOf(
            "url" to url,
            "isMainFrame" to isMainFrame,
            "scheme" to scheme
        )
        presenter.publishEvent("shouldInterceptRequest", query)
        return null
    }
}
