/*
 * Runs the rewarded placement: it initializes its ad units, ranks loaded units by cpm, picks which
 * to show, schedules delayed reloads after load failures and decides whether to grant a reward
 * when an ad closes. initialize() must run first, since it loads the caching config that the unit
 * lists, the init timing and the bucket lookups read from rewardedCaching. Load failures update
 * per-unit bucket and retry counters in onAdLoadFailed, then scheduleAdUnitReload launches a
 * backed-off reload. onAdDisplayed stamps videoStartedTime, setVideoSeenCompletely is called from
 * outside, and onAdHidden passes both to checkAndGrantReward, which resets them.
 */
package `in`.mellavo.admon.multiMediation.placementController.rewardedController.v1

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.multiMediation.abInfra.AbInfra
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.delay
import kotlin.math.pow

// Ad types used below: 1 is interstitial, 3 is rewarded.
class RewardedController(private val decisionMaker: MultiMediationDecisionMaker) {

    /**
     * Set only after the feature check in initialize passes, so a call made while
     * rewardedAdTypeController is enabled does not block a later initialization.
     */
    private var isInitialized : Boolean = false
    /**
     * Written from outside through setVideoSeenCompletely; checkAndGrantReward reads it and clears
     * it on both of its branches.
     */
    private var videoSeenCompletely : Boolean = false
    private var videoStartedTime : Long = 0
    private val rewardedCaching: RewardedCaching = RewardedCaching()
    /**
     * Starts true and is cleared the first time isAnyAdAvailable finds a loaded unit; nothing in
     * this class sets it back to true.
     */
    private var xPromoAdsEligibility = true

    private fun getVideoSeenCompletely(): Boolean {
        return videoSeenCompletely
    }

    private fun getVideoStartTime(): Long {
        return videoStartedTime
    }

    private fun setVideoStartTime() {
        videoStartedTime = MediationUtil.getCurrentTimestamp()
    }

    fun setVideoSeenCompletely(status: Boolean) {
        videoSeenCompletely = status
    }

    /**
     * Initializes units one after another in list order; the first starts at once, and each later
     * one first waits for free memory. A unit whose ad type is neither interstitial nor rewarded
     * counts as failed. Every successful init is followed by a pause of timeToInitialize seconds,
     * including the last one, so three successes with 30 keep the caller suspended for at least 90
     * seconds.
     */
    private suspend fun initializeAdUnits(adUnitsToInitialize: List<String>,timeToInitialize: Int){
        Logger.d("MultiMediation:", "rewardedController: initializing rewarded adUnits.")
        if(adUnitsToInitialize.isEmpty()){
            Logger.d("MultiMediation:", "rewardedController: adUnits empty, returning. ")
            return
        }

        Logger.d("MultiMediation:", "rewardedController: starting adUnit initialization")

        adUnitsToInitialize.forEachIndexed { index, adUnit ->
            Logger.d("MultiMediation:", "rewardedController: initializing adUnit: $adUnit")
            if(index != 0){
                MediationUtil.waitForMinMemoryAvailable(timeToInitialize)
            }

            val initStatus = when {
                MediationUtil.getAdTypeForAdUnitName(adUnit) == MediationConstants.AD_TYPE_INTERSTITIAL -> {
                    decisionMaker.interstitialModel.initAdUnit(adUnit,timeToInitialize)
                }
                MediationUtil.getAdTypeForAdUnitName(adUnit) == MediationConstants.AD_TYPE_REWARDED -> {
                    decisionMaker.rewardedModel.initAdUnit(adUnit,timeToInitialize)
                }
                else -> {
                    false
                }
            }

            if(initStatus){
                delay(timeToInitialize * 1000L)
            }
        }

    }

