/*
 * Keeps the registry of rewarded ad units for multi-mediation and sets their floors before asking
 * the decision maker to load them. initAdUnit creates an AdUnitRv under a mutex and records it in
 * two maps (name to unit, ad unit id to name). It then loads the unit at once, or starts its
 * mediation SDK and waits up to a timeout before loading or queuing it. onSdkInitialized ends that
 * wait early and drains the queue for the source; pendingLoadAdUnits and mediationInitReceived,
 * both guarded by one lock, decide whether a unit is queued or loaded, so each source's queue is
 * drained at most once. Floors come either from the rewarded controller's dynamic bids or from the
 * historic average CPM scaled by bucket multipliers and capped by the placement maximum.
 */
package `in`.mellavo.admon.multiMediation.adTypeModels.rewardedModel

import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.constants.PostBidConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitRv
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.multiMediation.abInfra.AbInfra
import `in`.mellavo.admon.multiMediation.placementController.rewardedController.RewardedHandler
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Relies on the decision maker for ad unit lookup, the rewarded handler and controller, SDK init
 * status, SDK init and the actual load request.
 */
class RewardedModel(internal val decisionMaker: MultiMediationDecisionMaker) {

    /**
     * Reverse index from network ad unit id to ad unit name, written only by
     * updateNameToAdUnitMap.
     */
    private val adUnitIdToNameMap: HashMap<String, String> = HashMap()
    /**
     * The getter is renamed because its default JVM name would clash with the explicit
     * getNameToAdUnitMap() function below.
     */
    @get:JvmName("nameToAdUnitMapProp")
    val nameToAdUnitMap: HashMap<String, AdUnitRv> = HashMap()
    /**
     * Names of ad units waiting for their mediation SDK to initialize; every access synchronizes
     * on this list, and the same lock also guards mediationInitReceived.
     */
    internal val pendingLoadAdUnits: MutableList<String> = mutableListOf()
    /**
     * Mediation sources whose init callback has already been handled; once a source is here, its
     * units are loaded directly instead of being queued.
     */
    private val mediationInitReceived = ArrayList<Int>()
    /**
     * Makes the containsKey check and the map insert in initAdUnit one step; it is held until the
     * wait job is joined, so concurrent initAdUnit calls can wait up to the timeout.
     */
    private val initializationLock = Mutex()
    /**
     * Source that the latest wait job is waiting on, or -1 when none; onSdkInitialized compares
     * incoming sources against it.
     */
    @Volatile private var waitingForMediationInit: Int = -1
    /**
     * Current timeout job; cancelling it only shortens the delay, and its finally block still
     * loads or queues its ad unit.
     */
    @Volatile private var initWaitJob: Job? = null

    /**
     * Calculate and set floor value for the adUnit
     */
    private fun calculateAndSetFloor(
        adUnit: AdUnitRv,
        rvHandler: RewardedHandler,
        retryCount: Int,
        lifetimeAvgCpm: Double,
    ) {
        var finalLifetimeAvg: Double
        var finalMaxCap: Double
        // first scales the lifetime average CPM and second scales the maximum placement CPM; both
        // depend on the current retry count.
        val bucketDpiMultipliers = rvHandler.getFloorMultipliers(retryCount)
        val maxRvFloor = rvHandler.getMaxRvPlacementCpm()
        val maxCap = bucketDpiMultipliers.second * maxRvFloor
        val lifetimeAvg = bucketDpiMultipliers.first * lifetimeAvgCpm

        //if value is 0 means using no floor multiplier
        if (lifetimeAvg == 0.0 && maxCap == 0.0) {
            // A multiplier pair that gives zero for both values means no floor multiplier applies,
            // so the unit loads without a floor.
            adUnit.setNoFloor(lifetimeAvgCpm)
        } else if (lifetimeAvg == 0.0 || (maxCap != 0.0 && lifetimeAvg > maxCap)) {
            // Cap branch, taken when the lifetime multiplier yields 0 or the scaled average
            // exceeds a non-zero cap: with average 4.0, multipliers (1.5, 0.5) and max 10,
            // lifetimeAvg is 6 and maxCap is 5, so the floor is 5 with multiplier 0.5.
            finalMaxCap = maxCap
            setFloor(adUnit, "floor_multiplier_2", bucketDpiMultipliers.second,
                finalMaxCap, MediationUtil.toNonScientificString(lifetimeAvgCpm))
        } else {
            // Taken when the scaled average is within the cap or the cap is 0 (uncapped): with
            // multipliers (1.5, 0.8) and max 10, the cap is 8 and the floor is 6 with type
            // floor_multiplier_1.
            finalLifetimeAvg = lifetimeAvg
            setFloor(adUnit, "floor_multiplier_1", bucketDpiMultipliers.first,
                finalLifetimeAvg, MediationUtil.toNonScientificString(lifetimeAvgCpm))
        }
    }

