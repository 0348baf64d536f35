/*
 * Internal pairing of an AIDLInstallationProgress with its Application.
 */
package com.welsavel.ignite.cl.aidl.client.models

internal data class InstallationProgressData(
    val progress: AIDLInstallationProgress,
    val application: Application
)
