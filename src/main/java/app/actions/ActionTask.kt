/*
 * Implements the action contract by checking authentication, validating the input and then running
 * a three-step request chain inside measure.
 */
package app.actions

import app.install.BaseConnection
import auth.AuthConnection
import ignite.service.ActionHandler
import installer.CallbackAction
import installer.PerformAction
import installer.RequestBuilder
import logging.Logger2

/** Runs the request once the session is up; an expired session is renewed once and the request repeated. */
class ActionTask(
    actionHandler: ActionHandler? = null,
    logger: Logger2? = null,
    private val authConnection: AuthConnection? = null
) : ActionPerformer(actionHandler, logger) {
    override fun execute(params: Params) {
        // Read once before the measured work starts; a missing authConnection counts as not
        // connected.
        val connected = authConnection?.isAuthenticated() ?: false
        measure(Unit) {
            logger?.log("[Ignite Svc Cxn API] performAction(${params.type}, ${params.command}, ${params.callback})")
            // When validation fails, the measured block ends early and no request is built or
            // sent.
            if (!validate(connected, params.parameters, params.callback, prefix = "performAction():")) return@measure
            // Both PerformAction steps receive this same metadata Bundle.
            val metadata = addSdkVersion(params.parameters)
            // Steps are added in run order: a PerformAction, then a CallbackAction that parses
            // errors for the same callback, then a second PerformAction that differs only in its
            // last flag being false.
            RequestBuilder()
                .add(PerformAction(actionHandler, logger, authConnection, PerformAction.Params(params.type, params.command, params.callback, metadata, true)))
                .add(CallbackAction(authConnection, CallbackAction.Params(BaseConnection.JsonErrorParser(params.callback))))
                .add(PerformAction(actionHandler, logger, authConnection, PerformAction.Params(params.type, params.command, params.callback, metadata, false)))
                .execute()
        }
    }
}
