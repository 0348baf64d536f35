/*
 * When invoked, tells the installer's dispatcher to handle the PERFORM_NEXT action kind.
 */
package dispatch

import installer.RequestHandler

class NextStateTransition(
    private val installer: JsonResponseCallback
) : () -> Unit {

    override fun invoke() {
        installer.dispatcher.handle(RequestHandler.ActionKind.PERFORM_NEXT)
    }
}
