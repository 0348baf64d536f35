package com.welsavel.ignite.cl.aidl.client.models

/**
 * "Response to requesting a specific apps details"
 */
class AppDetailsResponse(
    val appDetails: ApplicationDetails?,
    val appSummary: ApplicationSummary?,
    taskId: String = "",
    partnerMetaData: String? = null
) : Response(taskId, partnerMetaData)
