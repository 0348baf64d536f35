package app.webview;

import android.webkit.DownloadListener;

import app.lifecycle.LifecycleEventSink;
import presentation.ViewModelHolder;

/**
 * Combined listener for the events of an ad web view.
 */
public interface WebViewEventListener extends LifecycleEventSink, ViewModelHolder, DownloadListener, ScriptResultCallback, WebViewCallbacks {
}
