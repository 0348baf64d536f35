package ad.bridge

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.draratix.presenter.BaseViewController
import app.draratix.presenter.CustomCloseLambda

/**
 * The flag is forwarded unchanged; a null sessionRef skips the main-thread call.
 */
suspend fun AdBridgeController.SetFlagLambda(flag: Boolean) {
    sessionRef.get()?.let { d -> withContext(Dispatchers.Main, CustomCloseLambda(d as BaseViewController, null, flag)) }
}
