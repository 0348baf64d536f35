/*
 * Carries a mutable settings map together with the status and shouldCollectConsent flags.
 */
package co.mellavo.crux_sdk_android.compliance.models

class InitialiseCompleteResponse(
    var ucSettings: MutableMap<String, String?>,
    var status: Boolean,
    var shouldCollectConsent: Boolean)
