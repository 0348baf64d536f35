/*
 * Declares the client-facing calls to the Ignite host, on top of connect and disconnect from
 * IgniteServiceConnector. Each request takes an optional IResponseCallback typed by its response,
 * error and progress models; the Bundle defaults are evaluated on every call, so each call that
 * omits them gets its own empty Bundle.
 */
package ignite.client

import android.os.Bundle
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

/** The connection that IgniteServiceImpl delegates to (IgniteServiceClient). */
interface ApplicationsApi : IgniteServiceConnector {
    fun isConnected(): Boolean

    fun version(): String?

    fun install(
        packages: List<String>,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>? = null,
        body: Bundle = Bundle(),
        extras: Bundle = Bundle()
    )

    fun getApplications(
        callback: IResponseCallback<AppListResponse, Error, Progress>?,
        body: Bundle = Bundle(),
        extras: Bundle = Bundle()
    )

    fun getApplicationDetails(
        pkg: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
        body: Bundle = Bundle(),
        extras: Bundle = Bundle()
    )

    fun getInventory(
        callback: IResponseCallback<AppsPackagesResponse, Error, Progress>?,
        body: Bundle = Bundle(),
        extras: Bundle = Bundle()
    )

    /**
     * getTaskInfo and performAction have no defaults, so callers pass every argument, including a
     * nullable callback.
     */
    fun getTaskInfo(taskId: String?, body: Bundle, callback: IResponseCallback<TaskInfoResponse, Error, Progress>?)

    fun performAction(type: String, command: String, parameters: Bundle, callback: IResponseCallback<PerformActionResponse, Error, Progress>?)

    /**
     * cancelTask takes no callback, so its outcome is not reported to the caller through this
     * interface.
     */
    fun cancelTask(taskId: String, body: Bundle)
}
