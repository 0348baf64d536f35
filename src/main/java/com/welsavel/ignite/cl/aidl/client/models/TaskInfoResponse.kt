/*
 * Wraps a TaskInfo and hands the task id and partner metadata to Response.
 */
package com.welsavel.ignite.cl.aidl.client.models

class TaskInfoResponse(
    val taskInfo: TaskInfo,
    taskId: String = "",
    partnerMetaData: String? = null,
) : Response(taskId, partnerMetaData)
