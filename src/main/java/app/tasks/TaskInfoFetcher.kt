/*
 * Base for fetching one task's info. Subclasses implement execute with a Params value, and logging
 * and the action handler come from BaseConnection.
 */
package app.tasks

import android.os.Bundle
import app.install.BaseConnection
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import ignite.service.ActionHandler
import logging.Logger2

/** Fetches what the host knows about one task. */
abstract class TaskInfoFetcher(actionHandler: ActionHandler?, logger: Logger2?) : BaseConnection(actionHandler, logger) {
    abstract fun execute(params: Params)

    /**
     * A null taskId is allowed here. TaskInfoTask sends it as an empty string.
     */
    data class Params(
        val callback: IResponseCallback<TaskInfoResponse, Error, Progress>?,
        val extras: Bundle,
        val taskId: String?
    )
}
