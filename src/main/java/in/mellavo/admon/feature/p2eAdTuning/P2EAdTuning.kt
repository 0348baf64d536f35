package `in`.mellavo.admon.feature.p2eAdTuning

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * P2E Ad Tuning Feature - Manages IT (Interstitial) and W2E (Rewarded Video) ad timing and availability.
 *
 * Key responsibilities:
 * 1. IT Callbacks - Notifies game when IT is ready (onITAdReady)
 * 2. W2E Controls - Manages puzzle unlock and hourly cap
 * 3. Session Data - Sends configuration to game
 * 4. Ad Lifecycle - Handles app pause/resume, ad clicks, force close
 */
class P2EAdTuning : FeatureInterface {

    // Persisted state
    private var lastITShowTimestamp = 0L
    private var firstW2EWatchTimestamp = 0L
    private var w2eWatchedThisHour = 0
    private var remainingCooldown = 0L

    // Runtime flags
    private var isFeatureEnabled = false
    private var isLevelBasedGame = false
    private var isAdClicked = false
    private var didForceCloseAd = false
    private var cooldownTimerStartedAt = 0L
    private var itReadyTimerJob: Job? = null
    private val p2eAdTuningRuntime = P2EAdTuningRuntime()

    // Constants
    private val SESSION_START_IT_COOLDOWN = 90L
    private val IT_VI_FORCE_CLOSE_TIME = 25
    private val RV_FORCE_CLOSE_TIME = 40

    override suspend fun initialize() {
        Logger.d("Feature:", "p2eAdTuning: initialize")

        // Returning before updateEligibility leaves isFeatureEnabled false, so every public method
        // below becomes a no-op.
        if (!loadRuntime()) {
            Logger.d("Feature:", "p2eAdTuning: runtime loading failed, feature disabled")
            return
        }

        updateEligibility()

        // Cache isLevelBasedGame
        isLevelBasedGame = AdmonMediation.getInstance().admonConfig.isLevelBasedGame()

        if (isFeatureEnabled) {
            Logger.d("Feature:", "p2eAdTuning: feature enabled for user")

            if (!isLevelBasedGame) {
                startITReadyTimer(isHardLaunch = true)
            }
        }
    }

    override fun loadRuntime(): Boolean {
        // Based on player profile data, find the runtime.
        val user = AdmonMediation.getInstance()
        val testVariant = user.admonConfig.getExperimentVariant("admon_network_level_surfacing")
        if (testVariant == 0) {
            Logger.d("Feature:", "p2eAdTuning: Feature in control")
            return false
        }
        val key = when (testVariant) {
            1 -> "ad_tuning_tracker_var1"
            2 -> "ad_tuning_tracker_var2"
            3 -> "ad_tuning_tracker_var3"
            else -> ""
        }

        val runtimeConfig = PrebidUtils.getRuntimeConfig(AdmonMediation, key)

        val result = p2eAdTuningRuntime.loadRuntimes(runtimeConfig)
        FeatureHealth.checkRuntime("P2EAdTuning", result, runtimeConfig, p2eAdTuningRuntime.toString())
        return result
    }

    override suspend fun updateEligibility() {
        // P2E is always enabled when this feature is instantiated
        FeatureHealth.checkEligibility("P2EAdTuning", true, "", "")
        isFeatureEnabled = true

        Logger.d("Feature:", "p2eAdTuning: P2E active, conflicting features will be disabled")
    }

    fun saveData(data: MutableMap<String, String>): MutableMap<String, String> {
        // When the feature is off, the map is returned without a p2eAdTuning entry.
        if (!isFeatureEnabled) return data

        val dataToSave = buildJsonObject {
            put("lastITShowTimestamp", JsonPrimitive(lastITShowTimestamp))
            put("remainingCooldown", JsonPrimitive(remainingCooldown))
            put("firstW2EWatchTimestamp", JsonPrimitive(firstW2EWatchTimestamp))
            put("w2eWatchedThisHour", JsonPrimitive(w2eWatchedThisHour))
        }

        data["p2eAdTuning"] = dataToSave.toString()
        Logger.d("Feature:", "p2eAdTuning: saveData - lastITShowTimestamp=$lastITShowTimestamp,  firstW2EWatchTimestamp=$firstW2EWatchTimestamp, w2eWatchedThisHour=$w2eWatchedThisHour")
        return data
    }

