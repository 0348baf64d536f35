/*
 * Shows a full-screen ad after the user has been idle for a configured time. A single timer job
 * waits `inactivityAdTimeDelay` and then calls `checkAndShowAd`. That method re-measures idle
 * time, applies the config and eligibility gates, optionally shows a toaster, and after the
 * toaster window asks mediation to show the ad. Host callbacks (interaction, pause/resume, screen
 * change, ad loaded/hidden/failed) update the shared flags and reschedule the timer. `initialize`
 * must run first, because every callback except `onAdLoaded` and `onToasterClose` returns early
 * until `updateEligibility` sets `isFeatureEnabled`.
 */
package `in`.mellavo.admon.feature.adsOnInactivity

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.placements.PlacementController
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.Job
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive

class AdsOnInactivity : FeatureInterface {
    private var isFeatureEnabled = false

    internal val adsOnInactivityRuntime = AdsOnInactivityRuntime()

    /**
     * Guarded by synchronized in `checkAndShowAd`, so only one toaster-then-show sequence is
     * pending at a time; cleared on hide, failure or an aborted show.
     */
    internal var isTryingToShow = false
    internal var isAppPaused = false
    internal var isAdShownAtLeastOnce = false
    internal var isAdPlaying = false
    /**
     * Timestamp from `MediationUtil.getCurrentTimestamp`, compared directly with `inactivityTime`
     * and `toasterTime`, so those are in the same unit.
     */
    internal var lastUserInteraction: Long = 0L
    private var timerJob: Job? = null

    /**
     * Ads shown during the current idle streak; it picks the tier in `calculateDelayPostShow` and
     * is reset by `onUserInteraction`.
     */
    internal var inactivityAdCount: Int = 0
    /**
     * -1 means no ad has been shown yet, which makes the `screen_gap` check in
     * `canShowAdOnInactivity` skip.
     */
    internal var userScreenChangeCount: Int = -1

    val adsOnInactivityPlacementController = PlacementController()

    /**
     * Delay before the next check; it is multiplied by 1000 when passed to `scheduleTask`. -1
     * means nothing has been scheduled or no tier matched, and `scheduleAdOnInactivity` then does
     * nothing.
     */
    private var inactivityAdTimeDelay = -1

    /**
     * Only used to label the unavailable-ad reason and sent with not-shown tracking.
     */
    private var excludedNetworks = ""

    /**
     * Walks `timeBetweenAds` pairs of (delay, ad count) with a running count starting at 1, and
     * takes the first pair whose count is -1 or whose cumulative count is above
     * `inactivityAdCount`. With [(30,2),(60,-1)], count 1 gives 3 > 1, so 30; count 3 fails the
     * first pair, then hits -1, so 60. An empty list or no match yields -1, which stops further
     * scheduling.
     */
    private fun calculateDelayPostShow(): Int {
        var delay = -1
        run {
            var cumulativeAdCount = 1
            adsOnInactivityRuntime.timeBetweenAds.forEach { timeBetweenAds ->
                cumulativeAdCount += timeBetweenAds.second
                if (timeBetweenAds.second == -1 || inactivityAdCount < cumulativeAdCount) {
                    delay = timeBetweenAds.first
                    return@run
                }
            }
        }
        Logger.d("Feature:", "AdsOnInactivity: calculateDelayPostShow $delay")
        return delay
    }

