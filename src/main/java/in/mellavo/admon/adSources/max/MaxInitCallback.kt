/*
 * Runs when the MAX SDK finishes initializing. It clears the start flag on MaxAds, initializes the
 * APS network adapter, then tells the decision maker that MAX is ready.
 */
package `in`.mellavo.admon.adSources.max

import `in`.mellavo.admon.adSources.max.networks.MaxMediationAPS
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker

class MaxInitCallback(private val decisionMaker: MultiMediationDecisionMaker) {
    fun onInitialized() {
        decisionMaker.maxAds.resetSdkInitStarted()
        MaxMediationAPS.getInstance().init()
        decisionMaker.onMediationSdkInitialized(MediationConstants.AD_MEDIATION_SOURCE_MAX)
    }
}
