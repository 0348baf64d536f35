package ad.bridge

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.draratix.presenter.BaseViewController
import app.draratix.presenter.DismissCancellationDialogLambda

/**
 * Takes no text argument; a null sessionRef makes this call a no-op.
 */
suspend fun AdBridgeController.RefreshLambda2() {
    sessionRef.get()?.let { d -> withContext(Dispatchers.Main, DismissCancellationDialogLambda(d as BaseViewController, null)) }
}