    fun loadData(data: JsonObject?) {
        if (data == null) return

        // A missing or non-string entry leaves all in-memory state unchanged.
        val dataString = data["p2eAdTuning"]?.jsonPrimitive?.contentOrNull ?: return

        // Fields are assigned in order. If a later field is not a primitive, the earlier ones keep
        // their new values. Absent fields fall back to 0.
        try {
            val jsonObject = kotlinx.serialization.json.Json.parseToJsonElement(dataString).jsonObject
            lastITShowTimestamp = jsonObject["lastITShowTimestamp"]?.jsonPrimitive?.longOrNull ?: 0L
            remainingCooldown = jsonObject["remainingCooldown"]?.jsonPrimitive?.longOrNull ?: 0L
            firstW2EWatchTimestamp = jsonObject["firstW2EWatchTimestamp"]?.jsonPrimitive?.longOrNull ?: 0L
            w2eWatchedThisHour = jsonObject["w2eWatchedThisHour"]?.jsonPrimitive?.intOrNull ?: 0
            Logger.d("Feature:", "p2eAdTuning: loadData - lastITShowTimestamp=$lastITShowTimestamp, firstW2EWatchTimestamp=$firstW2EWatchTimestamp, w2eWatchedThisHour=$w2eWatchedThisHour")
        } catch (e: Exception) {
            Logger.e("Feature:", "p2eAdTuning: exception loading data", e)
        }
    }

    fun isP2EActive(): Boolean {
        return isFeatureEnabled
    }

    /**
     * Check if game can show Interstitial
     * Checks configuration constraints: unlock puzzle, frequency, and cooldown
     */
    fun canShowIT(puzzleNum: Int): Boolean {
        if (!isFeatureEnabled) {
            Logger.d("Feature:", "p2eAdTuning: canShowIT - feature not enabled")
            return false
        }

        // Non-level-based games are never cleared here. They learn readiness only through the
        // timer's onP2EITAdReady callback.
        if (!isLevelBasedGame) {
            Logger.d("Feature:", "p2eAdTuning: canShowIT - not a level-based game, use onITAdReady callback")
            return false
        }

        val itUnlockPuzzle = p2eAdTuningRuntime.itUnlockPuzzle
        val itFrequencyPuzzleCooldown = p2eAdTuningRuntime.itFrequencyPuzzleCooldown
        val itCooldown = p2eAdTuningRuntime.itCooldown

        // Get puzzles cleared since last IT
        val puzzlesSinceLastIT = PrebidUtils.historicalClient(AdmonMediation)
            .getNumPuzzlesClearedTillLastIT(listOf("main"))

        // 1. Check unlock puzzle requirement
        if (itUnlockPuzzle > 0 && puzzleNum < itUnlockPuzzle) {
            Logger.d("Feature:", "p2eAdTuning: canShowIT - puzzle $puzzleNum < unlock threshold $itUnlockPuzzle")
            return false
        }

        // 2. Check frequency requirement
        if (itFrequencyPuzzleCooldown > 0 && puzzlesSinceLastIT >= 0 && puzzlesSinceLastIT < itFrequencyPuzzleCooldown) {
            Logger.d("Feature:", "p2eAdTuning: canShowIT - puzzlesSinceLastIT $puzzlesSinceLastIT < itFrequency $itFrequencyPuzzleCooldown")
            return false
        }

        // 3. Check time-based cooldown
        val timeSinceLastIT = MediationUtil.getCurrentTimestamp() - lastITShowTimestamp
        // Timestamps are in seconds. With lastITShowTimestamp still at 0, the difference is the
        // full current timestamp, so this check passes.
        if (timeSinceLastIT < itCooldown) {
            Logger.d("Feature:", "p2eAdTuning: canShowIT - timeSinceLastIT ${timeSinceLastIT}s < cooldown ${itCooldown}s")
            return false
        }

        Logger.d("Feature:", "p2eAdTuning: canShowIT - all checks passed for puzzle $puzzleNum")
        return true
    }

