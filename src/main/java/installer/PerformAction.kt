/*
 * Runs a named action against a package: run packages the action state, callback and expiration
 * flag into a perform-action request, builds an auth callback from it, and passes it to
 * executeAction with the package name, action type and options.
 */
package installer

import android.os.Bundle
import auth.AuthConnection
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import ignite.service.ActionHandler
import installer.RequestHandler.RequestParams
import logging.Logger2
import dispatch.Request2
import dispatch.AuthRequestBuilder

internal class PerformAction(
    actionHandler: ActionHandler?,
    logger: Logger2?,
    authConnection: AuthConnection?,
    params: Params
) : RequestHandler<PerformAction.Params>(params, actionHandler, logger, authConnection) {
    override fun run(actionState: ActionState) {
        // A null action handler ends the call silently, so the callback gets no reply.
        val actionHandler = actionHandler ?: return
        val authCallback = AuthRequestBuilder().build(
            Request2.PerformActionRequest(
                actionState, params.callback,
                params.shouldHandleExpiration
            ),
            logger
        )
        actionHandler.executeAction(
            params.packageName,
            params.actionType,
            params.options,
            authCallback
        )
    }

    /**
     * Defaults let callers pass only package, type and callback: options becomes a fresh empty
     * Bundle and expiration handling is on.
     */
    data class Params(
        val packageName: String,
        val actionType: String,
        val callback: IResponseCallback<PerformActionResponse, Error, Progress>?,
        val options: Bundle = Bundle(),
        val shouldHandleExpiration: Boolean = true
    ) : RequestParams()
}
