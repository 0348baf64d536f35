/*
 * Forwards the mid-puzzle interstitial's hidden, displayed, display-failed and clicked callbacks
 * to the mediation's single decision maker, always under the key "MID_INTERSTITIAL", and logs each
 * call. Each handler reads the decision maker from AdmonMediation.instance with !!, so it must be
 * set before any callback arrives, otherwise the call throws a NullPointerException. Only the
 * displayed handler does more: it also stores "mid_puzzle" as the screen after an app pause.
 */
package `in`.mellavo.admon.mediation.max.model.midPuzzleController

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.mediation.max.MaxAdInfo
import `in`.mellavo.admon.mediation.max.MaxController
import `in`.mellavo.admon.util.Logger

class MidPuzzleController(private val _maxController: MaxController) {
    init {
        Logger.d("Mediation: Max:", "MidPuzzleAds: mid puzzle controller initialized")
    }

    fun onAdHiddenLogic(ad: MaxAdInfo) {
        Logger.d("Mediation: Max:", "MidPuzzleAds: onAdHiddenLogic called for placement: ${ad.placement}")
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.onAdHidden("MID_INTERSTITIAL")
    }
    
    fun onAdDisplayedLogic(adUnitName: String) {
        Logger.d("Mediation: Max:", "MidPuzzleAds: onAdDisplayedLogic called for placement: $adUnitName")
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.onAdDisplayed("MID_INTERSTITIAL")
        AdmonMediation.instance.mediation.mediationData.setScreenAfterAppPause("mid_puzzle")
    }
    
    fun onAdDisplayFailedLogic(adUnitName: String, error: String) {
        Logger.d("Mediation: Max:", "MidPuzzleAds: onAdDisplayFailedLogic called for placement: $adUnitName, error: $error")
        // The error text reaches the decision maker unchanged, paired with the fixed key rather
        // than adUnitName.
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.onAdDisplayFailed("MID_INTERSTITIAL", error)
    }
    
    fun onAdClickedLogic(ad: MaxAdInfo) {
        Logger.d("Mediation: Max:", "MidPuzzleAds: onAdClickedLogic called for placement: ${ad.placement}")
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.onAdClicked("MID_INTERSTITIAL")
    }
}
