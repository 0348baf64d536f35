/*
 * Runs the inventory fetch. It reads the session state once, then logs, validates and builds a
 * three-step RequestBuilder chain inside measure.
 */
package app.inventory

import app.install.BaseConnection
import auth.AuthConnection
import ignite.service.ActionHandler
import installer.CallbackAction
import installer.AppsPackagesRequest
import installer.RequestBuilder
import logging.Logger2

/** Runs the request once the session is up; an expired session is renewed once and the request repeated. */
class InventoryTask(
    actionHandler: ActionHandler? = null,
    logger: Logger2? = null,
    private val authConnection: AuthConnection? = null
) : InventoryFetcher(actionHandler, logger) {
    override fun execute(params: Params) {
        // This is read once, before measure starts. A missing authConnection counts as not
        // connected.
        val connected = authConnection?.isAuthenticated() ?: false
        measure(Unit) {
            logger?.log("[Ignite Svc Cxn API] getInventory(${params.callback})")
            // When validation fails, this returns from the measure block only, so no request is
            // built or sent.
            if (!validate(connected, params.extras, params.callback, prefix = "getInventory():")) return@measure
            // The metadata is the extras plus the SDK version, shared by both package requests
            // below.
            val metadata = addSdkVersion(params.extras)
            // The first request is flagged true, then the error-callback action, then the same
            // request flagged false.
            RequestBuilder()
                .add(AppsPackagesRequest(actionHandler, logger, authConnection, AppsPackagesRequest.Params(params.callback, metadata, params.userState, true)))
                .add(CallbackAction(authConnection, CallbackAction.Params(BaseConnection.JsonErrorParser(params.callback))))
                .add(AppsPackagesRequest(actionHandler, logger, authConnection, AppsPackagesRequest.Params(params.callback, metadata, params.userState, false)))
                .execute()
        }
    }
}
