/*
 * Calls the web view layer makes into its host, covering the view model id, script execution,
 * request interception and permissions. It also covers scrolling, dialogs, the file chooser,
 * posting data, state queries and navigation. Because it extends ScriptResultCallback and
 * JsBridge, an implementation also receives posted messages.
 */
package app.webview;

import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;

import java.util.ArrayList;

import app.core2.JsBridge;

public interface WebViewCallbacks extends ScriptResultCallback, JsBridge {

    void setViewModelId(String viewModelId);

    boolean canGoBack();

    void executeJs(String js);

    String getViewModelId();

    WebResourceResponse interceptRequest(String url, String resourceType, boolean isSameOrigin);

    /**
     * The int is the key under which WebChromeClientImpl stored the request in pendingRequests.
     */
    void handlePermission(PermissionRequest request, int originValue);

    void onScrollChanged(float percentX, float percentY);

    void showCustomDialog(boolean isCancelable, boolean allowDismiss, int dialogId,
                          String version, String store, String message,
                          ArrayList actions);

    /**
     * WebChromeClientImpl passes true as the first argument for alerts and false for confirms.
     */
    boolean showJsDialog(boolean isCancelable, String jsPro, String message,
                         JsResult result);

    boolean handleFileChooser(WebChromeClient.FileChooserParams params);

    void postData(String url, String data, String version);

    boolean isLoading();

    boolean isReady();

    void pause();

    void navigateTo(String url);

    String getUserAgent();
}
