/*
 * Keeps a registry of app-open ad units keyed by name and by ad unit id, and gets each unit loaded
 * once its mediation SDK is ready. initAdUnit validates a name, builds an AdUnitAo, and either
 * loads it at once or starts the source's SDK init and waits up to a given number of seconds.
 * onSdkInitialized ends that wait early and releases units parked in pendingLoadAdUnits for that
 * source. Every load goes through calculateFloorAndLoad, which sets a floor from historical
 * revenue per thousand impressions and sends the request through the decision maker.
 */
package `in`.mellavo.admon.multiMediation.adTypeModels.appOpenModel

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnitAo
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.multiMediation.abInfra.AbInfra
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

class AppOpenModel(val decisionMaker: MultiMediationDecisionMaker) {

    /**
     * Timer coroutine for the current SDK-init wait; onSdkInitialized cancels it when the awaited
     * source reports ready.
     */
    @Volatile
    private var initWaitJob: Job? = null
    /**
     * Source that the current wait is for; -1 means no wait is active.
     */
    @Volatile
    private var waitingForMediationInit: Int = -1
    /**
     * Held for the whole of initAdUnit, including the join on the wait job, so unit
     * initializations run one after another.
     */
    private val initializationLock = Mutex()
    private val adUnitIdToNameMap = HashMap<String, String>()
    /**
     * Renames the property's JVM getter so that it does not clash with the getNameToAdUnitMap
     * function below.
     */
    @get:JvmName("nameToAdUnitMapProp")
    val nameToAdUnitMap = HashMap<String, AdUnitAo>()
    /**
     * Names of units whose wait timed out before their SDK was ready; only read or changed while
     * synchronized on this list.
     */
    val pendingLoadAdUnits = mutableListOf<String>()
    // Mediation sources whose SDK init has already been handled
    private val mediationInitReceived = mutableListOf<Int>()

