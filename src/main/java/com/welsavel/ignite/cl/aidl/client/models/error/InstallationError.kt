/*
 * Installation failure built on Error: code, message, task id and partner metadata go to the
 * parent, while the application and optional ErrorData stay here.
 */
package com.welsavel.ignite.cl.aidl.client.models.error

import com.welsavel.ignite.cl.aidl.client.models.Application

class InstallationError(
    code: Int,
    message: String?,
    taskId: String? = null,
    partnerMetaData: String? = null,
    var application: Application? = null,
    val errorData: ErrorData? = null
) : Error(code, message, taskId, partnerMetaData) {

    data class ErrorData(
        val invalidInputData: String? = null
    )
}
