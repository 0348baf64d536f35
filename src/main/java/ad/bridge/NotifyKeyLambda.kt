/*
 * Runs SetOrientationAction with the stored key and flag on the main dispatcher, suspending until
 * it finishes; it returns at once, doing nothing, when sessionRef yields no Session2.
 */
package ad.bridge

import app.draratix.presenter.BaseViewController
import app.draratix.presenter.SetOrientationAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NotifyKeyLambda(
    private val owner: AdBridgeController,
    private val flag: Boolean,
    private val key: String
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        val presenter = owner.sessionRef.get() as? Session2 ?: return
        // The session must also be a BaseViewController, or this cast throws ClassCastException.
        val baseViewController = presenter as BaseViewController
        withContext(Dispatchers.Main) {
            SetOrientationAction(baseViewController, key, flag).invoke(this)
        }
    }
}
