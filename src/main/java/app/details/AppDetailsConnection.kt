/*
 * Fetches the details of one application from the request's input string and returns them as JSON
 * through the caller's callback. execute works out the authentication state once. It then adds the
 * SDK version to the metadata and resolves the application with detailsFetcher. Next it passes the
 * result to validateApplication. Only after that check passes does it serialize the application
 * and queue three requests on a RequestBuilder. validateApplication reports unresolved input
 * itself and leaves every other check to the inherited validate.
 */
package app.details

import android.os.Bundle
import android.util.Log
import app.install.ApplicationResolver
import app.install.BaseConnection
import auth.AuthConnection
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import ignite.service.ActionHandler
import installer.CallbackAction
import installer.DataCallbackRequest
import installer.RequestBuilder
import logging.Logger2

/**
 * Connection implementation for application details retrieval.
 */
class AppDetailsConnection(
    actionHandler: ActionHandler? = null,
    logger: Logger2? = null,
    val provider: AuthConnection? = null,
    val detailsFetcher: ApplicationResolver = ApplicationResolver()
) : AppDetailsApiCall(actionHandler, logger) {

    override fun execute(params: AppDetailsParams) {
        // This is read once, before measure. A null provider gives false without calling
        // isAuthenticated.
        val authenticated = provider != null && provider.isAuthenticated()
        measure(Unit) {
            logger?.log("[Ignite Svc Cxn API] getApplicationDetails(${params.data}, ${params.callback})")

            // From here on, every step uses the metadata returned by addSdkVersion, not
            // params.metadata. This covers resolving, error reports and the queued requests.
            val metadata = addSdkVersion(params.metadata)
            // This may return null, which validateApplication turns into an error for the
            // callback.
            val application = detailsFetcher.resolve(params.data, metadata, params.context)
            if (!validateApplication(
                    application,
                    params.data,
                    metadata,
                    authenticated,
                    params.callback
                )
            ) {
                // This leaves only the measure lambda, so execute ends without building any
                // request.
                return@measure
            }
            // The !! holds because validateApplication returns true only for a non-null
            // application. The one JSON string feeds both data requests.
            val response = detailsFetcher.toJson(application!!)
            // The requests are added in this order. The two DataCallbackRequests differ only in
            // shouldHandleExpiration, true first and false last. The CallbackAction between them
            // targets the callback wrapped in JsonErrorParser.
            RequestBuilder()
                .add(
                    DataCallbackRequest(
                        handler = actionHandler,
                        logger = logger,
                        auth = provider,
                        params = DataCallbackRequest.Params(
                            data = response,
                            callback = params.callback,
                            metadata = metadata,
                            action = params.action,
                            shouldHandleExpiration = true
                        )
                    )
                )
                .add(
                    CallbackAction(
                        authConnection = provider,
                        params = CallbackAction.Params(
                            targetCallback = BaseConnection.JsonErrorParser(params.callback)
                        )
                    )
                )
                .add(
                    DataCallbackRequest(
                        handler = actionHandler,
                        logger = logger,
                        auth = provider,
                        params = DataCallbackRequest.Params(
                            data = response,
                            callback = params.callback,
                            metadata = metadata,
                            action = params.action,
                            shouldHandleExpiration = false
                        )
                    )
                )
                .execute()
        }
    }

    /**
     * Returns true only when the application is non-null and validate also passes.
     */
    private fun validateApplication(
        application: Application?,
        data: String,
        metadata: Bundle,
        authenticated: Boolean,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>?
    ): Boolean {
        if (application == null) {
            val msg = "Input Data is not valid: $data"
            // This uses code 24. The last field is null when metadata has no partnerMetadata
            // string.
            val error = Error(
                24,
                msg,
                null,
                metadata.getString("partnerMetadata")
            )
            Log.e(
                "[Ignite Services SDK]",
                msg
            )
            // When there is no callback, the error shows only in Logcat and the logger.
            callback?.onError(error)
            logger?.error("getApplicationDetails() $msg")
        } else if (validate(
                authenticated,
                metadata,
                callback,
                prefix = "getApplicationDetails():"
            )
        ) {
            return true
        }
        // This is reached both for a null application and for a failed validate.
        return false
    }
}
