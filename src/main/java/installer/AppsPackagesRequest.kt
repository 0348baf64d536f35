package installer

import action.ActionHandler
import android.os.Bundle
import auth.AuthConnection
import callback.AuthRequestBuilder
import callback.Request2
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
) : RequestHandler(params, handler, logger, auth) {
    /**
     * Returns without notifying the listener when no handler is set. The cast throws if params is
     * not this class's Params.
     */
    override fun dispatch(listener: RequestListener) {
        val appsPackagesParams = params as Params
        val actionHandler = handler ?: return
        // The client callback may be null; it is wrapped together with the listener and expiration
        // flag.
        val requestCallback = AuthRequestBuilder().build(
            Request2.AppsPackagesCallback(
                listener,
                appsPackagesParams.callback,
                appsPackagesParams.shouldHandleExpiration
            ), logger
        )
        actionHandler.requestAppsPackages(
            prepareMetadata(appsPackagesParams.metadata),
            appsPackagesParams.action,
            requestCallback
        )
    }

    /**
     * The metadata goes through prepareMetadata before sending, while the action bundle is passed
     * as given.
     */
    data class Params(
        val callback: IResponseCallback<AppsPackagesResponse, Error, Progress>?,
        val metadata: Bundle,
        val action: Bundle,
        val shouldHandleExpiration: Boolean
    ) : RequestHandler.RequestParams()
}
