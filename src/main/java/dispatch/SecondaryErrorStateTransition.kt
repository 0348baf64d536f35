/*
 * When invoked, moves the ActionCallbackAdapter's executor into the ERROR action kind. It then
 * hands a SecondaryInstallationErrorNotifier for the same error and adapter to runOnUiThread.
 */
package dispatch

import com.welsavel.ignite.cl.aidl.internal.models.AIDLInstallationError
import installer.RequestHandler
import ignite.client.runOnUiThread

class SecondaryErrorStateTransition(
    private val installer: ActionCallbackAdapter,
    private val error: AIDLInstallationError
) : () -> Unit {

    override fun invoke() {
        installer.executor.handle(RequestHandler.ActionKind.ERROR)
        runOnUiThread(SecondaryInstallationErrorNotifier(error, installer))
    }
}
