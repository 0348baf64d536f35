/*
 * Exposes methods to JavaScript in a WebView and turns each call into a named message for a
 * WebViewEventListener. Each method sends its own name as the message type and its argument as the
 * payload. Calls with no argument send null, and setClosable sends its flag as the text "true" or
 * "false". The method name that JavaScript sees and the message string are written separately, so
 * they must be renamed together.
 */
package app.webbridge;

import android.webkit.JavascriptInterface;

import app.webview.WebViewEventListener;

import org.jetbrains.annotations.NotNull;

public final class AdWebBridge {
    public final WebViewEventListener bridge;

    public AdWebBridge(WebViewEventListener bridge) {
        this.bridge = bridge;
    }

    @JavascriptInterface
    public void abort(@NotNull String message) {
        bridge.onPostMessage("abort", message);
    }

    @JavascriptInterface
    public void adDidComplete() {
        bridge.onPostMessage("adDidComplete", null);
    }

    @JavascriptInterface
    public void audioEvent(@NotNull String action) {
        bridge.onPostMessage("audioEvent", action);
    }

    @JavascriptInterface
    public void closeAd() {
        bridge.onPostMessage("closeAd", null);
    }

    @JavascriptInterface
    public void endOMSession() {
        bridge.onPostMessage("endOMSession", null);
    }

    @JavascriptInterface
    public void pageReady() {
        bridge.onPostMessage("pageReady", null);
    }

    @JavascriptInterface
    public void payoutComplete() {
        bridge.onPostMessage("payoutComplete", null);
    }

    @JavascriptInterface
    public void presentDialog(@NotNull String message) {
        bridge.onPostMessage("presentDialog", message);
    }

    @JavascriptInterface
    public void setClosable(boolean value) {
        bridge.onPostMessage("setClosable", String.valueOf(value));
    }

    @JavascriptInterface
    public void setNativeAdConfiguration(@NotNull String json) {
        bridge.onPostMessage("setNativeAdConfiguration", json);
    }

    @JavascriptInterface
    public void setRecoveryPostParameters(@NotNull String json) {
        bridge.onPostMessage("setRecoveryPostParameters", json);
    }

    @JavascriptInterface
    public void setTrampoline(@NotNull String message) {
        bridge.onPostMessage("setTrampoline", message);
    }

    @JavascriptInterface
    public void startOMSession(@NotNull String message) {
        bridge.onPostMessage("startOMSession", message);
    }

    @JavascriptInterface
    public void startWebtraffic(@NotNull String message) {
        bridge.onPostMessage("startWebtraffic", message);
    }
}
