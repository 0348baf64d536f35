/*
 * Runs a two-ad back-to-back sequence for one game placement. showAnyAdAvailable takes the first
 * two sorted eligible ad units and asks the decision maker to show the first one under the
 * back-to-back placement. Display, hide and failure callbacks then move through a small state
 * machine keyed on isFirstAdPlaying: hiding the first ad requests the second, and hiding the
 * second ad ends the sequence through notifySequenceComplete. The volatile fields carry the chosen
 * units between these calls, so showAnyAdAvailable must run before the callbacks arrive. Setup
 * runs on a background executor, so backToBackPlacementController may not be initialized right
 * after construction.
 */
package `in`.mellavo.admon.multiMediation.placementController.backToBack

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.feature.backToBackAds.BackToBackAds
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.placementController.backToBackController.BackToBackAdMultiInterface
import `in`.mellavo.admon.placements.PlacementController
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger

class BackToBackAdMultiController(
    private val placementController: BackToBackAdMultiInterface,
    private val actualGamePlacement: Int,
    private val backToBackPlacement: Int
) {

    @Volatile
    private var isAdPlaying = false

    /**
     * True from an accepted first-ad request until that ad hides or fails to display. The
     * callbacks use it to tell the first ad from the second, and every change is copied into
     * applicationData.
     */
    @Volatile
    private var isFirstAdPlaying = false

    @Volatile
    private var adUnitToShow: String = ""

    @Volatile
    private var secondAdUnitToShow: String = ""

    /**
     * Holds the sorted list minus its first element, so it still contains the second unit. For
     * sorted units [A, B, C], adUnitToShow is A, secondAdUnitToShow is B and this list is [B, C].
     * It is passed with both show requests.
     */
    @Volatile
    private var adUnitsNotShown: List<String> = listOf()

    internal val backToBackAds = BackToBackAds(actualGamePlacement, backToBackPlacement)

    val backToBackPlacementController = PlacementController()

    init {
        // Initialize backToBackAds asynchronously, then initialize backToBackPlacementController
        ExecutorUtil.launchDefault(runnable = {
            backToBackAds.initialize()

            // Initialize backToBackPlacementController with backToBackRuntime from backToBackAds,
            // under the ad type's placement (1 or 3), whose checks and default ad type it reuses
            backToBackPlacementController.initialize(actualGamePlacement, backToBackAds.backToBackRuntime)
            Logger.d("Feature:", "BackToBack: BackToBackMultiController: initialized for gamePlacement " + actualGamePlacement)
        })
    }

    /**
     * Hides the counter and bumps the shown count first, then calls reward, hidden and
     * sequence-complete on the interface in that order, all with the same unit name.
     */
    private fun notifySequenceComplete(adUnitName: String) {
        AdmonMediation.instance.featureController.featurePlatform.hideAdCounterForBackToBack()
        backToBackAds.updateBackToBackAdsShownCount()
        Logger.d("Feature:", "BackToBack: BackToBackMultiController: notifySequenceComplete: Updated back-to-back count after sequence completion")
        placementController.onUserRewardedLogic(adUnitName)
        placementController.onAdHidden(adUnitName)
        placementController.onBackToBackSequenceComplete(adUnitName)
    }

    /**
     * The second unit and the not-shown list are cleared before branching. A failure of the first
     * ad is forwarded to the interface as a plain display failure with no count update. A failure
     * while isFirstAdPlaying is false ends the sequence as complete, including the reward
     * callback.
     */
    fun onAdDisplayFailed(adUnitName: String, error: String) {
        Logger.d("Feature:", "BackToBack: BackToBackMultiController: onAdDisplayFailed: Ad failed")
        secondAdUnitToShow = ""
        adUnitsNotShown = listOf()
        AdmonMediation.instance.featureController.featurePlatform.hideAdLoadingBlackScreen()
        AdmonMediation.instance.featureController.featurePlatform.hideAdCounterForBackToBack()
        if (isFirstAdPlaying) {
            placementController.onAdDisplayFailed(adUnitName, error)
        } else {
            notifySequenceComplete(adUnitName)
        }
        isFirstAdPlaying = false
        AdmonMediation.instance.applicationData.setIsBackToBackFirstAdPlaying(isFirstAdPlaying)
        isAdPlaying = false
    }

    /**
     * Only the first ad's display is forwarded to the interface. Its black loading screen stays up
     * through the gap between the two ads and is hidden when the second ad displays.
     */
    fun onAdDisplayed(adUnitName: String) {
        Logger.d("Feature:", "BackToBack: BackToBackMultiController: onAdDisplayed: Ad displayed")
        isAdPlaying = true
        if (isFirstAdPlaying) {
            Logger.d("Feature:", "BackToBack: BackToBackMultiController: onAdDisplayed: First ad playing, showing counter 1")
            AdmonMediation.instance.featureController.featurePlatform.showAdCounterForBackToBack(1)
            AdmonMediation.instance.featureController.featurePlatform.showAdLoadingBlackScreen()
            placementController.onAdDisplayed(adUnitName)
        } else {
            Logger.d("Feature:", "BackToBack: BackToBackMultiController: onAdDisplayed: Second ad playing, showing counter 2 and hiding loading screen")
            AdmonMediation.instance.featureController.featurePlatform.showAdCounterForBackToBack(2)
            AdmonMediation.instance.featureController.featurePlatform.hideAdLoadingBlackScreen()
        }
        backToBackAds.sendBackToBackAvailability()
    }

    fun onAdHidden(adUnitName: String) {
        Logger.d("Feature:", "BackToBack: BackToBackMultiController: onAdHidden: Ad hidden")
        // The first-ad flag is cleared before the second request, so the next display or hide
        // callback is handled as the second ad.
        if (isFirstAdPlaying) {
            backToBackAds.sendBackToBackAdShownTracking(adUnitToShow, 1)
            isFirstAdPlaying = false
            AdmonMediation.instance.applicationData.setIsBackToBackFirstAdPlaying(isFirstAdPlaying)
            Logger.d("Feature:", "BackToBack: BackToBackMultiController: onAdHidden: First ad finished, requesting second ad")
            // Uses the unit and list stored by showAnyAdAvailable. If this returns false, the
            // sequence is completed under the second unit's name even though that ad never
            // appeared.
            val isSecondAdRequested = MultiMediationDecisionMaker.getInstance().checkAndShowAd(secondAdUnitToShow, backToBackPlacement, adUnitsNotShown)
            Logger.d("Feature:", "BackToBack: BackToBackMultiController: onAdHidden: Second ad request result: " + isSecondAdRequested)
            if (!isSecondAdRequested) {
                Logger.d("Feature:", "BackToBack: BackToBackMultiController: onAdHidden: Second ad failed to show, cleaning up")
                AdmonMediation.instance.featureController.featurePlatform.hideAdLoadingBlackScreen()
                notifySequenceComplete(secondAdUnitToShow)
                secondAdUnitToShow = ""
                adUnitsNotShown = listOf()
                isAdPlaying = false
            }
        } else {
            // Reached after the second ad hides. The sequence ends and the stored units are reset
            // for the next run.
            backToBackAds.sendBackToBackAdShownTracking(secondAdUnitToShow, 2)
            Logger.d("Feature:", "BackToBack: BackToBackMultiController: onAdHidden: Second ad finished, back-to-back sequence complete")
            notifySequenceComplete(secondAdUnitToShow)
            secondAdUnitToShow = ""
            adUnitsNotShown = listOf()
            isAdPlaying = false
        }
    }

    /**
     * Returns false without touching state when the feature check rejects this placement. It also
     * returns false when fewer than two units are eligible, for example a single unit [A].
     */
    fun showAnyAdAvailable(): Boolean {
        if (!backToBackAds.canShowBackToBackAds(actualGamePlacement)) {
            Logger.d("Feature:", "BackToBack: BackToBackMultiController: showAnyAdAvailable: cannot show ad for gamePlacement: " + actualGamePlacement)
            return false
        }
        Logger.d("Feature:", "BackToBack: BackToBackMultiController: showAnyAdAvailable: Starting for gamePlacement: " + actualGamePlacement)
        val allAvailableAds = backToBackAds.getSortedEligibleAdUnits(backToBackPlacementController)
        Logger.d("Feature:", "BackToBack: BackToBackMultiController: showAnyAdAvailable: Got " + allAvailableAds.size + " ad units")
        if (allAvailableAds.size < 2) {
            Logger.d("Feature:", "BackToBack: BackToBackMultiController: showAnyAdAvailable: Not enough ad units, returning false")
            return false
        }
        
        // Select ad units in sorted order: first available ad unit and second available ad unit
        adUnitToShow = allAvailableAds[0]
        secondAdUnitToShow = allAvailableAds[1]
        
        val shouldForceCloseSecondAd = AdmonMediation.instance.applicationData.shouldForceCloseBackToBackAd
        Logger.d("Feature:", "BackToBack: BackToBackMultiController: showAnyAdAvailable: adUnitToShow=" + adUnitToShow + ", secondAdUnitToShow=" + secondAdUnitToShow + ", shouldForceCloseSecondAd=" + shouldForceCloseSecondAd)
        
        // Computed before the request, because the decision maker receives this list together with
        // the first unit.
        adUnitsNotShown = allAvailableAds.drop(1).toList()
        val isAdRequested = MultiMediationDecisionMaker.getInstance().checkAndShowAd(adUnitToShow, backToBackPlacement, adUnitsNotShown)
        Logger.d("Feature:", "BackToBack: BackToBackMultiController: showAnyAdAvailable: First ad request result: " + isAdRequested)
        // isFirstAdPlaying is set only when the first request is accepted. Otherwise the callbacks
        // treat any later event as belonging to the second ad.
        if (isAdRequested) {
            backToBackAds.sendViewTracking(adUnitToShow, secondAdUnitToShow)
            isFirstAdPlaying = true
            AdmonMediation.instance.applicationData.setIsBackToBackFirstAdPlaying(isFirstAdPlaying)
            Logger.d("Feature:", "BackToBack: BackToBackMultiController: showAnyAdAvailable: Set isFirstAdPlaying to true")
        }
        Logger.d("Feature:", "BackToBack: BackToBackMultiController: showAnyAdAvailable: Returning: " + isAdRequested)
        return isAdRequested
    }
}
