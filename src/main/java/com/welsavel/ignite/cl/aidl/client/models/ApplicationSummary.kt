/*
 * Holds one application's summary: the two integer ids, package name and application name are
 * required, while description, icon URL and installed flag default to null, and each property's
 * FieldName annotation is placed on its backing field.
 */
package com.welsavel.ignite.cl.aidl.client.models

import serialization.FieldName

data class ApplicationSummary(
    @field:FieldName("ApplicationId")
    val applicationId: Int,
    @field:FieldName("ID")
    val id: Int,
    @field:FieldName("APKPackageName")
    val packageName: String,
    @field:FieldName("ApplicationName")
    val applicationName: String,
    @field:FieldName("ApplicationShortDescription")
    val applicationShortDescription: String? = null,
    @field:FieldName("IconUrl")
    val iconUrl: String? = null,
    @field:FieldName("IsAppInstalled")
    val isAppInstalled: Boolean? = null
)
