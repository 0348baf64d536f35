/*
 * Runs a daily ladder of rewarded-video steps. It loads a config string chosen by payer status and
 * experiment variant, and it drops users whose calendar day falls in a configured exclusion range.
 * For everyone else it either restores today's persisted state or computes fresh per-user values,
 * locks them and rebuilds the ladder. All state lives in the class fields and is mirrored as one
 * JSON string under RV_LADDER_DATA_STORE, so saveState and loadPersistedState must agree on key
 * names. onRvCompleted advances the active step, and a finished ladder can start another round
 * after a cooldown. Host callbacks receive session JSON and notification schedule or cancel
 * payloads, and a timer rebuilds the day at each local midnight.
 */
package `in`.mellavo.admon.feature.video.rvLadder

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.feature.DataBaseHelper
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.tracking.TrackingManager
import kotlinx.coroutines.Job
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/**
 * getSessionData, notifications and the additional-ladder checks read the saved* fields. Those
 * fields are filled by loadPersistedState or lockUserAndRuntimeValues, both reached from
 * updateRvLadderState.
 */
class RvLadder : FeatureInterface {
    
    /**
     * Parsed config: loadRuntimes fills it, and calculateUserBuckets then derives the resolved*
     * values that this class reads when it locks values and builds steps.
     */
    private val rvLadderRuntime = RvLadderRuntime()
    /**
     * The list position, not the stored stepIndex, is what getCurrentActiveStepIndex returns and
     * handleStepCompletion uses to pick the step to update.
     */
    private val ladderSteps = mutableListOf<LadderStep>()
    
    // Notification configuration cache
    private var savedNotificationConfig = ""
    // Auto popup config - [sessionNumOfTheDay, puzzleCount]
    private var savedAutoPopupConfig: List<Int> = listOf()
    // Ladder toaster surface config
    private var savedLadderToasterSurface: List<Int> = listOf()
    /**
     * Set true by updateEligibility when the diff check passes and false if that check throws. It
     * gates onRvCompleted, pushSessionData, notification scheduling and the auto-popup and
     * home-CTA flags.
     */
    private var isFeatureStarted = false
    /**
     * Set to 0 by resetDailyState and raised by one in initializeAdditionalLadder. Availability
     * notifications are scheduled only while this is above 0.
     */
    private var currentLadderRound = 0
    private var ladderCompleted = false
    /**
     * Milliseconds from getCurrentTimestampMs, set when the last step completes.
     * rescheduleAdditionalLadderIfNeeded subtracts it from the current time in milliseconds, so
     * the units must stay matched.
     */
    private var ladderCompletedTime = 0L
    /**
     * Number of ladders fully completed since the last daily reset. It is raised in
     * handleStepCompletion and compared against savedDailyLimitCount to decide whether another
     * round is allowed.
     */
    private var dailyLadderCount = 0
    /**
     * Seconds, matching getLocalMidnightTimestamp. A value at or after today's local midnight
     * means the in-memory state belongs to today.
     */
    private var stateTimestamp = 0L
    private var freeRewardConfig: FreeRewardConfig? = null
    /**
     * Freshly computed impressions per active day. The saved* copy below is what gets persisted
     * and reused for the rest of the day.
     */
    private var userW2ePerDauDay = 0.0
    
    // Locked user and runtime values
    private var savedUserW2ePerDauDay = 0.0
    /**
     * These snapshots are taken by lockUserAndRuntimeValues and restored by loadPersistedState. A
     * same-day restart therefore reuses the morning's limits instead of re-deriving them from the
     * runtime.
     */
    private var savedDailyLimitCount = 0
    private var savedDailyLimitCooldown = 0
    private var savedShowIconAfterCompletion = 0

    // Job to reinitialize at midnight (schedules and reschedules for next day)
    private var midNightReInitJob: Job? = null

    // Job to check for additional ladder availability after cooldown
    private var additionalLadderJob: Job? = null

    /**
     * The order matters: the runtime must parse before eligibility reads excludeMinDiff, and
     * eligibility must be known before state is restored or rebuilt. Any exception is logged and
     * swallowed, which leaves the feature idle for this run.
     */
    override suspend fun initialize() {
        try {
            Logger.d("Feature:", "rvLadder: initialize")
            val runtimeParsingSuccess = loadRuntime()

            if (!runtimeParsingSuccess) {
                Logger.d("Feature:", "rvLadder: Runtime parsing failed")

                // A non-empty mismatch text from the runtime is reported as the ineligibility
                // reason. Other parse failures return silently without tracking.
                val mismatchReason = rvLadderRuntime.matrixDimensionMismatch

                if (mismatchReason.isNotEmpty()) {
                    sendEligibilityTrackingWithFailureReason(mismatchReason)
                }

                return
            }

            // On the excluded path isFeatureStarted is left as it was, so a fresh instance falls
            // into the not-eligible branch below.
            updateEligibility()

            if (isFeatureStarted) {
                updateRvLadderState()
            } else {
                Logger.d("Feature:", "rvLadder: User not eligible, skipping initialization")
                cancelNotifications("all")
                sendEligibilityTracking()
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "rvLadder: initialize", e)
        }
    }

    /**
     * Fetches the config string keyed by getRuntimeKey and hands it to rvLadderRuntime. It reports
     * the raw and parsed forms to FeatureHealth and returns whether parsing succeeded; an invalid
     * string or an exception yields false.
     */
    override fun loadRuntime(): Boolean {
        try {
            val runtimeKey = getRuntimeKey()
            val runtimeValue = AdmonMediation.getInstance().admonConfig.getRuntime(runtimeKey)
            
            if (!MediationUtil.isValidString(runtimeValue)) {
                Logger.d("Feature:", "rvLadder: Runtime value is empty or invalid")
                return false
            }
            
            val parsingSuccess = rvLadderRuntime.loadRuntimes(runtimeValue)
            
            FeatureHealth.checkRuntime("rv_ladder", parsingSuccess, runtimeValue, rvLadderRuntime.toString())

            return parsingSuccess
        } catch (e: Exception) {
            Logger.e("Feature:", "rvLadder: loadRuntime", e)
            return false
        }
    }

    /**
     * Users whose calendar day falls in an exclusion range get all notifications cancelled and
     * return early. Otherwise the feature is marked started, and an exception while checking marks
     * it not started.
     */
    override suspend fun updateEligibility() {
        try {
            val isUserExcludedByDiff = isUserExcludedByDiff()

            if (isUserExcludedByDiff) {
                Logger.d("Feature:", "rvLadder: User excluded by diff Feature turned off")
                cancelNotifications("all")

                return
            } else {
                Logger.d("Feature:", "rvLadder: Eligibility check - userDiff passed")
                
                isFeatureStarted = true
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "rvLadder: updateEligibility", e)
            isFeatureStarted = false
        }
    }

