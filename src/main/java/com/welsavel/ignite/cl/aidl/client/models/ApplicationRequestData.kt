package com.welsavel.ignite.cl.aidl.client.models

/**
 * Application request with an optional task id.
 */
data class ApplicationRequestData(val data: Application, val taskId: String? = null)
