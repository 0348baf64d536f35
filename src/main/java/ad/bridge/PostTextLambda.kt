/*
 * Runs BrowserOpener with the session as BaseViewController and text on Dispatchers.Main, awaiting
 * it; null sessionRef returns at once.
 */
package ad.bridge

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.draratix.presenter.BaseViewController
import app.draratix.presenter.BrowserOpener

suspend fun AdBridgeController.PostTextLambda(text: String) {
    sessionRef.get()?.let { d -> withContext(Dispatchers.Main, BrowserOpener(d as BaseViewController, text, null)) }
}
