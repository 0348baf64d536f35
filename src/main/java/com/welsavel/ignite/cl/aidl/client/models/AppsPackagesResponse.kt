/*
 * Response carrying package names; taskId defaults to an empty string.
 */
package com.welsavel.ignite.cl.aidl.client.models

class AppsPackagesResponse(
        val packages: List<String>,
        taskId: String = "",
        partnerMetaData: String? = null
) : Response(taskId, partnerMetaData)