    /**
     * Set floor value for the adUnit
     */
    private fun setFloor(
        adUnit: AdUnitRv,
        floorType: String,
        floorMultiplier: Double,
        floorValue: Double,
        userAvgCpmAtRequest: String
    ) {
        // Numbers are stored as non-scientific strings; userAvgCpmAtRequest is the raw average
        // before any multiplier.
        adUnit.setFloorType(floorType)
        adUnit.setCpmFloorMultiplier(MediationUtil.toNonScientificString(floorMultiplier))
        adUnit.setCpmFloor(MediationUtil.toNonScientificString(floorValue))
        adUnit.setUserAvgCpmAtRequest(userAvgCpmAtRequest)
    }

    /**
     * Set floor for the adUnit
     */
    private suspend fun setFloorForAdUnit(
        adUnit: AdUnitRv,
        rvHandler: RewardedHandler
    ) {
        // With dynamic bids enabled, the bucket and multiplier logic below is skipped entirely.
        if (decisionMaker.rewardedAdTypeController.isFeatureEnabled()) {
            decisionMaker.rewardedAdTypeController.calculateAndSetDynamicBids(adUnit)
        } else {
            // The number of ad units currently loaded in this model serves as the retry count, so
            // floors change as more units load.
            val reloadCurrentRetryCount = getNumberOfLoadedAdUnits()
            val bucketReloadCapValueIndex: Pair<Int, Int> =
                rvHandler.getBucketReloadCapValueIndex(reloadCurrentRetryCount)
            val lifetimeAvgCpm = getAvgHistoricCpm()
            // Check if lifetimeAvgCpm or bucketCapIndex is invalid
            if (bucketReloadCapValueIndex.second.toInt() == -1 || lifetimeAvgCpm == 0.0) {
                Logger.d(
                    "MultiMediation:",
                    "rewardedModel: historicImps not available/ bucket check error, not setting floors"
                )
                // Reached when the bucket lookup returns index -1 or the historic average is 0.0
                // (fewer than 5 impressions recorded).
                adUnit.setNoFloor(lifetimeAvgCpm)
                return
            }
            Logger.d(
                "MultiMediation:",
                "rewardedModel: loadedCount:${reloadCurrentRetryCount}"
                        + " bucketReloadCap:" + bucketReloadCapValueIndex.first + "::" + bucketReloadCapValueIndex.second
            )
            // The bucket index is stored before the cap check, so the unit carries it even when it
            // ends up with no floor.
            adUnit.setLoadBucketIndex(bucketReloadCapValueIndex.second.toInt())
            //A bucketCap of -1 means bucket retries are not capped
            if (bucketReloadCapValueIndex.first.toInt() != -1 && adUnit.reloadBucketRetryCount > bucketReloadCapValueIndex.first.toInt()) {
                // Max number of bucket load retries has exhausted
                // Therefore using default flow
                adUnit.setNoFloor(lifetimeAvgCpm)
                // Cap exhausted: for example, with a cap of 2 and a reloadBucketRetryCount of 3,
                // the unit loads without a floor.
                return
            }
            //calculate and set Floor based on bucket
            calculateAndSetFloor(adUnit, rvHandler, reloadCurrentRetryCount, lifetimeAvgCpm)
        }
    }

    /**
     * Calculate floor and load adUnit
     */
    suspend fun calculateFloorAndLoad(adUnitName: String, loadReason: String) {
        Logger.d("MultiMediation:", "rewardedModel: calculating floor")
        // An unknown name returns silently; a non-AdUnitRv result throws ClassCastException to the
        // caller.
        val adUnit: AdUnitRv = (decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return) as AdUnitRv
        //postBid adUnits are not loaded here
        if(adUnit.mediationSource == MediationConstants.AD_MEDIATION_SOURCE_PB) return

        // Post-bid units return above before any floor or load work.
        val rvHandler = decisionMaker.rewardedHandler
        //set floors only when rewarded caching is enabled
        if (rvHandler.isRewardedCachingEnabled()) {
            // When caching is disabled, the unit's existing floor fields are left as they are and
            // are only logged below.
            setFloorForAdUnit(adUnit, rvHandler)
        }
        val floorType: String? = adUnit.floorType
        val floorMultiplier = adUnit.cpmFloorMultiplier
        val floorValue = adUnit.cpmFloor
        Logger.d(
            "MultiMediation:", "rewardedModel: finalValuesAssigned to adUnit"
                + " floorType:" + floorType + ", floorMultiplier:" + floorMultiplier
                + " floorValue:" + floorValue
        )

        //send load request for the adUnit
        decisionMaker.sendRequestForAdUnit(adUnit.name, loadReason)
    }

