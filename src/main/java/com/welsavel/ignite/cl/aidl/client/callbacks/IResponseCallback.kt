/*
 * Callback for one request, typed by its result, error and progress models.
 */
package com.welsavel.ignite.cl.aidl.client.callbacks

import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.Response
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo
import com.welsavel.ignite.cl.aidl.client.models.error.Error

interface IResponseCallback<R : Response, E : Error, P : Progress> {
    fun onSuccess(result: R)
    fun onError(error: E)
    /**
     * Only onSuccess and onError must be implemented; the progress, scheduled and start notices do
     * nothing by default.
     */
    fun onProgress(progress: P) {}
    fun onScheduled(taskInfo: TaskInfo) {}
    fun onStart(taskInfo: TaskInfo) {}
}
