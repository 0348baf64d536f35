/*
 * Runs a timed waterfall of ad placement loads for one ad type and reports each step as a tracking
 * event. startWaterfall takes a new waterfall request id, applies a ceiling taken from the
 * historic cpm and launches a coroutine scheduler. On each tick the scheduler calls
 * loadNextPlacement, which advances currentWFRequestIndex and hands the placement to the
 * subclass's loadAdForPlacement. A request stays in liveRequests until onAdLoaded moves it to
 * loadedRequests, stops the scheduler and schedules a timed destroy. The iteration also ends,
 * through handleWaterFallCompletion, when it runs off the config, crosses the floor or reaches an
 * already loaded placement. Display, close and failure callbacks destroy the shown request and
 * call restartWaterfall, which starts a new iteration only when none is running.
 */
package `in`.mellavo.admon.feature.customAdapter.listener.external

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.feature.customAdapter.CustomAdapterController
import `in`.mellavo.admon.feature.customAdapter.config.PlacementInfo
import `in`.mellavo.admon.feature.customAdapter.config.runtime.CustomAdapterRuntimes
import `in`.mellavo.admon.feature.customAdapter.networks.ExternalCustomAdapterController
import `in`.mellavo.admon.feature.customAdapter.networks.NetworkInterface
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import java.util.Locale
import kotlin.math.min
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Subclasses supply the network-specific loading and destroying. adType selects every runtime
 * setting read here and the tracking name.
 */
abstract class PSCustomAdapterAdListener(val adType: Int) {

    /**
     * True while an iteration is scheduled. The scheduler loop, startWaterfall and
     * restartWaterfall all check it, so only one iteration runs at a time.
     */
    var isWFRunning = false
    /**
     * Set when the last iteration ended at the end of the config or at the floor. It decides
     * whether the next start is tracked as "retry_iteration" or "new_iteration".
     */
    var prevIterationWFEndReached = false
    val runtimes: CustomAdapterRuntimes = CustomAdapterController.instance.customAdapterRuntimes
    /**
     * Ordered placements for the waterfall. startWaterfall does nothing while this is null or
     * empty.
     */
    var currentWFConfig: MutableList<PlacementInfo>? = null
    /**
     * Index of the last placement requested. -1 means none yet; loadNextPlacement increments it
     * before reading.
     */
    var currentWFRequestIndex = -1
    /**
     * True from startWaterfall until the first placement of that iteration is requested. That
     * first tick also stamps wFStartTime and sends request_external_start.
     */
    var isFreshWaterfallStart = false
    var mainScheduler: Job? = null
    /**
     * Requests sent but not yet loaded. Their count is kept below the runtime max-live limit by
     * evicting the oldest one.
     */
    val liveRequests = mutableListOf<Pair<PlacementInfo, NetworkInterface>>()
    /**
     * Loaded requests waiting to be shown. When the list grows past two, onAdLoaded destroys the
     * entry with the lowest cpm.
     */
    val loadedRequests = mutableListOf<Pair<PlacementInfo, NetworkInterface>>()
    var currentShownRequest: Pair<PlacementInfo, NetworkInterface>? = null
    /**
     * Per loaded request, the coroutine that flushes it after the loaded-ad time limit.
     * cancelScheduledDestroy cancels it.
     */
    val scheduledDestroy = hashMapOf<Pair<PlacementInfo, NetworkInterface>, Job>()
    /**
     * Sent with the view, close and click events. Both are reset to empty after a close or a
     * display failure.
     */
    var reqTrackS = ""
    var reqTrackF = ""
    var currentWFRid = -1
    var wFStartTime: Long = 0L
    /**
     * Key is "placementId::waterfallRequestId" and value is "timeDiff::reason".
     * fireWaterFallIterationTracking reads it back, and it is cleared at each waterfall start.
     */
    val requestTrackingDetails = hashMapOf<String, String>()
    /**
     * Per max ad unit id, entries of the form "psPlacementId::true|false::requestTime".
     * sendRequestTracking parses them.
     */
    val psIdLoadStatus = mutableMapOf<String, MutableList<String>>()
    val adUnitsLoadAcknowledged = mutableListOf<Pair<PlacementInfo, NetworkInterface>>()
    /**
     * Snapshot of the waterfall request id taken at the last request_external event.
     * request_compare reports its distance from the session-start value.
     */
    var wFRidAtRequestExternal = -1
    /**
     * Snapshot of the waterfall request id taken when an ad was last consumed. request_compare
     * reports currentWFRid minus this value.
     */
    var wFRidAtConsumption = -1
    var wFRidAtSessionStart = -1
    /**
     * Average historic cpm for the ad type, or -1.0 when there is none. Ceiling and floor are both
     * derived from it.
     */
    var historicCpm = -1.0
    /**
     * currentWFRequestIndex after the ceiling is applied. Load positions and the load_fail count
     * are measured from it.
     */
    var wFStartRequestIndex = -1
    var wFTypeOnStart = ""
    /**
     * Seconds the scheduler waits before its first tick. startWaterfall doubles or resets it after
     * each start.
     */
    var scheduleInitialDelay = 0

