/*
 * Declares the client contract for a separate Ignite service, covering inventory, application
 * lists and details, actions, task queries, cancellation and installs. Most calls report through
 * an optional IResponseCallback typed by its own response, error and progress models, so passing
 * null starts the call without observing its outcome. The connection lifecycle comes from the
 * inherited IgniteServiceConnector. Here connect requires a callback, while disconnect accepts
 * null.
 */
package com.welsavel.ignite.cl.aidl

import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.common.RequestConfig
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.Version
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.exceptions.IgniteServiceSdkException
import ignite.client.IgniteServiceConnector
import org.json.JSONException

interface IIgniteService : IgniteServiceConnector {

    /**
     * Default Bundles are evaluated on each call, so every call that omits metadata or action gets
     * its own fresh, empty instance.
     */
    fun getInventory(
        callback: IResponseCallback<AppsPackagesResponse, Error, Progress>? = null,
        metadata: Bundle = Bundle(),
        action: Bundle = Bundle()
    )

    fun getApplications(
        callback: IResponseCallback<AppListResponse, Error, Progress>? = null,
        metadata: Bundle = Bundle(),
        action: Bundle = Bundle()
    )

    /**
     * These shorter overloads sit alongside the defaulted form and decide which function a call
     * reaches. For example, getApplications(cb) resolves to the one-parameter version, because
     * Kotlin prefers a candidate that needs no default values.
     */
    fun getApplications(
        callback: IResponseCallback<AppListResponse, Error, Progress>? = null,
        metadata: Bundle = Bundle()
    )

    fun getApplications(
        callback: IResponseCallback<AppListResponse, Error, Progress>? = null,
    )

    fun getApplicationDetails(
        data: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>? = null,
        metadata: Bundle = Bundle(),
        action: Bundle = Bundle()
    )

    fun getApplicationDetails(
        data: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>? = null,
        metadata: Bundle = Bundle()
    )

    fun getApplicationDetails(
        data: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>? = null,
    )

    /**
     * Unlike in the query methods, the callback comes last here, so a positional call must pass
     * metadata before it.
     */
    fun performAction(
        packageName: String,
        actionType: String,
        metadata: Bundle = Bundle(),
        callback: IResponseCallback<PerformActionResponse, Error, Progress>? = null,
    )

    /**
     * Takes no callback, so this interface returns nothing about the cancellation's outcome;
     * getTaskInfo with the same taskId is the shown way to inspect the task.
     */
    fun cancelTask(
        taskId: String,
        metadata: Bundle = Bundle()
    )

    fun getTaskInfo(
        taskId: String,
        callback: IResponseCallback<TaskInfoResponse, Error, Progress>? = null,
        metadata: Bundle = Bundle()
    )

    @Throws(JSONException::class)
    fun install(
        data: Array<String>,
        config: RequestConfig = RequestConfig()
    )

    @Throws(JSONException::class)
    fun install(
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>? = null,
        data: Array<String>,
        config: RequestConfig = RequestConfig()
    )

    /**
     * In the array overloads that take a callback, data comes after callback, metadata and action,
     * so positional calls must supply those first or use named arguments.
     */
    @Throws(JSONException::class)
    fun install(
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>? = null,
        metadata: Bundle = Bundle(),
        data: Array<String>,
        config: RequestConfig = RequestConfig()
    )

    @Throws(JSONException::class)
    fun install(
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>? = null,
        metadata: Bundle = Bundle(),
        action: Bundle = Bundle(),
        data: Array<String>,
        config: RequestConfig = RequestConfig()
    )

    /**
     * The String overloads take a single entry and keep data first, followed by callback, metadata
     * and action in that order.
     */
    @Throws(JSONException::class)
    fun install(
        data: String,
        config: RequestConfig = RequestConfig()
    )

    @Throws(JSONException::class)
    fun install(
        data: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>? = null,
        config: RequestConfig = RequestConfig()
    )

    @Throws(JSONException::class)
    fun install(
        data: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>? = null,
        metadata: Bundle = Bundle(),
        config: RequestConfig = RequestConfig()
    )

    @Throws(JSONException::class)
    fun install(
        data: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>? = null,
        metadata: Bundle = Bundle(),
        action: Bundle = Bundle(),
        config: RequestConfig = RequestConfig()
    )

    override fun connect(callback: IConnectionCallback)

    override fun disconnect(callback: IConnectionCallback?)

    fun isConnected(): Boolean

    /**
     * Callers must handle both declared exceptions as well as a null result.
     */
    @Throws(IgniteServiceSdkException::class, JSONException::class)
    fun version(): Version?
}