    /**
     * The first three gates return false without tracking. The later gates all run and join their
     * reasons with "@", for example "min_puzzle@daily_cap", into one not-shown tracking event.
     */
    private suspend fun canShowAdOnInactivity(): Boolean {
        var reason = ""
        var canShow = true
        if (!isFeatureEnabled) {
            Logger.d("Feature:", "AdsOnInactivity: feature disabled")
            return false
        }
        if (AdmonMediation.instance.featureController.historicalClient.userNoAdsStatus) {
            Logger.d("Feature:", "AdsOnInactivity: feature disabled")
            return false
        }
        if (AdmonMediation.instance.mediation.isAnyFullScreenAdPlaying()) {
            return false
        }
        if (!FeatureUtil.isUserPuzzleNumEligible(adsOnInactivityRuntime.minPuzzle)) {
            reason += "min_puzzle"
            canShow = false
        }
        if (userScreenChangeCount != -1 && userScreenChangeCount < adsOnInactivityRuntime.screenGap) {
            if (reason.isNotEmpty()) {
                reason += "@"
            }
            reason += "screen_gap"
            canShow = false
        }
        // The daily cap counts this placement's impressions from local midnight up to now.
        val startTime = MediationUtil.getLocalMidnightTimestamp()
        val endTime = MediationUtil.getCurrentTimestamp()
        val historicalClient =
            AdmonMediation.instance.featureController.historicalClient
        val adCount = historicalClient.getPlacementImpsCountLastNDays(MediationConstants.AD_GAME_PLACEMENT_AD_ON_INACTIVITY, startTime, endTime)
        Logger.d("Feature:", "AdsOnInactivity: daily cap limit $startTime $endTime $adCount ${adsOnInactivityRuntime.dailyCap}")
        if (adCount >= adsOnInactivityRuntime.dailyCap) {
            if (reason.isNotEmpty()) {
                reason += "@"
            }
            reason += "daily_cap"
            Logger.d("Feature:", "AdsOnInactivity: daily limit reached $adCount ${adsOnInactivityRuntime.dailyCap}")
            canShow = false
        }
        if (!isAdAvailable()) {
            if (reason.isNotEmpty()) {
                reason += "@"
            }
            if (excludedNetworks.isNotEmpty()) {
                reason += "exclude_networks"
            } else {
                reason += "ad_not_available"
            }
            canShow = false
        }
        if (!canShow) {
            Logger.d("Feature:", "AdsOnInactivity: cannot show - $reason")
            AdmonMediation.instance.featureController.unifiedTracking.adOnInactivityNotShownTracking(
                reason,
                excludedNetworks
            )
        }
        return canShow
    }

    private suspend fun checkAndShowAd() {
        // If the user interacted since the timer started, wait only the remaining time; with
        // inactivityTime 60 and 45 elapsed, the next delay is 15.
        if ((MediationUtil.getCurrentTimestamp() - lastUserInteraction) < (adsOnInactivityRuntime.inactivityTime)) {
            inactivityAdTimeDelay =
                adsOnInactivityRuntime.inactivityTime - (MediationUtil.getCurrentTimestamp() - lastUserInteraction).toInt()
            scheduleAdOnInactivity()
            return
        }
        // The host can veto a show; the check then restarts a full inactivity period.
        if (!AdmonMediation.instance.admonConfig.canShowAdOnInactivity()) {
            Logger.d("Feature:", "AdsOnInactivity: game config blocked ad show, rescheduling")
            inactivityAdTimeDelay = adsOnInactivityRuntime.inactivityTime
            scheduleAdOnInactivity()
            return
        }
        // On failed gates nothing is rescheduled here; `onAdLoaded` or `onUserInteraction` can
        // restart the cycle later.
        if (!canShowAdOnInactivity()) {
            return
        }
        synchronized(this) {
            if (isTryingToShow) {
                return
            }
            isTryingToShow = true
        }
        val unifiedTracking = AdmonMediation.instance.featureController.unifiedTracking
        unifiedTracking.userInactivityTracking(
            MediationUtil.getCurrentTimestamp() - lastUserInteraction,
            isAdAvailable()
        )
        Logger.d("Feature:", "AdsOnInactivity: showing toaster")
        // A zero or negative toaster time skips the toaster, and the show check below then runs
        // after only 500 added to zero.
        if (adsOnInactivityRuntime.toasterTime > 0) {
            AdmonMediation.instance.featureListeners?.showAdOnInactivityToaster(
                adsOnInactivityRuntime.toasterTime,
                adsOnInactivityRuntime.uiSwitch
            )
            AdmonMediation.instance.featureController.unifiedTracking
                .adOnInactivityToasterShow()
        }
        ExecutorUtil.scheduleTask({
            var adShowStatus = false
            Logger.d("Feature:", "AdsOnInactivity: check showing ad")
            // Shows only if the user stayed idle through the toaster and the app is still in the
            // foreground; otherwise the attempt counts as a failure and is rescheduled.
            if (MediationUtil.getCurrentTimestamp() - lastUserInteraction > adsOnInactivityRuntime.toasterTime
                && !isAppPaused) {
                inactivityAdCount++
                userScreenChangeCount = 0
                isAdPlaying = true
                isAdShownAtLeastOnce = true
                Logger.d("Feature:", "AdsOnInactivity: showing ad")
                adShowStatus = AdmonMediation.instance.mediation.showAdsOnInactivity()
            }
            else {
                isTryingToShow = false
            }
            // Both a skipped show and a mediation refusal go through `onAdDisplayFailed` to clear
            // flags and reschedule.
            if (!adShowStatus) {
                onAdDisplayFailed()
            }
        },
            adsOnInactivityRuntime.toasterTime * 1000L + 500,
            { e -> Logger.e("Feature:", "AdsOnInactivity: exception while trying to show ad", e) }
        )
    }

