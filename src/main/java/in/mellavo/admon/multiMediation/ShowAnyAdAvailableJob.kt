/*
 * Tries to show an ad for a game placement and reports the outcome through a CompletableDeferred
 * instead of a return value. The request is counted first, then sent to the controller for that
 * placement. A true result for a non-banner placement also sets the app pause status under that
 * placement's name. Any exception completes the deferred with false, so a caller awaiting it is
 * still released.
 */
package `in`.mellavo.admon.multiMediation

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.CompletableDeferred

suspend fun MultiMediationDecisionMaker.showAnyAdAvailableJob(gamePlacement: Int, future: CompletableDeferred<Boolean> ){
    val isAdAvailable : Boolean
    try {
        // Every request is counted here, banners included, even when no ad turns out to be
        // available.
        AdmonMediation.instance.featureController.historicalClient.incGameRequestCountForPlacement(gamePlacement)
        // placement 2 is the banner
        if (gamePlacement != MediationConstants.AD_GAME_PLACEMENT_BANNER) {
            AdmonMediation.instance.featureController.unifiedTracking.gameViewRequest(gamePlacement)
        }
        // Placements not listed fall to else and yield false, which completes the deferred
        // normally rather than through the catch.
        isAdAvailable = when(gamePlacement){
            MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL -> {
                interstitialHandler.showAnyAdAvailable()
            }
            MediationConstants.AD_GAME_PLACEMENT_BANNER -> {
                bannerController.showAnyAdAvailable(true)
            }
            MediationConstants.AD_GAME_PLACEMENT_REWARDED -> {
            rewardedHandler.showAnyAdAvailable()
            }
            MediationConstants.AD_GAME_PLACEMENT_MID_PUZZLE -> {
                midPuzzleController.showAnyAdAvailable()
            }
            MediationConstants.AD_GAME_PLACEMENT_SCREEN_TRANSITION ->{
                screenTransitionController.showAnyAdAvailable()
            }
            MediationConstants.AD_GAME_PLACEMENT_AD_ON_INACTIVITY ->{
                adsOnInactivityController.showAnyAdAvailable()
            }
            else -> false
        }
        // Banners never set the pause status, even when one is shown.
        if(isAdAvailable && gamePlacement != MediationConstants.AD_GAME_PLACEMENT_BANNER){
                AdmonMediation.instance.applicationData
                    .setAdAppPauseStatus(true, MediationUtil.getNameForGamePlacement(gamePlacement))
        }
        future.complete(isAdAvailable)
    }catch (e:Exception){
        Logger.e("MultiMediation:","Exception in showAnyAdAvailable",e)
        future.complete(false)
    }
}
