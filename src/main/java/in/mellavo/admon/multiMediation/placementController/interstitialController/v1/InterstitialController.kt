/*
 * Manages the interstitial ad lifecycle: setup, retry after load failures, destroying weak loaded
 * units, and choosing which unit to show. `initialize` loads the AB-variant caching config into
 * `interstitialCaching`, initializes the interstitial model, and then initializes ad units one at
 * a time, pausing between them. `onAdLoadFailed` feeds `scheduleAdUnitReload`, which relaunches
 * `calculateFloorAndLoad` after an exponential delay. `checkAndDestroyLowestCpmAd` destroys at
 * most one unit per call and reloads it. `showAnyAdAvailable` tries units ranked by
 * `getSortedAdUnitNames`, and tries AdMob default units first when their adjusted CPM beats the
 * top loaded CPM. The caching getters read whatever config `initialize` has loaded.
 */
package `in`.mellavo.admon.multiMediation.placementController.interstitialController.v1

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.multiMediation.abInfra.AbInfra
import `in`.mellavo.admon.multiMediation.placementController.backToBackController.BackToBackAdMultiInterface
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

import kotlinx.coroutines.delay
import kotlin.math.min
import kotlin.math.pow

private const val TAG = "MultiMediation:"

/**
 * `decisionMaker` supplies the interstitial model, the ad-type feature controller and lookups from
 * ad unit name to unit. The display and hidden callbacks come from `BackToBackAdMultiInterface`.
 */
