/*
 * Forwards feature runtime and eligibility results to the mediation health tracker, logging each
 * one at debug level first. The Boolean eligibility overload converts its status with toString and
 * delegates to the String overload, so both overloads send the same feature_eligibility event.
 */
package `in`.mellavo.admon.health

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger

object FeatureHealth {
    fun checkRuntime(featureName: String, runtimeStatus: Boolean, runtimeReceived: String, runtimeUsed: String) {
        Logger.d(
            "Health: Feature:",
            "Runtime: $featureName runtimeStatus: $runtimeStatus runtimeReceived: $runtimeReceived runtimeUsed: $runtimeUsed"
        )
        // The status is sent as "true" or "false", and the received and used values go into the
        // last two slots unchanged.
        AdmonMediation.getInstance().mediation.trackHealth("feature_runtime", featureName, runtimeStatus.toString(), runtimeReceived, runtimeUsed)
    }

    fun checkEligibility(
        featureName: String,
        eligibilityStatus: Boolean,
        eligibilityReason: String,
        eligibilityReasonValue: String
    ) {
        checkEligibility(featureName, eligibilityStatus.toString(), eligibilityReason, eligibilityReasonValue)
    }

    /**
     * Accepts any status text. The Boolean overload reaches here with "true" or "false", while
     * other callers may pass other wording.
     */
    fun checkEligibility(
        featureName: String,
        eligibilityStatus: String,
        eligibilityReason: String,
        eligibilityReasonValue: String
    ) {
        Logger.d(
            "Health: Feature:",
            "Eligibility: $featureName eligibilityStatus: $eligibilityStatus eligibilityReason: $eligibilityReason eligibilityReasonValue: $eligibilityReasonValue"
        )
        AdmonMediation.getInstance().mediation.trackHealth(
            "feature_eligibility",
            featureName,
            eligibilityStatus,
            eligibilityReason,
            eligibilityReasonValue
        )
    }
}
