/*
 * Chooses which banner ad unit is shown, when it is refreshed and when it is reloaded, working on
 * top of decisionMaker's bannerAdModel. initialize sets up banner caching and the model, then
 * initializes the ad units one by one on a background coroutine and records the "_FL" name used
 * for the legacy Flutter banner. Shows start from game calls (showAnyAdAvailable,
 * showFlutterBanner with isGameCall true, which set shouldShow) and from onAdLoaded callbacks.
 * Each show then follows one of three paths: banner caching (checkAndShowBanner with its refresh
 * and reload coroutines), prebid dual-source (compareAndShowBanner picks the highest revenue,
 * driven by a refresh timer), or plain (the first sorted unit that shows). All paths share
 * adUnitNameInView, where an empty string means no banner is in view, along with shouldShow and
 * bannerShownAt.
 */
package `in`.mellavo.admon.multiMediation.placementController.bannerController

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitBanner
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.multiMediation.abInfra.AbInfra
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlin.math.min
import kotlin.math.pow

class BannerController(private val decisionMaker: MultiMediationDecisionMaker) {
    /**
     * Supplies the caching flag, the ad unit list, the init time, per-index init delays and
     * per-unit refresh/reload intervals.
     */
    val bannerCaching = BannerCaching()
    /**
     * Refresh interval in seconds of the last banner shown through checkAndShowBanner. It stays 0
     * until getRefreshReloadForAdUnit returns a first value other than -1, and while it is 0 no
     * refresh is scheduled.
     */
    private var lastShownBannerRefreshInterval = 0L
    /**
     * Set to true by game show calls and set to false only by hideBanner(true). Every automatic
     * show path checks it first.
     */
    internal var shouldShow = false
    /**
     * Name of the banner now in view, with an empty string meaning none. It is assigned only after
     * checkAndShowAd returns true and is cleared only when a hide succeeds.
     */
    private var adUnitNameInView: String = ""
    /**
     * Value of getCurrentTimestamp at the last show, compared against bannerShownAt + refresh
     * interval to decide whether a refresh window has passed.
     */
    private var bannerShownAt: Long = 0L
    /**
     * Holds the one pending prebid refresh task. startRefreshTimer cancels the old task before
     * scheduling a new one.
     */
    private var refreshTimerJob: Job? = null
    /**
     * Set only when PRBN0 is appended to the single non-caching banner list. Once set, it stays
     * set for this controller and sends shows through compareAndShowBanner.
     */
    private var isPrebidDualSourceActive = false
    private var isInitialized = false

    /**
     * Holds the first initialized ad unit name plus "_FL". It stays empty until initializeAdUnits
     * finishes, and until then the legacy showFlutterBanner returns false.
     */
    @Volatile
    private var flutterBannerAdUnitName = ""

    /**
     * Records a pending game request for the legacy Flutter banner. It is rechecked after
     * initialization and in onAdLoaded so that the show can be replayed.
     */
    @Volatile
    private var shouldShowFlutterBanner = false

    /**
     * Becomes true once initAdUnit succeeds for the "_FL" unit. If that fails, the next show call
     * tries to create the unit again.
     */
    @Volatile
    private var isFlutterAdUnitCreated = false

    /**
     * Stops a second creation of the "_FL" unit from starting while one is already running. It is
     * reset in both the finally block and the error handler.
     */
    @Volatile
    private var isFlutterAdUnitInitInProgress = false

    /**
     * Unlike getAdUnitsToInit, this list is not capped by the max init count and has no PRBN0
     * handling.
     */
    val eligibleAdUnitNames: List<String>
        get() = if (bannerCaching.bannerCachingEnabled) {
            bannerCaching.getAdUnitsToInit().toMutableList()
        } else {
            mutableListOf(MultiMediationEligibility.getInstance().getDefaultAdUnitName(MediationConstants.AD_TYPE_BANNER))
        }

    fun getIsBannerCachingEnabled(): Boolean = bannerCaching.bannerCachingEnabled