    /**
     * Restores today's state if the stored record is from today, and otherwise recomputes user
     * values, buckets and locked values and rebuilds the ladder. In both cases it then pushes
     * session data, schedules notifications when eligible, and arms the midnight timer.
     */
    suspend fun updateRvLadderState() {
        try {
            // Load persisted state and locked values
            loadPersistedState()
            
            val todayStart = MediationUtil.getLocalMidnightTimestamp()
            // loadPersistedState sets stateTimestamp only for a record saved today. A missing or
            // stale record leaves the in-memory value, which is 0 on a fresh instance, and that
            // sends control to the fresh branch.
            val isStateValid = stateTimestamp >= todayStart
            Logger.d("Feature:", "rvLadder: State validity check - stateTimestamp=$stateTimestamp, todayMidnight=$todayStart, isValid=$isStateValid")
            
            if (isStateValid) {
                // State is from today, use persisted values but still check for additional ladder availability
                Logger.d("Feature:", "rvLadder: Using persisted state - round=$currentLadderRound, steps=${ladderSteps.size}, completed=$ladderCompleted, stepsCompleted=${ladderSteps.count { it.isCompleted }}")
                Logger.d("Feature:", "rvLadder: Using locked values - userW2e=$savedUserW2ePerDauDay, dailyLimit=$savedDailyLimitCount, cooldown=$savedDailyLimitCooldown")
                
                // Check if additional ladder should be available based on cooldown
                rescheduleAdditionalLadderIfNeeded()
            } else {
                // State is from yesterday, reset and compute fresh values
                Logger.d("Feature:", "rvLadder: State expired or first time, computing fresh state")
                
                // Calculate fresh user values
                calculateActualUserValues()
                
                // Calculate buckets
                rvLadderRuntime.calculateUserBuckets(AdmonMediation.getInstance().applicationData.calendarDay, userW2ePerDauDay)
                
                // Lock the values for this session
                lockUserAndRuntimeValues()
                
                // Zeroes the round, completion and daily count, and stamps stateTimestamp with the
                // current time so a later same-day start sees valid state.
                resetDailyState()
                saveState()
                
                // Send eligibility tracking after the state is reset
                sendEligibilityTracking()
            }
            
            // Push session data every time
            pushSessionData()
            
            // Schedule notifications if eligible
            if (isFeatureStarted) {
                // scheduleNotifications cancels earlier notifications first, so repeated calls
                // replace rather than stack them.
                scheduleNotifications()
            }

            // always schedule midnight re-initialization
            scheduleMidnightReinitialize()

        } catch (e: Exception) {
            Logger.e("Feature:", "rvLadder: updateRvLadderState", e)
        }
    }
    
    /**
     * Check if additional ladder should be reinitialized based on cooldown from last ladder completion time
     */
    private fun checkForAdditionalLadder() {
        // Called right after a ladder completes, so a delay counted from now matches a delay
        // counted from completion. For example, a limit of 2 with dailyLadderCount 1 and a
        // 30-minute cooldown schedules the next round in 1,800,000 ms. A limit of 0 or a count
        // above the limit cancels availability notifications instead.
        val dailyLimitCount = savedDailyLimitCount
        val cooldownMinutes = savedDailyLimitCooldown
        
        if (dailyLimitCount > 0 && dailyLadderCount <= dailyLimitCount) {
            Logger.d("Feature:", "rvLadder: Additional ladder available after ${cooldownMinutes}min cooldown")
            
            // Schedule reinitialization after cooldown period from ladder completion time
            additionalLadderJob = ExecutorUtil.scheduleTask({
                initializeAdditionalLadder()
            }, cooldownMinutes * 60 * 1000L)
        } else {
            Logger.d("Feature:", "rvLadder: Daily limit reached, cancelling availability notifications")
            cancelNotifications("availability")
        }
    }
    
    /**
     * Check if additional ladder should be available and reschedule if needed
     */
    private fun rescheduleAdditionalLadderIfNeeded() {
        // Same gate as checkForAdditionalLadder, but the delay is measured from the stored
        // completion time. For example, with a 30-minute cooldown (1,800,000 ms) and completion
        // 600,000 ms ago, the next round starts in 1,200,000 ms; with completion 40 minutes ago,
        // the remaining time is negative and the round starts at once.
        val shouldHaveAdditionalLadder = ladderCompleted && 
                                       dailyLadderCount <= savedDailyLimitCount && 
                                       savedDailyLimitCount > 0
        
        if (shouldHaveAdditionalLadder) {
            val currentTime = MediationUtil.getCurrentTimestampMs()
            val cooldownMs = savedDailyLimitCooldown * 60 * 1000L
            val timeSinceCompletion = currentTime - ladderCompletedTime
            val remainingCooldown = cooldownMs - timeSinceCompletion
            
            if (remainingCooldown <= 0) {
                // Cooldown already passed, initialize additional ladder immediately
                Logger.d("Feature:", "rvLadder: Cooldown has passed, initializing additional ladder immediately")
                // Launched on the default dispatcher because initializeAdditionalLadder is suspend
                // and this method is not.
                ExecutorUtil.launchDefault {
                    initializeAdditionalLadder()
                }
            } else {
                // Reschedule additional ladder with remaining cooldown time
                Logger.d("Feature:", "rvLadder: Scheduling additional ladder initialization in ${remainingCooldown}ms")
                additionalLadderJob = ExecutorUtil.scheduleTask({
                    initializeAdditionalLadder()
                }, remainingCooldown)
            }
        } else {
            Logger.d("Feature:", "rvLadder: No additional ladder rescheduling needed - completed=$ladderCompleted, dailyLimit=$savedDailyLimitCount, currentCount=$dailyLadderCount")
        }
    }
    
