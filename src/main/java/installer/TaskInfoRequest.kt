package installer

import ignite.service.ActionHandler
import android.os.Bundle
import auth.AuthConnection
import dispatch.AuthRequestBuilder
import dispatch.Request2
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import logging.Logger2

class TaskInfoRequest(
    handler: ActionHandler?,
    logger: Logger2?,
    auth: AuthConnection?,
    params: Params
) : RequestHandler<TaskInfoRequest.Params>(params, handler, logger, auth) {
    /**
     * Returns without notifying the listener when no handler is set. The cast throws if params is
     * not this class's Params.
     */
    override fun run(actionState: ActionState) {
        val taskInfoParams = params as Params
        val actionHandler = this.actionHandler ?: return
        // The client callback may be null; it is wrapped together with the listener and expiration
        // flag.
        val requestCallback = AuthRequestBuilder().build(
            Request2.TaskInfoCallback(
                actionState,
                taskInfoParams.callback,
                taskInfoParams.shouldHandleExpiration
            ), logger
        )
        actionHandler.requestService(
            taskInfoParams.taskId,
            prepareMetadata(taskInfoParams.metadata),
            requestCallback
        )
    }

    /**
     * Only the metadata goes through prepareMetadata; the task id is sent as given.
     */
    data class Params(
        val taskId: String,
        val callback: IResponseCallback<TaskInfoResponse, Error, Progress>?,
        val metadata: Bundle,
        val shouldHandleExpiration: Boolean
    ) : RequestHandler.RequestParams()
}