    /**
     * Only the first call does any work. The flag is set before any suspending step, so a second
     * call made meanwhile also returns at once.
     */
    suspend fun initialize() {
        if (isInitialized) return
        isInitialized = true
        Logger.d("MultiMediation:", "bannerController: controller initialize")

        val bannerCachingEligible =
            bannerCaching.loadBannerCaching(AbInfra.getInstance().bannerVariant)
        // With caching eligible, model auto-refresh is switched off and the refresh/reload
        // coroutines in checkAndShowBanner take its place.
        if (bannerCachingEligible) {
            decisionMaker.bannerAdModel.setAutoRefreshStatus(false)
        }

        Logger.d("MultiMediation:", "bannerController: initializing adModel")
        decisionMaker.bannerAdModel.initialize()

        // Computed before the launch because getAdUnitsToInit can also turn on prebid dual-source
        // as a side effect.
        val adUnitsToInit = getAdUnitsToInit()
        // Value in seconds, used both as the wait passed to initAdUnit and as the fallback gap
        // between units. It is 5 without caching.
        val initTime = if (bannerCaching.bannerCachingEnabled) {
            bannerCaching.getTimeToInitialize()
        } else {
            5
        }

        // Initialization runs off the caller. A Flutter banner requested before it finished is
        // shown once the "_FL" name has been stored.
        ExecutorUtil.launchDefault(runnable = {
            initializeAdUnits(adUnitsToInit, initTime)

            if (shouldShowFlutterBanner) {
                showFlutterBanner(false)
            }
        })
    }

    /**
     * Initializes the units strictly in list order, suspending between them. An empty list stores
     * no Flutter name.
     */
    private suspend fun initializeAdUnits(adUnitsToInitialize: List<String>, timeToInitialize: Int) {
        Logger.d("MultiMediation:", "bannerModel: initializing banner adUnits.")

        if (adUnitsToInitialize.isEmpty()) {
            Logger.d("MultiMediation:", "bannerModel: adUnits empty, returning ")
            return
        }

        adUnitsToInitialize.forEachIndexed { index, adUnitName ->
            Logger.d("MultiMediation:", "bannerModel: initializing $adUnitName")

            // If required memory is not available then wait
            if (index != 0) {
                // The first unit starts at once, and each later one first waits for enough free
                // memory.
                MediationUtil.waitForMinMemoryAvailable(timeToInitialize)
            }
            val initializationSuccessful =
                decisionMaker.bannerAdModel.initAdUnit(adUnitName, timeToInitialize)

            // Only a successful init is followed by a pause, so a failed unit moves straight on to
            // the next one. With delays [0, 10], the gap after index 1 is 10 seconds.
            if (initializationSuccessful) {
                val initDelay = getAdUnitInitDelay(index, timeToInitialize)
                Logger.d(
                    "MultiMediation:",
                    "bannerController: initialize next adUnit: $adUnitName index: $index initDelay: ${initDelay}s)"
                )
                delay(initDelay * 1000)
            }
        }
        // The list is known to be non-empty here. A list starting with "A" stores "A_FL", even
        // when "A" failed to initialize.
        flutterBannerAdUnitName = "${adUnitsToInitialize[0]}_FL"
        Logger.d(
            "MultiMediation:",
            "bannerController: flutterBanner: storing flutter adUnit name $flutterBannerAdUnitName"
        )
    }

    // Per-index delay from banner caching, falling back to the default init time
    private fun getAdUnitInitDelay(index: Int, timeToInitialize: Int): Long {
        // For example, with delays [0, 10] and timeToInitialize 5: index 0 gives 0, index 1 gives
        // 10, and index 2 (past the end) gives 5. A negative entry also falls back to 5.
        if (!bannerCaching.bannerCachingEnabled) {
            return timeToInitialize.toLong()
        }
        val adUnitInitDelays = bannerCaching.getAdUnitInitDelays()
        if (index < adUnitInitDelays.size && adUnitInitDelays[index] >= 0) {
            return adUnitInitDelays[index].toLong()
        }
        return timeToInitialize.toLong()
    }

    /**
     * Builds the init list. PRBN0 is taken out before the cap so it never uses up a slot, then put
     * back at its old index. For example, [A, PRBN0, B, C] with a max of 2 becomes [A, B] and then
     * [A, PRBN0, B]; if the old index is past the end, PRBN0 is appended. When prebid is not
     * eligible, PRBN0 is dropped.
     */
    fun getAdUnitsToInit(): List<String> {
        var adUnitsToInitialize = mutableListOf(
            MultiMediationEligibility.getInstance().getDefaultAdUnitName(MediationConstants.AD_TYPE_BANNER)
        )
        var prebidIndex = -1

        if (bannerCaching.bannerCachingEnabled) {
            adUnitsToInitialize = bannerCaching.getAdUnitsToInit().toMutableList()
            prebidIndex = adUnitsToInitialize.indexOf("PRBN0")
            if (prebidIndex != -1) {
                adUnitsToInitialize.removeAt(prebidIndex)
            }
        }
        val maxAdUnits = AdmonMediation.instance.featureController.limitedAdTypesInit
            .getMaxNumOfAdUnitsToInit("BANNER")
        // Int.MAX_VALUE means no limit. Any other value truncates the list, and 0 leaves it empty.
        val finalAdUnits = if (maxAdUnits != Int.MAX_VALUE) {
            adUnitsToInitialize.take(maxAdUnits).toMutableList()
        } else {
            adUnitsToInitialize
        }

        val prebidManager = AdmonMediation.instance.featureController.prebidManager
        if (prebidManager != null && prebidManager.isPrebidEligible) {
            if (bannerCaching.bannerCachingEnabled && prebidIndex != -1) {
                if (prebidIndex >= finalAdUnits.size) {
                    finalAdUnits.add("PRBN0")
                } else {
                    finalAdUnits.add(prebidIndex, "PRBN0")
                }
            } else if (!bannerCaching.bannerCachingEnabled) {
                finalAdUnits.add("PRBN0")
                enablePrebidDualSource()
            }
        }

        return finalAdUnits
    }

