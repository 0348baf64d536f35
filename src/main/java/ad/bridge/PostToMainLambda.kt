/*
 * Runs ToastLambda with the stored position on the main dispatcher, suspending until it finishes,
 * and does nothing when sessionRef yields no Session2.
 */
package ad.bridge

import app.draratix.presenter.BaseViewController
import app.draratix.presenter.ToastLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PostToMainLambda(private val owner: AdBridgeController, private val position: Int) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        val presenter = owner.sessionRef.get() as? Session2 ?: return
        // The session must also be a BaseViewController, or this cast throws ClassCastException.
        val baseViewController = presenter as BaseViewController
        withContext(Dispatchers.Main) {
            ToastLambda(baseViewController, position).invoke(this)
        }
    }
}
