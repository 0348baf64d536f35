/*
 * Sends a task-metadata request through the ActionHandler. run builds a
 * Request2.TaskMetadataCallback from the action state and the expiration flag alone, since Params
 * has no caller callback. It then calls executeService with the task id and the prepared metadata.
 */
package installer

import ignite.service.ActionHandler
import android.os.Bundle
import auth.AuthConnection
import dispatch.AuthRequestBuilder
import dispatch.Request2
import logging.Logger2

class TaskMetadataRequest(
    handler: ActionHandler?,
    logger: Logger2?,
    auth: AuthConnection?,
    params: Params
) : RequestHandler<TaskMetadataRequest.Params>(params, handler, logger, auth) {
    /**
     * Returns without notifying the listener when no handler is set.
     */
    override fun run(actionState: ActionState) {
        val actionHandler = this.actionHandler ?: return
        // No listener is passed into this callback.
        val requestCallback = AuthRequestBuilder().build(
            Request2.TaskMetadataCallback(
                actionState,
                params.shouldHandleExpiration
            ), logger
        )
        actionHandler.executeService(
            params.taskId,
            prepareMetadata(params.metadata),
            requestCallback
        )
    }

    /**
     * Has neither a callback nor an action bundle.
     */
    data class Params(
        val taskId: String,
        val metadata: Bundle,
        val shouldHandleExpiration: Boolean
    ) : RequestHandler.RequestParams()
}