    private fun enablePrebidDualSource() {
        if (!bannerCaching.bannerCachingEnabled) {
            isPrebidDualSourceActive = true
            Logger.d("MultiMediation:", "bannerController: Prebid dual-source enabled for single banner")
        }
    }

    /**
     * No timer is started when prebidManager, its runtimes or a positive interval is missing. The
     * interval is in seconds and is passed to scheduleTask as milliseconds.
     */
    private fun startRefreshTimer() {
        cancelRefreshTimer()

        val prebidManager = AdmonMediation.instance.featureController.prebidManager
        val prebidRuntimes = prebidManager?.prebidRuntimes ?: return
        val refreshInterval = prebidRuntimes.refreshInterval
        if (refreshInterval <= 0) {
            return
        }

        Logger.d("MultiMediation:", "bannerController: startRefreshTimer ${refreshInterval}s")
        // When the task runs, it compares again only while the game still wants a banner. A
        // successful show there calls startRefreshTimer again, so refreshes follow one another in
        // a chain.
        refreshTimerJob = ExecutorUtil.scheduleTask({
            Logger.d("MultiMediation:", "bannerController: executing refresh")
            if (shouldShow) {
                compareAndShowBanner()
            }
        }, refreshInterval * 1000L, { e ->
            Logger.e("MultiMediation:", "bannerController: refresh timer error", e)
        })
    }

    private fun cancelRefreshTimer() {
        refreshTimerJob?.cancel()
        refreshTimerJob = null
    }

    /**
     * Shows the loaded non-"_FL" unit with the highest revenue. Because the test is a strict >,
     * the first unit in key order wins a tie, and starting from -1.0 lets a revenue of 0 win. For
     * example, A loaded at 0.4, B loaded at 0.7 and C unloaded at 0.9 gives B.
     */
    private fun compareAndShowBanner() {
        try {
            if (!shouldShow || decisionMaker.getIsAppPaused()) return

            val loadedAdUnits = decisionMaker.bannerAdModel.nameToAdUnitMap.keys
            var highestRevenue = -1.0
            var winnerAdUnitName: String? = null

            Logger.d("MultiMediation:", "bannerController: compareAndShowBanner Start ------------")
            for (adUnitName in loadedAdUnits) {
                val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: continue
                Logger.d("MultiMediation:", "bannerController: adunitName: ${adUnit.name} isLoaded:${adUnit.loaded} loadedRevenue:${adUnit.revenue}")
                if (adUnit.loaded && !isFlutterBanner(adUnit.name) && adUnit.revenue > highestRevenue) {
                    highestRevenue = adUnit.revenue
                    winnerAdUnitName = adUnitName
                }
            }
            Logger.d("MultiMediation:", "bannerController: compareAndShowBanner END ------------")

            if (winnerAdUnitName != null) {
                // Hide the previous banner if a different adUnit won, then reload it
                val currentAdUnit = adUnitNameInView
                // When a different unit wins, the old one is hidden without clearing shouldShow
                // and reloaded in the background with reason "view". If the same unit wins, it is
                // shown again in place.
                if (currentAdUnit.isNotEmpty() && currentAdUnit != winnerAdUnitName) {
                    hideBanner(false)
                    ExecutorUtil.launchDefault(runnable = {
                        decisionMaker.bannerAdModel.calculateCeilFloorAndLoad(currentAdUnit, "view")
                    })
                }

                Logger.d("MultiMediation:", "bannerController: calling check and show for: $winnerAdUnitName")
                val result = decisionMaker.checkAndShowAd(winnerAdUnitName, MediationConstants.AD_GAME_PLACEMENT_BANNER)
                // The tracking call and the next refresh timer happen only after a successful
                // show.
                if (result) {
                    adUnitNameInView = winnerAdUnitName
                    bannerShownAt = MediationUtil.getCurrentTimestamp()
                    AdmonMediation.instance.featureController.unifiedTracking.bannerShow(
                        decisionMaker.getAdUnitForAdUnitName(winnerAdUnitName)
                    )
                    startRefreshTimer()
                }

                Logger.d("MultiMediation:", "bannerController: compareAndShowBanner winner=$winnerAdUnitName revenue=$highestRevenue shown=$result")
            }
        } catch (e: Exception) {
            // Errors are logged and swallowed, so callers that read adUnitNameInView afterwards
            // see whatever state was reached before the error.
            Logger.e("MultiMediation:", "bannerController: Error in compareAndShowBanner", e)
        }
    }