    /**
     * The backoff exponent depends on the cap. A cap of -1 uses the retry count. A cap below the
     * count uses their difference, so count 4 and cap 2 give 2^2 = 4 s. Otherwise the
     * immediate-reload switch picks 0 (2^0 = 1 s) or the count. The exponent is capped at 6, so
     * count 9 with cap -1 waits 64 s.
     */
    private fun scheduleAdUnitReload(adUnit: AdUnit, bucketReloadCap: Int) {

        if(decisionMaker.rewardedAdTypeController.isFeatureEnabled())
            return

        var retryDelay = if (bucketReloadCap == -1) {
            adUnit.reloadBucketRetryCount
        } else if(bucketReloadCap < adUnit.reloadBucketRetryCount){
            adUnit.reloadBucketRetryCount - bucketReloadCap
        } else {
            if(rewardedCaching.getImmediateReloadSwitch()){
                0
            } else {
                adUnit.reloadBucketRetryCount
            }
        }

        Logger.d("MultiMediation:", "rewardedController: scheduling reload, bucketReloadCap: $bucketReloadCap, retryAttempt: ${adUnit.reloadBucketRetryCount}, retryDelay: $retryDelay")
        // exponential backoff, capped at 2^6 seconds
        retryDelay = retryDelay.coerceAtMost(6)
        val delayIntervalInSeconds = 2.0.pow(retryDelay.toDouble())

        // Only the name is captured, so the launched reload looks the unit up again in
        // rewardedModel after the delay.
        val adUnitName = adUnit.name
        ExecutorUtil.launchDefault(runnable = {
            delay(delayIntervalInSeconds.toLong() * 1000)
            decisionMaker.rewardedModel.calculateFloorAndLoad(adUnitName, "retry_request")
        })
    }

    /**
     * A reward is granted when the video was seen completely and at least 5 time units have passed
     * since the start stamp, when 15 have passed in any case, or when the video was seen
     * completely on an interstitial-typed unit. For example, seen completely after 3 units grants
     * on an interstitial unit but not on a rewarded one.
     */
    fun checkAndGrantReward(adUnit: AdUnit) {

        val actualAutoCompleteTime =
            (MediationUtil.getCurrentTimestamp() - getVideoStartTime())

        if((getVideoSeenCompletely() && actualAutoCompleteTime >= 5L) ||
            actualAutoCompleteTime >= 15L ||
            (getVideoSeenCompletely() && adUnit.mediationAdType == MediationConstants.AD_TYPE_INTERSTITIAL)){

            // Both branches clear the seen flag, but only a grant restamps the start time.
            videoSeenCompletely = false
            setVideoStartTime()
            AdmonMediation.instance.featureController.unifiedTracking.grantTracking(adUnit)
            val rewardedFeatureConfig = AdmonMediation.instance.featureController.rewardedVideoFeatureController
            val rvOnAdCloseObject = rewardedFeatureConfig.onRewardedVideoCompleted(false)
            AdmonMediation.instance.mediationListeners?.onRewardedVideoAdHidden(true,rvOnAdCloseObject)
        }else{
            videoSeenCompletely = false
            AdmonMediation.instance.mediationListeners?.onRewardedVideoAdHidden(false,"")
        }
    }

    /**
     * Unresolvable and unloaded names are dropped, and the rest are ordered by cpm with the
     * highest first. sortedByDescending is stable, so equal cpms keep their eligible-list order.
     */
    fun getSortedAdUnitNames(): MutableList<String> {
        val decisionMakerInstance = MultiMediationDecisionMaker.instance
        return getEligibleAdUnits()
            .mapNotNull { adUnitName ->
                decisionMakerInstance.getAdUnitForAdUnitName(adUnitName)?.let {
                    if (it.loaded) adUnitName to it else null
                }
            }
            .sortedByDescending { (_, adUnit) -> adUnit.cpm }
            .map { (adUnitName, _) -> adUnitName }
            .toMutableList()
    }

