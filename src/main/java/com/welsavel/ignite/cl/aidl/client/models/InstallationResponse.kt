/*
 * Response tying a task id and partner metadata to one Application.
 */
package com.welsavel.ignite.cl.aidl.client.models

class InstallationResponse(
    taskId: String,
    val application: Application,
    partnerMetaData: String?
) : Response(taskId, partnerMetaData)