    /**
     * Check if game can show Rewarded Video
     * Checks configuration constraints: unlock puzzle and hourly cap
     */
    fun canShowRewardedVideo(puzzleNum: Int): Boolean {
        if (!isFeatureEnabled) {
            Logger.d("Feature:", "p2eAdTuning: canShowRewardedVideo - feature not enabled")
            return false
        }

        val w2eUnlockPuzzle = p2eAdTuningRuntime.w2eUnlockPuzzle
        val w2eHourlyLimit = p2eAdTuningRuntime.w2eHourlyLimit

        if (isLevelBasedGame) {
            // 1. Check unlock puzzle requirement
            if (w2eUnlockPuzzle > 0 && puzzleNum + 1 < w2eUnlockPuzzle) {
                Logger.d("Feature:", "p2eAdTuning: canShowRewardedVideo - puzzle $puzzleNum < unlock threshold $w2eUnlockPuzzle")
                return false
            }
        }

        // 2. Check hourly cap if enabled (w2eHourlyLimit >= 0)
        if (w2eHourlyLimit >= 0) {
            val currentTimestamp = MediationUtil.getCurrentTimestamp()

            // Reset counter if window expired
            if (firstW2EWatchTimestamp > 0 && (currentTimestamp - firstW2EWatchTimestamp) >= 3600) {
                Logger.d("Feature:", "p2eAdTuning: canShowRewardedVideo - hourly window expired, resetting counter")
                w2eWatchedThisHour = 0
                firstW2EWatchTimestamp = 0
            }

            // Check if hourly cap has been reached
            if (w2eWatchedThisHour >= w2eHourlyLimit) {
                AdmonMediation.getInstance().getApplicationData().onRewardedVideoCapHit()
                Logger.d(
                    "Feature:",
                    "p2eAdTuning: canShowRewardedVideo - hourly cap reached: $w2eWatchedThisHour >= $w2eHourlyLimit"
                )
                return false
            }
        }

        Logger.d("Feature:", "p2eAdTuning: canShowRewardedVideo - all checks passed")
        return true
    }

    /**
     * Get time until next W2E video can be shown
     * Returns -1 if W2E can be shown immediately
     */
    fun getNextW2eVideoIn(): Int {
        if (!isFeatureEnabled) return -1

        val w2eHourlyLimit = p2eAdTuningRuntime.w2eHourlyLimit

        // If no hourly cap, W2E can always be shown
        if (w2eHourlyLimit < 0) return -1

        // Check if we're still in the hourly window and cap is reached
        if (firstW2EWatchTimestamp > 0 && w2eWatchedThisHour >= w2eHourlyLimit) {
            val currentTimestamp = MediationUtil.getCurrentTimestamp()
            val timeInWindow = currentTimestamp - firstW2EWatchTimestamp

            if (timeInWindow < 3600) {
                // Still in window and cap reached, return remaining time
                return (3600 - timeInWindow).toInt()
            }
        }

        // Cap not reached or window expired, can show immediately
        return -1
    }

    /**
     * Called by the game; after a delay, force-closes the current ad
     * if it was not clicked and the app is paused
     */
    fun closeCurrentAd(mediationAdType: Int) {
        if (isLevelBasedGame) {
            return
        }
        // Ad type 1 uses the interstitial close time
        val closeTime =
            if (mediationAdType == MediationConstants.AD_TYPE_INTERSTITIAL) IT_VI_FORCE_CLOSE_TIME else RV_FORCE_CLOSE_TIME

        ExecutorUtil.scheduleTask({
            Logger.d(
                "Feature:",
                "p2eAdTuning: closing current ad isAdClicked - $isAdClicked isAppPause - ${AdmonMediation.getInstance().applicationData.appPause}"
            )
            // Evaluated when the task runs after the delay, not when closeCurrentAd is called. The
            // ad is closed only if it was not clicked and the app is still paused at that moment.
            if (!isAdClicked && AdmonMediation.getInstance().applicationData.appPause) {
                AdmonMediation.getInstance().getFeatureController().featurePlatform.forceCloseAd();
                didForceCloseAd = true
            }
        }, (closeTime * 1000).toLong())
    }