    /**
     * All three request-id snapshots start equal to the stored id, so the differences sent by
     * request_compare begin at 0.
     */
    init {
        scheduleInitialDelay = runtimes.getExternalFlowWaterfallStartTimeGap(adType)
        wFRidAtSessionStart = CustomAdapterController.instance.customAdapterUserData.getExternalWFRequestIdForAdType(adType)
        wFRidAtRequestExternal = wFRidAtSessionStart
        wFRidAtConsumption = wFRidAtSessionStart
    }

    abstract fun loadAdForPlacement(placementInfo: PlacementInfo)

    /**
     * The return value matters: the loaded-ad flush job restarts the waterfall only when this
     * returns true.
     */
    abstract fun destroyRequest(
        requestInfo: Pair<PlacementInfo, NetworkInterface>,
        sendTracking: Boolean,
        destroyReason: String
    ): Boolean

    val adTypeTrackingName: String
        get() = MediationUtil.getTrackAdType(adType)

    fun getEncodedRequestIdForAdUnit(maxAdUnitId: String): String = CustomAdapterController.instance.customAdapterUserData.getEncodedRequestIdForAdUnit(maxAdUnitId)

    /**
     * Network names containing either marker text are ignored. Both sides are lowercased with
     * Locale.ROOT, so the match ignores case.
     */
    fun incrementAdNotShownAndDestroy(networkName: String) {
        if (
            networkName.lowercase(Locale.ROOT).contains("psmaxcustomadapter".lowercase(Locale.ROOT))
            ||
            networkName.lowercase(Locale.ROOT).contains("custom event".lowercase(Locale.ROOT))
        ) return
        var shouldManuallyRestart = false
        val reqsToDestroy = mutableListOf<Pair<PlacementInfo, NetworkInterface>>()
        // Every loaded request gets one more not-shown count. A request is destroyed once its
        // count reaches the threshold, and acknowledged ad units get a higher threshold. For
        // example, with a base of 3 and an increment of 2, an acknowledged unit is destroyed at
        // count 5 and any other at count 3.
        loadedRequests.forEach {
            it.second.incrementNotShownCount()
            val notShowCount = it.second.getNotShowCount()
            var threshold = runtimes.getExternalFlowLoadedAdNotShownCount(adType)
            if (adUnitsLoadAcknowledged.contains(it)) {
                threshold += runtimes.getExternalFlowLoadSuccessIncrementValue(adType)
            }
            // A count of -1 disables the check for that request.
            if (notShowCount != -1) {
                if (notShowCount >= threshold) {
                    reqsToDestroy.add(it)
                }
            }
        }
        // Destroying happens after the loop, so loadedRequests is not changed while it is being
        // iterated. The waterfall restarts once if anything was destroyed.
        reqsToDestroy.forEach {
            shouldManuallyRestart = true
            destroyRequest(it, true, "not_shown_threshold")
        }
        if (shouldManuallyRestart) {
            restartWaterfall(true)
        }
    }

