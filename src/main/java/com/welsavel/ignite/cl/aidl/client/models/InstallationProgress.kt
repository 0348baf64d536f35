/*
 * Installation progress for one task and Application, overriding Progress's value, action and
 * metadata; only module code can construct it.
 */
package com.welsavel.ignite.cl.aidl.client.models

data class InstallationProgress internal constructor(
        val taskId: String,
        override val value: Double,
        override val action: Int,
        override val partnerMetaData: String?,
        val application: Application,
        val status: Int = 0,
        val message: String? = null
) : Progress