    private fun isTimerRunning(): Boolean {
        return timerJob?.isActive == true
    }

    /**
     * Starts a check straight away when a relevant ad loads, but only if nothing is pending or
     * playing and a delay has been set before, so an ad loading before `initialize` triggers
     * nothing.
     */
    private fun onAdAvailabilityChanged() {
        if (!isFeatureEnabled) {
            return
        }
        Logger.d("Feature:", "AdsOnInactivity: onAdAvailabilityChanged")
        if (!isTimerRunning() && !isAdPlaying && !isAppPaused && inactivityAdTimeDelay != -1) {
            ExecutorUtil.launchDefault {
                checkAndShowAd()
            }
        }
    }

    /**
     * Keeps at most one pending timer by cancelling the previous one. The task re-checks
     * `isAdPlaying` when it fires, because an ad may have started during the wait.
     */
    private fun scheduleAdOnInactivity(){
        if (isAppPaused) {
            //feature is disabled while app is in background
            return
        }
        if (inactivityAdTimeDelay == -1) {
            //feature is disabled
            return
        }
        Logger.d("Feature:", "AdsOnInactivity: scheduleAdOnInactivity: delay - $inactivityAdTimeDelay")
        if (isTimerRunning()) {
            timerJob?.cancel()
        }
        timerJob = ExecutorUtil.scheduleTask({
            if (isAdPlaying) {
                return@scheduleTask
            }
            checkAndShowAd()
        },
            inactivityAdTimeDelay * 1000L,
            { e -> Logger.e("Feature:", "AdsOnInactivity: exception while scheduling check ad on inactivity", e) }
        )
    }

    fun getAoMultiplier(): Double {
        return adsOnInactivityRuntime.appOpenMultiplier
    }

    fun getRvMultiplier(): Double {
        return adsOnInactivityRuntime.rvMultiplier
    }

    fun getViMultiplier(): Double {
        return adsOnInactivityRuntime.viMultiplier
    }

    /**
     * The 10 passed with the runtime goes to the placement controller as is. An already running
     * timer is left alone so that re-initialization does not start a second one.
     */
    override suspend fun initialize() {
        Logger.d("Feature:", "AdsOnInactivity: initialize")
        adsOnInactivityPlacementController.initialize(
            10,
            adsOnInactivityRuntime,
        )
        if (!adsOnInactivityPlacementController.isFeatureEnabled)
            return
        updateEligibility()
        if (!isFeatureEnabled) {
            return
        }
        lastUserInteraction = MediationUtil.getCurrentTimestamp()
        if (isTimerRunning()) {
            return
        }
        inactivityAdTimeDelay = adsOnInactivityRuntime.inactivityTime
        scheduleAdOnInactivity()
    }

