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
     * Returns without notifying the listener when no handler is set. The cast throws if params is
     * not this class's Params.
     */
    override fun run(actionState: ActionState) {
        val taskMetadataParams = params as Params
        val actionHandler = this.actionHandler ?: return
        val requestCallback = AuthRequestBuilder().build(
            Request2.TaskMetadataCallback(
                actionState,
                taskMetadataParams.shouldHandleExpiration
            ), logger
        )
        actionHandler.executeService(
            taskMetadataParams.taskId,
            prepareMetadata(taskMetadataParams.metadata),
            requestCallback
        )
    }

    /**
     * Has no client response callback; the request callback is built from the listener and
     * expiration flag only.
     */
    data class Params(
        val taskId: String,
        val metadata: Bundle,
        val shouldHandleExpiration: Boolean
    ) : RequestHandler.RequestParams()
}