    fun sendRequestCompareTracking(adUnitId: String) {
        try {
            // Format is "adUnit@@encodedId@A@B@loadCount". A is wFRidAtRequestExternal minus
            // wFRidAtSessionStart and B is currentWFRid minus wFRidAtConsumption. For example,
            // with session 10, external 13, current 15 and consumption 12, the middle part is
            // "@3@3".
            val trackKey =
                "$adUnitId@@${getEncodedRequestIdForAdUnit(adUnitId)}@${wFRidAtRequestExternal - wFRidAtSessionStart}@${currentWFRid - wFRidAtConsumption}@${ExternalCustomAdapterController.getInstance().getLoadCountForAdUnit(adUnitId)}"
            val nws = mutableListOf<String>()
            val cpms = mutableListOf<String>()
            // With nothing loaded, the networks field is empty, the cpm field is "-1" and loadInfo
            // is "false@0". Otherwise the fields list every loaded network and cpm, and loadInfo
            // is "true@count".
            val loadInfo = if (loadedRequests.isEmpty()) {
                cpms.add("-1")
                "false@0"
            } else {
                loadedRequests.forEach {
                    nws.add(it.first.networkName)
                    cpms.add(it.first.cpm.toString())
                }
                "true@${loadedRequests.size}"
            }
            CustomAdapterController.instance.sendPSCustomAdapterTracking(
                "ps_custom_adapter_external",
                adTypeTrackingName,
                "request_compare",
                nws.joinToString(separator = "@"),
                cpms.joinToString(separator = "@"),
                loadInfo,
                trackKey
            )
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: external: sendRequestCompareTracking: error: $e"))
        }
    }

    /**
     * Moves currentWFRequestIndex to the last entry of the leading run of placements whose cpm
     * exceeds historicCpm times the ceiling multiplier, so the next load starts just after that
     * run. For example, with a history of 2.0 and a multiplier of 1.5 the ceiling is 3.0, and cpms
     * [5, 4, 3, 2] set the index to 1, so loading starts at cpm 3. If the first placement is not
     * above the ceiling, the index is left unchanged.
     */
    fun incrementWFIndexForCeil() {
        try {
            Logger.d("Debug:", "mediation log: max: customAdapter: historicCpm: Applying ceil.")
            // If no history or no ceil set, don't do anything
            if (historicCpm == -1.0) return
            val ceilMultiplier = runtimes.getExternalFlowCeilMultiplier(adType)
            if (ceilMultiplier == -1.0) return
            currentWFConfig?.let {
                for ((i, config) in it.withIndex()) {
                    if (config.cpm > historicCpm * ceilMultiplier) {
                        currentWFRequestIndex = i
                    } else {
                        break
                    }
                }
            }
            Logger.d("customAdapter: ", "mediation log: max: customAdapter: historicCpm: start point for waterfall after ceil application is: ${currentWFRequestIndex + 1} Ceil Value: ${historicCpm * ceilMultiplier}")
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: external: incrementValidWFForCeil: error: $e"))
        }
    }

    /**
     * Each tick requests one placement, or ends the iteration. The checks run in order: end of
     * config, placement already loaded, floor, live-request cap.
     */
    open suspend fun loadNextPlacement() {
        Logger.d("Debug:", "mediation log: max: customAdapter: starting placement load.")
        // The index advances before the null check, so a missing config still consumes an index.
        currentWFRequestIndex++
        val wfConfig = currentWFConfig ?: return
        if (currentWFRequestIndex >= wfConfig.size) {
            prevIterationWFEndReached = true
            handleWaterFallCompletion()
            return
        }
        // Reaching a placement that is already loaded ends the iteration without marking the end
        // as reached, so the next start is tracked as a new iteration.
        if (isPlacementLoaded(wfConfig[currentWFRequestIndex])) {
            handleWaterFallCompletion()
            return
        }
        val floorMultiplier = runtimes.getExternalFlowFloorMultiplier(adType)
        val floorValue = historicCpm * floorMultiplier
        val currentValue = wfConfig[currentWFRequestIndex].cpm
        Logger.d(
            "customAdapter: ",
            "mediation log: max: customAdapter: historicCpm: Checking floor: Floor value: $floorValue current cpm: $currentValue"
        )
        // The floor applies only when both the history and the multiplier are set. For example, a
        // history of 2.0 and a multiplier of 0.5 give a floor of 1.0, so a placement at cpm 0.8
        // ends the iteration.
        if (
            historicCpm != -1.0
            &&
            floorMultiplier != -1.0
            &&
            (wfConfig[currentWFRequestIndex].cpm < (historicCpm * floorMultiplier))
        ) {
            prevIterationWFEndReached = true
            handleWaterFallCompletion()
            return
        }
        // At the live-request limit, the oldest live request is destroyed and recorded as
        // "live_request_threshold" for this waterfall id before the new one is sent.
        if (liveRequests.size >= runtimes.getExternalFlowMaxLiveRequest(adType)) {
            val reqToRemove = liveRequests.firstOrNull()
            if (reqToRemove != null) {
                createRequestTrackingDetails(
                    reqToRemove.first.placementId,
                    currentWFRid,
                    MediationUtil.getTimeDifference(reqToRemove.second.getLoadRequestTime()),
                    "live_request_threshold"
                )
                destroyRequest(reqToRemove, false, "")
            }
        }
        if (isFreshWaterfallStart) {
            val firstPlacement = wfConfig[currentWFRequestIndex]
            wFTypeOnStart = if (prevIterationWFEndReached) "retry_iteration" else "new_iteration"
            CustomAdapterController.instance.sendPSCustomAdapterTracking(
                "ps_custom_adapter_external",
                adTypeTrackingName,
                "request_external_start",
                firstPlacement.placementId,
                "",
                wFTypeOnStart,
                currentWFRid.toString()
            )
            isFreshWaterfallStart = false
        }
        prevIterationWFEndReached = false
        loadAdForPlacement(wfConfig[currentWFRequestIndex])
    }

