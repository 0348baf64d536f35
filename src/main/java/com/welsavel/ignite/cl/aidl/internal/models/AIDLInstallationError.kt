/*
 * Internal installation error built on Error that can also carry a list of applications;
 * toInstallationError turns it into the client-facing InstallationError.
 */
package com.welsavel.ignite.cl.aidl.internal.models

import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError

class AIDLInstallationError(
    code: Int,
    message: String?,
    taskId: String? = null,
    partnerMetaData: String? = null,
    var application: Application? = null,
    val applicationsList: List<Application>? = null
) : Error(code, message, taskId, partnerMetaData) {
    /**
     * Copies code, message, taskId, partnerMetaData and application; applicationsList is not
     * carried over and errorData stays null.
     */
    fun toInstallationError(): InstallationError {
        return InstallationError(
            code = code,
            message = message,
            taskId = taskId,
            partnerMetaData = partnerMetaData,
            application = application
        )
    }
}