    /**
     * Without caching, the names keep map key order. With caching, only loaded units remain,
     * sorted by loadTimeStamp: newest first when getEarliestLoadedShowFlag is true, oldest first
     * otherwise. For example, stamps A=10 and B=30 give [B, A] when the flag is true and [A, B]
     * when it is false. A missing stamp counts as 0.0.
     */
    fun getSortedAdUnitNames(): List<String> {
        val winnerMap = decisionMaker.bannerAdModel.nameToAdUnitMap.keys.toMutableList()

        // Flutter banner adUnits are never part of this list
        winnerMap.removeAll {
            // The check goes by the ad unit's own name, so a key with no ad unit stays in the list
            // at this step.
            MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitName(it)?.name?.endsWith("_FL") == true
        }

        if (!bannerCaching.bannerCachingEnabled) {
            return winnerMap
        }

        // With caching only loaded adUnits are kept
        winnerMap.removeAll {
            // This step also drops keys that have no ad unit.
            MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitName(it)?.loaded != true
        }

        winnerMap.sortWith(
            if (bannerCaching.getEarliestLoadedShowFlag()) {
                compareByDescending {
                    MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitName(it)?.loadTimeStamp ?: 0.0
                }
            } else {
                compareBy {
                    MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitName(it)?.loadTimeStamp ?: 0.0
                }
            }
        )
        return winnerMap
    }

    /**
     * A game call turns off shouldShow and records the hide count, the hide time and tracking. An
     * internal call (false) keeps shouldShow so a later show can still happen. It returns true
     * when nothing is in view. After a failed hide, the name stays in view and false is returned.
     */
    fun hideBanner(isGameCall: Boolean): Boolean {
        if (isGameCall) {
            shouldShow = false
        }

        if (isPrebidDualSourceActive) {
            // The prebid timer is cancelled on every hide, including internal ones.
            // compareAndShowBanner starts it again after its next successful show.
            cancelRefreshTimer()
        }

        Logger.d("MultiMediation:", "bannerController: hideBanner, adUnitNameInView: $adUnitNameInView")

        if (adUnitNameInView.isNotEmpty()) {
            val result = MultiMediationDecisionMaker.getInstance().hideBanner(adUnitNameInView)
            if (result) {
                if (isGameCall) {
                    decisionMaker.bannerAdModel.incrementBannerHiddenCount()
                    decisionMaker.bannerAdModel.setLastBannerHiddenTime()
                    AdmonMediation.instance.featureController.unifiedTracking.bannerHidden(
                        decisionMaker.getAdUnitForAdUnitName(adUnitNameInView)
                    )
                }
                adUnitNameInView = ""
            }
            return result
        } else {
            return true
        }
    }

    /**
     * In the V2 flow, the banner host is switched back and the normal banner is hidden. In the
     * legacy flow, only the "_FL" unit is hidden, and adUnitNameInView and shouldShow are left
     * untouched.
     */
    fun hideFlutterBanner(isGameCall: Boolean): Boolean {
        shouldShowFlutterBanner = false
        if (shouldUseFlutterBannerFlowV2()) {
            decisionMaker.switchAttachedActivityForBannerMediations(false)
            return hideBanner(isGameCall)
        }
        val result = MultiMediationDecisionMaker.getInstance().hideBanner(flutterBannerAdUnitName)
        if (result && isGameCall) {
            AdmonMediation.instance.featureController.unifiedTracking.bannerHidden(
                decisionMaker.getAdUnitForAdUnitName(flutterBannerAdUnitName)
            )
        }
        return result
    }

