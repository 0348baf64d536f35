/*
 * Receives MAX callback events for screen-transition ads, logs them, and passes them to the shared
 * single mediation decision maker under the "SCREEN_TRANSITION" key when one exists. The display
 * and hidden handlers first look up the ad unit through the MaxController; when no unit matches
 * the ad unit id, they log an error and return before the decision maker is told. On display, some
 * units also get extra work: interstitial units that are AdUnitIt update the name map and fire
 * view CPM tracking, as long as IT caching or IT placements is enabled.
 */
package `in`.mellavo.admon.mediation.max.model.screenTransitionAds

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.mediation.max.MaxAdInfo
import `in`.mellavo.admon.mediation.max.MaxController
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.constants.MediationConstants

class ScreenTransitionController(private val _maxController: MaxController) {

    fun onAdClickedLogic(ad: MaxAdInfo) {
        Logger.d("Mediation: Max:", "sta: onStaAdClicked called for placement: ${ad.placement}")
        AdmonMediation.instance.mediation.singleMediationDecisionMaker?.onAdClicked("SCREEN_TRANSITION")
    }

    fun onAdDisplayFailedLogic(ad: MaxAdInfo, error: String) {
        Logger.d("Mediation: Max:", "sta: onStaAdDisplayFailed called for placement: ${ad.placement}, error: $error")
        AdmonMediation.instance.mediation.singleMediationDecisionMaker?.onAdDisplayFailed("SCREEN_TRANSITION", error)
    }

    fun onAdDisplayedLogic(ad: MaxAdInfo) {
        Logger.d("Mediation: Max:", "sta: onStaAdDisplayed called for placement: ${ad.placement}, network: ${ad.networkName}")

        // If the lookup misses, the method returns early, so neither CPM tracking nor the decision
        // maker's onAdDisplayed runs for this event.
        val adUnit = _maxController.getAdUnitForAdUnitId(ad.adUnitId)
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "sta: onAdDisplayedLogic: adUnit not found for adUnitId: ${ad.adUnitId}")
            return
        }

        // Fire IT CPM tracking if IT caching or IT placements are enabled, only for IT adUnits
        if (adUnit.mediationAdType == MediationConstants.AD_TYPE_INTERSTITIAL && adUnit is AdUnitIt &&
            (_maxController.maxFeatureControllerInstance.getItCachingV3().isFeatureEnabled || _maxController.interstitialController.interstitialPlacement.isFeatureEnabled())) {
            // The unit is registered in the name map before CPM tracking fires for the same ad.
            _maxController.updateNameToAdUnitMap(adUnit)
            _maxController.fireItViewCpmTracking(ad)
        }
        AdmonMediation.instance.mediation.singleMediationDecisionMaker?.onAdDisplayed("SCREEN_TRANSITION")

        // This runs after the decision maker is notified and stores "screen_transition" as the
        // screen that follows an app pause.
        AdmonMediation.instance.mediation.mediationData.setScreenAfterAppPause("screen_transition")
    }

    fun onAdHiddenLogic(ad: MaxAdInfo) {
        Logger.d("Mediation: Max:", "sta: onStaAdHidden called for placement: ${ad.placement}")

        // If the lookup misses, the method returns, so onAdHidden is never sent to the decision
        // maker for this event.
        val adUnit = _maxController.getAdUnitForAdUnitId(ad.adUnitId)
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "sta: onAdHiddenLogic: adUnit not found for adUnitId: ${ad.adUnitId}")
            return
        }

        adUnit.mediationAdType
        AdmonMediation.instance.mediation.singleMediationDecisionMaker?.onAdHidden("SCREEN_TRANSITION")
        return
    }
}
