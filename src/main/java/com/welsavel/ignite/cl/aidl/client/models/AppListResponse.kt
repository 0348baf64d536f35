package com.welsavel.ignite.cl.aidl.client.models

/**
 * "Response to requesting an apps list"
 */
class AppListResponse(val appList: List<ApplicationSummary>, taskId: String = "", partnerMetaData: String? = null) :
    Response(taskId, partnerMetaData)
