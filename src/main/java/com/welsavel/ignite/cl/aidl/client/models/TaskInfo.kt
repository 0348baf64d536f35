/*
 * Describes one task's state: a required id and integer status, plus optional application,
 * progress value and partner metadata, each defaulting to null.
 */
package com.welsavel.ignite.cl.aidl.client.models

import serialization.FieldName

data class TaskInfo(
    @FieldName("taskId") val taskId: String,
    @FieldName("status") val status: Int,
    @FieldName("application") val application: Application? = null,
    @FieldName("progressValue") val progressValue: Double? = null,   //optional
    @FieldName("partnerMetadata") val partnerMetadata: String? = null, // optional partner metadata
)
