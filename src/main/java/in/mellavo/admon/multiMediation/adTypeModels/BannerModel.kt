/*
 * Tracks banner ad units for the mediation layer. It registers each unit by name and by ad unit
 * id, decides whether a requested banner may be created, and sends load requests through the
 * decision maker once ceil and floor prices are set. initAdUnit is the entry point and holds
 * initializationLock for the whole call, including any wait for the unit's mediation source to
 * initialize. onSdkInitialized ends that wait and drains units parked in pendingLoadAdUnits. Loads
 * requested while the app is paused are queued and replayed by onResume. It also keeps today's
 * banner impression count, loaded lazily and incremented on each revenue-paid event.
 */
package `in`.mellavo.admon.multiMediation.adTypeModels

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitBanner
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.multiMediation.abInfra.AbInfra
import `in`.mellavo.admon.multiMediation.placementController.bannerController.BannerCaching
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.tracking.TrackingManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class BannerModel(private val decisionMaker: MultiMediationDecisionMaker) {
    /**
     * Serializes initAdUnit so two calls cannot create the same unit name or overwrite each
     * other's initWaitJob.
     */
    private val initializationLock = Mutex()
    /**
     * Guards the one-time load of todayBannerImpressions and every later increment of it.
     */
    private val currDayBannerImpsLock = Mutex()
    /**
     * Renames the JVM getter because a property getter named getNameToAdUnitMap() would clash with
     * the no-argument getNameToAdUnitMap() function declared at the end of the class.
     */
    @get:JvmName("nameToAdUnitMapProp")
    val nameToAdUnitMap = HashMap<String, AdUnitBanner>()
    /**
     * Reverse lookup from ad unit id to name, filled only by updateAdUnitIdToNameMap, which skips
     * flutter banners.
     */
    private val adUnitIdToNameMap = HashMap<String, String>()

    @Volatile
    private var todayBannerImpressions = 0

    @Volatile
    private var currentDay: Long = -1

    @Volatile
    private var isImpressionInitialized: Boolean = false
    private var isAutoRefreshEnabled = true

    @Volatile
    private var initWaitJob: Job? = null

    /**
     * Mediation source that the current initWaitJob waits on, or -1 when none. A new wait cancels
     * the previous job, so only one source is awaited at a time.
     */
    @Volatile
    private var waitingForMediationInit: Int = -1

    // Track Ad Unit create request when app is loading and sdk is currently not initialized
    private val pendingLoadAdUnits = mutableListOf<String>()
    /**
     * Sources already handled by checkAndLoadPendingAdUnits. Both this list and pendingLoadAdUnits
     * are read and written only while synchronized on pendingLoadAdUnits.
     */
    private val mediationInitReceived = mutableListOf<Int>()

    // Track Ad Unit request when app is paused
    private val loadRequestPaused = mutableListOf<Pair<String, String>>()

    var bannerHiddenCount = 0
        private set

    /**
     * A value of 0 means never set, and the elapsed-time getters below then return 0.
     */
    private var lastBannerHiddenTime: Long = 0
    private var lastGameViewRequestTime: Long = 0
    val pcbCalculation: PcbCalculation = PcbCalculation(decisionMaker)

    /**
     * Double-checked load: the volatile flag gives a fast exit, and the recheck under the lock
     * ensures only one coroutine fetches. If the fetch throws, the flag stays false, so the next
     * call retries while the count keeps its current value.
     */
    private suspend fun initializeTodayBannerImpressions() {
        if (isImpressionInitialized)
            return
        try {
            currDayBannerImpsLock.withLock {
                if (!isImpressionInitialized) {
                    val currentDayTimestamp = MediationUtil.getLocalMidnightTimestamp()
                    val fetchedValue = AdmonMediation.instance.featureController.historicalClient.getImpsCountLastNDays(
                        2,
                        currentDayTimestamp,
                        currentDayTimestamp
                    )
                    todayBannerImpressions = fetchedValue.toInt()
                    currentDay = currentDayTimestamp
                    isImpressionInitialized = true
                }
            }
            Logger.d("MultiMediation:", "bannerModel: Initialized today's banner impressions: $todayBannerImpressions")
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "bannerModel: Error initializing banner impressions", e)
        }
    }


    /**
     * PCB-eligible users get ceil and floor from pcbCalculation. Otherwise the floor is set to 0.0
     * and the ceil is cleared. Exceptions are logged and swallowed, so the caller still goes on to
     * load.
     */
    private suspend fun setCeilFloorForAdUnit(
        adUnit: AdUnitBanner,
        controller: Any?
    ) {
        try {
            val bannerCaching: BannerCaching = decisionMaker.bannerController.bannerCaching
            if (bannerCaching.isPcbEligible) {
                pcbCalculation.calculateAndSetCeilFloor(adUnit, bannerCaching)
            } else {
                Logger.d("MultiMediation:", "bannerModel: user not eligible for PCB, not setting ceil/floor")
                adUnit.setNoFloor(0.0)
                adUnit.setNoCeil()
            }
        } catch (e: java.lang.Exception) {
            Logger.e("MultiMediation:", "bannerModel: error in setCeilFloorForAdUnit", e)
        }
    }

    /**
     * While the app is paused, the name and reason are queued for onResume and nothing else
     * happens. An unknown name returns silently, and a unit that is not an AdUnitBanner makes the
     * cast throw. Ceil and floor are recalculated only when PCB eligible; otherwise the unit keeps
     * its existing values.
     */
    suspend fun calculateCeilFloorAndLoad(adUnitName: String, loadReason: String) {
        if (decisionMaker.getIsAppPaused()) {
            Logger.d("MultiMediation:", "bannerModel: app is currently paused, pausing request for $adUnitName")
            loadRequestPaused.add(Pair(adUnitName, loadReason))
            return
        }
        Logger.d("MultiMediation:", "bannerModel: calculating ceil/floor")
        var adUnit = (decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return) as AdUnitBanner

        val bannerController = decisionMaker.bannerController

        if (bannerController.bannerCaching.isPcbEligible) {
            setCeilFloorForAdUnit(adUnit, bannerController)
        }

        val ceilType = adUnit.ceilType
        val ceilMultiplier = adUnit.cpmCeilMultiplier
        val cpmCeil = adUnit.cpmCeil

        Logger.d("MultiMediation:", "bannerModel: finalValuesAssigned to adUnit ceilType:$ceilType" +
                ", ceilMultiplier:$ceilMultiplier" +
                " ceilValue:$cpmCeil")

        val floorType = adUnit.floorType
        val floorMultiplier = adUnit.cpmFloorMultiplier
        val cpmFloor = adUnit.cpmFloor

        Logger.d("MultiMediation:", "bannerModel: finalValuesAssigned to adUnit floorType:$floorType" +
                ", floorMultiplier:$floorMultiplier" +
                " floorValue:$cpmFloor")

        // The request is sent by name, so it uses the values logged above.
        decisionMaker.sendRequestForAdUnit(adUnit.name, loadReason)
    }

    /**
     * Two-step lookup from id to name to unit. Any exception is logged and yields null.
     */
    fun getAdUnitForAdUnitId(adUnitId: String?): AdUnitBanner? {
        try {
            val name = getNameForAdUnitId(adUnitId)
            if (name != null) {
                return getAdUnitForName(name)
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
        return null
    }

    fun getAdUnitForName(name: String?): AdUnitBanner? {
        if (name == null || !nameToAdUnitMap.containsKey(name)) {
            return null
        }
        return nameToAdUnitMap[name]
    }

    /**
     * Largest adTimeSinceLoad over all units, or 0 for an empty map. For units at 120 and 45 it
     * returns 120.
     */
    val lastBannerLoadTime: Long
        get() {
            var time: Long = 0
            for (key in nameToAdUnitMap.keys) {
                val adUnit: AdUnit? = nameToAdUnitMap[key]
                if (adUnit != null && adUnit.adTimeSinceLoad > time) {
                    time = adUnit.adTimeSinceLoad
                }
            }
            return time
        }

    fun getNameForAdUnitId(adUnitId: String?): String? {
        if (adUnitId == null || !adUnitIdToNameMap.containsKey(adUnitId)) {
            return null
        }
        return adUnitIdToNameMap[adUnitId]
    }

    /**
     * Builds a new map filtered by mediation source. The map is new, but its values are the same
     * unit objects held by this model.
     */
    fun getNameToAdUnitMap(mediationSource: Int): HashMap<String, AdUnitBanner> {
        val nameToAdUnitMap = HashMap<String, AdUnitBanner>()
        for (key in this.nameToAdUnitMap.keys) {
            val adUnit: AdUnitBanner? = this.nameToAdUnitMap[key]
            if (adUnit != null && adUnit.mediationSource == mediationSource) {
                nameToAdUnitMap[key] = adUnit
            }
        }
        return nameToAdUnitMap
    }

    val numberOfAdUnitsLoaded: Int
        get() {
            var loaded = 0
            for ((_, adUnit) in nameToAdUnitMap) {
                if (adUnit.loaded)
                    loaded++
            }
            return loaded
        }

    /**
     * Elapsed time since the last hide, in the units of getCurrentTimestamp. Hidden at 1000 and
     * now 1600 gives 600.
     */
    val timeFromLastBannerHide: Long
        get() {
            if (lastBannerHiddenTime == 0L)
                return 0
            return MediationUtil.getCurrentTimestamp() - lastBannerHiddenTime
        }

    val timeFromLastGameViewRequest: Long
        get() {
            if (lastGameViewRequestTime == 0L)
                return 0
            return MediationUtil.getCurrentTimestamp() - lastGameViewRequestTime
        }

    /**
     * Triggers the lazy load first. If that load fails, it returns whatever count is in memory.
     */
    suspend fun getTodayBannerImpressions(): Int {
        initializeTodayBannerImpressions()
        return todayBannerImpressions
    }

    fun incrementBannerHiddenCount() {
        bannerHiddenCount++
    }

    /**
     * Returns false without creating anything when the name is already registered, is not a
     * banner, or is not eligible for mediation. It also returns false when caching is off and the
     * unit is not the default, prebid or flutter; when the default id is empty; or when the source
     * is -1. It returns true once the unit is registered and its load has been sent or waited on.
     */
    suspend fun initAdUnit(adUnitName: String, timeToInitialize: Int, isFlutterBanner: Boolean = false): Boolean {
        // The lock stays held through the join below, so concurrent calls queue behind a waiting
        // call for up to timeToInitialize seconds.
        initializationLock.lock()
        try {
            if (nameToAdUnitMap.containsKey(adUnitName))
                return false
            if (MediationUtil.getAdTypeForAdUnitName(adUnitName) != MediationConstants.AD_TYPE_BANNER)
                return false
            if (!MultiMediationEligibility.getInstance().isAdUnitMediationEligible(adUnitName)) {
                Logger.d("MultiMediation:", "bannerModel: Mediation not eligible for adUnit: $adUnitName, Not Initializing..")
                return false
            }
            if (!decisionMaker.bannerController.getIsBannerCachingEnabled() &&
                adUnitName != MultiMediationEligibility.getInstance().getDefaultAdUnitName(MediationConstants.AD_TYPE_BANNER) &&
                MediationUtil.getMediationSourceForAdUnitName(adUnitName) != MediationConstants.AD_MEDIATION_SOURCE_PREBID &&
                !isFlutterBanner
            ) {
                return false
            }
            // The "_FL" suffix is stripped so a flutter variant resolves to the same default id as
            // its base unit name.
            val _adUnitID = AbInfra.getInstance().getDefaultAdUnitIdForAdUnit(adUnitName.removeSuffix("_FL"))
            if (isFlutterBanner) {
                Logger.d("MultiMediation:", "bannerController: flutterBanner: adUnit id is $_adUnitID")
            }
            if (_adUnitID.isEmpty()) {
                Logger.d(
                    "MultiMediation:",
                    "bannerModel: invalid adUnitId for source adUnit: $adUnitName, not initializing"
                )
                return false
            }
            val mediationSource = MediationUtil.getMediationSourceForAdUnitName(adUnitName)
            if (mediationSource == -1) {
                Logger.d(
                    "MultiMediation:",
                    "bannerModel: invalid mediation source adUnit: $adUnitName, not initializing"
                )
                return false
            }
            Logger.d("MultiMediation:", "bannerModel: creating adUnit: $adUnitName")
            val adUnit = AdUnitBanner(
                adUnitName,
                MediationConstants.AD_TYPE_BANNER,
                MediationConstants.AD_GAME_PLACEMENT_BANNER,
                _adUnitID,
                "banner",
                mediationSource
            )
            // Registers the unit before tracking and loading. This also fills the id map for
            // non-flutter names.
            updateNameToAdUnitMap(adUnitName, adUnit)

            if (isFlutterBanner) {
                TrackingManager.instance.track("debug", "ad_tracking_admon", "flutter_banner", "ad_unit_initialize", "", "", "")
            } else {
                val unifiedTracking = AdmonMediation.instance.featureController.unifiedTracking
                unifiedTracking.multiMedAdUnitInit(adUnit)
            }

            // If the source is already initialized, the load goes out immediately with no wait.
            if (decisionMaker.getInitStatusOfSource(mediationSource)) {
                Logger.d("MultiMediation:", "bannerModel: loading adUnit")
                calculateCeilFloorAndLoad(adUnitName, "initial_request")
            } else {
                Logger.d("MultiMediation:", "bannerModel: checking initStatus: initializing mediation: $mediationSource")
                decisionMaker.initMediation(mediationSource)
                // Recorded so onSdkInitialized can tell whether this wait is the one to cancel.
                // Cancelling an older job runs its finally block, which loads or parks its own
                // unit.
                waitingForMediationInit = mediationSource
                initWaitJob?.cancel()
                // Wait for the SDK to initialize; cancellation means it initialized before the timeout
                initWaitJob = ExecutorUtil.launchDefault({
                    try {
                        // The wait is timeToInitialize seconds, so 5 becomes 5000 ms. With 0, the
                        // finally block runs at once.
                        delay(timeToInitialize * 1000L)
                        Logger.d("MultiMediation:", "bannerModel: wait timeout reached")
                    } catch (e: CancellationException) {
                        Logger.d("MultiMediation:", "bannerModel: SDK initialized, loading adUnit")
                    } finally {
                        // Runs after both a timeout and a cancel. If the source is still not
                        // initialized and its init is not yet handled, the unit waits in
                        // pendingLoadAdUnits until onSdkInitialized drains it.
                        withContext(NonCancellable + Dispatchers.Main) {
                            // NonCancellable lets this decision run even though cancellation is
                            // the normal way to get here. The unit is parked only if the source is
                            // still uninitialized and its init has not yet been recorded, in which
                            // case add returns true. In every other case it loads directly, so the
                            // unit is neither lost nor loaded twice.
                            val parked = !decisionMaker.getInitStatusOfSource(mediationSource) &&
                                synchronized(pendingLoadAdUnits) {
                                    !mediationInitReceived.contains(mediationSource) && pendingLoadAdUnits.add(adUnit.name)
                                }
                            if (!parked) {
                                calculateCeilFloorAndLoad(adUnitName, "initial_request")
                            }
                        }
                    }
                })
                // initAdUnit does not return until the wait ends, either by timeout or by
                // cancellation from onSdkInitialized.
                initWaitJob?.join()
            }
            return true
        } finally {
            initializationLock.unlock()
        }
    }

    fun initialize() {
        Logger.d("MultiMediation:", "bannerModel: initializing")
    }

    /**
     * Increments under the lock on a background coroutine. It does not trigger the lazy load.
     */
    fun onBannerRevenuePaid() {
        ExecutorUtil.launchDefault({
            currDayBannerImpsLock.withLock {
                todayBannerImpressions++
                Logger.d("MultiMediation:", "bannerModel: Banner impression count updated: $todayBannerImpressions")
            }
        })
    }

    /**
     * The queue is copied and cleared before replay. Requests paused again during the replay then
     * land in the emptied list instead of the copy being iterated.
     */
    fun onResume() {
        if (loadRequestPaused.isNotEmpty()) {
            val requestPaused = loadRequestPaused.toMutableList()
            loadRequestPaused.clear()
            ExecutorUtil.launchDefault({
                for (request in requestPaused) {
                    calculateCeilFloorAndLoad(request.first, request.second)
                }
            })
        }
    }

    /**
     * The first call for a source records it and drains; later calls for that source return early,
     * so each source drains once. The snapshot is taken under the lock and loads run outside it.
     * Units of other sources stay parked, and names with no unit are skipped but left in the list.
     */
    private suspend fun checkAndLoadPendingAdUnits(mediationSource: Int) {
        val pendingLoadAdUnits = synchronized(this.pendingLoadAdUnits) {
            if (mediationInitReceived.contains(mediationSource)) {
                return
            }
            mediationInitReceived.add(mediationSource)
            if (this.pendingLoadAdUnits.isEmpty()) {
                return
            }
            this.pendingLoadAdUnits.toMutableList()
        }
        for (name in pendingLoadAdUnits) {
            val adUnit = decisionMaker.getAdUnitForAdUnitName(name) ?: continue
            if (adUnit.mediationSource == mediationSource) {
                synchronized(this.pendingLoadAdUnits) { this.pendingLoadAdUnits.remove(name) }
                calculateCeilFloorAndLoad(name, "initial_request")
            }
        }
    }

    /**
     * Cancels the wait only when it is for this source; the cancelled job's finally block then
     * loads that unit. Draining runs for every source.
     */
    suspend fun onSdkInitialized(mediationSource: Int) {
        if (mediationSource == waitingForMediationInit) {
            initWaitJob?.cancel()
            initWaitJob = null
            waitingForMediationInit = -1
        }
        checkAndLoadPendingAdUnits(mediationSource)
    }

    /**
     * Read by shouldAutoRefreshBanners and defaults to true.
     */
    fun setAutoRefreshStatus(status: Boolean) {
        isAutoRefreshEnabled = status
    }

    fun setGameViewRequestTime() {
        lastGameViewRequestTime = MediationUtil.getCurrentTimestamp()
    }

    fun setLastBannerHiddenTime() {
        lastBannerHiddenTime = MediationUtil.getCurrentTimestamp()
    }

    fun shouldAutoRefreshBanners(): Boolean {
        return isAutoRefreshEnabled
    }

    /**
     * Ignores null arguments and flutter names, so flutter units cannot be found by
     * getAdUnitForAdUnitId.
     */
    fun updateAdUnitIdToNameMap(adUnitId: String?, adUnitName: String?) {
        if (adUnitId != null && adUnitName != null) {
            // Not saving flutter to name map
            if (decisionMaker.bannerController.isFlutterBanner(adUnitName))
                return
            adUnitIdToNameMap[adUnitId] = adUnitName
            Logger.d("MultiMediation:", "bannerModel: updateAdUnitIdToNameMap: $adUnitIdToNameMap")
        }
    }

    /**
     * Null arguments store nothing. The log prints only if an entry for the name exists after the
     * update.
     */
    fun updateNameToAdUnitMap(adUnitName: String?, adUnit: AdUnitBanner?) {
        if (adUnit != null && adUnitName != null) {
            nameToAdUnitMap[adUnitName] = adUnit
            updateAdUnitIdToNameMap(adUnit.adUnitId, adUnit.name)
        }
        nameToAdUnitMap[adUnitName]?.let {
            Logger.d("MultiMediation:", "bannerModel: updateNameToAdUnitMap: ${it.getJSONObject()}")
        }
    }

    /**
     * Returns the live map, not a copy, so callers that modify it change this model's state.
     */
    fun getNameToAdUnitMap(): HashMap<String, AdUnitBanner> {
        return nameToAdUnitMap
    }
}
