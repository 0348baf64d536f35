/*
 * JavaScript bridge for MRAID-style commands. Each exposed method posts a message named after
 * itself to a WebViewEventListener, with its JSON or text argument as the payload, or null in the
 * case of close.
 */
package app.webbridge;

import android.webkit.JavascriptInterface;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import app.webview.WebViewEventListener;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class MraidBridge {
    public final WebViewEventListener bridge;

    public MraidBridge(WebViewEventListener bridge) {
        this.bridge = bridge;
    }

    @JavascriptInterface
    public final void close() {
        bridge.onPostMessage("close", null);
    }

    @JavascriptInterface
    public final void createCalendarEvent(@NotNull String json) {
        bridge.onPostMessage("createCalendarEvent", json);
    }

    @JavascriptInterface
    public final void open(@NotNull String json) {
        bridge.onPostMessage("open", json);
    }

    @JavascriptInterface
    public final void playVideo(@NotNull String json) {
        bridge.onPostMessage("playVideo", json);
    }

    @JavascriptInterface
    public final void setOrientationProperties(boolean allowOrientationChange, @NotNull String forceOrientationChange) {
        // Both arguments are packed into one JSON object because the listener takes a single
        // string payload. The boolean is stored as the string "true" or "false", not as a JSON
        // boolean.
        String json = new JSONObject(
            MapsKt.mapOf(
                TuplesKt.to("allowOrientationChange", String.valueOf(allowOrientationChange)),
                TuplesKt.to("forceOrientationChange", forceOrientationChange)
            )
        ) .toString();

        bridge.onPostMessage("setOrientationProperties", json);
    }

    @JavascriptInterface
    public final void storePicture(@NotNull String json) {
        bridge.onPostMessage("storePicture", json);
    }

    @JavascriptInterface
    public final void useCustomClose(boolean value) {
        // The flag goes out as plain "true" or "false" text, not wrapped in JSON as in
        // setOrientationProperties.
        bridge.onPostMessage("useCustomClose", String.valueOf(value));
    }
}