    /**
     * Uses the caching list when caching is enabled and the single default unit otherwise.
     * Int.MAX_VALUE means no limit, and take returns the whole list when the limit exceeds its
     * size.
     */
    fun getAdUnitsToInit() : List<String>{
        val defaultAdUnit = MultiMediationEligibility.instance.getDefaultAdUnitName(MediationConstants.AD_TYPE_REWARDED)
        val adUnitsList : List<String>  = if(rewardedCaching.rewardedCachingEnabled) rewardedCaching.getAdUnitsToInit() else listOf(defaultAdUnit)
        val adUnitsAllowed = AdmonMediation.instance.featureController.limitedAdTypesInit.getMaxNumOfAdUnitsToInit("REWARDED")
        if(adUnitsAllowed == Int.MAX_VALUE){
            return adUnitsList
        }
        return adUnitsList.take(adUnitsAllowed)
    }

    /**
     * 1.0 leaves the floor unchanged when caching is off.
     */
    fun getAdmobFloorFixMultiplier(reloadBucketCapIndex: Int): Double {
        if(isRewardedCachingEnabled()){
            return rewardedCaching.getAdmobFloorFixMultiplier(reloadBucketCapIndex)
        }
        return 1.0
    }

    /**
     * onAdLoadFailed uses first as the reload cap for scheduleAdUnitReload and second as the
     * bucket index, where -1 marks a failed lookup.
     */
    fun getBucketReloadCapValueIndex(loadedCount: Int): Pair<Int, Int> {
        return rewardedCaching.getBucketReloadCapValueIndex(loadedCount)
    }

    /**
     * Uses the same source as getAdUnitsToInit but without the init limit, so units beyond that
     * limit still count as eligible.
     */
    fun getEligibleAdUnits(): List<String> {
        val eligibleAdUnits = if (rewardedCaching.rewardedCachingEnabled) rewardedCaching.getAdUnitsToInit().toMutableList()
            else mutableListOf(MultiMediationEligibility.instance.getDefaultAdUnitName(MediationConstants.AD_TYPE_REWARDED))
        return eligibleAdUnits
    }

    fun getFloorMultipliers(loadedCount: Int): Pair<Double, Double> {
        return rewardedCaching.getBucketFloorMultiplier(loadedCount)
    }

    /**
     * Returns 0.0 when nothing is loaded or the top name no longer resolves.
     */
    fun getMaxRvPlacementCpm(): Double {
        val sortedAdUnits = getSortedAdUnitNames()
        if (sortedAdUnits.isEmpty()) {
            return 0.0
        }

        val adUnit = decisionMaker.getAdUnitForAdUnitName(sortedAdUnits[0])
        return adUnit?.cpm ?: 0.0
    }

    /**
     * The caching config is loaded with the A/B variant before the init time and unit list are
     * read from it; with caching off the pause is 30. The call stays suspended until
     * initializeAdUnits finishes, including its delays.
     */
    suspend fun initialize(){
        if(isInitialized)
            return

        if(decisionMaker.rewardedAdTypeController.isFeatureEnabled())
            return

        isInitialized = true
        Logger.d("MultiMediation:", "rewardedController: controller initialize")
        rewardedCaching.loadRewardedCaching(AbInfra.instance.rewardedVariant)
        Logger.d("MultiMediation:", "rewardedController: initializing adModel")
        decisionMaker.rewardedModel.initialize()
        val timeToInit = if (rewardedCaching.rewardedCachingEnabled) rewardedCaching.getTimeToInitialize() else 30
        initializeAdUnits(getAdUnitsToInit(), timeToInit)
    }

    /**
     * Any loaded unit gives true. With none loaded, cross-promo is offered only if no loaded unit
     * has ever been seen here, so after that point the answer is false.
     */
    fun isAnyAdAvailable(isUserTriggered : Boolean): Boolean {
        Logger.d("MultiMediation:", "rewardedController: loadedAdUnits:" + getSortedAdUnitNames())
        if (getSortedAdUnitNames().isNotEmpty()) {
            xPromoAdsEligibility = false
            return true
        }
        return xPromoAdsEligibility && AdmonMediation.instance.admonConfig.canShowXPromoAds()
    }

    fun isRewardedCachingEnabled(): Boolean {
        return rewardedCaching.rewardedCachingEnabled
    }

