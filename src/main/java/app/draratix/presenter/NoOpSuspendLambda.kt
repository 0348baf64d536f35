/*
 * A shared callback that accepts a coroutine scope and does nothing.
 */
package app.draratix.presenter

import kotlinx.coroutines.CoroutineScope

object NoOpSuspendLambda : Function1<CoroutineScope, Unit> {
    override fun invoke(scope: CoroutineScope) {}
}
