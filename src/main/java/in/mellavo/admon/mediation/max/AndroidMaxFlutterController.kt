/*
 * Variant of the MAX listener that routes load-failure and request-start events to the
 * Flutter-specific maxController methods, inheriting every other callback unchanged.
 */
package `in`.mellavo.admon.mediation.max

import com.applovin.mediation.MaxError
import `in`.mellavo.admon.AdmonMediation

object AndroidMaxFlutterController : AndroidMaxController() {

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.onFlutterAdLoadFailed(adUnitId, createMaxErrorInfo(error))
    }

    override fun onAdRequestStarted(adUnitId: String) {
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.onFlutterAdRequestStarted(adUnitId)
    }
}