    /**
     * The result is total placement-type-3 impressions divided by the number of active days in the
     * window from lookBackPeriod days back to yesterday's midnight. For example, 42 impressions
     * over 7 active days gives 6.0. Zero active days or any exception yields 0.0, which is then
     * fed to calculateUserBuckets.
     */
    suspend fun calculateActualUserValues() {
        try {
            // Calculate actual userW2ePerDauDay over the look-back period up to D-1
            val lookBackPeriod = rvLadderRuntime.lookBackPeriod
            val startDate = MediationUtil.getDMinusNthDayMidnightTimestamp(lookBackPeriod.toLong())
            val endDate = MediationUtil.getDMinusNthDayMidnightTimestamp(1) // D-1
            
            // Get total impressions of placement type 3 for the period
            val totalImpressions = AdmonMediation.getInstance().featureController.historicalClient.getPlacementImpsCountLastNDays(
                3, startDate, endDate)
            
            // Get DAU days for the same period
            val dauDays = AdmonMediation.getInstance().featureController.historicalClient.getDauDaysLastNDays(startDate, endDate)
            
            // Calculate user w2e per DAU: total impressions divided by DAU days
            val userW2ePerDauDayValue = if (dauDays > 0) totalImpressions.toDouble() / dauDays else 0.0
            
            userW2ePerDauDay = userW2ePerDauDayValue
            
            Logger.d("Feature:", "rvLadder: Actual values - userW2ePerDauDay=$userW2ePerDauDay")
            
        } catch (e: Exception) {
            Logger.e("Feature:", "rvLadder: calculateActualUserValues", e)
            userW2ePerDauDay = 0.0
        }
    }
    
    /**
     * Built from the bucket-resolved runtime values, so calculateUserBuckets must have run first.
     * The config is persisted with the state and echoed in session data.
     */
    private fun initializeFreeReward() {
        val enabled = rvLadderRuntime.resolvedFreeRewardEnabled
        val coins = rvLadderRuntime.resolvedFreeRewardCoins
        val timer = rvLadderRuntime.resolvedFreeRewardTimer
        val incrementalTimer = rvLadderRuntime.resolvedIncrementalTimer
        
        freeRewardConfig = FreeRewardConfig(
            enabled = enabled,
            coins = coins,
            timerMinutes = timer,
            incrementalTimerMinutes = incrementalTimer
        )
        
        Logger.d("Feature:", "rvLadder: Initialized free reward - enabled=$enabled, coins=$coins, timer=$timer")
    }
    
    /**
     * Rebuilds the steps from the resolved step count. Missing reward entries default to type 1
     * and value 0: with 4 steps and types [1,2], steps 2 and 3 get type 1. Only step 0 starts
     * active, which is what getCurrentActiveStepIndex relies on for the first completion.
     */
    private fun initializeLadder() {
        ladderSteps.clear()
        val stepCount = rvLadderRuntime.resolvedLadderSteps
        val rewardTypes = rvLadderRuntime.resolvedRewardTypes
        val rewardValues = rvLadderRuntime.resolvedRewardValues
        
        for (i in 0 until stepCount) {
            val rewardType = if (i < rewardTypes.size) rewardTypes[i] else 1
            val rewardValue = if (i < rewardValues.size) rewardValues[i] else 0
            ladderSteps.add(LadderStep(
                stepIndex = i,
                rewardType = rewardType,
                rewardValue = rewardValue,
                isCompleted = false,
                isActive = (i == 0) // First step is active by default
            ))
        }
        
        Logger.d("Feature:", "rvLadder: Initialized ladder with ${ladderSteps.size} steps")
    }