    /**
     * Reports the load status and raw runtime data to `FeatureHealth`; null runtime data is
     * reported as an empty string.
     */
    override fun loadRuntime(): Boolean {
        var status = adsOnInactivityRuntime.loadRuntime()
        FeatureHealth.checkRuntime(
            "AdsOnInactivity",
            status,
            adsOnInactivityRuntime.getRuntimeData() ?: "",
            adsOnInactivityRuntime.toString()
        )
        return status
    }

    /**
     * Uses the tiered post-show delay rather than the full inactivity time, unless a timer is
     * already pending.
     */
    fun onAdDisplayFailed() {
        if (!isFeatureEnabled) {
            return
        }
        Logger.d("Feature:", "AdsOnInactivity: onAdDisplayFailed - rescheduling")
        isAdPlaying = false
        isTryingToShow = false
        if (!isTimerRunning()) {
            inactivityAdTimeDelay = calculateDelayPostShow()
            scheduleAdOnInactivity()
        }
    }

    /**
     * Resets the screen gap so that later ads need `screenGap` new screens after this one.
     */
    fun onAdHidden() {
        if (!isFeatureEnabled) {
            return
        }
        Logger.d("Feature:", "AdsOnInactivity: onAdHidden - scheduling next ad")
        isAdPlaying = false
        isTryingToShow = false
        userScreenChangeCount = 0
        if (isTimerRunning()) {
            return
        }
        inactivityAdTimeDelay = calculateDelayPostShow()
        scheduleAdOnInactivity()
    }

    /**
     * With multi-mediation the placement controller decides which ad units matter; otherwise the
     * runtime's freshly refreshed eligible units do.
     */
    fun onAdLoaded(adUnitName: String) {
        if (AdmonMediation.instance.mediation.getIsMultiMediationEnabled()) {
            if (adsOnInactivityPlacementController.getAdUnitsToShow().contains(adUnitName)) {
                onAdAvailabilityChanged()
            }
        } else {
            val eligibleAdUnits = getEligibleAdUnits()
            if (eligibleAdUnits.contains(adUnitName)) {
                onAdAvailabilityChanged()
            }
        }
    }

    /**
     * Cancels the timer; a toaster-stage task already scheduled still runs but sees `isAppPaused`
     * and aborts.
     */
    fun onAppPause() {
        if (!isFeatureEnabled) {
            return
        }
        Logger.d("Feature:", "AdsOnInactivity: pausing timer")
        isAppPaused = true
        if (!isTimerRunning()) {
            return
        }
        timerJob?.cancel()
    }

    /**
     * After resume, a full inactivity period is scheduled, not the time left before the pause.
     */
    fun onAppResume() {
        if (!isFeatureEnabled) {
            return
        }
        isAppPaused = false
        if (!isFeatureEnabled) {
            return
        }
        if (isTimerRunning()) {
            return
        }
        if (isAdPlaying) {
            return
        }
        if (inactivityAdTimeDelay == -1) {
            return
        }
        inactivityAdTimeDelay = adsOnInactivityRuntime.inactivityTime
        scheduleAdOnInactivity()
    }

    /**
     * Counting begins only after the first ad, moving -1 to 0 and then incrementing, so the first
     * screen after that ad gives 1.
     */
    fun onScreenChange() {
        if (!isFeatureEnabled) {
            return
        }
        if (!isAdShownAtLeastOnce) {
            return
        }
        if (userScreenChangeCount == -1) {
            userScreenChangeCount = 0
        }
        userScreenChangeCount++
        Logger.d("Feature:", "AdsOnInactivity: onScreenChange - count: $userScreenChangeCount")
    }

