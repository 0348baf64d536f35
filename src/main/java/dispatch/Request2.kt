/*
 * Defines a closed set of request records, each holding what is needed to report a result back.
 * Most pair an ActionState with a typed response callback or an observer, while AuthRequest holds
 * only a session listener. Because the class is sealed, a when over Request2 can cover every
 * variant without an else.
 */
package dispatch

import auth.SessionConnection
import app.install.Observer
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import installer.ActionState

sealed class Request2 {
    class AuthRequest(val listener: SessionConnection.SessionCallback): Request2()
    class ActionResult (val client: ActionState, val observer: Observer?): Request2()
    /**
     * The three callback type arguments are the response, error and progress types. Only
     * InstallationRequest uses InstallationError and InstallationProgress instead of Error and
     * Progress.
     */
    class AppListCallback(val client: ActionState, val callback: IResponseCallback<AppListResponse, Error, Progress>?, val retry: Boolean): Request2()
    class TaskInfoCallback(val client: ActionState, val callback: IResponseCallback<TaskInfoResponse, Error, Progress>?, val retry: Boolean): Request2()
    class AppsPackagesCallback(val client: ActionState, val callback: IResponseCallback<AppsPackagesResponse, Error, Progress>?, val retry: Boolean): Request2()
    class DataCallback(val client: ActionState, val callback: IResponseCallback<AppDetailsResponse, Error, Progress>?, val retry: Boolean): Request2()
    class InstallationRequest(val client: ActionState, val callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?, val retry: Boolean): Request2()
    class PerformActionRequest(val client: ActionState,  val callback: IResponseCallback<PerformActionResponse, Error, Progress>?, val retry: Boolean): Request2()
    /**
     * This is the only variant holding an ActionState with neither a callback nor an observer.
     */
    class TaskMetadataCallback(val client: ActionState, val retry: Boolean): Request2()
}
