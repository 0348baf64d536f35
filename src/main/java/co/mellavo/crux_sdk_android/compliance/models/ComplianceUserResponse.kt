/*
 * Read-only result of a user's consent choice: the converted consents, a controller id and the
 * interaction name as a string.
 */
package co.mellavo.crux_sdk_android.compliance.models

class ComplianceUserResponse(
    val consents: List<ComplianceConsents>,
    val controllerId: String,
    val userInteraction: String
)
