/*
 * Mutable holder for one service's consent fields; it is not a data class, so instances compare by
 * identity.
 */
package co.mellavo.crux_sdk_android.compliance.models

class ComplianceConsents(
    var dataProcessor: String,
    var isEssential: Boolean,
    var status: Boolean,
    var templateId: String,
    var version: String,

)
