package ad.bridge

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.draratix.presenter.BaseViewController
import app.draratix.presenter.PlatformBrowserLambda

/**
 * A null sessionRef returns immediately without switching to Dispatchers.Main.
 */
suspend fun AdBridgeController.SendTextLambda(text: String) {
    sessionRef.get()?.let { d -> withContext(Dispatchers.Main, PlatformBrowserLambda(d as BaseViewController, text, null)) }
}