    /**
     * Returns whether the last ad was force-closed due to the app being paused.
     */
    fun didForceCloseAd(): Boolean {
        return didForceCloseAd
    }

    /**
     * Get session data to pass to game
     */
    fun getSessionData(data: JsonObject): JsonObject {
        if (!isFeatureEnabled) {
            return data
        }

        Logger.d("Feature:", "p2eAdTuning: sending session data to game")

        val sessionData = buildJsonObject {
            put("isP2EEnabled", JsonPrimitive(true))
            put("w2ePuzzleUnlock", JsonPrimitive(p2eAdTuningRuntime.w2eUnlockPuzzle))
            put("w2eCoinGrant", JsonPrimitive(p2eAdTuningRuntime.w2eCoinGrant))
            put("w2eCoinGrantOutro", JsonPrimitive(p2eAdTuningRuntime.w2eCoinGrantOutro))
        }

        // Works on a copy, so the caller's object is not modified. Any existing p2eAdTuning entry
        // is replaced.
        val newData = data.toMutableMap()
        newData["p2eAdTuning"] = sessionData
        return JsonObject(newData)
    }

    /**
     * Called when IT is shown and hidden
     */
    fun onITAdHidden() {
        if (!isFeatureEnabled) return

        Logger.d("Feature:", "p2eAdTuning: onITAdHidden - updating state")

        // Update state
        lastITShowTimestamp = MediationUtil.getCurrentTimestamp()
        // didForceCloseAd describes only the most recent ad, so it is cleared once an IT has been
        // hidden.
        didForceCloseAd = false
        isAdClicked = false
        AdmonMediation.getInstance().getFeatureController().saveData()

        // Start timer for next IT (only for non-level-based games)
        if (!isLevelBasedGame) {
            startITReadyTimer(isHardLaunch = false)
        }
    }

    /**
     * Called when W2E is shown and hidden
     */
    fun onW2EAdHidden() {
        if (!isFeatureEnabled) return

        val w2eHourlyLimit = p2eAdTuningRuntime.w2eHourlyLimit

        // Track W2E watches for hourly cap (only if cap is enabled)
        if (w2eHourlyLimit >= 0) {
            val currentTimestamp = MediationUtil.getCurrentTimestamp()

            // Check if we need to reset the hourly window
            if (firstW2EWatchTimestamp == 0L || (currentTimestamp - firstW2EWatchTimestamp) >= 3600) {
                // Start new hourly window
                firstW2EWatchTimestamp = currentTimestamp
                w2eWatchedThisHour = 1
            } else {
                // Still in current hourly window, increment counter
                w2eWatchedThisHour = w2eWatchedThisHour + 1
            }

            Logger.d(
                "Feature:",
                "p2eAdTuning: onW2EAdHidden - w2eWatchedThisHour=$w2eWatchedThisHour, firstW2EWatchTimestamp=$firstW2EWatchTimestamp"
            )
        }
        // Saved even when the cap is disabled, so persisted state stays in step with each hidden
        // rewarded ad.
        AdmonMediation.getInstance().getFeatureController().saveData()
    }

    /**
     * Called when app goes to foreground
     */
    fun onAppResume() {
        if (!isFeatureEnabled || isLevelBasedGame) return

        // Resume - start timer for next IT
        startITReadyTimer(isHardLaunch = false)
    }

