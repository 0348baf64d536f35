/*
 * Calls BaseViewController.showCancelDialog with name, tag and value in that order, on the
 * caller's dispatcher since no context switch is made, and is skipped without a Session2.
 */
package ad.bridge

import app.draratix.presenter.BaseViewController
import kotlinx.coroutines.CoroutineScope

class PublishTriplesLambda(
    private val owner: AdBridgeController,
    private val name: String,
    private val tag: String,
    private val value: String
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        val presenter = owner.sessionRef.get() as? Session2 ?: return
        BaseViewController.showCancelDialog(presenter as BaseViewController, name, tag, value)
    }
}
