/*
 * Fires a browser CustomEvent in the offer web view. JSONObject.quote turns the event name and
 * data into escaped JavaScript string literals.
 */
package app.core

import app.webview.OfferWebView
import app.webview.ScriptHelper
import org.json.JSONObject

internal class WebEventDispatcher(
    private val bridge: ScriptHelper,
    private val eventName: String,
    private val eventData: String
) {
    suspend fun dispatch() {
        val script = "window.dispatchEvent(new CustomEvent(${JSONObject.quote(eventName)}, { detail: ${JSONObject.quote(eventData)} }));"
        (bridge as OfferWebView).evaluateJavaScript(script)
    }
}
