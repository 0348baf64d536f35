/*
 * Declares the contract between the mediation layer and the rest of the SDK. It covers looking up
 * ad units by id or name, starting each numeric mediation source, and reporting load, display,
 * click, hide and revenue events keyed by source and ad unit name. It also has entry points that
 * pick and show an ad for a game placement.
 */
package `in`.mellavo.admon.mediation

import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.adTypeModels.AudioAdRewardedModel
import `in`.mellavo.admon.multiMediation.adTypeModels.AudioAdSkippableModel
import `in`.mellavo.admon.multiMediation.placementController.audioController.AudioCachingController

interface MediationDecisionMaker {
    fun getAdUnitForAdUnitId(adUnitId: String): AdUnit?
    fun getAdUnitForAdUnitName(adUnitName: String): AdUnit?
    fun getAudioAdRewardedModel(): AudioAdRewardedModel
    fun getAudioAdSkippableModel(): AudioAdSkippableModel
    /**
     * The return is nullable, unlike the two audio model getters above, so callers must handle a
     * missing controller.
     */
    fun getAudioCachingController(): AudioCachingController?
    fun getInitStatusOfSource(adSource: Int): Boolean
    fun initAudioCachingController()
    fun initMediation(mediationSource: Int): Boolean
    fun onAdClicked(mediationSource: Int, adUnitName: String)
    fun onAdDisplayFailed(mediationSource: Int, adUnitName: String, reason: String)
    fun onAdDisplayed(mediationSource: Int, adUnitName: String, revenue: Double)
    fun onAdHidden(mediationSource: Int, adUnitName: String)
    fun onAdLoadFailed(mediationSource: Int, adUnitName: String, error: String)
    fun onAdLoaded(mediationSource: Int, adUnitName: String, revenue: Double)
    fun onAppPause()
    fun onAppResume(onActualResume: Boolean)
    fun onMediationSdkInitialized(mediationSource: Int)

    fun getAdUnitIdWithBestLoadedCpm(adType: Int): String
    fun getMaxLoadedAdjustedRevenueForGamePlacement(gamePlacement: Int): Double
    fun isAdAvailable(adUnit: AdUnit): Boolean
    /**
     * This is a suspending function, so callers must invoke it from a coroutine or another
     * suspending function.
     */
    suspend fun sendRequestForAdUnit(adUnitName: String, requestReason: String): Boolean
    /**
     * Callers may leave out precision, and it is then REVENUE_PRECISION.UNKNOWN.
     */
    fun onRevenuePaid(
        mediationSource: Int,
        adUnitName: String,
        adRevenue: Double,
        isRevenueNonEncrypted: Boolean,
        revenueData: String,
        customAdapterNetwork: String,
        adLabel: String,
        networkName: String,
        precision: MediationConstants.Companion.REVENUE_PRECISION = MediationConstants.Companion.REVENUE_PRECISION.UNKNOWN
    )

    fun showAnyAdAvailable(gamePlacement: Int): Boolean
    fun getAdUnitNamesForAdType(adType: String): List<String>
    /**
     * Callers that pass only a name and a placement get an empty restAdUnitNames list.
     */
    fun checkAndShowAd(
        adUnitName: String,
        gamePlacement: Int,
        restAdUnitNames: List<String> = emptyList()
    ): Boolean
}
