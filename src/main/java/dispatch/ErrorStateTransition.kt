/*
 * When invoked, moves the installer's dispatcher into the ERROR action kind. It then hands an
 * InstallationErrorNotifier for the same error and installer to runOnUiThread.
 */
package dispatch

import com.welsavel.ignite.cl.aidl.internal.models.AIDLInstallationError
import installer.RequestHandler
import ignite.client.runOnUiThread

class ErrorStateTransition(
    private val installer: JsonResponseCallback,
    private val error: AIDLInstallationError
) : () -> Unit {

    override fun invoke() {
        installer.dispatcher.handle(RequestHandler.ActionKind.ERROR)
        runOnUiThread(InstallationErrorNotifier(error, installer))
    }
}
