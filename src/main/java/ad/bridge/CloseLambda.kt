package ad.bridge

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.draratix.presenter.BaseViewController
import app.draratix.presenter.EndOmSessionLambda

/**
 * The Main-thread block completes before this function returns; a null sessionRef skips it.
 */
suspend fun AdBridgeController.CloseLambda() {
    sessionRef.get()?.let { d -> withContext(Dispatchers.Main, EndOmSessionLambda(d as BaseViewController, null)) }
}
