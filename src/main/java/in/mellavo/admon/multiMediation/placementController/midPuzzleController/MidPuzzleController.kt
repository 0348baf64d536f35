/*
 * Chooses and shows a mid-puzzle ad from the mediation's loaded ad units. getEligibleAdUnitNames
 * builds the candidate list, and both isAnyAdAvailable and showAnyAdAvailable depend on it.
 * showAnyAdAvailable first tries AdMob default units when a CPM check passes, then falls back to
 * the eligible units in order, stopping at the first unit that checkAndShowAd reports as shown.
 * onAdDisplayed and onAdHidden are display callbacks: they record the screen, notify listeners and
 * reset the mid-puzzle timer.
 */
package `in`.mellavo.admon.multiMediation.placementController.midPuzzleController

import kotlinx.coroutines.CompletableDeferred
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.multiMediation.showAnyAdAvailableJob
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.Logger

class MidPuzzleController(private val decisionMaker: MultiMediationDecisionMaker) {
    
    fun getEligibleAdUnitNames(): MutableList<String> {
        // toMutableList makes a new list, so the removeAll below never changes the handler's own
        // sortedAdUnitNames. The list comes from the singleton, not from the injected
        // decisionMaker.
        var eligibleList: MutableList<String> = MultiMediationDecisionMaker.getInstance().interstitialHandler.sortedAdUnitNames.toMutableList();
        if(!AdmonMediation.instance.getFeatureController().forceClose.rvShownAsMidPuzzleFlag){
            // Drop ad units of mediation ad type 3 unless the flag allows them here
            eligibleList.removeAll{
                // Names with no ad unit record give false here, so they stay in the list.
                val adUnit=decisionMaker.getAdUnitForAdUnitName(it)
                if(adUnit!=null && adUnit.mediationAdType == MediationConstants.AD_TYPE_REWARDED) true else false
            }

        }
        return eligibleList
    }
    
    fun initialize() {
        Logger.d("MultiMediation:", "MidPuzzleAds: controller initialize")
    }
    
    fun isAnyAdAvailable(isUserTriggered: Boolean): Boolean {
        Logger.d("MultiMediation:", "MidPuzzleAds: loadedAdUnits: ${getEligibleAdUnitNames()}")
        // The list is rebuilt on each call, so the result reflects the current loaded state.
        return getEligibleAdUnitNames().isNotEmpty()
    }

    fun onAdDisplayed(adUnitName: String) {
        Logger.d("MultiMediation:", "MidPuzzleAds: onAdDisplayed called for adUnit: $adUnitName")
        // Records the mid-puzzle screen when the ad shows, before any pause the ad may cause.
        AdmonMediation.instance.getMediation().mediationData.setScreenAfterAppPause("mid_puzzle")
    }

    suspend fun onAdHidden(adUnitName: String) {
        Logger.d("MultiMediation:", "MidPuzzleAds: onAdHidden called for adUnit: $adUnitName")
        AdmonMediation.instance.getMediationListeners()?.onMidPuzzleAdHidden()
        // Resetting to zero after the ad closes restarts the time counted since the last
        // mid-puzzle ad.
        AdmonMediation.instance.getApplicationData().timeSinceLastMP = 0L
    }
  
    /**
     * Shows an ad for placement 5 if one is available and completes the deferred with the result
     * (false on an error), so MultiMediationDecisionMaker.showAnyAdAvailable returns.
     */
    suspend fun showMidPuzzleIfAvailable(future: CompletableDeferred<Boolean>) {
        decisionMaker.showAnyAdAvailableJob(MediationConstants.AD_GAME_PLACEMENT_MID_PUZZLE, future)
    }

    suspend fun showAnyAdAvailable(): Boolean {
        val availableAdUnits = getEligibleAdUnitNames()
        Logger.d("MultiMediation:", "MidPuzzleAds: eligible adUnit names: $availableAdUnits")
        
        // Returning early here means default AdMob units are never tried when no eligible unit
        // exists.
        if (availableAdUnits.isEmpty()) {
            Logger.d("MultiMediation:", "MidPuzzleAds: no eligible adUnits available")
            return false
        }
        
        val interstitialModel = decisionMaker.interstitialModel
        
        // 1) Check if admobDefaultAdUnits are available and whether default check should be performed.
        val admobDefaultAdUnits = interstitialModel.getAdmobDefaultLoadedAdUnits()
        Logger.d("MultiMediation:", "MidPuzzleAds: admobDefaultAdUnits: $admobDefaultAdUnits")
        var showStatus = false;
        
        if (admobDefaultAdUnits.isNotEmpty()) {
            Logger.d("MultiMediation:", "MidPuzzleAds: checking default admob adUnits first")
            
            // 2) Compute historicAvg * defaultShowMultiplier.
            val historicAvg = interstitialModel.getAvgHistoricCpm().toDouble()
            val defaultShowMultiplier = decisionMaker.interstitialHandler.admobDefaultShowMultiplier
            
            // 3) Check if it is at least the highest loaded adUnit cpm.
            val highestLoadedAdCpm = decisionMaker.getAdUnitForAdUnitName(availableAdUnits[0])?.cpm ?: 0.0
            Logger.d("MultiMediation:", "MidPuzzleAds: historicAvg: $historicAvg, defaultShowMultiplier: $defaultShowMultiplier, highestLoadedAdCpm: $highestLoadedAdCpm")
            
            if (historicAvg * defaultShowMultiplier >= highestLoadedAdCpm) {
                // Try each admob default adUnit sequentially until one shows.
                for (adUnitName in admobDefaultAdUnits) {
                    Logger.d("MultiMediation:", "MidPuzzleAds: sending showCall default adUnit: $adUnitName")
                    showStatus = MultiMediationDecisionMaker.getInstance().checkAndShowAd(adUnitName, MediationConstants.AD_GAME_PLACEMENT_MID_PUZZLE);
                    Logger.d("MultiMediation:", "MidPuzzleAds: default adUnit $adUnitName show result: $showStatus")
                    
                    if (showStatus) break;
                }
            } else {
                Logger.d("MultiMediation:", "MidPuzzleAds: default multiplier check failed, will try normal flow")
            }
        }
        
        // Reached when there were no default units, the CPM check failed, or every default unit
        // failed to show. A unit in both lists may be tried twice.
        if (!showStatus) {
            // Try normal available adUnits sequentially until one shows.
            Logger.d("MultiMediation:", "MidPuzzleAds: trying normal adUnits: $availableAdUnits")
            for (adUnitName in availableAdUnits) {
                Logger.d("MultiMediation:", "MidPuzzleAds: sending showCall normal adUnit: $adUnitName")
                showStatus = MultiMediationDecisionMaker.getInstance().checkAndShowAd(adUnitName, MediationConstants.AD_GAME_PLACEMENT_MID_PUZZLE);
                Logger.d("MultiMediation:", "MidPuzzleAds: normal adUnit $adUnitName show result: $showStatus")
                
                if (showStatus) break;
            }
        }

        Logger.d("MultiMediation:", "MidPuzzleAds: final showStatus: $showStatus")
        // False only if no unit in either pass showed.
        return showStatus
    }
}
