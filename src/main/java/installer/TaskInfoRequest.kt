/*
 * Sends a task-info lookup through the ActionHandler. run wraps the caller's callback, the action
 * state and the expiration flag in a Request2.TaskInfoCallback and builds it with
 * AuthRequestBuilder and the logger. It calls requestService with the task id and the prepared
 * metadata, and unlike the other requests it sends no action bundle.
 */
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
     * Returns without notifying the listener when no handler is set.
     */
    override fun run(actionState: ActionState) {
        val actionHandler = this.actionHandler ?: return
        val requestCallback = AuthRequestBuilder().build(
            Request2.TaskInfoCallback(
                actionState,
                params.callback,
                params.shouldHandleExpiration
            ), logger
        )
        // Only taskId, the prepared metadata and the built callback are sent.
        actionHandler.requestService(
            params.taskId,
            prepareMetadata(params.metadata),
            requestCallback
        )
    }

    /**
     * Has no action bundle, and taskId is required.
     */
    data class Params(
        val taskId: String,
        val callback: IResponseCallback<TaskInfoResponse, Error, Progress>?,
        val metadata: Bundle,
        val shouldHandleExpiration: Boolean
    ) : RequestHandler.RequestParams()
}