    /**
     * The key format must match the lookup in fireWaterFallIterationTracking.
     */
    fun createRequestTrackingDetails(placementId: String, waterfallRequestId: Int, timeDiff: Long, reason: String) {
        try {
            requestTrackingDetails["$placementId::$waterfallRequestId"] = "$timeDiff::$reason"
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: external: createRequestTrackingDetails: error: $e"))
        }
    }

    fun clearPlacementDataForWaterFallIteration() {
        try {
            requestTrackingDetails.clear()
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: external: clearPlacementDataForWaterFallIteration: error: $e"))
        }
    }

    /**
     * Cancels any earlier scheduler so that only one loop drives the waterfall. The first tick
     * comes after scheduleDelay seconds, and each later tick after the runtime line gap.
     */
    fun createMainWaterfallScheduler(scheduleDelay: Int) {
        mainScheduler?.cancel()
        mainScheduler = ExecutorUtil.launchDefault({
            delay(scheduleDelay * 1000L)
            while (true) {
                // The loop stops once the job is cancelled or isWFRunning is cleared. This happens
                // when onAdLoaded runs and when the iteration completes.
                if (it.isActive && isWFRunning) {
                    if (isFreshWaterfallStart) {
                        wFStartTime = MediationUtil.getCurrentTimestamp()
                    }
                    loadNextPlacement()
                    val delayTime = runtimes.getExternalFlowNextLineRequestGap(adType) * 1000L
                    delay(delayTime)
                } else {
                    break
                }
            }
        })
    }

