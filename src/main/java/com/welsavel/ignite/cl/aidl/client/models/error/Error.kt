package com.welsavel.ignite.cl.aidl.client.models.error

/** An error reported by the Ignite service; taskId is set after parsing, from the response wrapper. */
open class Error(
    val code: Int,
    val message: String?,
    var taskId: String? = null,
    var partnerMetaData: String? = null
)
