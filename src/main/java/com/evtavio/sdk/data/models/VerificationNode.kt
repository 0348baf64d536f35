/*
 * Vendor and resource, with parameters that may be null.
 */
package com.evtavio.sdk.data.models

data class VerificationNode(
    val vendor: String,
    val resource: String,
    val parameters: String?
)
