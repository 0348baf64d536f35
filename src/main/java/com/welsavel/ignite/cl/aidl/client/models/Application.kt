package com.welsavel.ignite.cl.aidl.client.models

/**
 * Identifies an application by id, uri or package name.
 */
data class Application (
    val applicationId: Int? = null,
    val uri: String? = null,
    val packageName: String? = null
)
