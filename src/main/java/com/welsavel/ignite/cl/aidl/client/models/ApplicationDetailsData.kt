package com.welsavel.ignite.cl.aidl.client.models

/**
 * Wraps application details.
 */
data class ApplicationDetailsData(val applicationDetails: ApplicationDetails)