    fun onAdDisplayFailed(adUnitName: String,error : String){
        Logger.d("MultiMediation:", "rewardedController: onAdDisplayFailed received for $adUnitName")
        AdmonMediation.instance.mediationListeners?.onRewardedVideoAdDisplayFailed(error)
    }

    /**
     * This stamp is the start point for the elapsed-time checks in checkAndGrantReward.
     */
    fun onAdDisplayed(adUnitName: String) {
        Logger.d("MultiMediation:", "rewardedController: onAdDisplayed received for $adUnitName")
        setVideoStartTime()
        AdmonMediation.instance.featureListeners?.rvAfterRewardData(AdmonMediation.instance.featureController.grantApprovedData.toString())
        AdmonMediation.instance.mediation.mediationData.setScreenAfterAppPause("RV")
        AdmonMediation.instance.mediationListeners?.onRewardedVideoAdDisplayed()
    }

    /**
     * Unknown names return before any listener is called. Interstitial-typed units report the
     * reward to the decision maker before the grant check runs.
     */
    fun onAdHidden(adUnitName: String) {
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return

        if(adUnit.mediationAdType == MediationConstants.AD_TYPE_INTERSTITIAL){
            decisionMaker.onUserRewarded(adUnitName)
        }
        checkAndGrantReward(adUnit)
        AdmonMediation.instance.applicationData.timeSinceLastRV = 0
        Logger.d("MultiMediation:", "rewardedController: onAdHidden: $adUnitName")
    }

    /**
     * With caching on, a change of bucket index restarts the retry count before it is incremented,
     * so backoff begins again in the new bucket. A lookup result of -1 skips all counter updates.
     * With caching off, the cap is -1, so the exponent equals the incremented retry count.
     */
    fun onAdLoadFailed(adUnitName: String){
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return

        if(isRewardedCachingEnabled()){
            val numberOfLoadedAdUnits = decisionMaker.rewardedModel.getNumberOfLoadedAdUnits()
            val bucketCap = getBucketReloadCapValueIndex(numberOfLoadedAdUnits)
            Logger.d("MultiMediation:", "rewardedController: onAdLoadFailed: currentBucketReloadCap: ${bucketCap.first}")
            if(bucketCap.second == -1){
                Logger.d("MultiMediation:", "rewardedController: onAdLoadFailed: error in getting reloadCpm, scheduling exponential retry")
                scheduleAdUnitReload(adUnit, bucketCap.first)
                return
            }

            if(bucketCap.second != adUnit.loadBucketIndex){
                Logger.d("MultiMediation:", "interstitialController: onAdLoadFailed: reloadCapIndex has changed, resetting retry attempt:")
                adUnit.resetReloadBucketRetryCount()
            }

            adUnit.setLoadBucketIndex(bucketCap.second)

            adUnit.incReloadBucketRetryCount()
            scheduleAdUnitReload(adUnit, bucketCap.first)
        }else{
            Logger.d("MultiMediation:", "interstitialController: caching disabled, scheduling exponential retry.")
            adUnit.incReloadBucketRetryCount()
            scheduleAdUnitReload(adUnit, -1)
        }
    }