    /**
     * Returns whether a banner is in view after the call. Checks run in this order: record the
     * game request, return at once if something is already shown, then the caching path, the
     * prebid path, and finally the plain path.
     */
    fun showAnyAdAvailable(isGameCall: Boolean): Boolean {
        if (isGameCall) {
            MultiMediationDecisionMaker.getInstance().bannerAdModel.setGameViewRequestTime()
            shouldShow = true
            if (shouldUseFlutterBannerFlowV2()) {
                decisionMaker.switchAttachedActivityForBannerMediations(false)
            }
        }

        if (!shouldShow) return false

        if (adUnitNameInView.isNotEmpty()) {
            return true
        }

        if (bannerCaching.bannerCachingEnabled) {
            return checkAndShowBanner(null)
        }

        if (isPrebidDualSourceActive) {
            // Each unit that is neither loaded nor loading gets a background load with reason
            // "force_retry_request". The comparison that follows sees only units already loaded,
            // so newly loaded ones reach the screen later through onAdLoaded.
            decisionMaker.bannerAdModel.nameToAdUnitMap.keys.forEach { adUnitName ->
                val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)
                if (adUnit != null && !adUnit.loaded && !adUnit.loadInProgress) {
                    ExecutorUtil.launchDefault(runnable = {
                        decisionMaker.bannerAdModel.calculateCeilFloorAndLoad(
                            adUnitName, "force_retry_request"
                        )
                    })
                }
            }
            compareAndShowBanner()
            return adUnitNameInView.isNotEmpty()
        }

        if (adUnitNameInView.isEmpty()) {
            val adUnitNames = getSortedAdUnitNames()
            if (adUnitNames.isEmpty()) {
                return false
            }

            Logger.d("MultiMediation:", "bannerController: sending showCall: $adUnitNames")
            var showResult = false
            // Tries units in order until one shows, and tracks only that one.
            for (adUnitName in adUnitNames) {
                showResult = MultiMediationDecisionMaker.getInstance()
                    .checkAndShowAd(adUnitName, MediationConstants.AD_GAME_PLACEMENT_BANNER)

                if (showResult) {
                    adUnitNameInView = adUnitName
                    AdmonMediation.instance.featureController.unifiedTracking.bannerShow(
                        decisionMaker.getAdUnitForAdUnitName(adUnitNameInView)
                    )
                    break
                }
            }
            return showResult
        }

