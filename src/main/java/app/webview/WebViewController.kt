/*
 * Adapts a WebView host to the app's action and callback interfaces. Most calls are forwarded to
 * the injected delegate, resource loader or lifecycle sink, while navigation, loading and notifier
 * requests are launched as coroutines on the supplied scope, each constructing an action object
 * with this controller. Construction registers the controller with JavaScript and applies a
 * configuration parsed from getUserAgent(). The view is cast to OfferWebView wherever it is used.
 * Pending permission requests and a file-chooser callback are shared mutable state between the
 * WebView callbacks and the replies that resolve them.
 */
package app.webview

import android.net.Uri
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import app.core.NamedEvent
import app.core.NavigationRedirect
import app.core.ResourceLoader
import app.lifecycle.LifecycleEventSink
import bridge.JsBridge
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import presentation.ViewModelPresenter

/**
 * Kotlin class delegation supplies any ResourceLoader, LifecycleEventSink, CoroutineScope and
 * WebViewCallbacks member not overridden below; because the class is itself the CoroutineScope,
 * every bare launch here runs in scope's context.
 */
abstract class WebViewController(
    view: ScriptHelper?,
    id: String,
    bridge: JsBridge,
    val scope: CoroutineScope,
    presenter: ViewModelPresenter,
    val resourceLoader: ResourceLoader,
    val scriptRunner: LifecycleEventSink,
    val delegate: WebViewCallbacks
) : ResourceLoader by resourceLoader, LifecycleEventSink by scriptRunner, CoroutineScope by scope, WebViewActions, WebViewCallbacks by delegate {

    /**
     * Every method that uses view casts it to OfferWebView with as, so any ScriptHelper assigned
     * here must be an OfferWebView; when view is null, those methods skip the view work.
     */
    var view: ScriptHelper? = view
    var requestCounter = 0
    /**
     * Callback of the file chooser that is currently open; openFileChooser replaces it after
     * answering the previous one.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Permission requests awaiting a reply, keyed by permission id; permissionResponse removes an
     * entry and grants or denies it.
     */
    val pendingRequests = mutableMapOf<Int, PermissionRequest>()

    /**
     * Runs after view is assigned above, since initializers execute in source order, so the
     * configuration applied here reaches the constructor's view. The string from getUserAgent() is
     * parsed as configuration JSON, so a value that is not such JSON only logs and leaves the
     * settings unchanged.
     */
    init {
        injectJavascriptObject(this)
        updateWebViewConfiguration(getUserAgent())
    }

    /**
     * Each launch-based method returns at once; the action object is constructed with this
     * controller inside a coroutine, so its work may finish after the call returns.
     */
    override fun addJavascriptInterface() {
        launch {
            AttachJsInterfacesAction(this@WebViewController)
        }
    }

    override fun executeJs(url: String) {
        delegate.executeJs(url)
    }

    override fun isReady(): Boolean {
        // The log text refers to a render-process crash: this method tears down the current
        // WebView and, if the delegate reports ready, builds a new one.
        DraraTixLog.e("onRenderProcessGone - The webview has reported a crash")
        val isReady = delegate.isReady()
        view?.apply {
            (this as OfferWebView).run {
                DraraTixLog.d("Removing webview {${webView.hashCode()}")
                // Children are removed whether or not the delegate is ready, so a false result
                // leaves the container without a WebView.
                removeAllViews()

                if (isReady) {
                    val activityContext = context
                    webView = WebViewFactory.createWebView(activityContext)
                    applySettings()
                    // With no controller, the new WebView is still added, but without a client,
                    // chrome client or download listener.
                    controller?.let {
                        webView.setWebViewClient(OfferWebViewClient(it))
                        webView.webChromeClient = WebChromeClientImpl(it)
                        webView.setDownloadListener(it)
                    }
                    addWebView(webView)
                }
            }
        }
        return isReady
    }

    /**
     * Action helper - Show javascript confirm and prompt alert type dialog
     */
    override fun showJsDialog(isBeforeUnload: Boolean, url: String, message: String, result: JsResult): Boolean {
        // If the delegate accepts, the OfferWebView shows the dialog and resolves result;
        // otherwise result is answered here so the page is not left waiting.
        if (isBeforeUnload) {
            if (delegate.showJsDialog(isBeforeUnload, url, message,result)) {
                view?.also {
                    (it as OfferWebView).showJsDialog(isBeforeUnload, message, result)
                }
            } else {
                // Cancelling a beforeunload dialog keeps the page from unloading.
                result.cancel()
            }
        } else {
            if (delegate.showJsDialog(isBeforeUnload, url, message, result)) {
                view?.also {
                    (it as OfferWebView).showJsDialog(isBeforeUnload, message, result)
                }
            } else {
                // Other dialogs declined by the delegate are confirmed automatically.
                result.confirm()
            }
        }
        // Always true, so WebView treats every dialog as handled by this client and waits for
        // result to be answered.
        return true
    }

    override fun handlePermission(request: PermissionRequest, requestCode: Int) {
        delegate.handlePermission(request, requestCode)
    }

    override fun onDownloadStart(
        url: String,
        userAgent: String,
        contentDisposition: String,
        mimetype: String,
        contentLength: Long
    ) {
        DraraTixLog.d("onDownloadStart $url with type $mimetype")
        // Only a NavigationRedirect has an effect: its URL is loaded into the view. Any other
        // event from resolveRequest is ignored, as are the user agent, disposition and length.
        when (val event = resolveRequest(url, mimetype)) {
            is NavigationRedirect -> view?.let { (it as OfferWebView).loadUrl(event.url, null) }
        }
    }

    /**
     * Navigation methods that perform actions on the WebView
     */

    override fun navigateBack() {
        launch {
            GoBackAction(this@WebViewController)
        }
    }

    override fun navigateForward() {
        launch {
            GoForwardAction(this@WebViewController)
        }
    }

    override fun navigateTo(url: String) {
        delegate.navigateTo(url)
    }

    /**
     * @return - true if there is a previous page in the WebView's history; false otherwise
     */
    override fun canGoBack(): Boolean {
       return delegate.canGoBack()
    }

    override fun isLoading(): Boolean {
        return delegate.isLoading()
    }

    override fun pauseJSExecution() {
        launch {
            ReadyNotifier(this@WebViewController)
        }
    }

    override fun resumeJSExecution() {
        launch {
            HideNotifier(this@WebViewController)
        }
    }

    /**
     * Set the webview's offer html
     * @param adHtml offer html
     */
    override fun setAdHtml(adHtml: String) {
        launch {
            LoadDataJob(this@WebViewController, adHtml)
        }
    }

    override fun setCatalogFramePost(catalogFrameUrl: String) {
        launch {
            PostUrlJob(this@WebViewController, catalogFrameUrl)
        }
    }

    /**
     * Launches a job posting [eventData] to [event].
     */
    override fun postUrl(event: String, eventData: String) {
        launch {
            PostUrlBytesJob(this@WebViewController,  event, eventData)
        }
    }

    override fun onScrollChanged(scrollX: Float, scrollY: Float) {
        delegate.onScrollChanged(scrollX, scrollY)
    }

    override fun showCustomDialog(
        firstFlag: Boolean,
        secondFlag: Boolean,
        customDialogId: Int,
        title: String?,
        message: String?,
        dismiss: String?,
        causes: ArrayList<String>
    ) {
        delegate.showCustomDialog(firstFlag, secondFlag, customDialogId, title, message, dismiss, causes)
    }

    override fun interceptRequest(event: String, eventData: String?, doNotLoadOfApplication: Boolean): WebResourceResponse? {
        return delegate.interceptRequest(event, eventData, doNotLoadOfApplication)
    }

    override fun onPostMessage(postMessageID: String, postMessageData: String?) {
        delegate.onPostMessage(postMessageID, postMessageData)
    }

    override fun postData(
        event: String,
        postToUrl: String,
        postData: String
    ) {
        delegate.postData(event, postToUrl, postData)
    }

    override fun pause() {
        delegate.pause()
    }

    override fun setViewModelId(viewModelId: String) {
        delegate.setViewModelId(viewModelId)
    }

    override fun getViewModelId(): String {
        return delegate.getViewModelId()
    }

    override fun setUrl(url: String) {
        launch {
            DispatchJob(this@WebViewController, url)
        }
    }
    /**
     * Attaches an object to JavaScript.
     * @param component component to attach to JavaScript
     */
    override fun injectJavascriptObject(component: Any) {
        delegate.injectJavascriptObject(component)
    }

    override fun removeJavascriptInterface() {
        launch {
            ShowNotifier(this@WebViewController)
        }
    }

    override fun runScript(url: String) {
        launch {
            LoadUrlJob(this@WebViewController, url)
        }
    }

    override fun dispatchLifecycleEvent(event: String) {
        scriptRunner.dispatchLifecycleEvent(event)
    }

    /**
     * Handles a captured image.
     * @param dataUrl - image data
     */
    override fun imageCaptured(dataUrl: String) {
        launch {
           ImageChooserResultAction(this@WebViewController, dataUrl)
        }
    }

    /**
     * Declared abstract so each concrete subclass must supply its own teardown rather than using
     * an inherited implementation.
     */
    abstract override fun destroy()

    override fun getUserAgent(): String {
        return delegate.getUserAgent()
    }

    override fun getResourceKey(fileURL: String): String {
        return resourceLoader.getResourceKey(fileURL)
    }

    override fun updateWebViewConfiguration(win: String) {
        // Every key is required: a missing key or a wrong type throws JSONException, which the
        // catch turns into null, logging once here and again below.
        val parseConfig = try {
            val configObj = JSONObject(win)
            val scrollable = configObj.getBoolean("isWebViewScrollable")
            val bounceEnabled = configObj.getBoolean("isWebViewScrollBounceEnabled")
            val allowPinchGesture = configObj.getBoolean("allowsPinchGesture")
            val linkPreview = configObj.getBoolean("allowsLinkPreview")
            val javascriptEnabled =
                configObj.getBoolean("javaScriptEnabled")
            val domStorageEnabled =
                configObj.getBoolean("domStorageEnabled")
            val loadWithOverviewMode =
                configObj.getBoolean("loadWithOverviewMode")
            val useWideViewPort =
                configObj.getBoolean("useWideViewPort")
            val displayZoomControls =
                configObj.getBoolean("displayZoomControls")
            val builtInZoomControls =
                configObj.getBoolean("builtInZoomControls")
            val supportsMultipleWindows =
                configObj.getBoolean("supportsMultipleWindows")
            val alpha =
                configObj.getString("alpha")
            // alpha is prepended to the colour text, so alpha "80" with backgroundColor "FFFFFF"
            // yields "80FFFFFF".
            val backgroundColor =
                alpha + configObj.getString("backgroundColor")
            val customUserAgent = configObj.getString("customUserAgent")
            val playbackRequiresUserAction =
                configObj.getBoolean("playbackRequiresUserAction")

            WebViewConfigUpdate(
                scrollable, bounceEnabled, allowPinchGesture, linkPreview,
                javascriptEnabled, domStorageEnabled, loadWithOverviewMode, useWideViewPort,
                displayZoomControls, builtInZoomControls, supportsMultipleWindows,
                backgroundColor, customUserAgent, playbackRequiresUserAction
            )
        } catch (e: Exception) {
            DraraTixLog.e("Exception parsing config ${e.localizedMessage}")
            null
        }

        // When parsing succeeded but view is null, nothing is applied and neither log line is
        // written, because also still returns the non-null update.
        parseConfig?.also { update ->
            view?.apply {
                (this as OfferWebView).settings = WebViewConfiguration(
                    scrollable = update.scrollable,
                    bounceEnable = update.bounceEnable,
                    allowPinchGesture = update.allowPinchGesture,
                    linkPreview = update.linkPreview,
                    javascriptEnabled = update.javascriptEnabled,
                    domStorageEnabled = update.domStorageEnabled,
                    loadWithOverviewMode = update.loadWithOverviewMode,
                    useWideViewPort = update.useWideViewPort,
                    displayZoomControls = update.displayZoomControls,
                    builtInZoomControls = update.builtInZoomControls,
                    supportMultiWindow = update.supportMultiWindow,
                    backgroundColor = update.backgroundColor,
                    customUserAgent = update.customUserAgent,
                    playbackRequiresUserAction = update.playbackRequiresUserAction
                )
                // applySettings runs after the assignment so it sees the new values.
                applySettings()
            }
        } ?: DraraTixLog.d("Error parsing webview configuration update event")

    }

    override fun loadResource(isSSLError: Boolean, fileURL: String): NamedEvent {
        return resourceLoader.loadResource(isSSLError,fileURL)
    }

    override fun resolveRequest(filePath: String, mimeType: String): NamedEvent {
        return resourceLoader.resolveRequest(filePath,mimeType)
    }

    @Throws(JSONException::class)
    override fun permissionResponse(rawPermission: String) {
        // Parsing happens before the request is removed, so malformed JSON throws out of this
        // method and leaves the request pending in the map.
        val response = JSONObject(rawPermission)
        val permissionId = response.getInt("permissionId")
        val permissionsJSON = response.getJSONArray("permissions")
        val permissions = hashMapOf<String, Boolean>()
        for (idx in 0 until permissionsJSON.length()) {
            val item = permissionsJSON.getJSONObject(idx)
            val permission = item.getString("permission")
            val granted = item.getBoolean("granted")
            // A permission listed twice keeps its last granted value.
            permissions[permission] = granted
        }

        // Each id is answered once; a repeated or unknown id yields null, and the grant or deny
        // below then does nothing.
        val request = pendingRequests.remove(permissionId)
        try {
            // Example: entries A granted true and B granted false grant only A; an empty list or
            // all-false entries deny the whole request.
            val grantedPermission = permissions.filter { it.value }
                .map { it.key }
                .toTypedArray()

            if (grantedPermission.isNotEmpty()) {
                request?.grant(grantedPermission)
            } else {
                request?.deny()
            }
        } catch(ex: Exception) {
            DraraTixLog.e("Exception while adjusting permissions: ${ex.localizedMessage}")
        } catch (err: Error) {
            DraraTixLog.e("Error while adjusting permissions: ${err.localizedMessage}")
        }
    }

    override fun handleFileChooser(params: WebChromeClient.FileChooserParams): Boolean {
        return delegate.handleFileChooser(params)
    }

    /**
     * Stores the new callback and lets handleFileChooser decide how the chooser is shown; its
     * result is returned to WebView.
     */
    fun openFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams
    ): Boolean {
        DraraTixLog.d("onShowFileChooser")
        // A chooser still open gets null, which WebView reads as cancellation, so its callback is
        // answered before being replaced.
        if (this.filePathCallback != null) {
            this.filePathCallback?.onReceiveValue(null)
        }
        this.filePathCallback = filePathCallback

        return handleFileChooser(fileChooserParams)
    }
}
