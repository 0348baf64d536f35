/*
 * Response pairing a task id and partner metadata with one Application.
 */
package com.welsavel.ignite.cl.aidl.client.models

class PerformActionResponse(
    taskId: String,
    val application: Application,
    partnerMetaData: String?
) : Response(taskId, partnerMetaData)
