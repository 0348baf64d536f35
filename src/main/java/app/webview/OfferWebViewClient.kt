/*
 * Forwards WebView navigation, error, renderer-loss and request events to a WebViewController, and
 * reports the back/forward history on every page start and finish. Every callback casts events to
 * WebViewController, so any other WebViewEventListener makes them throw. shouldOverrideUrlLoading
 * lets the controller's navigation handler decide whether a URL loads, is stopped or is
 * redirected.
 */
package app.webview

import android.graphics.Bitmap
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.core.ContinueLoading
import app.core.NavigationBlocked
import app.core.NavigationHandled
import app.core.NavigationRedirect
import com.draratix.android.sdk.utility.DraraTixLog
import java.net.MalformedURLException
import java.net.URL

class OfferWebViewClient(
    private val events: WebViewEventListener
) : WebViewClient() {

    /**
     * Collects every history URL in order from index 0 and passes them, with the current index,
     * URL, title and host, to the delegate's showCustomDialog.
     */
    private fun reportHistory(view: WebView) {
        val webBackForwardList = view.copyBackForwardList()
        val history = ArrayList<String>()
        for (i in 0 until webBackForwardList.size) {
            val item = webBackForwardList.getItemAtIndex(i).url
            history.add(item)
        }
        // The host falls back to the full URL when parsing fails; for example, "about:blank" has
        // no protocol handler in java.net.URL, so its whole text is kept.
        val host = try {
            URL(view.url).host
        } catch (exception: MalformedURLException) {
            view.url
        }
        (events as WebViewController).delegate.showCustomDialog(
            canNavigateBack = view.canGoBack(),
            canNavigateForward = view.canGoForward(),
            currentIndex = webBackForwardList.currentIndex,
            currentUrl = webBackForwardList.currentItem?.url,
            currentHost = host,
            currentTitle = view.title,
            history = history
        )
    }

    override fun onPageFinished(view: WebView, url: String) {
        (events as WebViewController).delegate.navigateTo(url)
        reportHistory(view)
    }

    @Suppress("DEPRECATION")
    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        val errorCodeString = errorCode.toString()
        (events as WebViewController).postData(description, errorCodeString, failingUrl)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Only main-frame failures are reported, and the URL sent is the view's current URL rather
        // than the request's.
        if (!request.isForMainFrame) return
        val webError = error.description.toString()
        val errorCode = error.errorCode.toString()
        val failingUrl = view.url.toString()
        (events as WebViewController).postData(webError, errorCode, failingUrl)
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        (events as WebViewController).delegate.executeJs(url)
        reportHistory(view)
    }

    /**
     * Returning true tells the WebView that the app handled the renderer loss, so the app process
     * is not killed; the result of isReady is ignored.
     */
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        DraraTixLog.d("onRenderProcessGone for " + view?.hashCode())
        (events as WebViewController).isReady()
        return true
    }

    /**
     * Only reports the request to the controller; a null return lets the WebView fetch the
     * resource itself. WebView calls this off the main thread.
     */
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        return (events as WebViewController).interceptRequest(
            url = request.url.toString(),
            scheme = request.url.scheme,
            isMainFrame = request.isForMainFrame
        )
    }

    /**
     * Returning true stops the WebView's own load. A redirect loads the new URL through
     * OfferWebView.loadUrl, which re-adds the JS bridges and keeps the current user agent; if
     * there is no view, the redirect is dropped.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val controller = events as WebViewController
        return when (val result = controller.navigationHandler.loadResource(request.isForMainFrame, request.url.toString())) {
            NavigationHandled, NavigationBlocked -> {
                true
            }
            ContinueLoading -> false
            is NavigationRedirect -> {
                (controller.view as OfferWebView?)?.loadUrl(result.url, null)
                true
            }
            else -> {
                com.tapjoy.internal.a0.a()
                false
            }
        }
    }
}
