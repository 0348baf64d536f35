/*
 * Holds a file URI string with an optional package name.
 */
package com.welsavel.ignite.cl.aidl.internal.models

data class InstallByFileInfo(
    val initialFileUri: String,
    val packageName: String?
)
