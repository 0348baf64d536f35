/*
 * Implements PreloadListener by forwarding each notice into the JavaScript side through the held
 * BridgeHost. Both methods cast the BridgeHost to JsBridge, so the reference must be a JsBridge or
 * a ClassCastException is thrown.
 */
package app.preload;

import app.bridge.BridgeHost;
import app.bridge.JsBridge;
import app.compose.ComposeHelpers;

public final class PreloadScriptSender implements PreloadListener {

    public final BridgeHost reference;

    public PreloadScriptSender(BridgeHost reference) {
        this.reference = reference;
    }

    @Override
    public void notifyCacheEvent(Object payload) {
        ((JsBridge) reference).callListener("HYPRCacheListener", payload);
    }

    @Override
    public void notifyInstanceRemoved(String key) {
        // The key is passed to ComposeHelpers.concatThree between the text of a
        // nativePreloadDidRemove call, and the result is evaluated as script.
        String script = ComposeHelpers.concatThree("HYPRPreloadController.nativePreloadDidRemove('", key, "')");
        ((JsBridge) reference).evaluateScript(script);
    }

}
