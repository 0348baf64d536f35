/*
 * Pairs a settings map with a TC string; both properties can be reassigned.
 */
package co.mellavo.crux_sdk_android.compliance.models

class GetTCStringResponse(var ucSettings : Map<String, String?>,
                          var tcString: String)
