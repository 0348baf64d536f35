/*
 * Handles Max callbacks for ads shown on user inactivity and forwards each event to
 * singleMediationDecisionMaker under the label "AD_ON_INACTIVITY". Those calls are skipped when
 * the decision maker is null. A failed display and a hidden ad also notify
 * featureController.adsOnInactivity first. On display, an interstitial ad unit resolved through
 * MaxController can refresh the name map and fire view CPM tracking, and the screen after app
 * pause is recorded.
 */
package `in`.mellavo.admon.mediation.max.model.adsOnInactivity

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.mediation.max.MaxAdInfo
import `in`.mellavo.admon.mediation.max.MaxController
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.constants.MediationConstants

/**
 * The MaxController is used only by onAdDisplayedLogic, for the ad unit lookup and the
 * interstitial feature checks.
 */
class AdsOnInactivityController(private val _maxController: MaxController) {

    fun onAdClickedLogic(ad: MaxAdInfo) {
        Logger.d("Mediation: Max:", "AdsOnInactivity: onAdClickedLogic called for placement: ${ad.placement}")

        AdmonMediation.getInstance().mediation.singleMediationDecisionMaker?.onAdClicked("AD_ON_INACTIVITY")
    }

    fun onAdDisplayFailedLogic(ad: MaxAdInfo, errorReason: String) {
        Logger.d("Mediation: Max:", "AdsOnInactivity: onAdDisplayFailedLogic called for placement: ${ad.placement}, error: $errorReason")

        // The inactivity feature is told about the failure before the decision maker.
        AdmonMediation.getInstance().featureController.adsOnInactivity.onAdDisplayFailed()

        AdmonMediation.getInstance().mediation.singleMediationDecisionMaker?.onAdDisplayFailed("AD_ON_INACTIVITY", errorReason)
    }

    fun onAdDisplayedLogic(ad: MaxAdInfo) {
        Logger.d("Mediation: Max:", "AdsOnInactivity: onAdDisplayedLogic called for placement: ${ad.placement}, network: ${ad.networkName}")
        val adUnit = _maxController.getAdUnitForAdUnitId(ad.adUnitId)

        // An unknown ad unit id returns early, which also skips the screen record and the decision
        // maker's onAdDisplayed.
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "AdsOnInactivity: onAdDisplayedLogic: adUnit not found for adUnitId: ${ad.adUnitId}")
            return
        }

        // interstitial ad units only
        if (adUnit.mediationAdType == MediationConstants.AD_TYPE_INTERSTITIAL && adUnit is AdUnitIt) {
            // Needs both the interstitial type constant and an AdUnitIt instance; then either
            // enabled feature is enough to update the map and fire tracking.
            if (_maxController.maxFeatureControllerInstance.getItCachingV3().isFeatureEnabled ||
                _maxController.interstitialController.interstitialPlacement.isFeatureEnabled()
            ) {
                _maxController.updateNameToAdUnitMap(adUnit)
                _maxController.fireItViewCpmTracking(ad)
            }
        }

        // Records the inactivity ad as the screen after app pause for every displayed ad whose
        // unit resolved, whatever its type.
        AdmonMediation.getInstance().mediation.mediationData.setScreenAfterAppPause("ad_on_inactivity")

        AdmonMediation.getInstance().mediation.singleMediationDecisionMaker?.onAdDisplayed("AD_ON_INACTIVITY")
    }

    fun onAdHiddenLogic(ad: MaxAdInfo) {
        Logger.d("Mediation: Max:", "AdsOnInactivity: onAdHiddenLogic called for placement: ${ad.placement}")

        // As with a failed display, the feature controller is notified before the decision maker.
        AdmonMediation.getInstance().featureController.adsOnInactivity.onAdHidden()

        AdmonMediation.getInstance().mediation.singleMediationDecisionMaker?.onAdHidden("AD_ON_INACTIVITY")
    }
}