    /**
     * Called when app goes to background
     */
    fun onAppPause() {
        if (!isFeatureEnabled || isLevelBasedGame) return

        // Cancel the current timer and update remaining cooldown
        itReadyTimerJob?.cancel()

        // Calculate remaining cooldown
        synchronized(this) {
            if (cooldownTimerStartedAt > 0 && remainingCooldown > 0) {
                // Only the time since this timer started is deducted. For example, with 90 s
                // remaining, a start at 1000 and a pause at 1030, 60 s are left for the next resume.
                // The result is clamped to zero.
                val timeElapsed = MediationUtil.getCurrentTimestamp() - cooldownTimerStartedAt
                remainingCooldown -= timeElapsed
                if (remainingCooldown < 0) {
                    remainingCooldown = 0
                }
                Logger.d("Feature:", "p2eAdTuning: onAppPause - elapsed: ${timeElapsed}s, remainingCooldown: ${remainingCooldown}s")
            }
        }
        AdmonMediation.getInstance().getFeatureController().saveData()
    }

    /**
     * Called when the game fails to display IT
     */
    fun onGameSideITDisplayFailed() {
        if (!isFeatureEnabled || isLevelBasedGame) return

        // Restart timer for next IT
        startITReadyTimer(isHardLaunch = false)
    }

    /**
     * Called when user clicks IT ad
     */
    fun onITAdClicked() {
        if (!isFeatureEnabled) return

        Logger.d("Feature:", "p2eAdTuning: onITAdClicked - updating state")
        isAdClicked = true
    }

    /**
     * Timer that notifies game when IT is ready
     * Only for time-based games (non-level-based)
     */
    private fun startITReadyTimer(isHardLaunch: Boolean) {
        if (isLevelBasedGame) return  // Level-based: game controls IT checking

        // Stops resume or display-failure calls from stacking a second timer. onAppPause cancels
        // the job, so a later resume can start a new one.
        if (itReadyTimerJob != null && itReadyTimerJob!!.isActive) {
            // Timer already running
            Logger.d("Feature:", "p2eAdTuning: IT timer already running, not restarting")
            return
        }

        val itCooldown = p2eAdTuningRuntime.itCooldown
        // With a zero or negative cooldown no timer runs, so onP2EITAdReady is never sent for
        // non-level-based games.
        if (itCooldown <= 0) {
            // No cooldown configured, don't start timer
            Logger.d("Feature:", "p2eAdTuning: IT cooldown is 0 or negative, not starting timer")
            return
        }

        // A hard launch always waits SESSION_START_IT_COOLDOWN (90 s) and ignores any persisted
        // remainder. Other starts continue from the saved or paused remainder.
        remainingCooldown = if (isHardLaunch) SESSION_START_IT_COOLDOWN else remainingCooldown
        remainingCooldown = if (remainingCooldown < 0) 0 else remainingCooldown

        // Track cooldown timer start time for pause/resume
        cooldownTimerStartedAt = MediationUtil.getCurrentTimestamp()

        Logger.d("Feature:", "p2eAdTuning: starting IT timer, remaining cooldown: ${remainingCooldown}s")

        // remainingCooldown is shared between this coroutine and onAppPause, which cancels the job
        // before it reads the value.
        itReadyTimerJob = ExecutorUtil.launchDefault {
            // Only delay if cooldown is positive
            if (remainingCooldown > 0) {
                // remainingCooldown is in seconds and delay takes milliseconds. For example, 90
                // becomes a 90000 ms wait.
                delay(remainingCooldown * 1000)
            }
            // Reset after the wait so that every later non-hard-launch start waits the full
            // configured cooldown. Clearing cooldownTimerStartedAt keeps onAppPause from trimming
            // it before the next start.
            val timerContext = currentCoroutineContext()
            synchronized(this@P2EAdTuning) {
                timerContext.ensureActive()
                remainingCooldown = itCooldown.toLong()
                cooldownTimerStartedAt = 0L
            }
            notifyITAdReady()
        }
    }

    /**
     * Notify game that IT is ready to be shown
     */
    private fun notifyITAdReady() {
        if (!isFeatureEnabled || isLevelBasedGame) return

        Logger.d("Feature:", "p2eAdTuning: notifying game - onITAdReady()")

        // Call the listener through AdmonMediation
        val user = AdmonMediation.getInstance()
        // If no listener is registered, the notification is dropped and the timer is not
        // rescheduled.
        user.featureListeners?.onP2EITAdReady()
    }
}
