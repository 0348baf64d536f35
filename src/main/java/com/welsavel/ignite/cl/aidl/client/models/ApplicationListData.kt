package com.welsavel.ignite.cl.aidl.client.models

/**
 * Wraps an application list.
 */
data class ApplicationListData(val applications: List<ApplicationSummary>)
