/*
 * Hosts one WebView inside a FrameLayout and wires it to a WebViewController that receives its
 * page, chrome, download and JavaScript-bridge callbacks. bindOffer creates that controller on
 * first use from the SDK's presenter registry, or points an existing one at a new ad id. loadUrl,
 * applySettings and the dialog helper then act on the same WebView. The controller field is the
 * shared state: JS interface removal, lifecycle forwarding and size reporting do nothing while it
 * is null. destroyWebView must come last, since it unlinks the controller and destroys the
 * WebView.
 */
package app.webview

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.webkit.JsResult
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import app.core.ColorParser
import app.core.ScriptRunner
import app.core2.SdkHolder
import app.webbridge.AdWebBridge
import app.webbridge.MraidBridge
import com.draratix.android.sdk.utility.DraraTixLog
import presentation.ViewModelFactory
import presentation.ViewModelRegistry
import presentation.ViewModelRegistryImpl
import resources.ResourceLoader

class OfferWebView @JvmOverloads internal constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    customUserAgent: String? = null,
    var webView: WebView = WebViewFactory.createWebView(context)) : FrameLayout(context, attrs, defStyleAttr), ScriptHelper {

    /**
     * The Activity that hosts JS dialogs; while it is null, showJsDialog shows nothing.
     */
    override var containingActivity: Activity? = null
    /**
     * Set by bindOffer and cleared by destroyWebView.
     */
    internal var controller: WebViewController? = null
    /**
     * Read only by applySettings; null makes that call a no-op.
     */
    var settings: WebViewConfiguration? = null

    // Read from the WebView on each access.
    override val currentUrl: String? get() = webView.url
    override val progress: Int get() = webView.progress

    /**
     * The WebView fills this container in both dimensions.
     */
    init {
        addWebView(webView)
    }

    /**
     * A non-blank user agent is applied before binding. With an existing controller, only a
     * changed ad id triggers a rebind. Otherwise a new controller and its collaborators are built
     * from the presenter registry and installed as the WebView's client, chrome client and
     * download listener.
     */
    fun bindOffer(adId: String, userAgent: String?) {
        if (!userAgent.isNullOrBlank()) {
            webView.settings.userAgentString = userAgent
        }
        controller?.let { webViewController ->
            val delegate = webViewController.delegate
            if (delegate.getViewModelId() != adId) {
                DraraTixLog.d("Rebind webview from ${delegate.getViewModelId()} to $adId")
                delegate.setViewModelId(adId)
                delegate.bindController(webViewController)
            }
        } ?: run {
            // When the SDK controller is absent, getPresenterFactory yields null, no controller is
            // created and the bridge attachment below is skipped.
            getPresenterFactory()?.let { presenterFactory ->
                val registry = presenterFactory as ViewModelRegistryImpl
                val viewModel = ViewModelFactory.createDefaultViewModel(registry.applicationModule, adId)
                val webViewController = WebViewController(
                    view = this@OfferWebView,
                    viewModelId = adId,
                    context = registry.applicationModule,
                    presenter = registry.presenter,
                    delegate = viewModel,
                    scriptRunner = ScriptRunner(viewModel, registry.presenter),
                    resourceLoader = ResourceLoader(viewModel, registry.presenter),
                    eventReporter = WebEventReporter(viewModel)
                )
                DraraTixLog.d("Updating webview with chrome, client, download, js listeners")
                webView.webViewClient = OfferWebViewClient(webViewController)
                webView.webChromeClient = WebChromeClientImpl(webViewController)
                webView.setDownloadListener(webViewController)
                controller = webViewController
            }
            DraraTixLog.d("Attaching JS Interfaces")
            // Bridges are added here only when a new controller is created; a rebind keeps the
            // bridges already attached.
            controller?.let { webViewController ->
                webView.addJavascriptInterface(
                    AdWebBridge(webViewController), "AndroidOfferViewerJavascriptInterface"
                )
                webView.addJavascriptInterface(
                    MraidBridge(webViewController),
                    "mraidJSInterface"
                )
            }
        }
    }

    private fun getPresenterFactory(): ViewModelRegistry? =
        SdkHolder.instance.sdkController?.let { it.component.getPresenterFactory() }

    /**
     * Bridges are re-added before each load because injected objects become visible to page
     * scripts only after the next page load.
     */
    internal fun loadUrl(url: String, userAgent: String?) {
        DraraTixLog.d("Attaching JS Interfaces")
        controller?.let { webViewController ->
            webView.addJavascriptInterface(
                AdWebBridge(webViewController),
                "AndroidOfferViewerJavascriptInterface"
            )
            webView.addJavascriptInterface(
                MraidBridge(webViewController),
                "mraidJSInterface"
            )
        }
        DraraTixLog.d("loadUrl($url) with userAgent = $userAgent")
        if (!userAgent.isNullOrBlank()) {
            webView.settings.userAgentString = userAgent
        }
        webView.loadUrl(url)
    }

    /**
     * Does nothing without a controller, so it must run before the controller is cleared.
     */
    internal fun removeJsInterfaces() {
        DraraTixLog.d("Removing JS Interfaces")
        controller?.let {
            webView.removeJavascriptInterface("AndroidOfferViewerJavascriptInterface")
            webView.removeJavascriptInterface("mraidJSInterface")
        }
    }

    fun resume() {
        webView.onResume()
    }

    /**
     * Copies each WebViewConfiguration option onto the WebView; the custom user agent is applied
     * only when it is non-empty.
     */
    fun applySettings() {
        settings?.let { webViewConfig ->
            val customUserAgent = webViewConfig.customUserAgent
            setTouchScrollable(webViewConfig.scrollable)
            // The color is stored without its leading hash, e.g. "FF0000" becomes "#FF0000"; a
            // malformed value makes parseColor throw.
            webView.setBackgroundColor(Color.parseColor("#" + webViewConfig.backgroundColor))
            webView.overScrollMode = if (webViewConfig.bounceEnabled) {
                WebView.OVER_SCROLL_ALWAYS
            } else {
                WebView.OVER_SCROLL_NEVER
            }

            if (customUserAgent?.isNotEmpty() == true) {
                webView.settings.userAgentString = customUserAgent
            }

            webView.settings.javaScriptEnabled = webViewConfig.javascriptEnabled
            webView.settings.domStorageEnabled = webViewConfig.domStorageEnabled
            webView.settings.loadWithOverviewMode = webViewConfig.loadWithOverviewMode
            webView.settings.useWideViewPort = webViewConfig.useWideViewPort
            webView.settings.setSupportZoom(webViewConfig.allowPinchGesture)
            webView.settings.displayZoomControls = webViewConfig.displayZoomControls
            webView.settings.builtInZoomControls = webViewConfig.builtInZoomControls
            webView.settings.setSupportMultipleWindows(webViewConfig.supportsMultipleWindows)
            webView.settings.mediaPlaybackRequiresUserGesture =
                webViewConfig.playbackRequiresUserAction
        }
    }

    override fun setUserAgent(userAgent: String) {
        webView.settings.userAgentString = userAgent
    }

    fun pause() {
        webView.onPause()
    }

    fun destroyWebView() {
        // Order matters: the JS interfaces are removed while the controller is still set, the
        // controller is unlinked in both directions, and the clients are replaced before destroy.
        if (controller?.delegate?.isLoading() == true) {
            // A blank page is loaded first when the delegate reports true from isLoading.
            webView.loadUrl("about:blank")
        }
        removeJsInterfaces()
        controller?.view = null
        controller = null
        containingActivity = null
        webView.webChromeClient = null
        // A plain WebViewClient replaces OfferWebViewClient, which holds the controller and would
        // keep forwarding callbacks to it.
        webView.webViewClient = WebViewClient()
        webView.destroy()
    }

    /**
     * When scrolling is off, move events are consumed so the WebView does not scroll, while taps
     * and other events still pass through; the scroll bars turned off are this container's.
     */
    private fun setTouchScrollable(isScrollable: Boolean) {
        if (isScrollable) {
            webView.setOnTouchListener(null)
        } else {
            webView.setOnTouchListener(View.OnTouchListener { view, event -> event.action == MotionEvent.ACTION_MOVE })
            isHorizontalScrollBarEnabled = false
            isVerticalScrollBarEnabled = false
        }
    }

    fun evaluateJavaScript(script: String) {
        webView.evaluateJavascript(script, null)
    }

    internal fun addWebView(webView: WebView) {
        webView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(webView)
    }

    /**
     * The positive button confirms the JsResult and every other way of closing cancels it. Without
     * a containing activity, nothing is shown and the JsResult is not answered here.
     */
    fun showJsDialog(showCancel: Boolean, message: String, handler: JsResult) {
        containingActivity?.also { activity ->
            AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(2131886434) { dialog, _ ->
                    dialog.dismiss()
                    handler.confirm()
                }
                .apply {
                    // The negative button exists only when showCancel is true. A dialog closed by
                    // the back key or a touch outside cancels the JsResult either way.
                    if (showCancel) {
                        setNegativeButton(2131886424) { dialog, _ ->
                            dialog.dismiss()
                            handler.cancel()
                        }
                        setCancelable(true)
                    }
                    setOnCancelListener {
                        handler.cancel()
                    }
                }.create().also {
                    it.setCanceledOnTouchOutside(true)
                }.show()
        }
    }

    /**
     * The lifecycle event is forwarded before the framework handles attach, and after it handles
     * detach.
     */
    override fun onAttachedToWindow() {
        DraraTixLog.d("onAttachedToWindow ${controller?.delegate?.getViewModelId()}")
        controller?.lifecycleHandler?.onLifecycleEvent("onAttachedToWindow")
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        DraraTixLog.d("onDetachedFromWindow ${controller?.delegate?.getViewModelId()}")
        super.onDetachedFromWindow()
        controller?.lifecycleHandler?.onLifecycleEvent("onDetachedFromWindow")
    }

    /**
     * The new width and height are converted from pixels to dp and reported through the delegate's
     * onScrollChanged.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        controller?.delegate?.onScrollChanged(ColorParser.pixelsToDp(w, context), ColorParser.pixelsToDp(h, context))
    }
}
