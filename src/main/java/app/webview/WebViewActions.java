/*
 * Lists the actions JavaScript can invoke: going back and forward, pausing, resuming and running
 * script, and loading content by URL, HTML or POST. It also covers attaching and removing the
 * script interface and replying about permissions and captured images.
 */
package app.webview;

import com.draratix.android.sdk.annotation.RetainMethodSignature;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

/**
 * Methods bridged to JavaScript.
 */
public interface WebViewActions {

    @RetainMethodSignature
    void navigateBack();

    /**
     * The only action declared to throw JSONException.
     */
    @RetainMethodSignature
    void permissionResponse(@NotNull String response) throws JSONException;

    @RetainMethodSignature
    void setAdHtml(@NotNull String inputHtml);

    @RetainMethodSignature
    void resumeJSExecution();

    /**
     * Takes the target URL and the body to send with it.
     */
    @RetainMethodSignature
    void postUrl(@NotNull String url, @NotNull String postData);

    @RetainMethodSignature
    void updateWebViewConfiguration(@NotNull String configuration);

    @RetainMethodSignature
    void imageCaptured(@NotNull String response);

    @RetainMethodSignature
    void runScript(@NotNull String script);

    @RetainMethodSignature
    void removeJavascriptInterface();

    @RetainMethodSignature
    void setCatalogFramePost(@NotNull String html);

    @RetainMethodSignature
    void pauseJSExecution();

    @RetainMethodSignature
    void setUrl(@NotNull String url);

    @RetainMethodSignature
    void addJavascriptInterface();

    @RetainMethodSignature
    void navigateForward();

}
