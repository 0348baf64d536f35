/*
 * Bundles a TC string, a settings map with nullable values and the converted consent list into one
 * data class.
 */
package co.mellavo.crux_sdk_android.compliance.models

data class ApplyConsentsResponse (var tcString: String,
                                  var ucSettings : Map<String, String?>,
                                  var consents: List<ComplianceConsents>)