    /**
     * Resolves the id to a name and then to the unit; an unknown id, or any exception, gives null.
     */
    fun getAdUnitForAdUnitId(adUnitId: String?): AdUnitRv? {
        return try {
            val adUnitName = getNameForAdUnitId(adUnitId)
            if (adUnitName != null) {
                getAdUnitForName(adUnitName)
            } else null
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
            null
        }
    }

    fun getAdUnitForName(name: String?): AdUnitRv? {
        // Ids and names not in the map give null, including a null argument.
        return if (!nameToAdUnitMap.containsKey(name)) null else nameToAdUnitMap[name]
    }

    /**
     * Collects loaded AdMob units with a CPM of 0.0, meaning units loaded without a price, with
     * flags read from the decision maker's copy of each unit.
     */
    fun getAdmobDefaultLoadedAdUnits(): List<String> {
        return try {
            val adUnits: MutableList<String> = ArrayList()
            for (key in nameToAdUnitMap.keys) {
                val adUnit = decisionMaker.getAdUnitForAdUnitName(key)
                if (adUnit != null &&
                    adUnit.mediationSource == MediationConstants.AD_MEDIATION_SOURCE_ADMOB
                    && adUnit.loaded
                    && adUnit.cpm == 0.0
                ) {
                    adUnits.add(key)
                }
            }
            try {
                // Sorts by the number after the first two characters: a suffix of 3 sorts before
                // 10, and suffixes that do not parse count as 0. A name shorter than two
                // characters throws and is caught, so the list is returned unsorted.
                adUnits.sortBy { name ->
                    name.substring(2).toIntOrNull() ?: 0
                }
            } catch (e: Exception) {
                Logger.e("MultiMediation:", "Exception occurred", e)
            }
            adUnits
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
            // Any failure while collecting gives an empty list, never null.
            ArrayList()
        }
    }

    /**
     * Get average cpm for which the ImpressionCount condition is met
     * @param mediationSource mediation source to filter on, -1 by default
     * @return average CPM, 0.0 when fewer than 5 impressions are recorded
     */
    suspend fun getAvgHistoricCpm(mediationSource: Int = -1): Double {
        val histClient = AdmonMediation.instance.featureController.historicalClient
        // Returns an impression count (first) and a revenue sum (second) filtered by the mediation
        // source; -1 is the default for no source filter.
        val mediationImpsRevenueSum = histClient.getImpsRevenueSumForAdType(
            3,
            25, -1, mediationSource
        )
        // Fewer than 5 impressions give 0.0, which setFloorForAdUnit treats as no history and uses
        // to load without a floor.
        if(mediationImpsRevenueSum.first < 5) return 0.0
        // Revenue per thousand impressions: 10 impressions with revenue 0.05 give 0.05 * 1000 / 10
        // = 5.0.
        return (mediationImpsRevenueSum.second * 1000) / mediationImpsRevenueSum.first
    }

    fun getNameForAdUnitId(adUnitId: String?): String? {
        return if (!adUnitIdToNameMap.containsKey(adUnitId)) null else adUnitIdToNameMap[adUnitId]
    }

    /**
     * Builds a new map that shares the same AdUnitRv objects, so callers can iterate it while this
     * model's map changes.
     */
    fun getNameToAdUnitMap(): HashMap<String, AdUnitRv> {
        val hashMap = HashMap<String, AdUnitRv>()
        for (key in nameToAdUnitMap.keys) {
            val adUnit = nameToAdUnitMap[key]
            if (adUnit != null) {
                hashMap[key] = adUnit
            }
        }
        return hashMap
    }

    /**
     * Counts units whose loaded flag is set; setFloorForAdUnit uses this count as the reload retry
     * count.
     */
    fun getNumberOfLoadedAdUnits(): Int {
        var adUnitCount = 0
        for (key in nameToAdUnitMap.keys) {
            val adUnit = nameToAdUnitMap[key]
            if (adUnit != null && adUnit.loaded) {
                adUnitCount++
            }
        }
        return adUnitCount
    }

