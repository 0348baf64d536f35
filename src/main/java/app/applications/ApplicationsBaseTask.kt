/*
 * Defines the base for fetching the application list: a subclass implements execute, which
 * receives one Params value carrying the result callback and two Bundles.
 */
package app.applications

import android.os.Bundle
import app.install.BaseConnection
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import ignite.service.ActionHandler
import logging.Logger2

/** Fetches the list of applications the host offers. */
abstract class ApplicationsBaseTask(actionHandler: ActionHandler?, logger: Logger2?) : BaseConnection(actionHandler, logger) {
    abstract fun execute(input: Params)

    /**
     * Only callback is nullable; extras and userState must both be supplied.
     */
    data class Params(
        val callback: IResponseCallback<AppListResponse, Error, Progress>?,
        val extras: Bundle,
        val userState: Bundle
    )
}