    /**
     * Check if user should be excluded based on userDiff
     */
    private fun isUserExcludedByDiff(): Boolean {
        val excludeMinDiff = rvLadderRuntime.excludeMinDiff
        val daysSinceInstall = PrebidUtils.calendarDay(AdmonMediation.Companion)
        
        // Return true if excluded (difference range excludes), false if included
        if (excludeMinDiff == "-1" || !MediationUtil.isValidString(excludeMinDiff)) {
            return false
        } else {
            try {
                val ranges = excludeMinDiff.split("^")
                for (range in ranges) {
                    val rangeParts = range.split("_")
                    if (rangeParts.size == 2) {
                        val min = rangeParts[0].toIntOrNull() ?: continue
                        val max = rangeParts[1].toIntOrNull() ?: continue
                        if (daysSinceInstall in min..max) {
                            return true
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.e("Feature:", "rvLadder: Error parsing exclude diff ranges: $excludeMinDiff", e)
            }
        }

        return false
    }

    /**
     * Uses the same window as calculateActualUserValues, but returns the raw impression total
     * rather than a per-day rate, and 0 on error. It feeds session data and the eligibility
     * dimensions.
     */
    suspend fun getRvIpdInLastLookBackDays(): Int {
        try {
            val lookBackPeriod = rvLadderRuntime.lookBackPeriod
            val startDate = MediationUtil.getDMinusNthDayMidnightTimestamp(lookBackPeriod.toLong())
            val endDate = MediationUtil.getDMinusNthDayMidnightTimestamp(1) // D-1
            
            // Get total impressions of placement type 3 for the period
            val totalImpressions = AdmonMediation.getInstance().featureController.historicalClient.getPlacementImpsCountLastNDays(
                3, startDate, endDate)
            
            return totalImpressions
        } catch (e: Exception) {
            Logger.e("Feature:", "rvLadder: Error calculating RV IPD", e)
            return 0
        }
    }

    /**
     * Restores fields only from a record stamped today; a record from an earlier day is ignored.
     * Each missing key falls back to a default. Steps are replaced only when the stored array is
     * non-empty, and free reward only when its object exists, so otherwise earlier in-memory
     * values stay.
     */
    private fun loadPersistedState() {
        try {
            val dbHelper = DataBaseHelper.getInstance()

            if (!dbHelper.isInitialized) {
                Logger.d("Feature:", "rvLadder: Database not initialized, skipping load")
                return
            }

            val primitiveSettings = dbHelper.primitiveSettings
            val storedState = primitiveSettings.getStringOrNull("RV_LADDER_DATA_STORE") ?: ""
            
            if (storedState.isEmpty()) {
                Logger.d("Feature:", "rvLadder: No persisted state found")

                return
            }
            
            val json = Json.parseToJsonElement(storedState).jsonObject
            
            // Load timestamp first to check validity
            val savedTimestamp = json["stateTimestamp"]?.jsonPrimitive?.longOrNull ?: 0L
            val todayStart = MediationUtil.getLocalMidnightTimestamp()
            
            // Returning here leaves stateTimestamp untouched, so the validity check in
            // updateRvLadderState takes the fresh-state path.
            if (savedTimestamp < todayStart) {
                Logger.d("Feature:", "rvLadder: Persisted state is from previous day, will reinitialize - savedTimestamp=$savedTimestamp, todayStart=$todayStart")

                return
            } else {
                Logger.d("Feature:", "rvLadder: State is valid for today - savedTimestamp=$savedTimestamp, todayStart=$todayStart")
                stateTimestamp = savedTimestamp
            }
            
            // Load basic state
            currentLadderRound = json["currentLadderRound"]?.jsonPrimitive?.intOrNull ?: 0
            ladderCompleted = json["ladderCompleted"]?.jsonPrimitive?.booleanOrNull ?: false
            ladderCompletedTime = json["ladderCompletedTime"]?.jsonPrimitive?.longOrNull ?: 0L
            dailyLadderCount = json["dailyLadderCount"]?.jsonPrimitive?.intOrNull ?: 0

            // Load locked user and runtime values
            savedUserW2ePerDauDay = json["savedUserW2ePerDauDay"]?.jsonPrimitive?.content?.toDoubleOrNull() ?: 0.0
            savedDailyLimitCount = json["savedDailyLimitCount"]?.jsonPrimitive?.intOrNull ?: 0
            savedDailyLimitCooldown = json["savedDailyLimitCooldown"]?.jsonPrimitive?.intOrNull ?: 0
            savedShowIconAfterCompletion = json["savedShowIconAfterCompletion"]?.jsonPrimitive?.intOrNull ?: 0
            savedNotificationConfig = json["savedNotificationConfig"]?.jsonPrimitive?.content ?: ""
            savedAutoPopupConfig = json["savedAutoPopupConfig"]?.jsonArray?.mapNotNull { it.jsonPrimitive.intOrNull } ?: listOf()
            savedLadderToasterSurface = json["savedLadderToasterSurface"]?.jsonArray?.mapNotNull { it.jsonPrimitive.intOrNull } ?: listOf()
            // Load ladder steps
            val lastSteps = json["ladderSteps"]?.jsonArray

            // Each stored step is rebuilt as written, including its active and completed flags.
            // The active step found after restart is therefore the one that was active at save
            // time.
            if (lastSteps != null && lastSteps.isNotEmpty()) {
                ladderSteps.clear()

                lastSteps.forEach { stepElement ->
                    val stepJson = stepElement.jsonObject
                    val stepIndex = stepJson["stepIndex"]?.jsonPrimitive?.intOrNull ?: 0
                    val rewardType = stepJson["rewardType"]?.jsonPrimitive?.intOrNull ?: 1
                    val rewardValue = stepJson["rewardValue"]?.jsonPrimitive?.intOrNull ?: 0
                    val isCompleted = stepJson["isCompleted"]?.jsonPrimitive?.booleanOrNull ?: false
                    val isActive = stepJson["isActive"]?.jsonPrimitive?.booleanOrNull ?: false
                    
                    ladderSteps.add(LadderStep(
                        stepIndex = stepIndex,
                        rewardType = rewardType,
                        rewardValue = rewardValue,
                        isCompleted = isCompleted,
                        isActive = isActive
                    ))
                }

                Logger.d("Feature:", "rvLadder: Loaded ${ladderSteps.size} ladder steps from persisted state")
            }
            
            // Load free reward config
            val LastFreeRewardConfig = json["freeRewardConfig"]?.jsonObject
            
            if (LastFreeRewardConfig != null) {
                freeRewardConfig = FreeRewardConfig(
                    enabled = LastFreeRewardConfig["enabled"]?.jsonPrimitive?.booleanOrNull ?: false,
                    coins = LastFreeRewardConfig["coins"]?.jsonPrimitive?.intOrNull ?: 0,
                    timerMinutes = LastFreeRewardConfig["timerMinutes"]?.jsonPrimitive?.intOrNull ?: 0,
                    incrementalTimerMinutes = LastFreeRewardConfig["incrementalTimerMinutes"]?.jsonPrimitive?.intOrNull ?: 0
                )
                Logger.d("Feature:", "rvLadder: Loaded free reward config from persisted state")
            }
            
            val stepsCompleted = ladderSteps.count { it.isCompleted }
            Logger.d("Feature:", "rvLadder: Successfully loaded persisted state - round=$currentLadderRound, steps=${ladderSteps.size}, completed=$ladderCompleted, stepsCompleted=$stepsCompleted")
            Logger.d("Feature:", "rvLadder: Loaded locked user values - userW2ePerDauDay=$savedUserW2ePerDauDay")
            Logger.d("Feature:", "rvLadder: Loaded locked runtime values - dailyLimit=$savedDailyLimitCount, cooldown=$savedDailyLimitCooldown, showIcon=$savedShowIconAfterCompletion")
            
        } catch (e: Exception) {
            Logger.e("Feature:", "rvLadder: Error loading persisted state", e)
        }
    }
    
    /**
     * Serialises the current state for the host: flags, counts, locked limits, toaster surface,
     * free reward (if set), recent impressions and every step. On any exception it returns an
     * empty string. The 82800-second offset is 23 hours after local midnight.
     */
    suspend fun getSessionData(): String {
        try {
            val currentTimestamp = MediationUtil.getCurrentTimestamp()
            val todayElevenPm = MediationUtil.getLocalMidnightTimestamp() + 82800
            val isFeatureAvailable = (currentTimestamp < todayElevenPm)

            Logger.d("Feature:", "rvLadder: RvLadder - currentTime: $currentTimestamp (seconds)")
            Logger.d("Feature:", "rvLadder: RvLadder - todayElevenPm: $todayElevenPm (seconds)")
            Logger.d("Feature:", "rvLadder: RvLadder - isFeatureAvailable: $isFeatureAvailable")

            val sessionData = buildJsonObject {
                put("featureActive", isFeatureStarted)
                put("currentRound", currentLadderRound)
                put("ladderCompleted", ladderCompleted)
                put("stepsTotal", ladderSteps.size)
                put("stepsCompleted", ladderSteps.count { it.isCompleted })
                // -1 means no auto popup; any other value is the puzzle count taken from the
                // locked auto-popup config.
                put("showAutoPopupAtPuzzleCount", shouldShowAutoPopup())
                put("shouldShowHomeCta", shouldShowHomeCta())
                put("ladderLimit", savedDailyLimitCount)
                put("ladderCooldown", savedDailyLimitCooldown)
                put("savedLadderToasterSurface", JsonArray(savedLadderToasterSurface.map { JsonPrimitive(it) }))

                freeRewardConfig?.let { config ->
                    put("freeRewardEnabled", config.enabled)
                    put("freeRewardCoins", config.coins)
                    put("freeRewardTimer", config.timerMinutes)
                    put("freeRewardIncrementalTimer", config.incrementalTimerMinutes)
                }

                // Add RV IPD in last look back days
                put("rvIpdInLastLookBackDays", getRvIpdInLastLookBackDays())

                // Add steps data
                put("steps", buildJsonArray {
                    ladderSteps.forEach { step ->
                        add(buildJsonObject {
                            put("stepIndex", step.stepIndex)
                            put("rewardType", step.rewardType)
                            put("rewardValue", step.rewardValue)
                            put("isCompleted", step.isCompleted)
                            put("isActive", step.isActive)
                        })
                    }
                })
            }
            
            return sessionData.toString()
        } catch (e: Exception) {
            Logger.e("Feature:", "rvLadder: getSessionData", e)
            return ""
        }
    }
    
    /**
     * Writes the whole state as one JSON string. Note that stateTimestamp is stamped with the
     * current time, not the field, so any save marks the record as belonging to today. The
     * database must be initialised; otherwise nothing is written.
     */
    private fun saveState() {
        try {
            val dbHelper = DataBaseHelper.getInstance()

            if (!dbHelper.isInitialized) {
                Logger.d("Feature:", "rvLadder: Database not initialized, skipping save")
                return
            }

            val primitiveSettings = dbHelper.primitiveSettings
            
            val json = buildJsonObject {
                // Save state
                put("stateTimestamp", MediationUtil.getCurrentTimestamp())
                put("currentLadderRound", currentLadderRound)
                put("ladderCompleted", ladderCompleted)
                put("ladderCompletedTime", ladderCompletedTime)
                put("dailyLadderCount", dailyLadderCount)

                // Save locked user and runtime values
                put("savedUserW2ePerDauDay", savedUserW2ePerDauDay)
                put("savedDailyLimitCount", savedDailyLimitCount)
                put("savedDailyLimitCooldown", savedDailyLimitCooldown)
                put("savedShowIconAfterCompletion", savedShowIconAfterCompletion)
                put("savedNotificationConfig", savedNotificationConfig)
                // Lists are stored as JSON arrays of ints. loadPersistedState drops any non-int
                // entries when reading them back.
                put("savedAutoPopupConfig", JsonArray(savedAutoPopupConfig.map { JsonPrimitive(it) }))
                put("savedLadderToasterSurface", JsonArray(savedLadderToasterSurface.map { JsonPrimitive(it) }))
                // Save ladder steps
                put("ladderSteps", buildJsonArray {
                    ladderSteps.forEach { step ->
                        add(buildJsonObject {
                            put("stepIndex", step.stepIndex)
                            put("rewardType", step.rewardType)
                            put("rewardValue", step.rewardValue)
                            put("isCompleted", step.isCompleted)
                            put("isActive", step.isActive)
                        })
                    }
                })
                
                // Save free reward config
                freeRewardConfig?.let { config ->
                    put("freeRewardConfig", buildJsonObject {
                        put("enabled", config.enabled)
                        put("coins", config.coins)
                        put("timerMinutes", config.timerMinutes)
                        put("incrementalTimerMinutes", config.incrementalTimerMinutes)
                    })
                }
            }
            
            // Overwrites the single stored record; there is no per-field update.
            primitiveSettings.putString("RV_LADDER_DATA_STORE", json.toString())
            
            val stepsCompleted = ladderSteps.count { it.isCompleted }
            Logger.d("Feature:", "rvLadder: State saved successfully - round=$currentLadderRound, steps=${ladderSteps.size}, completed=$ladderCompleted, stepsCompleted=$stepsCompleted, timestamp=${MediationUtil.getCurrentTimestamp()}")
            
        } catch (e: Exception) {
            Logger.e("Feature:", "rvLadder: saveState", e)
        }
    }

    /**
     * Cancels any earlier timer first, so one instance keeps at most one pending midnight job. The
     * delay is next midnight in milliseconds minus now. For example, midnight M seconds gives a
     * target of (M + 86400) × 1000, and at 21:00 that is a delay of 10,800,000 ms.
     */
    private fun scheduleMidnightReinitialize() {

        try {
            // Cancel any existing job
            midNightReInitJob?.cancel()

            val todayMidnight = MediationUtil.getLocalMidnightTimestamp()

            // Calculate next midnight using MediationUtil (timestamp in seconds)
            val nextMidnight = todayMidnight + (24 * 60 * 60) // Add 24 hours in seconds

            // Convert to milliseconds and calculate delay from now
            val currentTimestamp = MediationUtil.getCurrentTimestampMs()
            val nextMidnightMs = nextMidnight * 1000L
            val delayMs = nextMidnightMs - currentTimestamp

            if (delayMs > 0) {
                midNightReInitJob = ExecutorUtil.scheduleTask({
                    // Drop any pending additional-ladder run from the previous day
                    additionalLadderJob?.cancel()
                    // Cancel any pending notifications at midnight
                    cancelNotifications("all")

                    // Reinitialize fresh state for new day
                    ExecutorUtil.launchDefault {
                        calculateActualUserValues()
                        rvLadderRuntime.calculateUserBuckets(AdmonMediation.getInstance().applicationData.calendarDay, userW2ePerDauDay)
                        lockUserAndRuntimeValues()
                        resetDailyState()
                        saveState()
                        pushSessionData()
                        sendEligibilityTracking()

                        scheduleNotifications()
                        // Re-schedule next midnight run
                        scheduleMidnightReinitialize()
                    }
                }, delayMs)
            }
        } catch (e: Exception) {
              Logger.e("Feature:", "rvLadder: scheduleMidnightReinitialize", e)
        }
    }

    /**
     * Starts a new round on the same day. It increments the round, recomputes and relocks values
     * and rebuilds the steps, while dailyLadderCount and freeRewardConfig are carried over
     * unchanged. The saved state lets a restart see the new round.
     */
    suspend fun initializeAdditionalLadder() {
        currentLadderRound++
        ladderCompleted = false
        calculateActualUserValues()

        rvLadderRuntime.calculateUserBuckets(PrebidUtils.calendarDay(AdmonMediation.Companion), userW2ePerDauDay)

        lockUserAndRuntimeValues()
        initializeLadder()
        saveState()
        pushSessionData()
        scheduleNotifications()

        Logger.d("Feature:", "rvLadder: Additional ladder initialized - round $currentLadderRound")
    }
    
    /**
     * Resets the counters to their start-of-day values, then rebuilds the steps and free reward
     * from the currently resolved runtime. The resolved runtime therefore has to be bucketed
     * before this is called.
     */
    private fun resetDailyState() {
        Logger.d("Feature:", "rvLadder: Resetting daily state for new day - previous round=$currentLadderRound, completed=$ladderCompleted, dailyCount=$dailyLadderCount")
        
        currentLadderRound = 0
        ladderCompleted = false
        ladderCompletedTime = 0L
        dailyLadderCount = 0
        stateTimestamp = MediationUtil.getCurrentTimestamp()
        
        initializeLadder()
        initializeFreeReward()
        
        Logger.d("Feature:", "rvLadder: Daily state reset complete - new round=$currentLadderRound, steps=${ladderSteps.size}")
    }
    
    /**
     * Picks one of six runtime keys from experiment variant 1, 2 or 3 combined with payer status.
     * For example, variant 2 with a non-payer yields admon_w2e_ladder_var2_non_payer. Any other
     * variant yields an empty key.
     */
    fun getRuntimeKey(): String {
        val isPayer = PrebidUtils.isPayer(AdmonMediation.Companion)

        val experimentVariant = BaseViewHelper.getExperimentVariant2(AdmonMediation.Companion, "admon_w2e_ladder")

        when (experimentVariant) {
            1 -> return if (isPayer) "admon_w2e_ladder_var1_payer" else "admon_w2e_ladder_var1_non_payer"
            2 -> return if (isPayer) "admon_w2e_ladder_var2_payer" else "admon_w2e_ladder_var2_non_payer"
            3 -> return if (isPayer) "admon_w2e_ladder_var3_payer" else "admon_w2e_ladder_var3_non_payer"
            else -> return ""
        }
    }

    /**
     * Returns -1 when no step is active, for example after the last step completes.
     * handleStepCompletion then treats that as an invalid index.
     */
    private fun getCurrentActiveStepIndex(): Int {
        return ladderSteps.indexOfFirst { it.isActive }
    }
    
    /**
     * Marks the step at this list position completed and inactive, tracks the claim and activates
     * the next step. When every step is done, it records completion and checks for another round.
     * A step that is already completed is ignored, which keeps duplicate callbacks from
     * double-counting.
     */
    private fun handleStepCompletion(stepIndex: Int) {
        try {
            // Update step completion
            Logger.d("Feature:", "rvLadder: RV completed for step $stepIndex")
            if (stepIndex >= 0 && stepIndex < ladderSteps.size) {
                val step = ladderSteps[stepIndex]

                if (step.isCompleted) {
                    Logger.d("Feature:", "rvLadder: Step $stepIndex already completed")
                    return
                }

                // Steps are replaced with copies rather than changed in place, so the list always
                // holds the latest flags for saveState.
                ladderSteps[stepIndex] = step.copy(isCompleted = true, isActive = false)

                // Track RV claim for the completed step
                trackRvClaim(stepIndex, step.rewardType, step.rewardValue)
                
                // Activate next step if available
                if (stepIndex + 1 < ladderSteps.size) {
                    val nextStep = ladderSteps[stepIndex + 1]
                    ladderSteps[stepIndex + 1] = nextStep.copy(isActive = true)
                }
                
                // Check if ladder is completed
                if (ladderSteps.all { it.isCompleted }) {
                    ladderCompleted = true
                    ladderCompletedTime = MediationUtil.getCurrentTimestampMs()
                    dailyLadderCount++
                    
                    Logger.d("Feature:", "rvLadder: Ladder completed! Daily count: $dailyLadderCount")
                    
                    // Check if additional ladder should be available
                    checkForAdditionalLadder()
                }
                
                // Persists before notifications so the stored record reflects the completed step
                // even if scheduling throws.
                saveState()
                // Reschedule notifications after RV completion (especially availability notifications)
                if (isFeatureStarted) {
                    scheduleNotifications()
                }
            } else {
                Logger.d("Feature:", "rvLadder: Invalid step index $stepIndex (no active step found or index out of bounds)")
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "rvLadder: onRvCompleted", e)
        }
    }

    /**
     * Dimensions are packed with @. For example, a limit of 3, a 60-minute cooldown, 12
     * impressions and day 5 give "3@60" and "12@5". Locked limits are used when positive;
     * otherwise the runtime's resolved ones are used, which covers calls made before locking.
     */
    suspend fun sendEligibilityTracking() {
        try {
            val reason = if (isFeatureStarted) "" else "user_excluded_by_diff"
            val isEligible = if (isFeatureStarted) "TRUE" else "FALSE"
            val sessionDayNum = if (savedDailyLimitCount > 0) savedDailyLimitCount.toString() else rvLadderRuntime.resolvedDailyLimitCount.toString()
            val cooldown = if (savedDailyLimitCooldown > 0) savedDailyLimitCooldown.toString() else rvLadderRuntime.resolvedDailyLimitCooldown.toString()
            val ipd = getRvIpdInLastLookBackDays()
            val calendarDay = AdmonMediation.getInstance().applicationData.calendarDay
            
            val customDimension4 = "$ipd@$calendarDay"
            
            AdmonMediation.getInstance().mediation.trackAd(
                "rv_ladder",
                "is_eligible",
                reason,
                isEligible,
                "$sessionDayNum@$cooldown",
                customDimension4
            )

            FeatureHealth.checkEligibility("rv_ladder", isFeatureStarted, reason, "$sessionDayNum@$cooldown@$customDimension4")

            Logger.d("Feature:", "rvLadder: Eligibility tracking sent - eligible=$isFeatureStarted, reason=$reason")
        } catch (e: Exception) {
            Logger.e("Feature:", "rvLadder: Error sending eligibility tracking", e)
        }
    }

    /**
     * Used when runtime parsing fails. Locked values may not exist yet, so resolved runtime values
     * are reported and eligibility is always FALSE.
     */
    private suspend fun sendEligibilityTrackingWithFailureReason(reason: String) {
        try {
            val sessionDayNum = rvLadderRuntime.resolvedDailyLimitCount.toString()
            val cooldown = rvLadderRuntime.resolvedDailyLimitCooldown.toString()
            val ipd = getRvIpdInLastLookBackDays()
            val calendarDay = AdmonMediation.getInstance().applicationData.calendarDay

            val customDimension4 = "$ipd@$calendarDay"

            AdmonMediation.getInstance().mediation.trackAd(
                "rv_ladder",
                "is_eligible",
                reason,
                "FALSE",
                "$sessionDayNum@$cooldown",
                customDimension4
            )

            FeatureHealth.checkEligibility("rv_ladder", false, reason,  "$sessionDayNum@$cooldown@$customDimension4")

            Logger.d("Feature:", "rvLadder: Eligibility tracking sent - eligible=false, reason=$reason")
        } catch (e: Exception) {
            Logger.e("Feature:", "rvLadder: Error sending eligibility tracking with failure reason", e)
        }
    }

    /**
     * The locked config is [sessionNumOfTheDay, puzzleCount]. For example, with [2, 5] and session
     * 2 this returns 5, while session 1 or a list of any other size returns -1.
     */
    fun shouldShowAutoPopup(): Int {
        try {
            if (!isFeatureStarted) return -1
            // autoPopup config is [sessionNumOfTheDay, puzzleNum]
            // Return puzzleNum if savedAutoPopupConfig[0] matches the current session number of the day
            // Else return -1
            val config = savedAutoPopupConfig
            if (config.size != 2) return -1
            val day = config[0]
            val puzzleNum = config[1]
            val sessionNum = AdmonMediation.getInstance().applicationData.sessionNumOfTheDay
            return if (day == sessionNum) puzzleNum else -1
        } catch (e: Exception) {
            Logger.e("Feature:", "rvLadder: shouldAutoPopup", e)
            return -1
        }
    }
    
    /**
     * true only when the feature started and the locked show-icon flag equals 1.
     */
    fun shouldShowHomeCta(): Boolean {
        try {
            if (!isFeatureStarted) return false
            return savedShowIconAfterCompletion == 1
        } catch (e: Exception) {
            Logger.e("Feature:", "rvLadder: shouldShowHomeCta", e)
            return false
        }
    }
    
    /**
     * Snapshots user and runtime values into the saved* fields that saveState persists. Same-day
     * restarts and later reads therefore keep using the values chosen at the start of the day or
     * round.
     */
    private fun lockUserAndRuntimeValues() {
        // Lock user values
        savedUserW2ePerDauDay = userW2ePerDauDay

        // Lock runtime values
        savedDailyLimitCount = rvLadderRuntime.resolvedDailyLimitCount
        savedDailyLimitCooldown = rvLadderRuntime.resolvedDailyLimitCooldown
        savedShowIconAfterCompletion = rvLadderRuntime.showIconAfterCompletion
        savedNotificationConfig = rvLadderRuntime.rvLadderNotif
        savedAutoPopupConfig = rvLadderRuntime.autoPopup
        savedLadderToasterSurface = rvLadderRuntime.rvLadderToasterSurface
        Logger.d("Feature:", "rvLadder: Locked user values - userW2ePerDauDay=$savedUserW2ePerDauDay")
        Logger.d("Feature:", "rvLadder: Locked runtime values - dailyLimit=$savedDailyLimitCount, cooldown=$savedDailyLimitCooldown, showIcon=$savedShowIconAfterCompletion, notif=$savedNotificationConfig, toaster surface condition=${savedLadderToasterSurface}")
    }
    
    // === NOTIFICATION MANAGEMENT ===
    
    /**
     * Schedule notifications based on notification config
     */
    private fun scheduleNotifications() {
        try {
            Logger.d("Feature:", "rvLadder: notif: rvLadder: scheduleNotifications() called")
            
            // Cancel previous notifications if scheduled
            cancelNotifications()
            
            // Parse notification config (locked in savedNotificationConfig)
            val notifConfig = savedNotificationConfig
            Logger.d("Feature:", "rvLadder: notif: rvLadder: Got notification config: '$notifConfig'")
            
            val configParts = notifConfig.split("_")
            if (configParts.size >= 2) {
                val availabilityEnabled = configParts[0] == "1"
                val expiryEnabled = configParts[1] == "1"
                
                // Schedule expiry notification if enabled
                if (expiryEnabled) {
                    // 73,800,000 ms is 20.5 hours after local midnight, which is 8:30 PM today.
                    // The notification is skipped once that time has passed.
                    val expiryNotifTime = MediationUtil.getLocalMidnightTimestamp() * 1000L + 73800000L // 8:30 PM
                    val currentTime = MediationUtil.getCurrentTimestampMs()
                    
                    // Only schedule if expiry time is in the future
                    if (currentTime < expiryNotifTime) {
                        // Check if expiry time is outside quiet hours
                        val isTimeSuitable = isTimeOutsideQuietHours(expiryNotifTime)
                        
                        val finalExpiryTime = if (isTimeSuitable) {
                            expiryNotifTime
                        } else {
                            // If inside quiet hours, use next valid time
                            getNextValidNotificationTime()
                        }
                        
                        saveNotificationData("expiry", finalExpiryTime, "W2E Ladder Expiring Soon", "Your W2E Ladder will expire soon! Complete it now to earn rewards.")
                        Logger.d("Feature:", "rvLadder: notif: rvLadder: Expiry notification scheduled for $finalExpiryTime")
                    }
                }
                
                // Schedule availability notification if enabled and this is not the first round
                if (availabilityEnabled && currentLadderRound > 0 &&
                    !(ladderCompleted && (savedDailyLimitCount <= 0 || dailyLadderCount > savedDailyLimitCount))) {
                    // Basic delay of 30 minutes from now
                    val basicAvailabilityTime = MediationUtil.getCurrentTimestampMs() + (30 * 60 * 1000L) // 30 minutes
                    
                    // Check if time is outside quiet hours
                    val isTimeSuitable = isTimeOutsideQuietHours(basicAvailabilityTime)
                    
                    val finalAvailabilityTime = if (isTimeSuitable) {
                        basicAvailabilityTime
                    } else {
                        // If inside quiet hours, use next valid time
                        val nextValidTime = getNextValidNotificationTime()
                        // Keeps the notification at least 30 minutes out even when the next 6 AM
                        // is sooner.
                        Math.max(basicAvailabilityTime, nextValidTime)
                    }
                    
                    saveNotificationData("availability", finalAvailabilityTime, "New W2E Ladder Available", "A new W2E Ladder is ready! Watch ads to earn more rewards.")
                    Logger.d("Feature:", "rvLadder: notif: rvLadder: Availability notification scheduled for $finalAvailabilityTime")
                }
            }
            
            Logger.d("Feature:", "rvLadder: notif: rvLadder: Current time: ${MediationUtil.getCurrentTimestampMs()}")
            Logger.d("Feature:", "rvLadder: notif: rvLadder: Notification config: $notifConfig")
            Logger.d("Feature:", "rvLadder: notif: rvLadder: Availability enabled: ${if (configParts.isNotEmpty()) configParts[0] == "1" else "unknown"}")
            Logger.d("Feature:", "rvLadder: notif: rvLadder: Expiry enabled: ${if (configParts.size >= 2) configParts[1] == "1" else "unknown"}")
        } catch (e: Exception) {
            Logger.e("Feature:", "rvLadder: notif: rvLadder: scheduleNotifications", e)
        }
    }
    
    
    /**
     * Cancel scheduled notifications
     */
    fun cancelNotifications(notificationType: String = "all") {
        try {
            Logger.d("Feature:", "rvLadder: notif: rvLadder: Cancelling notifications - type: $notificationType")
            
            val jsonData = buildString {
                append("{")
                append("\"action\":\"cancel\",")
                append("\"type\":\"${notificationType.replace("\"", "\\\"")}\"")
                append("}")
            }
            
            // Send cancellation request to adsManager via callback
            AdmonMediation.getInstance().featureListeners?.onW2eLadderSaveNotificationData(jsonData)
        } catch (e: Exception) {
            Logger.e("Feature:", "rvLadder: notif: rvLadder: cancelNotifications", e)
        }
    }
    
    /**
     * Check if given time is outside quiet hours (11 PM to 6 AM)
     * @param timeMs timestamp in milliseconds
     * @return true if outside quiet hours, false if inside quiet hours
     */
    private fun isTimeOutsideQuietHours(timeMs: Long): Boolean {
        try {
            // Get midnight of the day from MediationUtil (timestamp in seconds)
            val todayMidnightSeconds = MediationUtil.getLocalMidnightTimestamp()
            
            // Calculate 11 PM today, 6 AM today and 6 AM next day
            val todayElevenPmSeconds = todayMidnightSeconds + (23 * 3600) // 11 PM
            val nextDaySixAmSeconds = todayMidnightSeconds + (30 * 3600) // 6 AM next day
            val todaySixAmSeconds = todayMidnightSeconds + (6 * 3600) // 6 AM
            
            // Convert to milliseconds
            val todayElevenPmMs = todayElevenPmSeconds * 1000L
            val nextDaySixAmMs = nextDaySixAmSeconds * 1000L
            val todaySixAmMs = todaySixAmSeconds * 1000L
            
            // Check if time falls within quiet hours range
            val isInsideQuietHours = (timeMs >= todayElevenPmMs && timeMs < nextDaySixAmMs) || // 11 PM - 6 AM next day
                                   (timeMs < todaySixAmMs) // before 6 AM today
            
            return !isInsideQuietHours
        } catch (e: Exception) {
            Logger.e("Feature:", "rvLadder: isTimeOutsideQuietHours", e)
            return false // Default to not scheduling if there's an error
        }
    }
    
    /**
     * Get next valid notification time (the next 6 AM local time)
     * @return next valid timestamp in milliseconds
     */
    private fun getNextValidNotificationTime(): Long {
        val currentTime: Long
        val todayMidnightSeconds: Long
        try {
            currentTime = MediationUtil.getCurrentTimestampMs()
            todayMidnightSeconds = MediationUtil.getLocalMidnightTimestamp()
        } catch (e: Exception) {
            Logger.e("Feature:", "rvLadder: getNextValidNotificationTime", e)
            return MediationUtil.getCurrentTimestampMs() + (60 * 60 * 1000L) // Fallback to 1 hour from now
        }

        // Calculate 6 AM today and 6 AM tomorrow
        val next6AmTime = (todayMidnightSeconds * 1000L) + 21600000L
        val nextMidnightTime = (todayMidnightSeconds * 1000L) + 108000000L      // 6:00 AM tomorrow

        return if(currentTime <  next6AmTime) {
            next6AmTime // 6:00 AM today
        } else {
            nextMidnightTime
        }
    }
    
    /**
     * Save notification data through callback
     * @param notificationType "availability" or "expiry"
     * @param scheduledTime scheduled time in milliseconds
     * @param title notification title
     * @param message notification message
     */
    private fun saveNotificationData(notificationType: String, scheduledTime: Long, title: String, message: String) {
        try {
            // Validate input parameters
            if (notificationType.isBlank()) {
                Logger.w("Feature:", "rvLadder: notif: rvLadder: Invalid notification type, skipping")
                return
            }
            
            if (scheduledTime <= MediationUtil.getCurrentTimestampMs()) {
                Logger.w("Feature:", "rvLadder: notif: rvLadder: Notification time is in the past, skipping - type: $notificationType")
                return
            }
            
            // Build the JSON payload by hand, escaping double quotes
            val jsonData = buildString {
                append("{")
                append("\"timestamp\":$scheduledTime,")
                append("\"type\":\"${notificationType.replace("\"", "\\\"")}\",")
                append("\"title\":\"${title.replace("\"", "\\\"")}\",")
                append("\"message\":\"${message.replace("\"", "\\\"")}\"")
                append("}")
            }
            
            // Send notification data to adsManager via callback
            AdmonMediation.getInstance().featureListeners?.onW2eLadderSaveNotificationData(jsonData)
            

            Logger.d("Feature:", "rvLadder: notif: rvLadder: Notification data sent to adsManager - type: $notificationType, time: $scheduledTime")
        } catch (e: Exception) {
            Logger.e("Feature:", "rvLadder: notif: rvLadder: Error saving notification data", e)
        }
    }

    /**
     * Only rewarded videos from the "w2e_ladder" source advance the ladder; other sources and
     * calls before eligibility do nothing.
     */
    fun onRvCompleted(source: String) {
        if (!this.isFeatureStarted) return

        when(source) {
            "w2e_ladder" -> {
                val stepIndex = getCurrentActiveStepIndex()
                handleStepCompletion(stepIndex)
            }
            else -> {
                return
            }
        }
    }

    /**
     * Ineligible users never reach the host callback. When getSessionData fails, the empty string
     * it returns is still pushed.
     */
    suspend fun pushSessionData() {
        if (!this.isFeatureStarted) {
            Logger.d("Feature:", "rvLadder: Not pushing session data - not eligible")

            return
        }


        try {
            val sessionData = getSessionData()
            Logger.d("Feature:", "rvLadder: Pushing session data via callback - $sessionData")
            
            AdmonMediation.getInstance().featureListeners?.onW2eLadderSessionUpdated(sessionData)
        } catch (e: Exception) {
            Logger.e("Feature:", "rvLadder: Error pushing session data", e)
        }
    }

     /**
     * Track RV claim event for completed ladder step
     */
    private fun trackRvClaim(stepIndex: Int, rewardType: Int, rewardValue: Int) {
        try {
            val stepNumber = stepIndex + 1 // Convert 0-based index to 1-based step number
            val customDimension2 = "${stepNumber}@${ladderSteps.size}"
            val customDimension3 = "$rewardType@$rewardValue"

            TrackingManager.getInstance().track(
                "ad_tracking_max",
                "rv_ladder",
                "rv_claim",
                customDimension2,
                customDimension3,
                "", // customDimension4
                ""  // customDimension5
            )

            Logger.d("Feature:", "rvLadder: Tracked RV claim - step: $stepNumber/${ladderSteps.size}, reward: $rewardType@$rewardValue")
        } catch (e: Exception) {
            Logger.e("Feature:", "rvLadder: Error tracking RV claim", e)
        }
    }
}
