/*
 * Wraps a TC string and a settings map with a converted user response, typed as nullable.
 */
package co.mellavo.crux_sdk_android.compliance.models

class OnUserResponseResponse(
    var tcString: String,
    var ucSettings: Map<String, String?>,
    var response: ComplianceUserResponse?
)