    /**
     * Initialize adUnit
     */
    suspend fun initAdUnit(adUnitName: String, timeToInitialize: Int): Boolean {
        // The whole body, including the join on the wait job, runs under the mutex, so returns
        // from inside the lock also release it.
        initializationLock.withLock {
            // A name that is already registered is never re-initialized and gives false.
            if (!nameToAdUnitMap.containsKey(adUnitName)) {
                val adType = MediationUtil.getAdTypeForAdUnitName(adUnitName)
                if (adType == MediationConstants.AD_TYPE_REWARDED) {
                    val mediationSource = MediationUtil.getMediationSourceForAdUnitName(adUnitName)
                    // Post-bid units are registered by initPostBidAdUnits instead.
                    if (mediationSource == MediationConstants.AD_MEDIATION_SOURCE_PB) {
                        Logger.d(
                            "MultiMediation:",
                            "interstitialModel: " +
                                    "current adUnit is:$adUnitName, not initializing postBid adUnits here."
                        )
                    } else if (decisionMaker.rewardedHandler.isRewardedCachingEnabled() ||
                        adUnitName == MultiMediationEligibility.getInstance().getDefaultAdUnitName(MediationConstants.AD_TYPE_REWARDED)
                    ) {
                        //check mediation eligibility of the adUnit
                        if (MultiMediationEligibility.getInstance().isAdUnitMediationEligible(adUnitName)) {
                            //invalid mediation source is -1
                            if (mediationSource != -1) {
                                //fetch default adUnitId for the adUnit
                                val adUnitId = AbInfra.getInstance().getDefaultAdUnitIdForAdUnit(adUnitName)
                                // An empty default id skips the unit, which then stays absent from
                                // both maps.
                                if (adUnitId.isNotEmpty()) {
                                    val adUnit = AdUnitRv(
                                        adUnitName,
                                        MediationConstants.AD_TYPE_REWARDED,
                                        MediationConstants.AD_GAME_PLACEMENT_REWARDED,
                                        adUnitId,
                                        "w2e",
                                        mediationSource
                                    )

                                    //update adUnit in map
                                    updateNameToAdUnitMap(adUnitName, adUnit)
                                    // The unit is registered and tracked before the SDK check, so
                                    // lookups by name or id work while it waits for the SDK.
                                    AdmonMediation.instance.featureController.unifiedTracking
                                        .multiMedAdUnitInit(adUnit)

                                    //check initialization status here of the mediation SDK.
                                    if (decisionMaker.getInitStatusOfSource(mediationSource)) {
                                        // SDK already initialized: the load request is sent and
                                        // true is returned without any waiting.
                                        calculateFloorAndLoad(adUnit.name, "initial_request")
                                        return true
                                    } else {
                                        Logger.d(
                                            "MultiMediation:",
                                            "rewardedModel: checking initStatus: initializing mediation: $mediationSource"
                                        )
                                        // Recorded so that onSdkInitialized can tell whether this
                                        // wait belongs to the source that finished initializing.
                                        waitingForMediationInit = mediationSource
                                        decisionMaker.initMediation(mediationSource)
                                        // Replacing a previous wait cancels only its delay; its
                                        // finally block still loads or queues that earlier unit.
                                        initWaitJob?.cancel()
                                        // wait for the SDK to initialize, then load or queue the adUnit
                                        initWaitJob = ExecutorUtil.launchDefault({
                                            try {
                                                // The timeout is in seconds; for example, 5 becomes
                                                // a delay of 5000 ms.
                                                delay(timeToInitialize.toLong() * 1000)
                                                Logger.d("MultiMediation:", "rewardedModel: wait timeout reached")
                                            } catch (ce: CancellationException) {
                                                // Cancellation comes from onSdkInitialized or from a
                                                // newer initAdUnit call replacing this job.
                                                Logger.d("MultiMediation:", "rewardedModel: wait cancelled - SDK initialized early")
                                            } finally {
                                                // NonCancellable lets the suspending load below run
                                                // even when the job has been cancelled.
                                                withContext(NonCancellable) {
                                                    try {
                                                        val isInitialized = decisionMaker.getInitStatusOfSource(mediationSource)
                                                        // The unit is queued only when the SDK is still not
                                                        // initialized and this source's init callback has
                                                        // not yet been handled. Checking under the same lock
                                                        // as checkAndLoadPendingAdUnits means a unit is
                                                        // never queued after its source's queue has been
                                                        // drained.
                                                        val queued = !isInitialized && synchronized(pendingLoadAdUnits) {
                                                            if (mediationInitReceived.contains(mediationSource)) false
                                                            else pendingLoadAdUnits.add(adUnitName)
                                                        }
                                                        // Covers both an initialized SDK and a source whose
                                                        // callback was already handled; in the latter case
                                                        // the load goes ahead even though the SDK reports
                                                        // not initialized.
                                                        if (!queued) {
                                                            calculateFloorAndLoad(adUnit.name, "initial_request")
                                                        }
                                                    } catch (e: Exception) {
                                                        Logger.e("MultiMediation:", "Exception occurred", e)
                                                    }
                                                }
                                            }
                                        })
                                        // Joining makes true mean that the load or queue decision
                                        // has already been made.
                                        initWaitJob?.join()
                                        return true
                                    }
                                } else Logger.d(
                                    "MultiMediation:",
                                    "rewardedModel: invalid AdUnitId, not initializing"
                                )
                            } else Logger.d(
                                "MultiMediation:",
                                "rewardedModel: invalid mediationSource/AdUnitId fetch" +
                                        " for adUnit: $adUnitName, adUnitId:$adUnitName not initializing"
                            )
                        } else Logger.d(
                            "MultiMediation:",
                            "rewardedModel: Mediation not eligible for adUnit: $adUnitName, Not Initializing.."
                        )
                    } else Logger.d(
                        "Mediation:",
                        "rewardedModel: caching disabled, adUnit: $adUnitName, Not Initializing.."
                    )
                }
            }
            // Every skipped case ends here: unit already registered, other ad type, post-bid,
            // caching disabled for a non-default unit, not eligible, invalid source or empty id.
            return false
        }
    }

