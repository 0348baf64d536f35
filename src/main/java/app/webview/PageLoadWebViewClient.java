/*
 * WebViewClient for a popup WebView made by WebChromeClientImpl.onCreateWindow. Instead of loading
 * the popup's first link itself, it hands that URL to the controller's resource loader.
 */
package app.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draratix.android.sdk.utility.DraraTixLog;

import io.embrace.android.embracesdk.internal.instrumentation.bytecode.WebViewClientBytecodeEntrypoint;

public final class PageLoadWebViewClient extends WebViewClient {

    public final WebChromeClientImpl chromeClient;
    public final WebView webView;

    public PageLoadWebViewClient(WebView webView, WebChromeClientImpl client) {
        super();
        this.webView = webView;
        this.chromeClient = client;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap icon) {
        super.onPageStarted(webView, url, icon);

        // After the base call, the started URL is passed to the imported instrumentation entry
        // point.
        WebViewClientBytecodeEntrypoint.onPageStarted(url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {

        // A null webView or url throws NullPointerException.
        if (webView != null) {
            if (url != null) {
                WebViewClient viewClient = new WebViewClient();
                // Replaces this client with a plain WebViewClient on the popup view, so only the
                // first link is intercepted here and later navigations load normally.
                this.webView.setWebViewClient(viewClient);
                // The chrome client's listener must be a WebViewController; any other type fails
                // the cast.
                WebViewController controller = (WebViewController) this.chromeClient.listener;
                if (controller == null) {
                    throw null;
                }
                if (url == null) {
                    throw null;
                }
                DraraTixLog.d("onCreateWindow " + url);
                if (url == null) {
                    throw null;
                }
                PageLoadCallback page = controller.resourceLoader;
                page.load(url);
                // Returning true tells WebView not to load the URL itself, because page.load has
                // taken it.
                return true;
            }
        }

        throw null;
    }
}
