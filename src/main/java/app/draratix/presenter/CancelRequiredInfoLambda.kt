/*
 * Casts the holder's host to a presentation controller and tells its web page, through the
 * bridge's evaluateJavascript, that required-info presentation was cancelled.
 */
package app.draratix.presenter

import jsbridge.BridgeHost
import presentation.PresentationController

internal class CancelRequiredInfoLambda(private val controller: CoroutineScopeHolder) {
    operator fun invoke() {
        (controller.host as PresentationController).apply {
            (webBridge as BridgeHost).evaluateJavascript("HYPRPresentationController.requiredInfoPresentationCancelled();")
        }
    }
}
