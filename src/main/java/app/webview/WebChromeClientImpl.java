/*
 * Chrome client that turns page events into calls on its listener, which most callbacks cast to
 * WebViewController. Permission requests are stored under a counter before the delegate is asked.
 * JavaScript alerts and confirms become showJsDialog calls, and file choosers go to
 * openFileChooser. Popup windows get a new WebView driven by PageLoadWebViewClient. Null arguments
 * to these callbacks throw NullPointerException rather than falling back to the base behaviour.
 */
package app.webview;

import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.core2.SdkController;
import app.core2.SdkHolder;

public final class WebChromeClientImpl extends WebChromeClient {

    public final WebViewEventListener listener;

    // Notifies the SDK controller, if one is present, when the client is created.
    public WebChromeClientImpl(WebViewEventListener listener, int placeholder) {
        // Runs the one-argument constructor first, so the null check on listener happens before
        // the SDK lookup; placeholder is never read.
        this(listener);

        SdkHolder instance = SdkHolder.getInstance();

        SdkController controller = instance.getController();
        if (controller != null) {
            // The value from getNetworkState is discarded; only the call is made.
            controller.getNetworkState();
        }
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {

        if (request != null) {
            WebViewController controller = (WebViewController) this.listener;
            if (controller == null) {
                throw null;
            }
            if (request == null) {
                throw null;
            }

            // The same counter value is used as the key in pendingRequests and passed to
            // handlePermission, and only then is it advanced. The first request gets 0 and the
            // second gets 1.
            controller.pendingRequests.put(controller.requestCounter, request);
            controller.delegate.handlePermission(request, controller.requestCounter);
            ++controller.requestCounter;
        } else {
            throw null;
        }
    }

    @Override
    public final Bitmap getDefaultVideoPoster() {
        Bitmap superResult = super.getDefaultVideoPoster();
        if (superResult == null) {
            // When the platform has no default poster, a 10 by 10 ARGB_8888 bitmap is returned, so
            // the caller never receives null.
            Bitmap copy = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            if (copy == null) {
                throw null;
            }
            return copy;
        }
        return superResult;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

        if (webView != null) {
            if (filePathCallback != null) {
                if (fileChooserParams != null) {
                    // openFileChooser's boolean is returned as is; under WebChromeClient's
                    // contract, true means filePathCallback will be invoked later.
                    return ((WebViewController) this.listener).openFileChooser(webView, filePathCallback, fileChooserParams);
                }
            }
        }

        throw null;
    }

    @Override
    public final boolean onCreateWindow(final WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        if (webView != null) {
            if (resultMsg != null) {
                // The popup gets its own WebView on the opener's Context, with
                // PageLoadWebViewClient so its first URL reaches the controller's loader.
                WebView newWebView = new WebView(webView.getContext());
                WebViewClient pageLoadClient = new PageLoadWebViewClient(newWebView, this);
                newWebView.setWebViewClient(pageLoadClient);
                Object obj = resultMsg.obj;
                if (obj == null) {
                    throw null;
                }
                // Under WebView's multi-window contract, resultMsg.obj holds a WebViewTransport.
                // The new view is set on it and the message is sent back, then true reports that a
                // window was created.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }
        }
        throw null;
    }

    @Override
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
        if (webView != null) {
            if (url != null) {
                if (message != null) {
                    if (result != null) {
                        ((WebViewController) this.listener).showJsDialog(true, url, message, result);
                        // Returning true tells WebView the alert is handled here, so the page
                        // waits on result.
                        return true;
                    }
                }
            }
        }
        throw null;
    }

    @Override
    public final boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
        if (webView != null) {
            if (url != null) {
                if (message != null) {
                    if (result != null) {
                        ((WebViewController) this.listener).showJsDialog(false, url, message, result);
                        // Same as onJsAlert, except false is the first showJsDialog argument.
                        return true;
                    }
                }
            }
        }
        throw null;
    }

    public WebChromeClientImpl(WebViewEventListener listener) {
        super();
        // listener is required, and a null one throws NullPointerException.
        if (listener != null) {
            this.listener = listener;
        } else {
            throw null;
        }
    }
}
