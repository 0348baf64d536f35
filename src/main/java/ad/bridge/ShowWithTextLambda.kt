/*
 * Passes text to a ShowErrorDialogLambda block on Dispatchers.Main, suspending the caller until it
 * completes; nothing runs if sessionRef is null.
 */
package ad.bridge

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.draratix.presenter.BaseViewController
import app.draratix.presenter.ShowErrorDialogLambda

suspend fun AdBridgeController.ShowWithTextLambda(text: String) {
    sessionRef.get()?.let { d -> withContext(Dispatchers.Main, ShowErrorDialogLambda(d as BaseViewController, text, null)) }
}