    /**
     * There are two passes. If the AdMob default units' historic average times the show multiplier
     * is at least the top loaded cpm, those defaults are tried first; for example, 2.0 × 1.5 = 3.0
     * beats a top cpm of 2.5. Otherwise, or if every default fails, loaded units are tried in cpm
     * order. Each show call gets the remaining candidates as its fallback list.
     */
    suspend fun showAnyAdAvailable(): Boolean {

        val adUnitsAvailable = getSortedAdUnitNames()

        if (adUnitsAvailable.isEmpty()) {
            return false
        }

        val admobDefaultAdUnits = decisionMaker.rewardedModel.getAdmobDefaultLoadedAdUnits()
        Logger.d("MultiMediation:", "rewardedController: admobDefaultAdUnits:$admobDefaultAdUnits")

        var showStatus = false
        // Stays 0.0 when no AdMob defaults are loaded; the second pass prices defaults at this
        // value.
        var historicAvgMultiplied = 0.0

        if(admobDefaultAdUnits.isNotEmpty()){

            val historicAvg = decisionMaker.rewardedModel.getAvgHistoricCpm()
            val admobDefaultShowMultiplier = rewardedCaching.getAdmobDefaultShowMultiplier()
            val highestLoadedAdCpm = decisionMaker.getAdUnitForAdUnitName(adUnitsAvailable[0])?.cpm ?: 0.0
            historicAvgMultiplied = historicAvg * admobDefaultShowMultiplier

            Logger.d("MultiMediation:", "rewardedController: historicAvg:$historicAvg, defaultShowMultiplier:$admobDefaultShowMultiplier, highestLoadedAdCpm: $highestLoadedAdCpm")
            if(historicAvgMultiplied >= highestLoadedAdCpm){
                for ((index, admobAdUnit) in admobDefaultAdUnits.withIndex()) {
                    Logger.d("MultiMediation:", "rewardedController: sending showCall default: $admobAdUnit")
                    val adUnitsToInitialize = admobDefaultAdUnits.drop(index+1) + adUnitsAvailable
                    // Keeps the unit being shown out of its own fallback list when it is also
                    // among the loaded units.
                    val finalAdUnitsToInitialize = adUnitsToInitialize.filter { it != admobAdUnit }
                    showStatus = MultiMediationDecisionMaker.instance.checkAndShowAd(admobAdUnit, MediationConstants.AD_GAME_PLACEMENT_REWARDED, finalAdUnitsToInitialize)
                    if(showStatus) {
                        break
                    }
                }
            }
        }

        if(!showStatus) {
            val decisionMakerInstance = MultiMediationDecisionMaker.instance
            val adUnitsMap = linkedMapOf<String, Double>()
            adUnitsAvailable.forEach {
                val cpm = decisionMakerInstance.getAdUnitForAdUnitName(it)?.cpm ?: 0.0
                adUnitsMap[it] = cpm
            }

            // Defaults are priced at the multiplied historic average, which overrides their own
            // cpm when they are also in the loaded list.
            admobDefaultAdUnits.forEach {
                adUnitsMap[it] = historicAvgMultiplied
            }

            val adUnitsAvailableSet = adUnitsAvailable.toSet()
            // Defaults that are already loaded are removed here so they do not appear twice in a
            // fallback list.
            val admobDefaultAdUnitsFiltered = admobDefaultAdUnits.filter { !adUnitsAvailableSet.contains(it) }

            Logger.d("MultiMediation:", "rewardedController: sending showCall: $adUnitsAvailable")

            for ((index, admobAdUnit) in adUnitsAvailable.withIndex()) {
                Logger.d("MultiMediation:", "rewardedController: sending showCall Normal: $admobAdUnit")
                // Each fallback list holds the later loaded units plus the remaining defaults,
                // re-sorted by the prices in adUnitsMap.
                val adUnitsToInitialize = (adUnitsAvailable.drop(index + 1) + admobDefaultAdUnitsFiltered).sortedByDescending {
                    adUnitsMap[it] ?: 0.0
                }

                val finalAdUnitsToInitialize = adUnitsToInitialize.filter { it != admobAdUnit }
                showStatus = MultiMediationDecisionMaker.instance.checkAndShowAd(admobAdUnit, MediationConstants.AD_GAME_PLACEMENT_REWARDED, finalAdUnitsToInitialize)
                if(showStatus) {
                    break
                }
            }
        }

        Logger.d("MultiMediation:", "rewardedController: showStatus: $showStatus")

        // When units were loaded but none showed, cross-promo is requested and the result is still
        // true; false comes only from having no loaded units.
        if(!showStatus){
            AdmonMediation.instance.mediationListeners?.showXPromoAd()
            return true
        }

        return showStatus
    }

}
