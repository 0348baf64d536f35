/*
 * Reports an AIDLInstallationError to the installer's callback, if there is one. With an
 * applications list, onError fires once per entry, each time with a copy of the error carrying
 * that entry. Without a list, one converted error is sent.
 */
package dispatch

import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.internal.models.AIDLInstallationError

class InstallationErrorNotifier(
    private val error: AIDLInstallationError,
    private val installer: JsonResponseCallback,
) : () -> Unit {

    override fun invoke() {
        // forEach yields Unit, so the ?: branch runs only when applicationsList is null. An empty
        // list sends no error at all.
        error.applicationsList?.forEach {
            val err = InstallationError(
                error.code,
                error.message,
                error.taskId,
                error.partnerMetaData,
                it
            )
            installer.callback?.onError(err)
        } ?: installer.callback?.onError(error.toInstallationError())
    }
}