class InterstitialController(private val decisionMaker: MultiMediationDecisionMaker) :
    BackToBackAdMultiInterface {
    /**
     * The flag is set only after the feature check in `initialize` passes, so a call that returns
     * early there leaves setup free to run on a later call.
     */
    private var isInitialized: Boolean = false
    /**
     * Created empty here and filled by `loadInterstitialCaching` inside `initialize`.
     */
    private val interstitialCaching: InterstitialCaching = InterstitialCaching()

    /**
     * `intervalTime` is in seconds and is used three ways: as the memory-wait argument, as the
     * `initAdUnit` argument, and as the pause after each successful init. For example, 30 gives a
     * 30 s pause after each unit that initializes.
     */
    private suspend fun initializeAdUnits(adUnitsToInit: List<String>, intervalTime: Int) {
        Logger.d(TAG, "interstitialController: initializing interstitial adUnits.")
        if (adUnitsToInit.isEmpty()) {
            Logger.d(TAG, "interstitialController: adUnits empty, returning.")
            return
        }
        Logger.d(TAG, "interstitialController: starting adUnit initialization")
        // Never reassigned inside the loop, so every unit gets the same interval.
        var waitTimeForInit = intervalTime
        var adUnitCounter = 0
        for (adUnitName in adUnitsToInit) {
            // Every unit except the first waits for memory first, including units later skipped as
            // rewarded.
            if (adUnitCounter != 0) {
                MediationUtil.waitForMinMemoryAvailable(waitTimeForInit)
            }
            adUnitCounter++
            Logger.d(TAG, "interstitialController: initializing adUnit: $adUnitName")

            // rewarded units are not initialized here
            if (MediationUtil.getAdTypeForAdUnitName(adUnitName) == MediationConstants.AD_TYPE_REWARDED) {
                continue;
            }

            // ad type 1 is interstitial
            val initStatus = if (MediationUtil.getAdTypeForAdUnitName(adUnitName) == MediationConstants.AD_TYPE_INTERSTITIAL) {
                decisionMaker.interstitialModel.initAdUnit(adUnitName, waitTimeForInit)
            }
            else {
                false
            }

            Logger.d(TAG, "interstitialController: InitStatus: $adUnitName::$initStatus")
            if (!initStatus) {
                continue
            }

            // The pause follows only a successful init and multiplies seconds by 1000 to get
            // milliseconds.
            delay(waitTimeForInit.toLong() * 1000)

        }
    }
    /**************************************************start of - Backoff Retry Policy logic******************************************************************/
    private fun scheduleAdUnitReload(adUnit: AdUnitIt, reloadCpm: Int) {
        // While the interstitial ad-type feature is enabled, no retry is scheduled at all.
        if (decisionMaker.interstitialAdTypeController.isFeatureEnabled()) {
            return
        }
        var retryPreference = adUnit.reloadBucketRetryCount
        // -1 arrives when caching is off or when the bucket index lookup failed. In that case the
        // full retry count sets the delay.
        if (reloadCpm == -1) {
            //noop
        } else if (reloadCpm >= adUnit.reloadBucketRetryCount) {
            // With the immediate-reload switch on, preference 0 gives 2^0 = 1 s.
            if (interstitialCaching.getImmediateReloadSwitch()) {
                retryPreference = 0
            }
        } else {
            retryPreference = adUnit.reloadBucketRetryCount - reloadCpm
        }

        // `pow` returns a Double, and `toLong()` below truncates it to whole seconds.
        val time = (2.0.pow(min(6, retryPreference)))
        val adUnitName = adUnit.name
        // The delayed reload runs on the default executor. Nothing here keeps a handle to cancel
        // it, so it fires even if the unit loads by other means first.
        ExecutorUtil.launchDefault(runnable = {
            delay(time.toLong() * 1000)
            decisionMaker.interstitialModel.calculateFloorAndLoad(adUnitName, "retry_request")
        })
    }

    /**************************************************end of - Backoff Retry Policy logic************************************************************/
    suspend fun checkAndDestroyAdUnits() {
        checkAndDestroyLowestCpmAd()
    }

    /**
     * Does nothing unless caching is enabled and the reload flag is set. On each call it destroys
     * and reloads at most one unit, then returns.
     */
    internal suspend fun checkAndDestroyLowestCpmAd() {
        Logger.d(TAG, "interstitialController: checkAndDestroyLowestCpmAd 1")
        if (!interstitialCaching.interstitialCachingEnabled) {
            return
        }
        Logger.d(TAG, "interstitialController: checkAndDestroyLowestCpmAd 2")
        if (!interstitialCaching.getReloadAdUnitFlag()) {
            return
        }
        Logger.d(TAG, "interstitialController: checkAndDestroyLowestCpmAd 3")
        // `toMutableList` copies the model's list, so the `removeAll` below does not touch the
        // model.
        val loadedAdUnits = decisionMaker.interstitialModel.getSortedInterstitialAdUnits().toMutableList()
        // drop ad units whose mediation source is 3
        loadedAdUnits.removeAll { adUnitName ->
            val adUnit =
                MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitName(adUnitName)
            adUnit != null && adUnit.mediationSource == MediationConstants.AD_MEDIATION_SOURCE_PB
        }
        Logger.d(TAG, "interstitialController: checkAndDestroyLowestCpmAd 4: $loadedAdUnits")
        if (loadedAdUnits.isEmpty()) {
            return
        }
        // The top CPM comes from `getSortedAdUnitNames`, a ranking over eligible loaded units.
        // This is a separate list from `loadedAdUnits`.
        val sortedAdUnitNames = getSortedAdUnitNames()
        if (sortedAdUnitNames.isEmpty()) {
            return
        }
        val highestLoadedAdCpm =
            decisionMaker.getAdUnitForAdUnitName(sortedAdUnitNames[0])?.cpm ?: 0.0
        val avgCpm = decisionMaker.interstitialModel.getAvgHistoricCpm()
        val admobDefaultAvgCpm = decisionMaker.interstitialModel.getAvgHistoricCpm(MediationConstants.AD_MEDIATION_SOURCE_ADMOB)
        Logger.d(
            TAG,
            "interstitialController: checkAndDestroyLowestCpmAd 5: $avgCpm, $admobDefaultAvgCpm, $highestLoadedAdCpm"
        )
        // With a zero historic average there is no threshold to compare against, so nothing is
        // destroyed.
        if (avgCpm == 0.0) {
            return
        }

        // Reversing makes the scan start from the far end of the model's sorted order.
        loadedAdUnits.reverse()
        for (adUnitName in loadedAdUnits) {
            val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: continue
            // mediation source 5 is the admob default source
            if (adUnit.mediationSource == MediationConstants.AD_MEDIATION_SOURCE_ADMOB && adUnit.cpm == 0.0) {
                if (admobDefaultAvgCpm == 0.0) {
                    continue
                }
                if (highestLoadedAdCpm >= admobDefaultAvgCpm * interstitialCaching.getAdmobDefaultDestroyMultiplier() ) {
                    Logger.d(
                        TAG,
                        "interstitialController: checkAndDestroyLowestCpmAd 6: destroying ${adUnit.name} defaultDestroyMultiplier-${admobDefaultAvgCpm * interstitialCaching.getAdmobDefaultDestroyMultiplier()}"
                    )
                    destroyAndReloadAdUnit(adUnit, "ADMOB_DEFAULT_DESTROY")

                    return
                }

            } else if (adUnit.cpm < avgCpm * interstitialCaching.getReloadCpmThreshold()) {
                Logger.d(
                    TAG,
                    "interstitialController: checkAndDestroyLowestCpmAd 7: destroying ${adUnit.name}"
                )
                destroyAndReloadAdUnit(adUnit, "IT_THRESHOLD_HIGHER")
                return
            }
        }
    }

    suspend fun checkAndDestroyLowestCpmInterstitialAd() {
        checkAndDestroyLowestCpmAd()
    }

    fun checkAndScheduleNextItCall(
        fireCurrentItShowRequestFailTracking:Boolean
    ) {
    }

    /**
     * The unit is marked unloaded with zero revenue and the destroy is tracked. Only
     * interstitial-type units are then reloaded; any other type stays unloaded.
     */
    suspend fun destroyAndReloadAdUnit(adUnit: AdUnit, destroyReason: String) {
        adUnit.setLoaded(false)
        adUnit.setRevenue(0.0)
        AdmonMediation.instance.featureController.unifiedTracking.destroyTracking(adUnit,"multiMediationItCaching",destroyReason,MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL,"success","")
        // ad type 1 is interstitial
        if (adUnit.mediationAdType == MediationConstants.AD_TYPE_INTERSTITIAL) {
            //load next highest bucket value, calculate floor and load it
            decisionMaker.interstitialModel.calculateFloorAndLoad(
                adUnit.name,
                destroyReason
            )
        }

    }

    /**
     * Without caching, only the default interstitial name is returned. With caching, the list
     * comes from the caching config. The list is then trimmed to the `limitedAdTypesInit` cap,
     * where `Int.MAX_VALUE` means no cap. A cap of 0 gives an empty list, which
     * `initializeAdUnits` returns on at once.
     */
    fun getAdUnitsToInit(): List<String> {
        var adUnitsToInit: List<String> = listOf(
            MultiMediationEligibility.getInstance()
                .getDefaultAdUnitName(MediationConstants.AD_TYPE_INTERSTITIAL)
        )
        if (interstitialCaching.interstitialCachingEnabled) {
            adUnitsToInit = interstitialCaching.getAdUnitsToInit()
        }

        val maxNumOfAdUnitsToInit = AdmonMediation.instance.featureController.limitedAdTypesInit.getMaxNumOfAdUnitsToInit("INTERSTITIAL")
        if (maxNumOfAdUnitsToInit == Int.MAX_VALUE){
            return adUnitsToInit
        }
        return adUnitsToInit.take(maxNumOfAdUnitsToInit)
    }

    fun getAdmobDefaultShowMultiplier(): Double {
        return interstitialCaching.getAdmobDefaultShowMultiplier()
    }

    /**
     * 1.0 leaves the floor unchanged when caching is off.
     */
    fun getAdmobFloorFixMultiplier(reloadBucketCapIndex: Int, isPreloadAdUnit: Boolean): Double {
        if (isInterstitialCachingEnabled()) {
            return interstitialCaching.getAdmobFloorFixMultiplier(reloadBucketCapIndex, isPreloadAdUnit)
        }
        return 1.0
    }

    fun getAdmobPreloadRuntimes(): AdmobPreloadRuntimes {
        return interstitialCaching.getAdmobPreloadRuntimes()
    }

    fun getBucketReloadCapValueIndex(loadedAdUnitsCount: Int): Pair<Int, Int> {
        return interstitialCaching.getBucketReloadCapValueIndex(loadedAdUnitsCount)
    }

    fun getCachingInstance(): InterstitialCaching {
        return interstitialCaching
    }

    fun getEligibleAdUnitNames(): List<String> {
        return if (interstitialCaching.interstitialCachingEnabled) {
            interstitialCaching.getAdUnitsToInit().toMutableList()
        } else {
            mutableListOf<String>(
                MultiMediationEligibility.getInstance()
                    .getDefaultAdUnitName(MediationConstants.AD_TYPE_INTERSTITIAL)
            )
        }
    }

    /**
     * This list is the source of candidates for `getSortedAdUnitNames`, and so for showing,
     * availability and the destroy check.
     */
    fun getEligibleAdUnits(): List<String> {
        return if (!interstitialCaching.interstitialCachingEnabled) {
            mutableListOf<String>(
                MultiMediationEligibility.getInstance().getDefaultAdUnitName(
                    1
                )
            )
        } else {
            interstitialCaching.getAdUnitsToInit().toMutableList()
        }
    }

    fun getFloorMultipliers(loadedAdUnitsCount: Int): Pair<Double, Double> {
        return interstitialCaching.getBucketFloorMultiplier(loadedAdUnitsCount)
    }

    fun getMaxAdsToPreload(loadedAdUnitsCount: Int): Int {
        return interstitialCaching.getMaxAdsToPreload(loadedAdUnitsCount)
    }

    /**
     * Returns 0.0 when no eligible unit is loaded or when the top name has no ad unit.
     */
    fun getMaxItPlacementCpm(): Double {
        if (getSortedAdUnitNames().isNotEmpty()) {
            val sortedAdUnitNames = getSortedAdUnitNames()
            val adUnit = decisionMaker.getAdUnitForAdUnitName(sortedAdUnitNames[0]) ?: return 0.0
            return adUnit.cpm
        }
        return 0.0
    }

    fun getPreloadDestroyThresholdWithIndex(loadedAdUnitsCount: Int): Pair<Double, Int> {
        return interstitialCaching.getPreloadDestroyThresholdWithIndex(loadedAdUnitsCount)
    }

    fun getPreloadMultiplierThresholdWithIndex(loadedAdUnitsCount: Int): Pair<String, Int> {
        return interstitialCaching.getPreloadMultiplierThresholdWithIndex(loadedAdUnitsCount)
    }
    /**
     * Keeps eligible names whose unit exists and is loaded, ordered by CPM from highest to lowest.
     * `sortedByDescending` is stable, so equal CPMs keep their eligible-list order.
     */
    fun getSortedAdUnitNames(): MutableList<String> {
        val multiMediationDecisionMaker = MultiMediationDecisionMaker.getInstance()
        return getEligibleAdUnits()
            .mapNotNull { adUnitName ->
                multiMediationDecisionMaker.getAdUnitForAdUnitName(adUnitName)
                    ?.takeIf { it.loaded }
                    ?.let { adUnitName to it }
            }
            .sortedByDescending { (_, adUnit) ->
                // ad type 3 is rewarded interstitial
                if (adUnit.mediationAdType == MediationConstants.AD_TYPE_REWARDED)
                    getRvInItAdjustedCpm(adUnit)
                else adUnit.cpm
            }
            .map { it.first }
            .toMutableList()
    }

    /**
     * Returns the raw CPM, so rewarded units currently rank exactly like the others.
     */
    private fun getRvInItAdjustedCpm(adUnit: AdUnit): Double {
        return adUnit.cpm
    }

    /**
     * The order matters: the caching config must load before `getAdUnitsToInit` and
     * `getTimeToInitialize` read it. If caching is off, the interval defaults to 30 s.
     */
    suspend fun initialize() {
        if (isInitialized) {
            return
        }

        if (decisionMaker.interstitialAdTypeController.isFeatureEnabled()) {
            return
        }

        isInitialized = true
        Logger.d(TAG, "interstitialController: controller initialize")
        val interstitialCachingData = AbInfra.getInstance().interstitialVariant
        interstitialCaching.loadInterstitialCaching(interstitialCachingData)

        Logger.d(TAG, "interstitialController: initializing adModel")
        decisionMaker.interstitialModel.initialize()

        initializeAdUnits(
            adUnitsToInit = getAdUnitsToInit(),
            if (interstitialCaching.interstitialCachingEnabled) interstitialCaching.getTimeToInitialize() else 30
        )
    }

    /**
     * Reports true whenever at least one eligible unit is loaded.
     */
    fun isAnyAdAvailable(isUserTriggered: Boolean): Boolean {

        Logger.d(TAG, "interstitialController: loadedAdUnits:${getSortedAdUnitNames()}")
        return getSortedAdUnitNames().isNotEmpty()
    }

    fun isInterstitialCachingEnabled(): Boolean {
        return interstitialCaching.interstitialCachingEnabled
    }

    override fun onAdDisplayFailed(adUnitName: String, error: String) {
        AdmonMediation.instance.mediationListeners?.onInterstitialAdDisplayFailed(error)
    }

    override fun onAdDisplayed(adUnitName: String) {
        Logger.d(TAG, "interstitialController: onAdDisplayed received for $adUnitName")
        // Records "IT" as the screen shown after the app pause.
        AdmonMediation.instance.mediation.mediationData.setScreenAfterAppPause("IT")
        AdmonMediation.instance.mediationListeners?.onInterstitialAdDisplayed()
    }

    override fun onAdHidden(adUnitName: String) {
        AdmonMediation.instance.mediationListeners?.onInterstitialAdHidden()
        Logger.d(TAG, "interstitialController: onAdHidden received for $adUnitName")
        // The close time is stamped and `timeSinceLastIT` is reset to 0, so interstitial timing
        // restarts from this close.
        AdmonMediation.instance.applicationData.setLastInterstitialCloseTime()
        AdmonMediation.instance.applicationData.timeSinceLastIT = 0
    }

    /**
     * Unknown names are ignored. The pair holds the reload cap value first and the bucket index
     * second.
     */
    fun onAdLoadFailed(adUnitName: String) {
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        adUnit as AdUnitIt
        if (interstitialCaching.interstitialCachingEnabled) {
            val currentBucketReloadCap =
                getBucketReloadCapValueIndex(decisionMaker.interstitialModel.getNumberOfLoadedAdUnits())
            Logger.d(
                TAG,
                "interstitialController: onAdLoadFailed: currentBucketReloadCap: ${currentBucketReloadCap.first}"
            )
            // An index of -1 schedules a retry without updating the stored index or the retry
            // count.
            if (currentBucketReloadCap.second == -1) {
                Logger.d(
                    TAG,
                    "interstitialController: onAdLoadFailed: error in getting reloadCpm, scheduling exponential retry"
                )
                scheduleAdUnitReload(adUnit, currentBucketReloadCap.first)
                return
            }
            // When the bucket index has moved, the count is reset before the increment, so the
            // backoff restarts for the new bucket.
            if (currentBucketReloadCap.second != adUnit.loadBucketIndex) {
                Logger.d(
                    TAG,
                    "interstitialController: onAdLoadFailed: reloadCapIndex has changed, resetting retry attempt:"
                )
                adUnit.resetReloadBucketRetryCount()
            }
            adUnit.setLoadBucketIndex(currentBucketReloadCap.second)
            adUnit.incReloadBucketRetryCount()
            scheduleAdUnitReload(adUnit, currentBucketReloadCap.first)
        } else {
            Logger.d(
                TAG,
                "interstitialController: caching disabled, scheduling exponential retry"
            )
            // With caching off, the count grows on each failure and the delay doubles with it, up
            // to 64 s.
            adUnit.incReloadBucketRetryCount()
            scheduleAdUnitReload(adUnit, -1)
        }
    }

    override fun onBackToBackSequenceComplete(adTypeCompleted: String) {
        super.onBackToBackSequenceComplete(adTypeCompleted)
    }

    override fun onUserRewardedLogic(adUnitName: String) {
        super.onUserRewardedLogic(adUnitName)
    }

    fun sendITAvailableTrackingNative(
        puzzleType: String,
        userCooldownTime: String,
        puzzleClearTime: String
    ) {
    }

    fun sendITGameViewRequestTrackingNative(puzzleType: String) {
    }

    fun setTimeForNextInterstitial(timeInSeconds: String) {
    }

    /**
     * Showing runs in two phases. Phase 1 applies only when AdMob default units are loaded: their
     * adjusted CPM is historicAvg × showMultiplier. For example, 2.0 × 1.2 = 2.4 beats a top
     * loaded CPM of 2.0, so the defaults are tried first. Phase 2 runs if nothing was shown and
     * walks the CPM ranking.
     */
    suspend fun showAnyAdAvailable(): Boolean {
        var showStatus = false
        val adUnitNames = getSortedAdUnitNames()
        if (adUnitNames.isEmpty()) {
            return false
        }
        val admobDefaultAdUnits = decisionMaker.interstitialModel.getAdmobDefaultLoadedAdUnits()
        Logger.d(TAG, "interstitialController: admobDefaultAdUnits:$admobDefaultAdUnits")
        var admobDefaultAdjustedCpm = 0.0
        if (admobDefaultAdUnits.isNotEmpty()) {
            val historicAvg =
                decisionMaker.interstitialModel.getAvgHistoricCpm()
            val defaultShowMultiplier = interstitialCaching.getAdmobDefaultShowMultiplier()
            val highestLoadedAdCpm =
                decisionMaker.getAdUnitForAdUnitName(adUnitNames[0])?.cpm ?: 0.0
            // When there are no default units, this stays 0.0 and the map overrides below have no
            // entries to apply.
            admobDefaultAdjustedCpm = historicAvg * defaultShowMultiplier
            Logger.d(
                TAG,
                "interstitialController: historicAvg:$historicAvg, defaultShowMultiplier:$defaultShowMultiplier, highestLoadedAdCpm: $highestLoadedAdCpm"
            )
            if (admobDefaultAdjustedCpm >= highestLoadedAdCpm) {
                for (admobDefaultAdUnitIndex in admobDefaultAdUnits.indices) {
                    val admobDefaultAdUnitName = admobDefaultAdUnits[admobDefaultAdUnitIndex]
                    Logger.d(
                        TAG,
                        "interstitialController: sending showCall default: $admobDefaultAdUnitName"
                    )
                    val remainingAdUnits =
                        (admobDefaultAdUnits.drop(admobDefaultAdUnitIndex + 1) + adUnitNames).filter { it != admobDefaultAdUnitName }
                            .toMutableList()
                    showStatus =
                        MultiMediationDecisionMaker.getInstance().checkAndShowAd(
                            admobDefaultAdUnitName,
                            1,
                            remainingAdUnits
                        )
                    if (showStatus) {
                        break
                    }
                }
            }
        }
        // Defaults already tried in phase 1 can be tried again here if they also appear in the
        // ranking.
        if (!showStatus) {
            val multiMediationDecisionMaker = MultiMediationDecisionMaker.getInstance()
            val adUnitAdjustedCpmMap = adUnitNames
                .associateWith { adUnitName ->
                    val adUnit = multiMediationDecisionMaker.getAdUnitForAdUnitName(adUnitName)
                    when {
                        adUnit == null -> 0.0
                        else -> adUnit.cpm
                    }
                }
                .toMutableMap()
            admobDefaultAdUnits.forEach {
                // Default units are ranked at the adjusted CPM, overwriting their raw CPM when
                // they are also in the ranking.
                adUnitAdjustedCpmMap[it] = admobDefaultAdjustedCpm
            }
            val adUnitNameSet = adUnitNames.toSet()
            // Defaults outside the ranking are added to each phase-2 fallback list so they still
            // get a chance.
            val admobDefaultAdUnitsNotPartOfNormalRankingDefaultUnits =
                admobDefaultAdUnits.filter {
                    !adUnitNameSet.contains(
                        it
                    )
                }
            Logger.d(TAG, "interstitialController: sending showCall: $adUnitNames")
            for (adUnitIndex in adUnitNames.indices) {
                val adUnitName = adUnitNames[adUnitIndex]
                Logger.d(TAG, "interstitialController: sending showCall Normal: $adUnitName")
                val remainingAdUnits =
                    (adUnitNames.drop(adUnitIndex + 1) + admobDefaultAdUnitsNotPartOfNormalRankingDefaultUnits).sortedByDescending { adUnitAdjustedCpmMap[it] ?: 0.0 }
                        .filter { it != adUnitName }.toMutableList()
                showStatus =
                    MultiMediationDecisionMaker.getInstance().checkAndShowAd(
                        adUnitName,
                        1,
                        remainingAdUnits
                    )
                if (showStatus) {
                    break
                }
            }
        }
        Logger.d(TAG, "interstitialController: showStatus: $showStatus")
        return showStatus
    }

    fun updateUserCoolDownTimeNative(userCooldownTime: String) {
    }
}
