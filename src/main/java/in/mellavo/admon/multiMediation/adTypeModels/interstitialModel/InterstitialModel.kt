/*
 * Tracks the interstitial ad units of a multi-mediation setup, registers them, and starts their
 * first loads with CPM floors applied. initAdUnit filters a name, builds an AdUnitIt, and indexes
 * it by name and by id. If the unit's mediation source is already initialized, the floor is set
 * and the request is sent at once. Otherwise the mediation is started and the load waits for a
 * timeout or for onSdkInitialized; a unit still not ready is queued in pendingLoadAdUnits.
 * checkAndLoadPendingAdUnits drains that queue the first time each source reports init, with both
 * paths sharing the pendingLoadAdUnits lock.
 */
package `in`.mellavo.admon.multiMediation.adTypeModels.interstitialModel

import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.constants.PostBidConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.multiMediation.abInfra.AbInfra
import `in`.mellavo.admon.multiMediation.placementController.interstitialController.InterstitialHandler
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class InterstitialModel(decisionMaker: MultiMediationDecisionMaker) {

    private val decisionMaker: MultiMediationDecisionMaker = decisionMaker
    /**
     * Reverse index from ad unit id to name, kept in step with nameToAdUnitMap by
     * updateNameToAdUnitMap; getAdUnitForAdUnitId resolves through it.
     */
    private val adUnitIdToNameMap: HashMap<String, String> = HashMap()
    /**
     * The JVM name keeps this property's getter from clashing with the getNameToAdUnitMap()
     * function, which would otherwise compile to the same signature.
     */
    @get:JvmName("nameToAdUnitMapProp")
    val nameToAdUnitMap: HashMap<String, AdUnitIt> = HashMap()
    /**
     * Names of units whose source was not ready when their init wait ended; guarded by
     * synchronizing on this list, which also guards mediationInitReceived.
     */
    private val pendingLoadAdUnits: MutableList<String> = mutableListOf()
    /**
     * Mediation sources whose init signal has already been handled by checkAndLoadPendingAdUnits;
     * once a source is here, no unit of it is queued again and later signals for it are ignored.
     */
    private val mediationInitReceived: MutableList<Int> = mutableListOf()
    /**
     * Serializes initAdUnit calls, so only one unit at a time can be checked, registered and
     * waited on.
     */
    private val initializationLock = Mutex()
    @Volatile
    private var initWaitJob: Job? = null
    /**
     * Source that the current init wait is for, or -1 when no wait is tracked; onSdkInitialized
     * compares against it to decide whether to cancel the wait.
     */
    @Volatile
    private var waitingForMediationInit: Int = -1

    /**
     * Only logs; no state is prepared here.
     */
    fun initialize() {
        Logger.d(
            "MultiMediation:",
            "interstitialModel: model initialize"
        )
    }

    //helper function
    fun updateNameToAdUnitMap(adUnitName: String, adUnit: AdUnitIt) {
        // A repeated name or id overwrites the earlier entry in the matching map.
        nameToAdUnitMap[adUnitName] = adUnit
        adUnitIdToNameMap[adUnit.adUnitId] = adUnitName
    }

    //init code

    // initialize single it ad unit
    suspend fun initAdUnit(adUnitName: String, timeToInitialize: Int): Boolean {
        // Held until the finally block below, including through the whole init wait, so a second
        // caller blocks until this unit is loaded or queued.
        initializationLock.lock(null)
        try {
                Logger.d(
                    "MultiMediation:",
                    "interstitialModel: current adUnit is:$adUnitName start"
                )
                // already initialized case
                if (nameToAdUnitMap.containsKey(adUnitName)) {
                    Logger.d(
                        "MultiMediation:",
                        "interstitialModel: current adUnit is:$adUnitName already in map"
                    )
                    return false
                }
                //only it ad unit
                if (MediationUtil.getAdTypeForAdUnitName(adUnitName) != MediationConstants.AD_TYPE_INTERSTITIAL) {
                    Logger.d(
                        "MultiMediation:",
                        "interstitialModel: current adUnit is:$adUnitName not correct type"
                    )
                    return false
                }
                val mediationSource = MediationUtil.getMediationSourceForAdUnitName(adUnitName)
                // Post-bid units are registered separately by initPostBidAdUnits and are never
                // loaded through this path.
                if (mediationSource == MediationConstants.AD_MEDIATION_SOURCE_PB) {
                    Logger.d(
                        "MultiMediation:",
                        "interstitialModel: current adUnit is:$adUnitName, not initializing postBid adUnits here."
                    )
                    return false
                }
                //caching not enabled
                if (!decisionMaker.interstitialHandler.isInterstitialCachingEnabled() && (adUnitName != MultiMediationEligibility.instance.getDefaultAdUnitName(1))) {
                    Logger.d(
                        "MultiMediation:",
                        "interstitialModel: current adUnit is:$adUnitName caching not enabled"
                    )
                    return false
                }
                // mediation eligibility
                if (!MultiMediationEligibility.instance.isAdUnitMediationEligible(adUnitName)) {
                    Logger.d(
                        "MultiMediation:",
                        "interstitialModel: Mediation not eligible for adUnit: $adUnitName, Not Initializing.."
                    )
                    return false
                }
                //adUnitId check
                val adUnitId = AbInfra.instance.getDefaultAdUnitIdForAdUnit(adUnitName)
                if (adUnitId.isEmpty()) {
                    Logger.d(
                        "MultiMediation:",
                        "interstitialModel: invalid adUnitId for adUnit: $adUnitName, not initializing"
                    )
                    return false
                }
                //initialize mediation for this adUnit
                if (mediationSource != -1) {
                    val adUnit = AdUnitIt(
                        adUnitName,
                        MediationConstants.AD_TYPE_INTERSTITIAL,
                        MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL,
                        adUnitId,
                        "interstitial",
                        mediationSource
                    )
                    // Registered before the mediation starts, so calculateFloorAndLoad and the
                    // pending queue can find the unit by name later.
                    updateNameToAdUnitMap(adUnitName, adUnit)
                    AdmonMediation.instance.getFeatureController().unifiedTracking.multiMedAdUnitInit(adUnit)
                    if (!decisionMaker.getInitStatusOfSource(mediationSource)) {
                        Logger.d(
                            "MultiMediation:",
                            "interstitialModel: checking initStatus: initializing mediation: $mediationSource"
                        )
                        // Track which mediation we're waiting for
                        waitingForMediationInit = mediationSource
                        decisionMaker.initMediation(mediationSource)
                        
                        // Wait for timeout or till mediation init status changes
                        initWaitJob?.cancel() // Cancel any existing job
                        // The wait lasts timeToInitialize seconds, for example 5 becomes 5000 ms;
                        // onSdkInitialized may cancel it early, which lands in the catch below.
                        initWaitJob = ExecutorUtil.launchDefault({
                            try {
                                delay(timeToInitialize.toLong() * 1000)
                                Logger.d(
                                    "MultiMediation:",
                                    "interstitialModel: wait timeout reached"
                                )
                            } catch (e: CancellationException) {
                                Logger.d(
                                    "MultiMediation:",
                                    "interstitialModel: wait cancelled - SDK initialized early"
                                )
                            } finally {
                                // Load or queue the ad unit whether the wait ended or was cancelled
                                withContext(NonCancellable) {
                                    try {
                                        // If the source is still not ready after the timeout and
                                        // its init is not yet handled, the unit is queued.
                                        // checkAndLoadPendingAdUnits loads it later.
                                        val queued = !decisionMaker.getInitStatusOfSource(mediationSource) &&
                                            synchronized(pendingLoadAdUnits) {
                                                !mediationInitReceived.contains(mediationSource) &&
                                                    pendingLoadAdUnits.add(adUnitName)
                                            }
                                        if (queued) {
                                            return@withContext true
                                        }
                                        calculateFloorAndLoad(adUnit.name, "initial_request")
                                    } catch (e: Exception) {
                                        Logger.e("MultiMediation:", "Exception occurred", e)
                                    }
                                }
                            }
                        })
                        // Wait for the job to complete
                        initWaitJob?.join()
                    } else {
                        calculateFloorAndLoad(adUnit.name, "initial_request")
                    }
                    // True also when the unit was only queued; its load then happens later in
                    // checkAndLoadPendingAdUnits.
                    return true
                }
            Logger.d(
                "MultiMediation:",
                "interstitialModel: invalid mediation source fetch for adUnit: $adUnitName, not initializing"
            )
            return false
        } finally {
            initializationLock.unlock(null)
        }
    }

    //load code

    private suspend fun setFloorForAdUnit(
        adUnit: AdUnitIt,
        controller: InterstitialHandler
    ) {
        // Dynamic bidding sets the floors itself when its feature is enabled
        if (decisionMaker.interstitialAdTypeController.isFeatureEnabled()) {
            decisionMaker.interstitialAdTypeController.calculateAndSetDynamicBids(adUnit)
            return
        }

        //bucket wise calculation
        val numberOfLoadedAdUnits = getNumberOfLoadedAdUnits()
        val bucketReloadCapValue: Pair<Int, Int> =
            controller.getBucketReloadCapValueIndex(numberOfLoadedAdUnits)
        //fetch historic imps at success data
        val overallCpm = getAvgHistoricCpm()
        // A bucket index of -1 or a historic CPM of 0.0, which getAvgHistoricCpm returns below
        // five impressions, leads to the no-floor branch.
        if (bucketReloadCapValue.second != -1 && overallCpm != 0.0) {
        Logger.d(
            "MultiMediation:",
            "interstitialModel: loadedCount:$numberOfLoadedAdUnits bucketReloadCap:${bucketReloadCapValue.first}::${bucketReloadCapValue.second}"
            )
            adUnit.setLoadBucketIndex(bucketReloadCapValue.second)
            val reloadBucketRetryCount = adUnit.reloadBucketRetryCount
            //reload case
            if (bucketReloadCapValue.first != -1 && reloadBucketRetryCount > bucketReloadCapValue.first) {
                //reload cap exceeded, no floor
                adUnit.setNoFloor(overallCpm)
            } else {
                //Calculate floor based on floorMultiplier
                calculateAndSetFloor(adUnit, controller, numberOfLoadedAdUnits, overallCpm)
            }
        } else {
            Logger.d(
                "MultiMediation:",
                "interstitialModel: historicImps not available / bucket check error, not setting floors"
            )
            adUnit.setNoFloor(overallCpm)
        }
    }

    /**
     * Computes two candidate floors, the user's historic CPM times the first multiplier and the
     * controller's max placement CPM times the second, and keeps the smaller nonzero one.
     */
    private fun calculateAndSetFloor(
        adUnit: AdUnitIt,
        controller: InterstitialHandler,
        numberOfLoadedAdUnits: Int,
        overallCpm: Double
    ) {
        val multiplier: Pair<Double, Double> =
            controller.getFloorMultipliers(numberOfLoadedAdUnits)
        val currentMaxCpm = controller.maxItPlacementCpm
        val multiplier2Floor = currentMaxCpm * multiplier.second
        val multiplier1Floor = overallCpm * multiplier.first

        // Example: overallCpm 2.0, multipliers (0.8, 0.5) and max CPM 3.0 give 1.6 and 1.5, so the
        // second floor, 1.5, is set; if the second were 0.0, 1.6 would be set.
        if (multiplier1Floor == 0.0 && multiplier2Floor == 0.0) {
            //if multiplier 1 floor and multiplier 2 floor are 0 that is no floor case
            adUnit.setNoFloor(overallCpm)
        } else if (multiplier1Floor == 0.0 || (multiplier2Floor != 0.0 && multiplier1Floor > multiplier2Floor)) {
            //if multiplier 1 floor is zero OR (if multiplier 2 floor is not zero AND multiplier 1 Floor is greater than multiplier 2 floor)
            setFloor(
                adUnit,
                "floor_multiplier_2",
                multiplier.second,
                multiplier2Floor,
                MediationUtil.toNonScientificString(overallCpm)
            )
        } else {
            //in every other case we take multiplier 1 floor
            setFloor(
                adUnit,
                "floor_multiplier_1",
                multiplier.first,
                multiplier1Floor,
                MediationUtil.toNonScientificString(overallCpm)
            )
        }
    }

    /**
     * Stores every value as a non-scientific string, and also records the CPM the floor was based
     * on for this request.
     */
    private fun setFloor(
        adUnit: AdUnitIt,
        floorType: String,
        multiplier: Double,
        floorValue: Double,
        overallCpm: String
    ) {
        adUnit.setFloorType(floorType)
        adUnit.setCpmFloorMultiplier(MediationUtil.toNonScientificString(multiplier))
        adUnit.setCpmFloor(MediationUtil.toNonScientificString(floorValue))
        adUnit.setUserAvgCpmAtRequest(overallCpm)
    }

    /**
     * Sets the floors that apply and sends the load request; it is used for the first load and for
     * queued loads.
     */
    suspend fun calculateFloorAndLoad(adUnitName: String, loadReason: String) {
            Logger.d(
                "MultiMediation:",
                "interstitialModel: calculating floor"
            )
            // Returns quietly when the decision maker does not know the name; a unit it knows is
            // expected to be an AdUnitIt.
            val adUnit = (decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return) as AdUnitIt
            // not load for Post bid
            if (adUnit.mediationSource == MediationConstants.AD_MEDIATION_SOURCE_PB) {
                return
            }
            val controller = decisionMaker.interstitialHandler
            // Without caching, or for an AdMob preloading unit, no floor is set here and the
            // request still goes out with whatever floor fields the unit already holds.
            if (controller.isInterstitialCachingEnabled()) {
                // cpm floor calculation only if caching and bucket logic is enabled
                if (decisionMaker.isAdmobPreloadingAdUnit(adUnit)) {
                    // dont set reload floors for admob no matter what
                } else {
                    setFloorForAdUnit(adUnit, controller)
                }
            }
            Logger.d(
                "MultiMediation:",
                "interstitialModel: finalValuesAssigned to adUnit floorType:${adUnit.floorType}, floorMultiplier:${adUnit.cpmFloorMultiplier} floorValue:${adUnit.cpmFloor}"
            )
            decisionMaker.sendRequestForAdUnit(adUnit.name, loadReason)
    }

    //helpers

    fun getNumberOfLoadedAdUnits(): Int {
        // Counts units in the map whose loaded flag is set; this count picks the bucket and the
        // multipliers.
        var numberOfLoadedAdUnits = 0
        for (key in nameToAdUnitMap.keys) {
            val adUnit = nameToAdUnitMap[key]
            if (adUnit != null && adUnit.loaded) {
                numberOfLoadedAdUnits++
            }
        }
        return numberOfLoadedAdUnits
    }

    /**
     * Average CPM per thousand impressions from historical data, with an optional mediation source
     * filter that defaults to -1.
     */
    suspend fun getAvgHistoricCpm(mediationSource: Int = -1): Double {
        val historicalClient = PrebidUtils.historicalClient(AdmonMediation)
        val historicImpsData: Pair<Int, Double> =
            historicalClient.getImpsRevenueSumForAdType(
                1,
                25,
                -1,
                mediationSource
            )
        val impCount = historicImpsData.first
        // Fewer than five impressions gives 0.0; for example 10 impressions with a revenue sum of
        // 0.02 give 0.02 × 1000 / 10 = 2.0.
        val averageCpm: Double = if (impCount < 5) 0.0 else (historicImpsData.second * 1000) / impCount
        // historic CPM
        return averageCpm
    }

    /**
     * Returns a new map holding the same ad unit objects, so adding or removing entries in it
     * leaves the model's maps unchanged.
     */
    fun getNameToAdUnitMap(): HashMap<String, AdUnitIt> {
        val toReturnHashMap: HashMap<String, AdUnitIt> = HashMap<String, AdUnitIt>()
        for (key in nameToAdUnitMap.keys) {
            val adUnit = nameToAdUnitMap[key]
            if (adUnit != null) {
                toReturnHashMap[key] = adUnit
            }
        }
        return toReturnHashMap
    }

    /**
     * Unknown ids, including null when it was never stored, give null.
     */
    fun getNameForAdUnitId(adUnitId: String?): String? {
        return if (!adUnitIdToNameMap.containsKey(adUnitId)) {
            null
        } else adUnitIdToNameMap[adUnitId]
    }

    /**
     * Any exception while resolving is logged and turns into null.
     */
    fun getAdUnitForAdUnitId(adUnitId: String?): AdUnitIt? {
        try {
            val adUnitName: String? = getNameForAdUnitId(adUnitId)
            if (adUnitName != null) {
                return getAdUnitForName(adUnitName)
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
        return null
    }

    fun getAdUnitForName(name: String?): AdUnitIt? {
        return if (!nameToAdUnitMap.containsKey(name)) {
            null
        } else nameToAdUnitMap[name]
    }

    /**
     * Keeps only loaded units, ordered from highest to lowest CPM, with a missing CPM counted as
     * 0.0; units are resolved through the shared decision maker instance.
     */
    fun getSortedInterstitialAdUnits(): List<String> {
        val adUnitNames: MutableList<String> = ArrayList(nameToAdUnitMap.keys)
        adUnitNames.removeAll { adName: String ->
            val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(adName)
            adUnit == null || !adUnit.loaded
        }
        adUnitNames.sortByDescending { adName: String ->
            MultiMediationDecisionMaker.instance.getAdUnitForAdUnitName(adName)?.cpm ?: 0.0
        }
        return adUnitNames
    }

    /**
     * Collects loaded AdMob units whose CPM is exactly 0.0.
     */
    fun getAdmobDefaultLoadedAdUnits(): List<String> {
        try {
            val adMobAdUnits: MutableList<String> = ArrayList()
            for (key in nameToAdUnitMap.keys) {
                val adUnit = decisionMaker.getAdUnitForAdUnitName(key)
                if (adUnit != null) {
                    if (adUnit.mediationSource == MediationConstants.AD_MEDIATION_SOURCE_ADMOB) {
                        if (adUnit.loaded && (adUnit.cpm == 0.0)) {
                            adMobAdUnits.add(key)
                        }
                    }
                }
            }

            //arrange in ascending order
            try {
                // Sorts by the integer after the first two characters of the name, so a name
                // ending "3" sorts before one ending "12"; a non-numeric tail counts as 0.
                adMobAdUnits.sortBy { adUnitName: String ->
                    val indexString = adUnitName.substring(2)
                    indexString.toIntOrNull() ?: 0
                }
            } catch (e: Exception) {
                Logger.e("MultiMediation:", "Exception occurred", e)
            }

            return adMobAdUnits
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
        return ArrayList()
    }

    /**
     * Registers the single post-bid unit with a fixed id when post-bid is enabled for the user;
     * nothing is loaded here, since calculateFloorAndLoad skips post-bid units.
     */
    fun initPostBidAdUnits() {
        try {
            val postBidAds = AdmonMediation.instance.getMediation().postBidAds
            if (postBidAds.isItEnabledForUser()) {
                val postBidItAu = AdUnitIt(
                    PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME,
                    MediationConstants.AD_TYPE_INTERSTITIAL,
                    MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL,
                    "pb_it_adUnit",
                    "interstitial",
                    MediationConstants.AD_MEDIATION_SOURCE_PB
                )
                updateNameToAdUnitMap(
                    PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME,
                    postBidItAu
                )
                AdmonMediation.instance.getFeatureController().unifiedTracking.multiMedAdUnitInit(postBidItAu)
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
    }

    /**
     * Called when a mediation SDK has been successfully initialized.
     * Cancels timeout job if waiting for this mediation and checks pending ad units.
     *
     * @param mediationSource The mediation source that was initialized
     */
    suspend fun onSdkInitialized(mediationSource: Int) {
        // Cancel timeout job if we're waiting for this specific mediation
        if (mediationSource == waitingForMediationInit) {
            initWaitJob?.cancel()
            initWaitJob = null
            waitingForMediationInit = -1
        }
        // Runs for every source, including one no wait was tracking, so units queued under it are
        // loaded too.
        checkAndLoadPendingAdUnits(mediationSource)
    }

    /**
     * Checks and loads any pending ad units for a mediation that has been initialized.
     *
     * @param mediationSource The mediation source that was just initialized
     */
    private suspend fun checkAndLoadPendingAdUnits(mediationSource: Int) {
        try {
            // Only the first init signal per source drains the queue. Later calls for the same
            // source return here; no unit of that source is queued after it.
            val pendingCopy = synchronized(pendingLoadAdUnits) {
                if (mediationInitReceived.contains(mediationSource)) {
                    return
                }
                mediationInitReceived.add(mediationSource)

                if (pendingLoadAdUnits.isEmpty()) {
                    return
                }

                // Create a copy to avoid concurrent modification
                pendingLoadAdUnits.toMutableList()
            }
            // Works on the copy so units can be removed under the lock while the loop runs and
            // each load happens outside it.
            for (adUnitName in pendingCopy) {
                val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)
                if (adUnit != null && adUnit.mediationSource == mediationSource) {
                    // Removed before loading, so a unit is loaded at most once from the queue even
                    // if the load fails.
                    synchronized(pendingLoadAdUnits) { pendingLoadAdUnits.remove(adUnitName) }
                    calculateFloorAndLoad(adUnitName, "initial_request")
                }
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
    }

}
