/*
 * Passes AdMob SDK start-up completion to the multi-mediation decision maker, tagged with the
 * AdMob mediation source id.
 */
package `in`.mellavo.admon.adSources.admob

import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker

class AdmobInitCallback(private val decisionMaker: MultiMediationDecisionMaker) : MediationInitCallback {


    override fun onInitialized() {
        decisionMaker.onMediationSdkInitialized(MediationConstants.AD_MEDIATION_SOURCE_ADMOB); // ad source id for AdMob
    }
}
