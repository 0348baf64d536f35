/*
 * Builds a WebView with a fixed view id, mixed content in compatibility mode, and third-party
 * cookies accepted for that view.
 */
package app.webview;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public abstract class WebViewFactory {

    public static final WebView createWebView(final Context context) {

        // A null context throws NullPointerException before any WebView is made.
        if (context != null) {
            WebView webView = new WebView(context);
            webView.setId(2131362340);
            WebSettings settings = webView.getSettings();
            // In compatibility mode, WebView decides per resource whether to load insecure content
            // on a secure page.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            return webView;
        } else {
            throw null;
        }
    }
}