    /**
     * Init postBidAds
     **/
    fun initPostBidAdUnits() {
        // Runs outside initializationLock and overwrites any existing entry with the post-bid
        // name.
        try {
            if (AdmonMediation.instance.mediation.postBidAds.isRvEnabledForUser()) {
                // Uses a fixed ad unit id; the unit is only registered and tracked, never loaded
                // here, because calculateFloorAndLoad ignores post-bid units.
                val adUnit = AdUnitRv(
                    PostBidConstants.PB_REWARDED_AD_UNIT_NAME, MediationConstants.AD_TYPE_REWARDED,
                    MediationConstants.AD_GAME_PLACEMENT_REWARDED,
                    "pb_rv_adUnit", "w2e", MediationConstants.AD_MEDIATION_SOURCE_PB
                )

                //update adUnit maps.
                updateNameToAdUnitMap(PostBidConstants.PB_REWARDED_AD_UNIT_NAME, adUnit)
                AdmonMediation.instance.featureController.unifiedTracking.multiMedAdUnitInit(adUnit)
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
    }

    /**
     * Only logs; all setup happens in initAdUnit and initPostBidAdUnits.
     */
    fun initialize() {
        Logger.d("MultiMediation:", "rewardedModel: model initialize")
    }

    suspend fun onSdkInitialized(mediationSource: Int) {
        // Only a matching source cancels the wait; the cancelled job's finally block then finds
        // the SDK initialized and loads its unit.
        if (mediationSource == waitingForMediationInit) {
            initWaitJob?.cancel()
            initWaitJob = null
            waitingForMediationInit = -1
        }
        // Runs for every source, including ones no unit was waiting for, so that later units for
        // that source load directly.
        checkAndLoadPendingAdUnits(mediationSource)
    }

    /**
     * Both maps are written together; replacing a unit with a different id leaves the old id still
     * mapped to this name.
     */
    fun updateNameToAdUnitMap(adUnitName: String, adUnit: AdUnitRv) {
        nameToAdUnitMap[adUnitName] = adUnit
        adUnitIdToNameMap[adUnit.adUnitId] = adUnitName
    }

    private suspend fun checkAndLoadPendingAdUnits(mediationSource: Int) {
        try {
            // Each mediation source is handled once. Later init callbacks for the same source
            // return here and do not drain the queue again.
            // The loop iterates over a copy because matching entries are removed from
            // pendingLoadAdUnits inside it.
            val list = synchronized(pendingLoadAdUnits) {
                if (mediationInitReceived.contains(mediationSource)) return
                mediationInitReceived.add(mediationSource)
                // Even with an empty queue, the source has already been marked as received.
                if (pendingLoadAdUnits.isEmpty()) return
                pendingLoadAdUnits.toMutableList()
            }
            val iterator: MutableIterator<String> = list.iterator()
            while (iterator.hasNext()) {
                val adunit = iterator.next()
                val adUnit: AdUnit? = decisionMaker.getAdUnitForAdUnitName(adunit)
                // Units of other sources stay queued until their own source reports
                // initialization.
                if (adUnit != null && adUnit.mediationSource == mediationSource) {
                    // Removed before loading, so an exception while loading leaves the unit out of
                    // the queue, and the outer catch skips the remaining entries.
                    synchronized(pendingLoadAdUnits) { pendingLoadAdUnits.remove(adunit) }
                    calculateFloorAndLoad(adunit, "initial_request")
                }
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
    }
}