    // Ad events related
    open fun onAdDisplayed() {
        try {
            currentShownRequest?.let {
                val networkName = it.first.networkName
                val time = MediationUtil.getTimeDifference(it.second.getLoadSuccessTime()).toString()
                CustomAdapterController.instance.sendPSCustomAdapterTracking(
                    "ps_custom_adapter_external",
                    adTypeTrackingName,
                    "view",
                    networkName,
                    reqTrackF,
                    time,
                    reqTrackS
                )
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: external: $adTypeTrackingName: onAdDisplayed: error: $e"))
        }
        currentShownRequest?.let {
            if (
                adType == MediationConstants.AD_TYPE_BANNER
                ||
                runtimes.getExternalFlowRestartOnCloseValue(adType).not()
                ||
                it.first.networkName !in MediationConstants.restartOnCloseNetworks
            ) {
                restartWaterfall(true)
            }
        }
    }

    /**
     * Sends the close event before clearing the tracking strings, then destroys the shown request
     * without tracking. It restarts only in the restart-on-close case that onAdDisplayed skipped.
     */
    open fun onAdHidden() {
        try {
            val networkName = currentShownRequest?.first?.networkName ?: ""
            CustomAdapterController.instance.sendPSCustomAdapterTracking(
                "ps_custom_adapter_external",
                adTypeTrackingName,
                "close",
                networkName,
                "",
                "",
                reqTrackS
            )
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: external: $adTypeTrackingName: onAdHidden: error: $e"))
        }
        reqTrackS = ""
        reqTrackF = ""
        currentShownRequest?.let {
            destroyRequest(it, false, "")
            if (
                adType != MediationConstants.AD_TYPE_BANNER
                &&
                runtimes.getExternalFlowRestartOnCloseValue(adType)
                &&
                it.first.networkName in MediationConstants.restartOnCloseNetworks
            ) {
                restartWaterfall(true)
            }
        }
    }

    open fun onAdClicked() {
        val networkName = currentShownRequest?.first?.networkName ?: ""
        CustomAdapterController.instance.sendPSCustomAdapterTracking(
            "ps_custom_adapter_external",
            adTypeTrackingName,
            "click",
            networkName,
            "",
            "",
            reqTrackS
        )
    }

    /**
     * A display failure always destroys the shown request and restarts, whatever the network.
     */
    open fun onAdDisplayFailed(errorMessage: String) {
        try {
            val adInfo = currentShownRequest
            adInfo?.let {
                CustomAdapterController.instance.sendPSCustomAdapterTracking(
                    "ps_custom_adapter_external",
                    adTypeTrackingName,
                    "view_fail",
                    it.first.networkName,
                    errorMessage,
                    MediationUtil.getTimeDifference(it.second.getLoadSuccessTime()).toString(),
                    reqTrackS
                )
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: external: $adTypeTrackingName: onAdDisplayFailed: error: $e"))
        }
        currentShownRequest?.let {
            destroyRequest(it, false, "")
        }
        reqTrackS = ""
        reqTrackF = ""
        restartWaterfall(true)
    }

    /**
     * A failed placement leaves the live requests; the scheduler goes on with the next placement.
     */
    open fun onAdLoadFailed(placementId: String) {
        val reqInfo = getLiveRequestForPlacementId(placementId) ?: return
        destroyRequest(reqInfo, false, "load_failed")
    }

    /**
     * An empty id, or one with no matching live request, is ignored.
     */
    open fun onAdLoaded(placementId: String) {
        if (placementId.isNotEmpty()) {
            Logger.d("Debug:", "mediation log: customAdapter: external: ad load success received for: $placementId")
            val reqInfo = getLiveRequestForPlacementId(placementId) ?: return
            currentWFConfig?.let {
                // Position is measured from the post-ceiling start index. With a start index of 1,
                // a load at config index 3 is reported as position 2. indexOf compares
                // PlacementInfo by equality.
                val position = it.indexOf(reqInfo.first) - wFStartRequestIndex
                val timeInfoWFRid =
                    "${MediationUtil.getTimeDifference(wFStartTime)}@${MediationUtil.getTimeDifference(reqInfo.second.getLoadRequestTime())}"
                val placementIdPositionWfRid = "${reqInfo.first.placementId}@$position@$currentWFRid"
                CustomAdapterController.instance.sendPSCustomAdapterTracking(
                    "ps_custom_adapter_external",
                    adTypeTrackingName,
                    "load",
                    reqInfo.first.networkName,
                    timeInfoWFRid,
                    reqInfo.first.cpm.toString(),
                    placementIdPositionWfRid
                )
            }
            fireWaterFallIterationTracking(currentWFRid)
            // A zero delay makes the next waterfall start with no initial wait; startWaterfall
            // then sets the delay back to 1.
            scheduleInitialDelay = 0
            loadedRequests.add(reqInfo)
            liveRequests.remove(reqInfo)
            // Stopping the scheduler and clearing isWFRunning here ends the iteration without the
            // load_fail event that handleWaterFallCompletion sends. It also lets the next
            // restartWaterfall proceed.
            mainScheduler?.cancel()
            isWFRunning = false
            if (loadedRequests.size > 2) {
                val reqDestroy = getMinCpmLoadedRequest()
                reqDestroy?.let {
                    destroyRequest(it, true, "max_ads_loaded")
                }
            }
            // Each loaded request is flushed after the runtime time limit. The waterfall restarts
            // only if destroyRequest reports that it actually destroyed the request.
            val destroyJob = ExecutorUtil.launchDefault({
                delay(runtimes.getExternalFlowLoadedAdFlushTime(adType) * 1000L)
                if (destroyRequest(reqInfo, true, "time_limit_threshold")) {
                    restartWaterfall(true)
                }
            })
            scheduledDestroy[reqInfo] = destroyJob
        }
    }

    /**
     * The isWFRunning guard makes this run once per iteration. It is called from loadNextPlacement
     * inside the scheduler, so cancelling mainScheduler stops that same loop at its next delay.
     */
    suspend fun handleWaterFallCompletion() {
        if (!isWFRunning) {
            return
        }
        mainScheduler?.cancel()
        isWFRunning = false
        fireWaterFallIterationTracking(currentWFRid)
        sendWFLoadFailTracking()
        // Passing false leaves wFRidAtConsumption unchanged, because no ad was consumed.
        restartWaterfall(false)
    }

    /**
     * True only when a loaded request has the same placementId. An empty list or a null placement
     * gives false.
     */
    fun isPlacementLoaded(placementInfo: PlacementInfo?) =
        !(
            loadedRequests.isEmpty()
            ||
            placementInfo == null
            ||
            loadedRequests.firstOrNull { it.first.placementId == placementInfo.placementId } == null
        )

    /**
     * Walks the config in order and collects the recorded time and reason for each placement under
     * this waterfall id. Malformed entries are skipped. isLoadSuccess is true if any reason is
     * "load_success".
     */
    fun fireWaterFallIterationTracking(waterfallRequestId: Int) {
        try {
            val plids = mutableListOf<String>()
            val times = mutableListOf<String>()
            val resps = mutableListOf<String>()
            var isLoadSuccess = false
            currentWFConfig?.forEach {
                val requestInfo = requestTrackingDetails["${it.placementId}::$waterfallRequestId"]
                if (requestInfo != null) {
                    requestInfo.split("::").let { timeIndoString ->
                        if (timeIndoString.size >= 2) {
                            plids.add(it.placementId)
                            times.add(timeIndoString[0])
                            resps.add(timeIndoString[1])
                            if (timeIndoString[1] == "load_success") {
                                isLoadSuccess = true
                            }
                        }
                    }
                }
            }
            val ceil = if (
                runtimes.getExternalFlowCeilMultiplier(adType) == -1.0
                || historicCpm == -1.0
            ) -1.0 else runtimes.getExternalFlowCeilMultiplier(adType) * historicCpm
            val floor = if (
                runtimes.getExternalFlowFloorMultiplier(adType) == -1.0
                || historicCpm == -1.0
            ) -1.0 else runtimes.getExternalFlowFloorMultiplier(adType) * historicCpm
            val ceilFloorInfo = "${if (ceil == -1.0) "0@0" else "1@$ceil"}@${if (floor == -1.0) "0@0" else "1@$floor"}"
            // Updates the snapshot that request_compare measures against.
            wFRidAtRequestExternal = currentWFRid
            CustomAdapterController.instance.sendPSCustomAdapterTracking(
                "ps_custom_adapter_external",
                adTypeTrackingName,
                "request_external",
                plids.joinToString(separator = "@"),
                times.joinToString(separator = "@"),
                resps.joinToString(separator = "@"),
                "$waterfallRequestId@${isLoadSuccess}@$ceilFloorInfo"
            )
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: external: fireWaterFallIterationTracking: error: $e"))
        }
    }

    fun sendWFLoadFailTracking() {
        val time = MediationUtil.getTimeDifference(wFStartTime).toString()
        // The first number counts the placements tried this iteration. The index has already moved
        // one past the last one tried, so 1 is subtracted. For example, with a start index of 1
        // and a config of size 5, requests at indices 2 to 4 leave the index at 5, giving 3.
        val info = "${currentWFRequestIndex - wFStartRequestIndex - 1}@${currentWFRid}@"
        CustomAdapterController.instance.sendPSCustomAdapterTracking(
            "ps_custom_adapter_external",
            adTypeTrackingName,
            "load_fail",
            "",
            time,
            wFTypeOnStart,
            info
        )
    }

    /**
     * The first entry for an ad unit sends a request_ping success event. Later entries only
     * append, using the format sendRequestTracking parses.
     */
    fun appendPsIdLoadStatus(maxAdUnitId: String, psPlacementId: String, status: Boolean, requestTime: Long) {
        try {
            val existingIds = psIdLoadStatus[maxAdUnitId] ?: mutableListOf<String>().also {
                CustomAdapterController.instance.sendPSCustomAdapterTracking(
                    "ps_custom_adapter_external",
                    adTypeTrackingName,
                    "request_ping",
                    "",
                    "success",
                    "",
                    "$maxAdUnitId@${psPlacementId}@${getEncodedRequestIdForAdUnit(maxAdUnitId)}@"
                )
            }
            existingIds.add("$psPlacementId::${if (status) "true" else "false"}::${requestTime}")
            psIdLoadStatus[maxAdUnitId] = existingIds
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: external: appendPsIdLoadStatus: error: $e"))
        }
    }

    /**
     * Removes the ad unit's entries and sends stack_cleared, but only when there were entries to
     * remove.
     */
    fun resetPsIdRequestData(maxAdUnitId: String) {
        val ids = psIdLoadStatus.remove(maxAdUnitId)
        if (ids != null) {
            CustomAdapterController.instance.sendPSCustomAdapterTracking(
                "ps_custom_adapter_external",
                adTypeTrackingName,
                "stack_cleared",
                "",
                "",
                "",
                "$maxAdUnitId@@${getEncodedRequestIdForAdUnit(maxAdUnitId)}@@"
            )
        }
    }

    fun sendLoadMaxSuccessTracking(maxAdUnitId: String, psPlacementId: String, requestInfo: Pair<PlacementInfo, NetworkInterface>) {
        try {
            CustomAdapterController.instance.sendPSCustomAdapterTracking(
                "ps_custom_adapter_external",
                adTypeTrackingName,
                "load_max",
                requestInfo.first.networkName,
                "",
                requestInfo.first.cpm.toString(),
                "$maxAdUnitId@${psPlacementId}@${getEncodedRequestIdForAdUnit(maxAdUnitId)}@${requestInfo.first.placementId}"
            )
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: external: sendLoadMaxSuccessTracking: error: $e"))
        }
    }

    /**
     * Prefers the cpm the network reports for the shown ad and falls back to the configured cpm
     * when that is -1.0. With no shown request, the result is -1.0.
     */
    fun getShownPlacementCpm(adType: Int): Double = currentShownRequest?.let {
        val cpm = it.second.getActualShownCpm(adType)
        if (cpm == -1.0) {
            return it.first.cpm
        }
        cpm
    } ?: -1.0

    /**
     * Linear scan of loadedRequests. Ties keep the earliest entry, and an empty list or an
     * exception gives null.
     */
    open fun getMinCpmLoadedRequest(): Pair<PlacementInfo, NetworkInterface>? {
        try {
            if (loadedRequests.isEmpty()) return null
            var minCpm = loadedRequests.first().first.cpm
            var reqWithMinCpm = loadedRequests.first()
            for (req in loadedRequests) {
                if (minCpm > req.first.cpm) {
                    minCpm = req.first.cpm
                    reqWithMinCpm = req
                }
            }
            return reqWithMinCpm
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: external: getMinCpmLoadedRequest: error: $e"))
        }
        return null
    }

    /**
     * Here minCpm holds the running maximum. Ties keep the earliest entry, and an empty list gives
     * null.
     */
    open fun getMaxCpmLoadedRequest(): Pair<PlacementInfo, NetworkInterface>? {
        try {
            if (loadedRequests.isEmpty()) return null
            var minCpm = loadedRequests.first().first.cpm
            var reqWithMaxCpm = loadedRequests.first()
            for (req in loadedRequests) {
                if (minCpm < req.first.cpm) {
                    minCpm = req.first.cpm
                    reqWithMaxCpm = req
                }
            }
            return reqWithMaxCpm
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: external: getMaxCpmLoadedRequest: error: $e"))
        }
        return null
    }

    /**
     * With no entries for the ad unit, sends request_ping fail with the loaded flag and returns.
     */
    fun sendRequestTracking(maxAdUnitId: String, isAdLoaded: Boolean) {
        try {
            val psIds = psIdLoadStatus[maxAdUnitId]
            if (psIds == null) {
                CustomAdapterController.instance.sendPSCustomAdapterTracking(
                    "ps_custom_adapter_external",
                    adTypeTrackingName,
                    "request_ping",
                    "",
                    "fail",
                    "${if (!isAdLoaded) "false" else "true"}",
                    "$maxAdUnitId@@${getEncodedRequestIdForAdUnit(maxAdUnitId)}@"
                )
                return
            }
            val psIdList = mutableListOf<String>()
            val loadStatusList = mutableListOf<String>()
            val loadResponseTime = mutableListOf<String>()
            var successPlacementId = ""
            // Entries with fewer than three parts are skipped. successPlacementId ends up as the
            // last entry marked true.
            for (x in psIds) {
                val split = x.split("::")
                if (split.size < 3) continue
                psIdList.add(split[0])
                loadStatusList.add(split[1])
                loadResponseTime.add(split[2])
                if (split[1] == "true") {
                    successPlacementId = split[0]
                }
            }
            // "0" when nothing is loaded.
            val maxCpm = getMaxCpmLoadedRequest()?.first?.cpm?.toString() ?: "0"
            CustomAdapterController.instance.sendPSCustomAdapterTracking(
                "ps_custom_adapter_external",
                adTypeTrackingName,
                "request",
                psIdList.joinToString(separator = "@"),
                loadStatusList.joinToString(separator = "@"),
                loadResponseTime.joinToString(separator = "@"),
                "$maxAdUnitId@${successPlacementId}@${getEncodedRequestIdForAdUnit(maxAdUnitId)}@${maxCpm}"
            )
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: external: sendRequestTracking: error: $e"))
        }
    }

    // Requests related
    fun cancelScheduledDestroy(requestInfo: Pair<PlacementInfo, NetworkInterface>) {
        scheduledDestroy[requestInfo]?.cancel()
        scheduledDestroy.remove(requestInfo)
    }

    fun getLiveRequestForPlacementId(placementId: String) = liveRequests.firstOrNull { it.first.placementId == placementId }

    /**
     * Runs on a background coroutine, so callers return before any state changes. It does nothing
     * if an iteration is already running or the config is null or empty.
     */
    open fun startWaterfall(isFirstStart: Boolean) {
        ExecutorUtil.launchDefault({
            if (isWFRunning) {
                Logger.d("Debug:", "mediation log: max: customAdapter: external: waterfall already running, returning..")
                return@launchDefault
            }
            if (currentWFConfig.isNullOrEmpty()) {
                Logger.d("Debug:", "mediation log: max: customAdapter: external: config is empty, returning..")
                return@launchDefault
            }
            clearPlacementDataForWaterFallIteration()
            val customAdapterUserData = CustomAdapterController.instance.customAdapterUserData
            // The stored waterfall request id is incremented first and then read back, so every
            // iteration gets a new currentWFRid.
            customAdapterUserData.incrementExternalWFRequestIdForAdType(adType)
            currentWFRid = customAdapterUserData.getExternalWFRequestIdForAdType(adType)
            isWFRunning = true
            Logger.d("Debug:", "mediation log: max: customAdapter: external: scheduling new waterfall iteration for adType: $adTypeTrackingName")
            isFreshWaterfallStart = true
            historicCpm = ExternalCustomAdapterController.getInstance().getHistoricCpmAverage(adType).toDouble()
            // The ceiling is applied after historicCpm is refreshed. wFStartRequestIndex then
            // records where loading will begin.
            incrementWFIndexForCeil()
            wFStartRequestIndex = currentWFRequestIndex
            createMainWaterfallScheduler(scheduleInitialDelay)
            // Double the start delay for the next restart, capped at 64
            scheduleInitialDelay = if (!isFirstStart && scheduleInitialDelay != 0) min(scheduleInitialDelay * 2, 64) else 1
        })
    }

    /**
     * The consumption snapshot is updated even when the restart is skipped because an iteration is
     * still running.
     */
    open fun restartWaterfall(restartOnAdConsumption: Boolean) {
        if (restartOnAdConsumption) {
            wFRidAtConsumption = currentWFRid
        }
        if (isWFRunning) return
        // Iterates over a copy, so destroying requests cannot disturb the loop over liveRequests.
        liveRequests.toList().forEach {
            destroyRequest(it, false, "")
        }
        Logger.d("Debug:", "mediation log: max: customAdapter: external: restarting waterfall now")
        // Resetting the index to -1 makes the ceiling and the next load scan from the top of the
        // config.
        currentWFRequestIndex = -1
        startWaterfall(false)
    }

}
