/*
 * Forwards text to a ResourceLoadLambda block run on Dispatchers.Main, suspending until it
 * finishes; a null sessionRef skips it.
 */
package ad.bridge

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.draratix.presenter.BaseViewController
import app.draratix.presenter.ResourceLoadLambda

suspend fun AdBridgeController.OpenWithTextLambda(text: String) {
    sessionRef.get()?.let { d -> withContext(Dispatchers.Main, ResourceLoadLambda(d as BaseViewController, text, null)) }
}
