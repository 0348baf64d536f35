/*
 * Hands out an OfferWebView for a key. It prefers one held in the PreloadCache's preloadedViews
 * and otherwise builds a new view for the fallback URL.
 */
package app.webview;

import android.content.Context;

import app.preload.PreloadBridge;
import app.preload.PreloadCache;

import com.draratix.android.sdk.utility.DraraTixLog;

public final class PreloadedWebViewProvider {

    public final Context context;
    public final PreloadBridge repository;

    public PreloadedWebViewProvider(Context context, PreloadBridge repository) {

        if (context != null) {
            if (repository != null) {
                this.context = context;
                this.repository = repository;
                return;
            }
        }

        throw null;
    }

    public final OfferWebView getPreloadedWebView(String key, String fallbackUrl) {

        // A null key throws NullPointerException.
        if (key != null) {
            // The repository passed in must be a PreloadCache, or this cast fails.
            PreloadCache repo = (PreloadCache) this.repository;
            if (repo == null) {
                throw null;
            }
            if (key == null) {
                throw null;
            }
            DraraTixLog.d("getPreloadedWebView for " + key);
            OfferWebView existing = null;
            // When the key is present, its view is read and then removeInstance is called for the
            // same key.
            if (repo.preloadedViews.containsKey(key)) {
                DraraTixLog.d("Preloaded WebView found for " + key);
                existing = repo.preloadedViews.get(key);
                repo.removeInstance(key);
            }
            // A missing key, or a key mapped to null, leads to a new OfferWebView built with
            // fallbackUrl.
            if (existing == null) {
                OfferWebView newWebView = new OfferWebView(this.context, fallbackUrl, null, 22);
                return newWebView;
            } else {
                return existing;
            }
        } else {
            throw null;
        }

    }
}
