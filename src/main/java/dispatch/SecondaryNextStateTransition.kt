/*
 * When invoked, tells the adapter's executor to handle the PERFORM_NEXT action kind.
 */
package dispatch

import installer.RequestHandler

class SecondaryNextStateTransition(
    private val installer: ActionCallbackAdapter
) : () -> Unit {

    override fun invoke() {
        installer.executor.handle(RequestHandler.ActionKind.PERFORM_NEXT)
    }
}
