/*
 * Keeps ads for background-cached ad units stored ahead of playback, using a four-state machine
 * whose entry actions run in transitionTo. Session updates and finished ad cycles start a Caching
 * pass, which finds stored units with no ads that are not frequency capped, requests them all at
 * once, and stores what comes back. A pass with any failure moves to Retrying, which waits the
 * configured interval and starts another pass. After the retry limit, or with no interval
 * configured, it rests in Dormant until the next ad cycle.
 */
package com.evtavio.sdk.managers

import android.content.Context
import com.evtavio.sdk.data.callbacks.AdPlaybackStatus
import com.evtavio.sdk.data.callbacks.EvtavioAdSequence
import com.evtavio.sdk.data.enums.AdRequestResult
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.services.AdRequestCoordinator
import com.evtavio.sdk.services.AdStorageService
import com.evtavio.sdk.services.FrequencyCapService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class AdCachingManager(
    private val adRequestCoordinator: AdRequestCoordinator,
    private val sessionRepository: SessionRepository,
    private val adStorageService: AdStorageService,
    private val context: Context,
    adManager: AdManager,
    sessionManager: SessionManager,
    frequencyCapService: FrequencyCapService,
    private val trackingEventManager: TrackingEventManager,
    private val isTestAd: Boolean = false,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val scope: CoroutineScope = CoroutineScope(dispatcher + SupervisorJob())
) : CacheManagerProtocol {

    override var onCachedAdDownloaded: MutableList<(adUnitIds: List<String>) -> Unit> = mutableListOf()

    /**
     * Idle waits for a trigger, Caching runs one pass, Retrying waits on timerJob, and Dormant
     * stops retrying.
     */
    enum class CacheState { Idle, Caching, Retrying, Dormant }

    private var state: CacheState = CacheState.Idle

    /**
     * Units left out of passes after a frequency-cap answer; cleared on Idle entry, on a cap
     * reset, and on any successful fill.
     */
    private val frequencyCappedUnits = mutableSetOf<String>()

    /**
     * Counts timer-driven retries since the last Idle entry or successful fill; compared against
     * maxRetries in onRetryingEntry.
     */
    private var retryAttempts = 0
    /**
     * The pending retry delay; cancelled on entry to Caching or Dormant and in cleanup, so at most
     * one delay is pending.
     */
    private var timerJob: Job? = null

    /**
     * After construction the manager is driven only by these registered callbacks.
     */
    init {
        sessionManager.onSessionUpdateSuccess.add(this::onSessionUpdateSuccess)
        adManager.onAdCycleCompleted.add(this::onAdCycleCompleted)
        adManager.onAdCycleStatusChanged.add(this::onAdCycleStatusChanged)
        frequencyCapService.onFrequencyCapResetCallbacks.add(this::onFrequencyCapReset)
    }

    /**
     * The state is set before the entry action runs, because entry actions may call transitionTo
     * again (Caching to Idle, Retrying to Dormant), and the last call must win.
     */
    private fun transitionTo(newState: CacheState) {
        state = newState
        when (newState) {
            CacheState.Idle -> onIdleEntry()
            CacheState.Caching -> onCachingEntry()
            CacheState.Retrying -> onRetryingEntry()
            CacheState.Dormant -> onDormantEntry()
        }
    }

    private fun onIdleEntry() {
        retryAttempts = 0
        frequencyCappedUnits.clear()
    }

    private fun onCachingEntry() {
        // Cancels a pending retry so a timer cannot start a second pass on top of this one.
        timerJob?.cancel()

        scope.launch {
            val adUnitIds = identifyAdUnitsToCache()
            if (adUnitIds.isEmpty()) {
                transitionTo(CacheState.Idle)
                return@launch
            }

            // Requests run concurrently. requestAdForUnit turns exceptions into Failure, so one
            // unit cannot abort awaitAll for the rest.
            val deferredResults = adUnitIds.map { id ->
                async { requestAdForUnit(id) }
            }.awaitAll()

            val allSucceeded = evaluateCachingResults(deferredResults)

            if (allSucceeded) {
                transitionTo(CacheState.Idle)
            } else {
                transitionTo(CacheState.Retrying)
            }
        }
    }

    private fun onRetryingEntry() {
        // The limit falls back to 8 without cache config. With 3, the first pass fails, then
        // retries 1 to 3 run, and the next failure finds retryAttempts at 3 and goes Dormant.
        val maxRetries = sessionRepository.adCache?.maxRetries ?: 8
        if (retryAttempts >= maxRetries) {
            transitionTo(CacheState.Dormant)
            return
        }

        // Without a configured interval there is no retry, so it goes straight to Dormant. The
        // value is passed to delay, which reads it as milliseconds.
        val interval = sessionRepository.adCache?.retryInterval?.toDouble() ?: run {
            transitionTo(CacheState.Dormant)
            return
        }

        timerJob?.cancel()
        timerJob = scope.launch {
            delay(interval.toLong())
            retryAttempts++
            transitionTo(CacheState.Caching)
        }
    }

    private fun onDormantEntry() {
        timerJob?.cancel()
    }

    internal fun onSessionUpdateSuccess() {
        // Only units with caching enabled are registered with storage. An empty list returns early
        // and leaves the earlier registration in place.
        val cachableUnits = sessionRepository.adUnits
            .filter { it.cachingEnabled }
            .map { it.id }

        if (cachableUnits.isEmpty()) return

        adStorageService.setCachedAdUnits(cachableUnits)

        // A session update starts a pass only from Idle, so it neither doubles a running pass nor
        // wakes Retrying or Dormant.
        if (state == CacheState.Idle) {
            transitionTo(CacheState.Caching)
        }
    }

    internal fun onAdCycleCompleted(
        playbackStatus: AdPlaybackStatus,
        adSequence: EvtavioAdSequence?
    ) {
        // This restarts caching from any other state, even Dormant or Retrying. onCachingEntry
        // cancels any pending retry timer.
        if (state == CacheState.Caching) return
        transitionTo(CacheState.Caching)
    }

    internal fun onAdCycleStatusChanged(
        status: AdPlaybackStatus,
        adSequence: EvtavioAdSequence?
    ) {
        // When playback starts for a unit that has stored ads, its ad list is replaced with an
        // empty one. Other statuses leave storage alone.
        when (status) {
            AdPlaybackStatus.STARTED -> {
                adSequence?.adUnit?.let { adUnitId ->
                    if (adStorageService.exists(adUnitId)) {
                        adStorageService.updateCachedAdUnit(adUnitId, mutableListOf())
                    }
                }
            }
            else -> { /* no-op */ }
        }
    }

    internal fun onFrequencyCapReset() {
        frequencyCappedUnits.clear()
    }

    private fun onSuccessfulAdRequest() {
        retryAttempts = 0
        frequencyCappedUnits.clear()
        if (state == CacheState.Dormant) {
            transitionTo(CacheState.Idle)
        }
    }

    private fun getAdUnits(): List<String> {
        return adStorageService.getCachedAdSequences().keys.toList()
    }

    /**
     * Candidates are storage's unit keys, minus units whose ads exist in storage and units marked
     * as capped.
     */
    private fun identifyAdUnitsToCache(): List<String> {
        return getAdUnits().filter { adUnitId ->
            !adStorageService.exists(adUnitId) && !frequencyCappedUnits.contains(adUnitId)
        }
    }

    internal suspend fun requestAdForUnit(adUnitId: String): CacheResult {
        return try {
            // The arguments true and null are passed as they stand. Only FINISHED counts as
            // Success, and it may still carry no ads.
            val (result, ads) = adRequestCoordinator.requestAd(
                context,
                isTestAd,
                true,
                adUnitId,
                null
            )
            when (result) {
                AdRequestResult.FREQUENCY_CAP_REACHED -> CacheResult.FrequencyCapReached(adUnitId)
                AdRequestResult.FINISHED -> CacheResult.Success(adUnitId, ads)
                else -> CacheResult.Failure(adUnitId)
            }
        } catch (e: Exception) {
            CacheResult.Failure(adUnitId)
        }
    }

    /**
     * Returns true when no result failed, so an empty list or capped units alone give true. A
     * Success with no ads counts as a failure. Example: one filled unit and one capped unit give
     * true and Idle, while any Failure gives Retrying.
     */
    private fun evaluateCachingResults(results: List<CacheResult>): Boolean {
        var hasFailure = false

        for (result in results) {
            when (result) {
                is CacheResult.Success -> {
                    val ads = result.audioAds
                    if (!ads.isNullOrEmpty()) {
                        // Stores the ads first, then sends each ad's acknowledged tracking
                        // requests, then resets the retry counter and the capped set.
                        adStorageService.updateCachedAdUnit(result.adUnit, ads.toMutableList())
                        for (ad in ads) {
                            trackingEventManager.sendTrackingRequests(ad.trackingEvents.acknowledged)
                        }
                        onSuccessfulAdRequest()
                    } else {
                        hasFailure = true
                    }
                }
                is CacheResult.FrequencyCapReached -> {
                    frequencyCappedUnits.add(result.adUnit)
                }
                is CacheResult.Failure -> {
                    hasFailure = true
                }
            }
        }

        return !hasFailure
    }

    /**
     * Cancelling the scope stops the retry timer and any running pass, and later launches in that
     * scope do not run.
     */
    fun cleanup() {
        timerJob?.cancel()
        scope.cancel()
    }
}
