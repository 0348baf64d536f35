/*
 * Sends an apps-packages request through the ActionHandler. run wraps the caller's callback, the
 * action state and the expiration flag in a Request2.AppsPackagesCallback and builds it with
 * AuthRequestBuilder and the logger. The result goes to execute, not request, along with the
 * prepared metadata and the action bundle.
 */
package installer

import ignite.service.ActionHandler
import android.os.Bundle
import auth.AuthConnection
import dispatch.AuthRequestBuilder
import dispatch.Request2
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import logging.Logger2

class AppsPackagesRequest(
    handler: ActionHandler?,
    logger: Logger2?,
    auth: AuthConnection?,
    params: Params
) : RequestHandler<AppsPackagesRequest.Params>(params, handler, logger, auth) {
    /**
     * Returns without notifying the listener when no handler is set.
     */
    override fun run(actionState: ActionState) {
        val actionHandler = this.actionHandler ?: return
        val requestCallback = AuthRequestBuilder().build(
            Request2.AppsPackagesCallback(
                actionState,
                params.callback,
                params.shouldHandleExpiration
            ), logger
        )
        // Metadata is passed through prepareMetadata, and the action bundle is forwarded
        // unchanged.
        actionHandler.execute(
            prepareMetadata(params.metadata),
            params.action,
            requestCallback
        )
    }

    /**
     * Same shape as the app-list params, but the callback expects an AppsPackagesResponse.
     */
    data class Params(
        val callback: IResponseCallback<AppsPackagesResponse, Error, Progress>?,
        val metadata: Bundle,
        val action: Bundle,
        val shouldHandleExpiration: Boolean
    ) : RequestHandler.RequestParams()
}
