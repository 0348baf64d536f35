/*
 * Builds the application-list request chain when invoked as a plain function. It checks neither
 * session nor extras before sending, and it draws its logger, handler and settings from the task.
 */
package app.applications

import app.install.BaseConnection
import installer.AppListRequest
import installer.CallbackAction
import installer.RequestBuilder

/** Asks for the application list; an expired session is renewed once and the request repeated. */
class ApplicationsRequest(private val task: ApplicationsTask, private val input: ApplicationsBaseTask.Params) : () -> Unit {
    override fun invoke() {
        task.logger?.log("[Ignite Svc Cxn API] getApplications(${input.callback})")
        // The same metadata, the extras plus the SDK version, goes into both list requests, so
        // they differ only in their last flag.
        val metadata = task.addSdkVersion(input.extras)
        // The order is fixed: the list request flagged true, then the error-parsing callback
        // action, then the list request flagged false.
        RequestBuilder()
            .add(AppListRequest(task.actionHandler, task.logger, task.settings, AppListRequest.Params(input.callback, metadata, input.userState, true)))
            .add(CallbackAction(task.settings, CallbackAction.Params(BaseConnection.JsonErrorParser(input.callback))))
            .add(AppListRequest(task.actionHandler, task.logger, task.settings, AppListRequest.Params(input.callback, metadata, input.userState, false)))
            .execute()
    }
}
