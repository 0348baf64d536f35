/*
 * Analytics record of a code, package name, version name and optional error reason.
 */
package com.welsavel.ignite.cl.aidl.internal.models

data class AnalyticsEvent(
    val code: Int,
    val packageName: String,
    val versionName: String = "2.0.2",
    val errorReason: String?
)
