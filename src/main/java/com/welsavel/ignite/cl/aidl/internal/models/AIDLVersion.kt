/*
 * Internal version info that adds a nullable list of features, each with a type, version code and
 * description.
 */
package com.welsavel.ignite.cl.aidl.internal.models

data class AIDLVersion(
    val sdkVersion: String,
    val igniteVersion: String,
    val features: List<Feature>?
) {
    data class Feature(
        val type: String,
        val versionCode: Int,
        val description: String
    )
}