    /**
     * Checks and loads pending ad units for a given mediation source.
     * Uses mediationInitReceived so that each source is handled only once.
     */
    private suspend fun checkAndLoadPendingAdUnits(mediationSource: Int) {
        try {
            // The handled-mark and the snapshot share the lock that the timeout path uses to park
            // units, so each unit is either parked before this snapshot or loaded directly by the
            // timeout path. It is never missed by both.
            val defaultCopyList = synchronized(pendingLoadAdUnits) {
                // Skip if this source has already been handled
                if (mediationInitReceived.contains(mediationSource)) {
                    return
                }
                // Mark this source as handled
                mediationInitReceived.add(mediationSource)

                if (pendingLoadAdUnits.isEmpty()) return

                // A copy is iterated because calculateFloorAndLoad suspends, and a suspension
                // point cannot sit inside a synchronized block.
                pendingLoadAdUnits.toMutableList()
            }

            for (adUnitName in defaultCopyList) {
                // Names that no longer resolve are skipped and stay in the pending list, as do
                // units of other sources.
                val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: continue
                if (adUnit.mediationSource == mediationSource) {
                    synchronized(pendingLoadAdUnits) { pendingLoadAdUnits.remove(adUnitName) }
                    calculateFloorAndLoad(adUnitName, "initial_request")
                }
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
    }



    private suspend fun getAvgHistoricCpm(mediationSource: Int = -1): Double {
        // The sums are taken per mediation source; the first three arguments are fixed for every
        // call.
        val historicalClient = PrebidUtils.historicalClient(AdmonMediation)
        val (imps, revenue) = historicalClient.getImpsRevenueSumForAdType(
            4,
            25,
            -1,
            mediationSource
        )
        // With fewer than 5 impressions the history is treated as too thin, and the floor becomes
        // 0.0.
        if (imps < 5) return 0.0
        // Revenue per thousand impressions: for example, revenue 0.03 over 10 imps gives 0.03 *
        // 1000 / 10 = 3.0.
        val avgHistoricCpm = (revenue * 1000 / imps)
        return avgHistoricCpm
    }


    suspend fun calculateFloorAndLoad(adUnitName: String, loadReason: String) {
        val adUnitData = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        // Returns without sending a request if the decision maker's unit is not an AdUnitAo.
        val adUnit = adUnitData as? AdUnitAo ?: return
        val floor = getAvgHistoricCpm(adUnit.mediationSource)
        // The historic average is stored on the unit before the request, so the request sees it.
        adUnit.setNoFloor(floor)

        decisionMaker.sendRequestForAdUnit(adUnit.name, loadReason)
    }

    /**
     * Id lookup takes two steps: from id to name through adUnitIdToNameMap, then from name to unit
     * through nameToAdUnitMap.
     */
    fun getAdUnitForAdUnitId(adUnitId: String?): AdUnitAo? {
        try {
            val adUnitName: String? = getNameForAdUnitId(adUnitId)
            return if (adUnitName != null) getAdUnitForName(adUnitName) else null
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
            return null
        }
    }

    fun getAdUnitForName(name: String?): AdUnitAo? {
        if (name == null || !nameToAdUnitMap.containsKey(name)) {
            return null
        }
        return nameToAdUnitMap[name]
    }

    fun getNameForAdUnitId(adUnitId: String?): String? {
        if (adUnitId == null || !adUnitIdToNameMap.containsKey(adUnitId)) {
            return null
        }
        return adUnitIdToNameMap[adUnitId]
    }

    /**
     * Returns a new map holding the same AdUnitAo objects, so callers can add or remove entries
     * without touching the registry.
     */
    fun getNameToAdUnitMap(): HashMap<String, AdUnitAo> {
        val replicateMap: HashMap<String, AdUnitAo> = HashMap()
        for (key in nameToAdUnitMap.keys) {
            nameToAdUnitMap[key]?.let { replicateMap.put(key, it) }
        }
        return replicateMap
    }

    fun getNumberOfLoadedAdUnits(): Int {
        var numberLoaded = 0
        for (key in nameToAdUnitMap.keys) {
            val adUnit = nameToAdUnitMap[key] ?: continue
            if (adUnit.loaded) {
                numberLoaded++
            }
        }
        return numberLoaded
    }

    /**
     * Keeps only names that the decision maker singleton reports as loaded, then orders them by
     * cpm, highest first; a null cpm counts as 0.0. For example, cpm values 1.5 and 3.0 come out
     * as 3.0 first, then 1.5.
     */
    fun getSortedAppOpenAdUnits(): List<String> {
        val filteredSortedAdUnits = nameToAdUnitMap.keys.toMutableList()
        filteredSortedAdUnits.removeAll {
            val adUnit = MultiMediationDecisionMaker.getInstance()
                .getAdUnitForAdUnitName(it)
            adUnit == null || !adUnit.loaded
        }
        filteredSortedAdUnits.sortByDescending {
            MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitName(it)?.cpm ?: 0.0
        }

        return filteredSortedAdUnits
    }
    /**
     * Returns false without side effects for a duplicate name, a non-app-open type, an ineligible
     * unit, source -1, or an empty ad unit id. Otherwise it registers the unit and returns true
     * once a load has been sent or the unit has been parked.
     */
    suspend fun initAdUnit(adUnitName: String, timeToInitialize : Int): Boolean {
        initializationLock.lock(null)
        try {
            if (nameToAdUnitMap.containsKey(adUnitName))
                return false

            if (MediationUtil.getAdTypeForAdUnitName(adUnitName) != MediationConstants.AD_TYPE_APP_OPEN)
                return false

            if (!MultiMediationEligibility.getInstance().isAdUnitMediationEligible(adUnitName)) {
                Logger.d("MultiMediation:", "appOpenModel: " + "Mediation not eligible for adUnit: " + adUnitName + ", not initializing")
                return false
            }

            val mediationSource = MediationUtil.getMediationSourceForAdUnitName(adUnitName)
            if (mediationSource == -1) {
                Logger.d("MultiMediation:", "appOpenModel: " + "invalid mediation source for adUnit: " + adUnitName + ", not initializing")
                return false
            }

            val adUnitId =
                AbInfra.getInstance().getDefaultAdUnitIdForAdUnit(adUnitName)

            if (adUnitId.isEmpty()) {
                Logger.d("MultiMediation:", "appOpenModel: " + "invalid adUnitId for adUnit: " + adUnitName + ", not initializing")
                return false
            }

            val adUnit = AdUnitAo(
                adUnitName,
                MediationConstants.AD_TYPE_APP_OPEN,
                MediationConstants.AD_GAME_PLACEMENT_APP_OPEN,
                adUnitId,
                "app_open",
                mediationSource
            )
            updateNameToAdUnitMap(adUnitName, adUnit)

            //Init Event
            AdmonMediation.instance.featureController.unifiedTracking.multiMedAdUnitInit(adUnit)

            // If the SDK is already up, there is no wait and the unit loads right away.
            if (decisionMaker.getInitStatusOfSource(mediationSource)) {
                calculateFloorAndLoad(adUnit.name, "initial_request")
                return true
            }

            Logger.d("MultiMediation:", "appOpenModel: " + "initializing mediation: $mediationSource")
            decisionMaker.initMediation(mediationSource)
            waitingForMediationInit = mediationSource
            // Cancels any earlier timer before replacing it, so only one wait job is tracked at a
            // time.
            initWaitJob?.cancel()
            initWaitJob = ExecutorUtil.launchDefault({
                try {
                    // timeToInitialize is in seconds; for example, 5 becomes a delay of 5000 ms.
                    delay(timeToInitialize * 1000L)
                    Logger.d("MultiMediation:", "appOpenModel: wait timeout reached")
                } catch (_: CancellationException) {
                    Logger.d("MultiMediation:", "appOpenModel: wait cancelled - SDK initialized early")
                } finally {
                    // NonCancellable lets the suspending load below still run after the timer is
                    // cancelled by an early SDK init.
                    withContext(NonCancellable) {
                        try {
                            // If the SDK is still not ready and its init is not yet handled, the
                            // unit is parked in pendingLoadAdUnits and loaded by
                            // checkAndLoadPendingAdUnits once that source reports init.
                            val parked = synchronized(pendingLoadAdUnits) {
                                // The unit is loaded now if the SDK is ready or its init was
                                // already handled, since checkAndLoadPendingAdUnits skips a source
                                // once it is handled.
                                if (!decisionMaker.getInitStatusOfSource(mediationSource) &&
                                    !mediationInitReceived.contains(mediationSource)) {
                                    pendingLoadAdUnits.add(adUnitName)
                                    true
                                } else {
                                    false
                                }
                            }
                            if (!parked) {
                                calculateFloorAndLoad(adUnit.name, "initial_request")
                            }
                        } catch (e: Exception) {
                            Logger.e("MultiMediation:", "Exception occurred", e)
                        }
                    }
                }
            })

            // The caller stays suspended, still holding initializationLock, until the timer ends
            // or is cancelled and its finally block has run.
            initWaitJob?.join()
            return true
        } finally {
            initializationLock.unlock(null)
        }

    }

    fun initialize() {
        Logger.d("MultiMediation:", "appOpenModel: " + "model initialize")
    }

    /**
     * Only the source being waited on ends the timer; any source still releases its own parked
     * units.
     */
    suspend fun onSdkInitialized(mediationSource: Int) {
        // If this is the source we were waiting for, cancel the wait early
        if (mediationSource == waitingForMediationInit) {
            initWaitJob?.cancel()
            initWaitJob = null
            waitingForMediationInit = -1
        }
        checkAndLoadPendingAdUnits(mediationSource)
    }

    /**
     * Fills both maps together, so that an id lookup resolves. A second name with the same ad unit
     * id replaces the earlier id-to-name entry.
     */
    fun updateNameToAdUnitMap(adUnitName: String, adUnit: AdUnitAo) {
        nameToAdUnitMap[adUnitName] = adUnit
        adUnitIdToNameMap[adUnit.adUnitId] = adUnitName
    }

}
