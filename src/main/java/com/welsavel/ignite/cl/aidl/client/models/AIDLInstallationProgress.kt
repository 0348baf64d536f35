package com.welsavel.ignite.cl.aidl.client.models

/**
 * Progress of an AIDL installation.
 */
data class AIDLInstallationProgress(val value: Double, val action: Int, val status: Int = 0, val message: String?)
