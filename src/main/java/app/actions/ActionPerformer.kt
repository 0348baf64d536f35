/*
 * Declares the contract for running an action request: a BaseConnection subclass implements
 * execute, which receives one Params value bundling the action type, command, argument Bundle and
 * result callback.
 */
package app.actions

import android.os.Bundle
import app.install.BaseConnection
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import ignite.service.ActionHandler
import logging.Logger2

/** Asks the host to perform an action on a package. */
abstract class ActionPerformer(actionHandler: ActionHandler?, logger: Logger2?) : BaseConnection(actionHandler, logger) {
    abstract fun execute(params: Params)

    /**
     * Only callback is nullable; type, command and the parameters Bundle must always be supplied.
     */
    data class Params(
        val type: String,
        val command: String,
        val parameters: Bundle,
        val callback: IResponseCallback<PerformActionResponse, Error, Progress>?
    )
}
