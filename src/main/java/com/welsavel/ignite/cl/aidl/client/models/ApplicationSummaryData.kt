/*
 * Wraps a single ApplicationSummary so it travels as one value.
 */
package com.welsavel.ignite.cl.aidl.client.models

data class ApplicationSummaryData(
    val applicationSummary: ApplicationSummary
)
