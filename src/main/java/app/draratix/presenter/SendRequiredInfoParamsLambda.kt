/*
 * A coroutine block that serializes a parameter map to JSON and runs a JavaScript call with it
 * through the controller's web bridge.
 */
package app.draratix.presenter

import app.jsbridge.JsBridge
import kotlinx.coroutines.CoroutineScope
import presentation.PresentationController
import org.json.JSONObject

/**
 * Passes the collected required information to the web view as JSON.
 */
internal class SendRequiredInfoParamsLambda(
    private val holder: CoroutineScopeHolder,
    private val params: Map<String, Any?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val jsonObj = JSONObject(params).toString()
        // For example, mapOf("age" to 30) gives ...WithParams({"age":30}); as an object literal.
        // The casts below throw if the controller or its bridge is of another type.
        val javascript: String = "HYPRPresentationController.requiredInfoPresentationCompletedWithParams($jsonObj);"
        ((holder.controller as PresentationController).webBridge as JsBridge).runScript(javascript)
    }
}
