package `in`.mellavo.admon.mediation.max.model.backToBackAds

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.feature.backToBackAds.BackToBackAds
import `in`.mellavo.admon.mediation.max.MaxAdInfo
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger

/**
 * Controller for managing back-to-back ads. Handles the display of two ads sequentially.
 */
class BackToBackController(
    private val placementController: BackToBackAdInterface,
    private val actualGamePlacement: Int,
    private val backToBackPlacement: Int
) {
    private val TAG = "Feature:"
    internal val backToBackAds = BackToBackAds(actualGamePlacement, backToBackPlacement)
    
    // Back-to-back ad tracking
    @Volatile private var isFirstAdPlaying = false
    /**
     * These two fields hold the pair picked in showAnyAdAvailable. They stay set even when the
     * first show call returns false.
     */
    @Volatile private var adUnitToShow: String = ""
    @Volatile private var secondAdUnitToShow: String = ""
    /**
     * Volatile makes each write visible across threads, but check-then-set sequences across these
     * fields are not atomic.
     */
    @Volatile private var isAdPlaying = false

    init {
        // initialize runs on the default executor, so the constructor returns before it completes.
        ExecutorUtil.launchDefault({
            backToBackAds.initialize()
            Logger.d(TAG, "BackToBack: BackToBackController: initialized for game Placement $actualGamePlacement")
        })
    }



    /**
     * Handles ad display failure for back-to-back ads.
     * Manages the sequence when an ad fails to display.
     */
    fun onAdDisplayFailed(maxAdInfo: MaxAdInfo, maxError: String) {
        // A failure with isFirstAdPlaying false is treated as the second ad failing. The sequence
        // is completed and the reward granted, and the placement's own failure logic is skipped.
        Logger.d(TAG, "BackToBack: BackToBackController: onAdViewFailed: Ad failed")
        // Remove black overlay callback when second ad fails
        AdmonMediation.instance.featureController.featurePlatform.hideAdLoadingBlackScreen()
        // The counter is hidden on any failure, first or second ad.
        AdmonMediation.instance.featureController.featurePlatform.hideAdCounterForBackToBack()
        
        // Only delegate to placement controller for non-back-to-back-specific logic
        // Back-to-back-specific logic (like counter updates) should be handled here
        if (!isFirstAdPlaying) {
            // This is a back-to-back sequence that should be completed
            // When second ad fails, complete the sequence by updating counts and granting rewards
            notifySequenceComplete(maxAdInfo)
        } else {
            // This is the first ad failing, so let the placement controller handle the failure
            placementController.onAdDisplayFailedLogic(maxAdInfo, maxError)
        }
        
        isFirstAdPlaying = false
        // The flag is mirrored into applicationData so code outside this controller sees the same
        // state.
        AdmonMediation.instance.applicationData.setIsBackToBackFirstAdPlaying(isFirstAdPlaying)
        isAdPlaying = false
        
        // Reset interpreted ad type when ad fails to display
        resetInterpretedAdType()
        secondAdUnitToShow = ""
    }

    /**
     * Handles ad displayed for back-to-back ads.
     * Manages the sequence of displaying multiple ads in a back-to-back placement.
     */
    fun onAdDisplayed(maxAdInfo: MaxAdInfo) {
        Logger.d(TAG, "BackToBack: BackToBackController: onAdDisplayed: Ad displayed")
        isAdPlaying = true
        
        // Back-to-back specific logic - only handle if we're playing a back-to-back ad
        // If this is the first ad playing, mark it
        if (isFirstAdPlaying) {
            
            // View tracking is sent once per sequence, only when the first ad displays.
            backToBackAds.sendViewTracking(adUnitToShow,secondAdUnitToShow)
            Logger.d(TAG, "BackToBack: BackToBackController: onAdDisplayed: First ad playing, showing counter 1")
            AdmonMediation.instance.featureController.featurePlatform.showAdCounterForBackToBack(1)
            
            // Show black screen overlay for first ad
            AdmonMediation.instance.featureController.featurePlatform.showAdLoadingBlackScreen()
            
            // Delegate to placement controller for placement-specific logic
            placementController.onAdDisplayedLogic(maxAdInfo)
        } else {
            // if second ad is playing, show counter to 2 and hide the black screen
            Logger.d(TAG, "BackToBack: BackToBackController: onAdDisplayed: Second ad playing, showing counter 2 and hiding loading screen")
            // The black screen shown under the first ad covers the gap after it closes. It is
            // hidden only once the second ad is on screen.
            AdmonMediation.instance.featureController.featurePlatform.showAdCounterForBackToBack(2)
            AdmonMediation.instance.featureController.featurePlatform.hideAdLoadingBlackScreen()
        }
        // Availability is sent on every display, so twice per full sequence.
        backToBackAds.sendBackToBackAvailability()
    }
    


    /**
     * Handles ad hidden for back-to-back ads.
     * Manages the sequence of displaying multiple ads in a back-to-back placement.
     */
    fun onAdHidden(maxAdInfo: MaxAdInfo) {
        Logger.d(TAG, "BackToBack: BackToBackController: onAdHidden: Ad hidden")
        
        // Back-to-back specific logic - handle the sequence
        if (isFirstAdPlaying) {
            // The number is the position (1 or 2) of the ad that just closed.
            backToBackAds.sendBackToBackAdShownTracking(adUnitToShow,1)
            // First interstitial ad finished, now play second one
            isFirstAdPlaying = false // now second ad can be played
            // The flag is cleared before requesting the second ad, so its display, hide and fail
            // callbacks take the second-ad branches.
            AdmonMediation.instance.applicationData.setIsBackToBackFirstAdPlaying(isFirstAdPlaying)

            Logger.d(TAG, "BackToBack: BackToBackController: onAdHidden: First ad finished, requesting second ad")
            
            // Set the interpreted ad type for the next ad unit (now on MaxController)
            AdmonMediation.instance.mediation.singleMediationDecisionMaker?.maxController?.setInterpretedAdTypeForAdUnit(
                secondAdUnitToShow, 
                backToBackPlacement
            )
            
            // A missing decision maker or controller yields false and takes the cleanup path
            // below.
            val secondAdRequestResult = AdmonMediation.instance.mediation.singleMediationDecisionMaker?.maxController?.showAnyBackToBackAdUnitAvailable(secondAdUnitToShow) ?: false
            Logger.d(TAG, "BackToBack: BackToBackController: onAdHidden: Second ad request result: $secondAdRequestResult")
            
            // If the second ad cannot start, the sequence still completes with the reward.
            if (!secondAdRequestResult) {
                // Second ad failed to show, clean up and complete sequence
                Logger.d(TAG, "BackToBack: BackToBackController: onAdHidden: Second ad failed to show, cleaning up")
                
                // Remove black overlay callback
                AdmonMediation.instance.featureController.featurePlatform.hideAdLoadingBlackScreen()
                
                // Reset state and interpreted ad type when second ad fails to show
                isAdPlaying = false
                notifySequenceComplete(maxAdInfo)
                resetInterpretedAdType()
                secondAdUnitToShow = ""
            }
        } else {
            backToBackAds.sendBackToBackAdShownTracking(secondAdUnitToShow,2)
            // Second ad finished, back to normal functionality
            Logger.d(TAG, "BackToBack: BackToBackController: onAdHidden: Second ad finished, back-to-back sequence complete")
            
            // Remove black overlay callback
            AdmonMediation.instance.featureController.featurePlatform.hideAdLoadingBlackScreen()
            
            // Reset state and interpreted ad type when second ad finishes
            isAdPlaying = false
            notifySequenceComplete(maxAdInfo)
            resetInterpretedAdType()
            secondAdUnitToShow = ""

        }
    }

    // Private helper methods

    /**
     * Helper to notify sequence completion - grants user reward and calls placement controller lifecycle methods.
     */
    private fun notifySequenceComplete(maxAdInfo: MaxAdInfo) {
        // The counter is hidden first, then the count is updated, then the reward, hidden and
        // complete callbacks run in that order.
        AdmonMediation.instance.featureController.featurePlatform.hideAdCounterForBackToBack()
        
        // Update back-to-back ads shown count when both ads complete
        backToBackAds.updateBackToBackAdsShownCount()
        
        // Grant user reward
        placementController.onUserRewardedLogic(maxAdInfo)
        Logger.d(TAG, "BackToBack: BackToBackController: notifySequenceComplete: Updated back-to-back count after sequence completion")
        
        // Call placement controller lifecycle methods directly
        placementController.onAdHiddenLogic(maxAdInfo)
        
        placementController.onBackToBackSequenceComplete(maxAdInfo)
    }

    /**
     * Resets the interpreted ad type for both ad units.
     */
    fun resetInterpretedAdType() {
        // Reset for first ad unit
        AdmonMediation.instance.mediation.singleMediationDecisionMaker?.maxController?.resetInterpretedAdTypeForAdUnit(adUnitToShow)
        
        // Reset for second ad unit
        AdmonMediation.instance.mediation.singleMediationDecisionMaker?.maxController?.resetInterpretedAdTypeForAdUnit(secondAdUnitToShow)
    }

    /**
     * Checks if any ad is available for back-to-back display.
     * @return true if any ad is available, false otherwise
     */
    fun showAnyAdAvailable(): Boolean {
        // The placement gate is checked before any ad units are queried.
        if(!backToBackAds.canShowBackToBackAds(actualGamePlacement)){
            Logger.d(TAG, "BackToBack: BackToBackController: showAnyAdAvailable: cannot show ad for gameplacement: $actualGamePlacement")
            return false
        }

        Logger.d(TAG, "BackToBack: BackToBackController: showAnyAdAvailable: Starting for gamePlacement: $actualGamePlacement")
        val eligibleAdUnits = backToBackAds.getSortedEligibleAdUnits(null)
        Logger.d(TAG, "BackToBack: BackToBackController: showAnyAdAvailable: Got ${eligibleAdUnits.size} ad units")
        
        // Two units are needed. For sorted units [A, B, C], A plays first, B second and C is
        // unused.
        if(eligibleAdUnits.size < 2){
            Logger.d(TAG, "BackToBack: BackToBackController: showAnyAdAvailable: Not enough ad units, returning false")
            return false
        }

        adUnitToShow = eligibleAdUnits[0]
        secondAdUnitToShow = eligibleAdUnits[1]

        Logger.d(TAG, "BackToBack: BackToBackController: showAnyAdAvailable: adUnitToShow=$adUnitToShow, secondAdUnitToShow=$secondAdUnitToShow, shouldForceCloseSecondAd=${AdmonMediation.instance.applicationData.shouldForceCloseBackToBackAd}")

        // Set the interpreted ad type for the first ad unit
        AdmonMediation.instance.mediation.singleMediationDecisionMaker?.maxController?.setInterpretedAdTypeForAdUnit(adUnitToShow, this.backToBackPlacement)
        val result = AdmonMediation.instance.mediation.singleMediationDecisionMaker?.maxController?.showAnyBackToBackAdUnitAvailable(adUnitToShow) ?: false
        Logger.d(TAG, "BackToBack: BackToBackController: showAnyAdAvailable: First ad request result: $result")
        
        // isFirstAdPlaying is only set when the first show call is accepted. Otherwise it stays
        // false and no sequence is started.
        if(result){
            isFirstAdPlaying=true
            AdmonMediation.instance.applicationData.setIsBackToBackFirstAdPlaying(isFirstAdPlaying)
            Logger.d(TAG, "BackToBack: BackToBackController: showAnyAdAvailable: Set isFirstAdPlaying to true and stored gamePlacement")
        } else {
            // Reset interpreted ad type if first ad fails to show
            AdmonMediation.instance.mediation.singleMediationDecisionMaker?.maxController?.resetInterpretedAdTypeForAdUnit(adUnitToShow)
        }
        Logger.d(TAG, "BackToBack: BackToBackController: showAnyAdAvailable: Returning: $result")
        return result
    }

}