    /**
     * A missing key or a non-boolean value is tracked as false.
     */
    fun onToasterClose(data: JsonObject) {
        var toasterClick: Boolean? = false
        var screenClick: Boolean? = false
        if (data.containsKey("toasterClick")) {
            toasterClick = data["toasterClick"]?.jsonPrimitive?.booleanOrNull
        }
        if (data.containsKey("screenClick")) {
            screenClick = data["screenClick"]?.jsonPrimitive?.booleanOrNull
        }

        AdmonMediation.instance.featureController.unifiedTracking
            .adOnInactivityToasterClosed(toasterClick ?: false, screenClick ?: false)
    }

    /**
     * Interaction during a playing ad is ignored, so the ad itself does not reset the idle streak.
     */
    fun onUserInteraction() {
        if (!isFeatureEnabled) {
            return
        }
        if (isAppPaused) {
            return
        }
        if (isAdPlaying) {
            return
        }
        Logger.d("Feature:", "AdsOnInactivity: onUserInteraction")
        // Reports how many inactivity ads this idle streak produced before resetting it, so the
        // next post-show delay starts from the first tier.
        if (inactivityAdCount > 0) {
            AdmonMediation.instance.featureController.unifiedTracking.userActivityTracking(
                inactivityAdCount
            )
        }
        inactivityAdCount = 0
        lastUserInteraction = MediationUtil.getCurrentTimestamp()

        // A pending timer is not restarted; when it fires, `checkAndShowAd` sees the newer
        // `lastUserInteraction` and waits only the remaining time.
        if (isTimerRunning()) {
            return
        }
        inactivityAdTimeDelay = adsOnInactivityRuntime.inactivityTime
        scheduleAdOnInactivity()
    }

    fun setExcludedNetworks(excludedNetworks: String) {
        this.excludedNetworks = excludedNetworks
    }

    fun getEligibleAdUnits(): List<String> {
        adsOnInactivityRuntime.updateEligibleAdUnits()
        return adsOnInactivityRuntime.eligibleAdUnits
    }

    fun getExcludeNetworks(): List<String> {
        return adsOnInactivityRuntime.excludeNetworks
    }

    /**
     * Index 0 is app open, 1 is interstitial and 2 is every other ad type; a list with fewer than
     * three entries gives -1.
     */
    fun getForceCloseTime(mediationAdType: Int): Int {
        if (adsOnInactivityRuntime.forceCloseTime.size < 3) {
            return -1
        }
        when (mediationAdType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> {
                return adsOnInactivityRuntime.forceCloseTime[1]
            }

            MediationConstants.AD_TYPE_APP_OPEN -> {
                return adsOnInactivityRuntime.forceCloseTime[0]
            }

            else -> {
                return adsOnInactivityRuntime.forceCloseTime[2]
            }
        }
    }

    /**
     * Only ever sets `isFeatureEnabled` to true. A no-ads user or a failed payer check leaves it
     * as it was, and the payer failure is reported with the calendar day as its second reason.
     */
    override suspend fun updateEligibility() {
        Logger.d("Feature:", "AdsOnInactivity: updateEligibility")

        if (AdmonMediation.instance.featureController.historicalClient.userNoAdsStatus) {
            Logger.d("Feature:", "AdsOnInactivity: feature disabled since no ads user")
            return
        }

        var status = true
        var reason = ""
        var fbReason = ""

        if (!FeatureUtil.isPayerEligibleDiffEligible(adsOnInactivityRuntime.payerMinDiff)) {
            reason += "calendar_day@"
            fbReason += AdmonMediation.instance.applicationData.calendarDay
            status = false
        }
        FeatureHealth.checkEligibility("AdsOnInactivity", status, reason, fbReason)
        if (!status) {
            return
        }
        isFeatureEnabled = true
        Logger.d("Feature:", "AdsOnInactivity: feature enabled")
    }

    private fun isAdAvailable(): Boolean {
        return AdmonMediation.instance.mediation.isAdsOnInactivityAvailable()
    }
}
