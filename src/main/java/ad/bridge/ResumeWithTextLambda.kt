package ad.bridge

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.draratix.presenter.BaseViewController
import app.draratix.presenter.ShowDialogLambda

suspend fun AdBridgeController.ResumeWithTextLambda(text: String) {
    // A null sessionRef skips the dialog; otherwise this waits for the Main-dispatcher block.
    sessionRef.get()?.let { d -> withContext(Dispatchers.Main, ShowDialogLambda(d as BaseViewController, text, null)) }
}