        return true
    }

    /**
     * The V2 flow moves the banner host to the Flutter activity, hides the current banner without
     * clearing shouldShow, then reuses showAnyAdAvailable. The legacy flow uses a separate "_FL"
     * unit created on first request: the call that starts its creation returns false, and the show
     * comes later through onAdLoaded or the next call.
     */
    fun showFlutterBanner(isGameCall: Boolean): Boolean {
        if (shouldUseFlutterBannerFlowV2()) {
            if (isGameCall) {
                shouldShow = true
            }
            if (!shouldShow) {
                return false
            }
            val switchedToFlutterActivity =
                decisionMaker.switchAttachedActivityForBannerMediations(true)
            if (!switchedToFlutterActivity) {
                Logger.d(
                    "MultiMediation:",
                    "flutterBannerV2: failed to switch banner host to flutter activity"
                )
                return false
            }
            // Clearing adUnitNameInView stops showAnyAdAvailable from returning early, so the
            // banner is shown again in the new host. If the hide fails, the name stays and
            // showAnyAdAvailable returns true without showing.
            if (adUnitNameInView.isNotEmpty()) {
                hideBanner(false)
            }
            return showAnyAdAvailable(false)
        }

        if (isGameCall) {
            shouldShowFlutterBanner = true
        }

        if (shouldShowFlutterBanner) {
            if (flutterBannerAdUnitName.isEmpty()) {
                Logger.d("MultiMediation:", "flutterBanner: flutter banner adUnit name is empty")
                return false
            }

            if (isFlutterAdUnitCreated) {
                Logger.d("MultiMediation:", "flutterBanners: sending show call to $flutterBannerAdUnitName")
                val result = MultiMediationDecisionMaker.getInstance().checkAndShowAd(flutterBannerAdUnitName, MediationConstants.AD_GAME_PLACEMENT_BANNER)
                if (result) {
                    AdmonMediation.instance.featureController.unifiedTracking.bannerShow(
                        decisionMaker.getAdUnitForAdUnitName(
                            flutterBannerAdUnitName
                        )
                    )
                }
                return result
            } else if (!isFlutterAdUnitInitInProgress) {
                // The flag is set before launching so that overlapping calls start only one
                // creation. The unit is created with 5 as the time value and true as the third
                // argument.
                isFlutterAdUnitInitInProgress = true
                Logger.d("MultiMediation:", "flutterBanner: initializing flutter adUnit $flutterBannerAdUnitName")
                ExecutorUtil.launchDefault({
                    try {
                        isFlutterAdUnitCreated = decisionMaker.bannerAdModel.initAdUnit(flutterBannerAdUnitName, 5, true)
                        if (!isFlutterAdUnitCreated) {
                            Logger.d("MultiMediation:", "flutterBanner: failed to initialize flutter adUnit $flutterBannerAdUnitName")
                        }
                    } finally {
                        isFlutterAdUnitInitInProgress = false
                    }
                }, { e ->
                    isFlutterAdUnitInitInProgress = false
                    Logger.e("MultiMediation:", "flutterBanner: exception while initializing flutter adUnit", e)
                }
                )
            }
        }
        return false
    }

    fun getAdUnitNameInView(): String = adUnitNameInView

    /**
     * Decided by the "_FL" suffix on the name alone.
     */
    fun isFlutterBanner(adUnitName: String) = adUnitName.endsWith("_FL")

    /**
     * Routes a finished load to the path matching the current mode. Position adjustment runs first
     * for every load, even when nothing is then shown.
     */
    fun onAdLoaded(adUnitName: String) {
        // Adjust banner position for the loaded banner
        adjustBannerPosition(adUnitName)

        val isFlutterBannerAdUnit = isFlutterBanner(adUnitName)
        if (isFlutterBannerAdUnit) {
            // An "_FL" load is shown only while a Flutter banner is requested. Other loads need
            // shouldShow.
            if (!shouldShowFlutterBanner) return
            showFlutterBanner(false)
            return
        } else if (!shouldShow) {
            return
        }

        if (bannerCaching.bannerCachingEnabled) {
            // The loaded unit is passed along so checkAndShowBanner can tell a reload of the unit
            // in view from a load of another unit.
            checkAndShowBanner(decisionMaker.getAdUnitForAdUnitName(adUnitName))
            return
        }

        if (isPrebidDualSourceActive) {
            val refreshInterval = AdmonMediation.instance.featureController.prebidManager
                ?.prebidRuntimes?.refreshInterval ?: 0
            // With interval 30 and a show at 100, a different unit loading at 120 waits for the
            // timer, while one loading at 131 triggers a comparison. With no positive interval,
            // every load compares.
            if (adUnitNameInView != adUnitName && refreshInterval > 0
                && MediationUtil.getCurrentTimestamp() < bannerShownAt + refreshInterval) {
                return
            }
            // A reload of the unit in view drops the pending timer and compares at once. A
            // successful show then starts a new timer.
            if (adUnitNameInView == adUnitName) {
                cancelRefreshTimer()
            }
            compareAndShowBanner()
            return
        }

        // A fresh load of the unit in view is shown again in place. Any other load tries to fill
        // an empty slot.
        if (adUnitNameInView.isNotEmpty() && adUnitNameInView == adUnitName) {
            // live view, we need to refresh
            decisionMaker.checkAndShowAd(adUnitName, MediationConstants.AD_GAME_PLACEMENT_BANNER)
        } else {
            showAnyAdAvailable(false)
        }
    }

    /**
     * Retries with a back-off of 2^min(6, retryCount) seconds: retryCount 0 gives 1 s, 3 gives 8
     * s, and 10 is capped at 64 s. Nothing happens when the ad unit is unknown.
     */
    fun onAdLoadFailed(adUnitName: String) {
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        if (!shouldSkipReloadForAutoRefresh(adUnit)) {
            val initDelay = 2.0.pow(min(6, adUnit.retryCount).toDouble())
            ExecutorUtil.launchDefault(runnable = {
                delay(initDelay.toLong() * 1000)
                decisionMaker.bannerAdModel.calculateCeilFloorAndLoad(
                    adUnitName, "retry_request"
                )
            })
        } else {
            Logger.d(
                "MultiMediation:",
                "bannerController: onAdLoadFailed: skipping retry request for MAX auto-refresh banner $adUnitName"
            )
            return
        }
    }

    fun onAdDisplayed(adUnitName: String) {
        Logger.d("MultiMediation:", "bannerController: onAdDisplayed received for $adUnitName")
    }

    private fun shouldSkipReloadForAutoRefresh(adUnit: AdUnit): Boolean {
        // True only for MAX units while the model's auto-refresh is on.
        return adUnit.mediationSource == MediationConstants.AD_MEDIATION_SOURCE_MAX &&
            decisionMaker.bannerAdModel.shouldAutoRefreshBanners()
    }

    /**
     * Runs only on iOS with the banner not placed at the top. A control variant sends tracking
     * once and then resets its flag, while an enabled feature sends tracking whenever
     * shouldSendTracking allows. Work goes on if the feature is on or tracking is due.
     */
    private fun adjustBannerPosition(adUnitName: String) {
        if (!MediationUtil.isIOS()) return
        if (AdmonMediation.instance.admonConfig.mediationBannerPlacementAtTop()) return
        val bannerPositionController =
            AdmonMediation.instance.featureController.bannerPosition
        // Check variant logic for control group tracking
        var shouldSendTracking = false
        if (bannerPositionController.isControlVariant() && bannerPositionController.shouldSendControlTracking()) {
            bannerPositionController.resetControlTracking()
            shouldSendTracking = true
        } else if (bannerPositionController.isFeatureEnabled && bannerPositionController.shouldSendTracking()) {
            shouldSendTracking = true
        }
        if (!bannerPositionController.isFeatureEnabled && !shouldSendTracking) {
            return
        }
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        // Only banner ad units are adjusted.
        val bannerAdUnit = if (adUnit is AdUnitBanner) adUnit else return
        val isFlutterBanner = isFlutterBanner(adUnitName)
        val loadedNetworkName = bannerAdUnit.getLoadedNetwork()
        val userVariant = bannerPositionController.userVariant
        val flexiBottomPadding = bannerPositionController.flexiBottomPadding
        // Only AdMob and MAX units are adjusted; any other mediation source is left as it is.
        when (bannerAdUnit.mediationSource) {
            MediationConstants.AD_MEDIATION_SOURCE_ADMOB -> { // AdMob
                decisionMaker.adMobAds.getAdmobBannerController().adjustBannerHeight(
                    adUnitName,
                    userVariant,
                    flexiBottomPadding,
                    loadedNetworkName,
                    shouldSendTracking,
                    isFlutterBanner
                )
            }
            MediationConstants.AD_MEDIATION_SOURCE_MAX -> { // MAX
                decisionMaker.maxAds.maxBannerController.adjustBannerHeight(
                    adUnitName,
                    userVariant,
                    flexiBottomPadding,
                    loadedNetworkName,
                    shouldSendTracking,
                    isFlutterBanner
                )
            }
        }
    }

    private fun shouldUseFlutterBannerFlowV2(): Boolean {
        return AdmonMediation.instance.featureController.bannerFeatureController
            .flutterBannerFlowV2.shouldUseV2Flow()
    }

    /**
     * Caching show path. The candidate is the first unit from getSortedAdUnitNames. When nothing
     * is in view, the candidate is shown. Otherwise the branch below decides between re-showing
     * the unit in view and hiding it in favour of the candidate.
     */
    private fun checkAndShowBanner(adUnitToShow: AdUnit?): Boolean {
        if (!shouldShow || decisionMaker.getIsAppPaused()) return false
        val adUnitNames = getSortedAdUnitNames()
        if (adUnitNames.isEmpty()) {
            return false
        }
        // The cast assumes the banner model only holds AdUnitBanner instances.
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitNames[0]) ?: return false
        var bannerAdUnit = adUnit as AdUnitBanner
        val showResult: Boolean
        val currentTimeStamp = MediationUtil.getCurrentTimestamp()

        if (adUnitNameInView.isEmpty()) {
            if (!shouldShow) {
                return false
            }
            bannerShownAt = currentTimeStamp
            showResult = decisionMaker.checkAndShowAd(bannerAdUnit.name, MediationConstants.AD_GAME_PLACEMENT_BANNER)
            if (showResult) {
                adUnitNameInView = bannerAdUnit.name
                AdmonMediation.instance.featureController.unifiedTracking.bannerShow(bannerAdUnit)
            }
        } else {
            // if the timer limit is not passed, only the adUnit in view may be shown again
            if (adUnitToShow != null && (currentTimeStamp < (bannerShownAt + lastShownBannerRefreshInterval) || adUnitNameInView.isEmpty())) {
                // Inside the refresh window, a load of any unit other than the one in view is
                // ignored. For example, with interval 30 and A shown at 100, a load of B at 110
                // returns false, a reload of A at 110 shows A again, and a load at 135 hides A and
                // shows the top candidate.
                if (adUnitNameInView != adUnitToShow.name) {
                    return false
                }
                val prebidManager = AdmonMediation.instance.featureController.prebidManager
                // With prebid eligible, the unit in view is hidden and the top candidate is shown.
                // Otherwise the unit in view is shown again and its showScheduled flag is cleared
                // so it can get a new refresh.
                if (prebidManager != null && prebidManager.isPrebidEligible) {
                    hideBanner(false)
                } else {
                    val adUnitInView = decisionMaker.getAdUnitForAdUnitName(adUnitNameInView) ?: return false
                    bannerAdUnit = adUnitInView as AdUnitBanner
                    bannerAdUnit.showScheduled = false
                }
            } else {
                hideBanner(false)
            }

            // Set before the show call, which moves the start of the refresh window to now.
            bannerShownAt = currentTimeStamp

            Logger.d("MultiMediation:", "bannerController: sending show call from checkAndShow: ${bannerAdUnit.name} 2")
            showResult = decisionMaker.checkAndShowAd(bannerAdUnit.name, MediationConstants.AD_GAME_PLACEMENT_BANNER)
            if (showResult) {
                adUnitNameInView = bannerAdUnit.name
            }
        }

        if (!showResult) {
            return false
        }

        //start refresh/reload timers
        val refreshReloadForAdUnit = bannerCaching.getRefreshReloadForAdUnit(bannerAdUnit)
        // The pair holds the refresh interval first and the reload delay second, both in seconds.
        // A first value of -1 keeps the previous interval.
        if (refreshReloadForAdUnit.first != -1) {
            lastShownBannerRefreshInterval = refreshReloadForAdUnit.first.toLong()
        }

        // loadScheduled allows one pending reload per unit. After the reload delay, the flag is
        // cleared and a reload with reason "view" is requested, so the shown unit gets a fresh ad.
        if (!bannerAdUnit.loadScheduled) {
            bannerAdUnit.loadScheduled = true
            val adName = bannerAdUnit.name
            ExecutorUtil.launchDefault(runnable = {
                try {
                    delay(refreshReloadForAdUnit.second.toLong() * 1000)
                    val adUnitRev = decisionMaker.getAdUnitForAdUnitName(adName)
                    if (adUnitRev != null) {
                        val adUnitToRefresh = adUnitRev as AdUnitBanner
                        adUnitToRefresh.loadScheduled = false

                        Logger.d("MultiMediation:", "bannerController: Reload: sending reload call ${adUnitToRefresh.name}")
                        decisionMaker.bannerAdModel.calculateCeilFloorAndLoad(adUnitToRefresh.name, "view")
                    }
                } catch (ex: Exception) {
                    Logger.e("MultiMediation:", "Exception occurred", ex)
                }
            })
        }

        // showScheduled allows only one pending refresh per unit. When it fires, it refreshes only
        // if the interval has elapsed since the latest bannerShownAt, the game still wants a
        // banner, and at least one unit is loaded. A later show pushes the refresh back. While no
        // refresh interval is known, no refresh is scheduled.
        if (!bannerAdUnit.showScheduled && lastShownBannerRefreshInterval > 0) {
            bannerAdUnit.showScheduled = true

            val adName = bannerAdUnit.name
            // The interval is captured now, so a later change to lastShownBannerRefreshInterval
            // does not affect this pending check.
            val refreshInterval = lastShownBannerRefreshInterval
            ExecutorUtil.launchDefault(runnable = {
                try {
                    delay(refreshInterval * 1000)
                    val adUnitRev = decisionMaker.getAdUnitForAdUnitName(adName)
                    if (adUnitRev != null) {
                        val adUnitToRefresh = adUnitRev as AdUnitBanner
                        adUnitToRefresh.showScheduled = false

                        // For example, a show at 100 with interval 30 that fires at 130 gives 130
                        // <= 130, so it refreshes. If bannerShownAt moved to 115, then 145 > 130
                        // and the refresh is skipped.
                        val shouldRefresh = (bannerShownAt + refreshInterval) <= MediationUtil.getCurrentTimestamp()
                        Logger.d("MultiMediation:", "bannerController: Execute Refresh: shouldRefresh: $shouldRefresh gameShowStatus:$shouldShow")

                        //check and see if we should refresh
                        val loadedAdUnitsCount = decisionMaker.bannerAdModel.numberOfAdUnitsLoaded
                        if (shouldRefresh && shouldShow && loadedAdUnitsCount > 0) {
                            Logger.d("MultiMediation:", "bannerController: Refresh: sending refresh call ${adUnitToRefresh.name}")
                            checkAndShowBanner(adUnitToRefresh)
                        }
                    }
                } catch (ex: Exception) {
                    Logger.e("MultiMediation:", "Exception occurred", ex)
                }
            })
        }

        // Reached only after a successful show, whatever timers were or were not scheduled.
        return true
    }
}
