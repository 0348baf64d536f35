/*
 * Treats any ScriptHelper as an OfferWebView and passes the JSON string to loadUrl2 with a null
 * second argument; other implementations fail the cast.
 */
package app.webview;

public interface ScriptHelper {

    public static void postMessage(ScriptHelper scriptHelper, String json) {

        OfferWebView webView = (OfferWebView) scriptHelper;
        webView.loadUrl2(json, null);
    }
}
