/*
 * Picks, for each kind of Request2, the AuthCallback that will hear the host's answers, copying
 * the request's client, callback and retry flag into it along with the logger.
 */
package dispatch

import ignite.service.AuthCallback
import logging.Logger2

/** The callback that hears the host's answer to each kind of request. */
class AuthRequestBuilder {
    /**
     * The when is an expression with no else branch, so a new Request2 subtype will not compile
     * until it gets a branch here; TaskMetadataCallback gets a CancelCallback with no callback to
     * report to.
     */
    fun build(request: Request2, logger: Logger2?): AuthCallback = when (request) {
        is Request2.AuthRequest -> JsonResponseHandler(request.listener, null, null)
        is Request2.ActionResult -> JsonResponseHandler(null, request.observer, request.client)
        is Request2.AppListCallback -> ApplicationListHandler(logger, request.client, request.callback, request.retry)
        is Request2.TaskInfoCallback -> TaskInfoCallback(logger, request.client, request.callback, request.retry)
        is Request2.AppsPackagesCallback -> InventoryHandler(logger, request.client, request.callback, request.retry)
        is Request2.DataCallback -> AppDetailsCallback(logger, request.client, request.callback, request.retry)
        is Request2.InstallationRequest -> JsonResponseCallback(logger, request.client, request.callback, request.retry)
        is Request2.PerformActionRequest -> PerformActionCallback(logger, request.client, request.callback, request.retry)
        is Request2.TaskMetadataCallback -> CancelCallback(logger, request.client, request.retry)
    }
}
