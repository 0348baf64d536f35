/*
 * Starts an install through the action handler: run wraps the action state, the caller's callback
 * and the expiration flag in an installation request, turns that into an auth callback, and passes
 * it to executeWithOptions with the data string and the two Bundles.
 */
package installer

import android.os.Bundle
import auth.AuthConnection
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import ignite.service.ActionHandler
import installer.RequestHandler.RequestParams
import logging.Logger2
import dispatch.Request2
import dispatch.AuthRequestBuilder

internal class InstallAction(
    actionHandler: ActionHandler?,
    logger: Logger2?,
    authConnection: AuthConnection?,
    params: Params
) : RequestHandler<InstallAction.Params>(params, actionHandler, logger, authConnection) {
    override fun run(actionState: ActionState) {
        // Without an action handler nothing is sent and the callback is never invoked.
        val actionHandler = actionHandler ?: return
        // Unlike CallbackAction, the logger is handed to the builder here.
        val authCallback = AuthRequestBuilder().build(
            Request2.InstallationRequest(
                actionState, params.callback,
                params.shouldHandleExpiration
            ),
            logger
        )
        // Metadata goes through prepareMetadata first; the action Bundle is passed unchanged.
        actionHandler.executeWithOptions(
            params.data, prepareMetadata(params.metadata),
            params.action,
            authCallback
        )
    }

    /**
     * All fields are required, though the callback may be null.
     */
    data class Params(
        val data: String,
        val callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        val metadata: Bundle,
        val action: Bundle,
        val shouldHandleExpiration: Boolean
    ) : RequestParams()
}
