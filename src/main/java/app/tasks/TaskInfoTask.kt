/*
 * Runs the task-info fetch. It reads the session state once, then logs, validates and builds a
 * three-step RequestBuilder chain inside measure.
 */
package app.tasks

import app.install.BaseConnection
import auth.AuthConnection
import ignite.service.ActionHandler
import installer.CallbackAction
import installer.TaskInfoRequest
import installer.RequestBuilder
import logging.Logger2

/** Runs the request once the session is up; an expired session is renewed once and the request repeated. */
class TaskInfoTask(
    actionHandler: ActionHandler? = null,
    logger: Logger2? = null,
    private val authConnection: AuthConnection? = null
) : TaskInfoFetcher(actionHandler, logger) {
    override fun execute(params: Params) {
        // This is read once, before measure starts. A missing authConnection counts as not
        // connected.
        val connected = authConnection?.isAuthenticated() ?: false
        measure(Unit) {
            logger?.log("[Ignite Svc Cxn API] getTaskInfo(${params.taskId}, ${params.callback})")
            // When validation fails, this returns from the measure block only, so no request is
            // built or sent.
            if (!validate(connected, params.extras, params.callback, prefix = "getTaskInfo():")) return@measure
            val metadata = addSdkVersion(params.extras)
            // Both requests use taskId or an empty string when it is null. The first is flagged
            // true, the second false, with the error-callback action between them.
            RequestBuilder()
                .add(TaskInfoRequest(actionHandler, logger, authConnection, TaskInfoRequest.Params(params.taskId ?: "", params.callback, metadata, true)))
                .add(CallbackAction(authConnection, CallbackAction.Params(BaseConnection.JsonErrorParser(params.callback))))
                .add(TaskInfoRequest(actionHandler, logger, authConnection, TaskInfoRequest.Params(params.taskId ?: "", params.callback, metadata, false)))
                .execute()
        }
    }
}
