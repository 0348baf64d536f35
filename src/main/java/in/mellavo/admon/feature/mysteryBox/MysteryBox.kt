/*
 * Tracks a user's progress through rewarded-video views toward a daily-capped reward, persists
 * that progress, and reports it to the host through a session JSON callback. initialize() reads
 * the experiment variant, loads the matching runtime, decides eligibility, derives per-user values
 * and buckets, then restores or resets the day's state, pushes session data and schedules a rerun
 * at the next local midnight. Each completed mystery-box video goes through onRvCompleted(). On
 * reaching the required count, it claims the reward, starts a cooldown and precomputes the next
 * reward while grants remain. Counters live in mutable fields, are written by saveState() and are
 * read back by loadPersistedState().
 */
package `in`.mellavo.admon.feature.mysteryBox

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.feature.DataBaseHelper
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.Job
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class MysteryBox : FeatureInterface {

    /**
     * Holds the parsed runtime values; its resolved* values depend on the buckets set by
     * calculateUserBuckets(), so they are only meaningful after that call.
     */
    private val mysteryBoxRuntime = MysteryBoxRuntime()

    /**
     * These six fields make up the persisted day state, stored in this order as a colon-separated
     * string. A storedRequiredRvCount of 0 or less makes readers fall back to the runtime's
     * resolved count.
     */
    private var rvWatchedProgress = 0
    private var storedRequiredRvCount = 0
    /**
     * Local midnight, in the units returned by getLocalMidnightTimestamp(), of the day this state
     * belongs to; initialize() treats older values as expired.
     */
    private var stateTimestamp = 0L
    /**
     * Null when no reward is pending, for example after a claim that used up the daily limit.
     */
    private var computedReward: ComputedReward? = null
    private var dailyGrantCount = 0
    /**
     * Epoch seconds when the cooldown ends; 0 means no cooldown has been started.
     */
    private var cooldownEndTime = 0L

    /**
     * 0 is the control group; only 1, 2 and 3 map to a runtime in loadRuntime().
     */
    private var experimentVariant = 0
    /**
     * Gates onRvCompleted() and pushSessionData(). It is only set to true by updateEligibility(),
     * and can be cleared again during initialize().
     */
    private var isUserEligible = false

    private var userRvIpdBucket = 0
    private var userWalletBucket = 0
    private var userRvIpd = 0.0
    private var userAvgWalletBalance = 0.0

    private var midnightReinitJob: Job? = null

    /**
     * The variant must be read before loadRuntime() because the runtime name is built from it. If
     * the runtime fails to load or the variant is 0, updateEligibility() is skipped and
     * isUserEligible keeps its current value, which is false on the first run.
     */
    override suspend fun initialize() {
        try {
            Logger.d(TAG, "mysteryBox: initialize")

            experimentVariant = AdmonMediation.getInstance().admonConfig.getExperimentVariant(FEATURE_NAME)

            val runtimeLoaded = loadRuntime()
            if (!runtimeLoaded) {
                Logger.d(TAG, "mysteryBox: Runtime parsing failed")
                val mismatchReason = mysteryBoxRuntime.matrixDimensionMismatch
                if (mismatchReason.isNotEmpty()) {
                    sendMatrixMismatchTracking(mismatchReason)
                }
            }

            if (experimentVariant != 0 && runtimeLoaded) updateEligibility()
            // Runs whether or not the user is eligible, so the eligibility tracking sent just
            // below carries the user's averages in both cases.
            calculateActualUserValues()

            if (!isUserEligible) {
                Logger.d(TAG, "mysteryBox: User not eligible, skipping initialization")
                sendEligibilityTracking()
                return
            }

            // Returns before state is loaded or session data is pushed, so the host receives no
            // update for this run.
            if (mysteryBoxRuntime.ssPosition == -1) {
                Logger.d(TAG, "mysteryBox: Feature disabled via runtime (ss_position = -1)")
                return
            }

            // Must come before resolvedRequiredRvCount is read, because that count is resolved per
            // user bucket.
            calculateUserBuckets()

            if (mysteryBoxRuntime.resolvedRequiredRvCount == -1) {
                Logger.d(TAG, "mysteryBox: Feature disabled for user's bucket (w2e_to_unlock resolved to -1)")
                isUserEligible = false
                return
            }

            loadPersistedState()

            val todayMidnightLocal = MediationUtil.getLocalMidnightTimestamp()
            // Example: state saved yesterday carries yesterday's midnight, which is below today's
            // midnight, so it is reset. State saved today carries today's midnight and is kept.
            val isStateValid = stateTimestamp >= todayMidnightLocal
            Logger.d(TAG, "mysteryBox: State validity check - stateTimestamp=$stateTimestamp, todayMidnight=$todayMidnightLocal, isValid=$isStateValid")

            if (!isStateValid) {
                Logger.d(TAG, "mysteryBox: State expired or first time, computing fresh state")
                rvWatchedProgress = 0
                dailyGrantCount = 0
                cooldownEndTime = 0L
                stateTimestamp = todayMidnightLocal
                // Snapshots the required count for the day, so a persisted day keeps its threshold
                // across reloads even if the runtime resolves a different value.
                storedRequiredRvCount = mysteryBoxRuntime.resolvedRequiredRvCount
                computeReward()
                saveState()
                // For eligible users, tracking is sent only when a new day's state is created, not
                // on every initialize.
                sendEligibilityTracking()
            } else {
                Logger.d(TAG, "mysteryBox: Using persisted state - requiredRvCount=$storedRequiredRvCount, progress=$rvWatchedProgress, dailyGrants=$dailyGrantCount, cooldownEnd=$cooldownEndTime, reward=$computedReward")
            }

            pushSessionData()
            // initialize() schedules itself, so each run queues the next midnight run.
            scheduleMidnightReinitialize()

        } catch (e: Exception) {
            Logger.e(TAG, "mysteryBox: initialize", e)
        }
    }

    /**
     * Builds the runtime name from FEATURE_NAME, the variant and the payer flag, for example
     * variant 2 and non-payer gives "admon_w2e_mystery_box_var2_non_payer". Any other variant,
     * including control, returns false without fetching. The parse result is also reported to
     * FeatureHealth.
     */
    override fun loadRuntime(): Boolean {
        try {
            val isPayer = AdmonMediation.getInstance().applicationData.payerStatus
            val runtimeName = when (experimentVariant) {
                1 -> if (isPayer) "${FEATURE_NAME}_var1_payer" else "${FEATURE_NAME}_var1_non_payer"
                2 -> if (isPayer) "${FEATURE_NAME}_var2_payer" else "${FEATURE_NAME}_var2_non_payer"
                3 -> if (isPayer) "${FEATURE_NAME}_var3_payer" else "${FEATURE_NAME}_var3_non_payer"
                else -> {
                    Logger.d(TAG, "mysteryBox: Unknown variant $experimentVariant")
                    return false
                }
            }

            Logger.d(TAG, "mysteryBox: Loading runtime for variant=$experimentVariant, isPayer=$isPayer, runtimeName=$runtimeName")

            val rawData = AdmonMediation.getInstance().admonConfig.getRuntime(runtimeName)
            Logger.d(TAG, "mysteryBox: Raw runtime data - $rawData")

            val parseSuccess = mysteryBoxRuntime.loadRuntimes(rawData)

            FeatureHealth.checkRuntime(FEATURE_NAME, parseSuccess, rawData, mysteryBoxRuntime.toString())

            return parseSuccess

        } catch (e: Exception) {
            Logger.e(TAG, "mysteryBox: Error loading runtimes ", e)
            return false
        }
    }

    /**
     * Eligible only when featureMinDiff is not -1, the calendar day has reached it and the variant
     * is not control. Example: featureMinDiff 3 gives false on day 2 and true from day 3.
     */
    override suspend fun updateEligibility() {
        val calendarDay = PrebidUtils.getCalendarDay(AdmonMediation)
        val featureMinDiff = mysteryBoxRuntime.featureMinDiff

        isUserEligible = featureMinDiff != -1 && calendarDay >= featureMinDiff && experimentVariant != VARIANT_CONTROL

        Logger.d(TAG, "mysteryBox: isUserEligible=$isUserEligible (calendarDay=$calendarDay, featureMinDiff=$featureMinDiff)")
    }

    /**
     * Returns "progress:required:flag" for mystery-box views and an empty string otherwise or when
     * not eligible. Progress is computed before incrementing because incrementRvProgress() resets
     * to 0 at the threshold. Example: with required 3 and progress 2, it returns "3:3:1", resets
     * internal progress to 0 and claims the reward. The cooldown and daily limit are not checked
     * here.
     */
    fun onRvCompleted(source: String): String {
        if (!isUserEligible) return ""

        if (source == AD_TYPE_MYSTERY_BOX) {
            val requiredCount = storedRequiredRvCount.takeIf { it > 0 } ?: mysteryBoxRuntime.resolvedRequiredRvCount
            val progressAfterIncrement = rvWatchedProgress + 1
            val isThresholdReached = progressAfterIncrement >= requiredCount
            // The increment, and any reset, must happen before the claim so that the state saved
            // inside clearComputedRewardAndStartCooldown() already has progress 0.
            incrementRvProgress()

            if (isThresholdReached) {
                clearComputedRewardAndStartCooldown()
            } else {
                // On the threshold path, saving happens inside
                // clearComputedRewardAndStartCooldown().
                saveState()
            }
            return "$progressAfterIncrement:$requiredCount:${if (isThresholdReached) "1" else "0"}"
        }
        return ""
    }

    /**
     * Returns the progress after a possible reset, so the result is 0 when the threshold is hit;
     * onRvCompleted() ignores the return value.
     */
    private fun incrementRvProgress(): Int {
        rvWatchedProgress++
        val requiredCount = storedRequiredRvCount.takeIf { it > 0 } ?: mysteryBoxRuntime.resolvedRequiredRvCount
        Logger.d(TAG, "mysteryBox: RV progress incremented - rvProgress=$rvWatchedProgress/$requiredCount")

        if (rvWatchedProgress >= requiredCount) {
            Logger.d(TAG, "mysteryBox: Progress complete, auto-resetting progress (reward stays intact)")
            resetRvProgress()
        }

        return rvWatchedProgress
    }

    /**
     * Reads the string written by saveState(). Fewer than 5 fields is ignored, and 11 or more
     * fields also carry the reward. Unparseable numbers default to 0, or to -1 for the reward
     * type. If the database is not ready, the defaults stay, and stateTimestamp 0 makes
     * initialize() start a fresh day.
     */
    private fun loadPersistedState() {
        try {
            val dbHelper = DataBaseHelper.getInstance()
            if (!dbHelper.isInitialized) return

            val savedState = dbHelper.primitiveSettings.getStringOrNull("MYSTERY_BOX_DATA_STORE") ?: ""
            if (savedState.isEmpty()) return

            val parts = savedState.split(":")
            if (parts.size >= 5) {
                stateTimestamp = parts[0].toLongOrNull() ?: 0L
                storedRequiredRvCount = parts[1].toIntOrNull() ?: 0
                rvWatchedProgress = parts[2].toIntOrNull() ?: 0
                dailyGrantCount = parts[3].toIntOrNull() ?: 0
                cooldownEndTime = parts[4].toLongOrNull() ?: 0L

                if (parts.size >= 11) {
                    val rewardType = parts[5].toIntOrNull() ?: -1
                    val rewardCount = parts[6].toIntOrNull() ?: 0
                    val burstCount = parts[7].toIntOrNull() ?: 0
                    val timedHintType = parts[8].toIntOrNull() ?: 0
                    val timedHintDuration = parts[9].toIntOrNull() ?: 0
                    val tierAdjustment = parts[10].toIntOrNull() ?: 0

                    // The "-1:0:0:0:0:0" placeholder written for a missing reward fails this
                    // check, so computedReward keeps whatever value it already holds.
                    if (rewardType >= 0 && rewardCount > 0) {
                        computedReward = ComputedReward(
                            rewardType = rewardType,
                            rewardCount = rewardCount,
                            burstCount = burstCount,
                            timedHintType = timedHintType,
                            timedHintDurationMinutes = timedHintDuration,
                            tierAdjustment = tierAdjustment
                        )
                    }
                }

                Logger.d(TAG, "mysteryBox: Loaded state - timestamp=$stateTimestamp, requiredRvCount=$storedRequiredRvCount, progress=$rvWatchedProgress, dailyGrants=$dailyGrantCount, cooldownEnd=$cooldownEndTime, reward=$computedReward")
            }
        } catch (e: Exception) {
            Logger.e(TAG, "mysteryBox: Error loading persisted state", e)
        }
    }

    /**
     * Also refreshes the stored required count from the runtime, so the next cycle uses the
     * current resolved value.
     */
    private fun resetRvProgress() {
        rvWatchedProgress = 0
        storedRequiredRvCount = mysteryBoxRuntime.resolvedRequiredRvCount
        if (stateTimestamp == 0L) stateTimestamp = MediationUtil.getLocalMidnightTimestamp()
        Logger.d(TAG, "mysteryBox: RV progress reset (reward intact)")
    }

    /**
     * Field order must match loadPersistedState(). The required count and timestamp fall back to
     * the runtime count and today's midnight when unset, and a missing reward is written as
     * "-1:0:0:0:0:0" so the string always has 11 fields.
     */
    private fun saveState() {
        try {
            val dbHelper = DataBaseHelper.getInstance()
            if (!dbHelper.isInitialized) return

            val requiredCount = storedRequiredRvCount.takeIf { it > 0 } ?: mysteryBoxRuntime.resolvedRequiredRvCount
            val timestamp = stateTimestamp.takeIf { it > 0 } ?: MediationUtil.getLocalMidnightTimestamp()

            val stateString = if (computedReward != null) {
                val reward = computedReward!!
                "$timestamp:$requiredCount:$rvWatchedProgress:$dailyGrantCount:$cooldownEndTime:${reward.rewardType}:${reward.rewardCount}:${reward.burstCount}:${reward.timedHintType}:${reward.timedHintDurationMinutes}:${reward.tierAdjustment}"
            } else {
                "$timestamp:$requiredCount:$rvWatchedProgress:$dailyGrantCount:$cooldownEndTime:-1:0:0:0:0:0"
            }

            dbHelper.primitiveSettings.putString("MYSTERY_BOX_DATA_STORE", stateString)
            Logger.d(TAG, "mysteryBox: Saved state - $stateString")

        } catch (e: Exception) {
            Logger.e(TAG, "mysteryBox: Error saving state", e)
        }
    }

    /**
     * The count is the base plus the tier adjustment, falling back to the base when that sum is
     * not positive, and is at least 1. Examples: base 2 with adj -1 gives 1; base 1 with adj -1
     * gives 0, then base 1; base 0 with adj 0 gives 1. Each unit then rolls once against the burst
     * probability, so count 3 with probability 0.2 gives burstCount between 0 and 3.
     */
    private fun computeReward(): ComputedReward {
        val baseRewardCount = mysteryBoxRuntime.resolvedHintGrant
        val extraHints = mysteryBoxRuntime.extraHintGrantProbability
        val burstProb = mysteryBoxRuntime.resolvedBurstHintProbability
        val rewardSystem = mysteryBoxRuntime.resolvedRewardSystem
        val tierAdjustment = calculateTierAdjustment(extraHints)
        val adjustedRewardCount = (baseRewardCount + tierAdjustment).takeIf { it > 0 } ?: baseRewardCount
        val finalRewardCount = adjustedRewardCount.coerceAtLeast(1)

        var ticketRollsUsed = 0
        repeat(finalRewardCount) {
            val randomRoll = Math.random()
            if (randomRoll < burstProb) ticketRollsUsed++
        }

        val timedHintType = mysteryBoxRuntime.timedHintType
        val timedHintDuration = mysteryBoxRuntime.timedHintDurationMinutes

        computedReward = ComputedReward(
            rewardType = rewardSystem,
            rewardCount = finalRewardCount,
            burstCount = ticketRollsUsed,
            timedHintType = timedHintType,
            timedHintDurationMinutes = timedHintDuration,
            tierAdjustment = tierAdjustment
        )
        Logger.d(TAG, "mysteryBox: Computed reward - base=$baseRewardCount, tierAdj=$tierAdjustment, finalCount=$finalRewardCount, burstCount=$ticketRollsUsed, type=$rewardSystem")
        return computedReward!!
    }

    /**
     * Expects at least three underscore-separated parts, of which only the first two are read, as
     * the chances of +1 and 0; anything else gives -1. Example: with "0.2_0.5_0.3", a roll of 0.1
     * gives +1, 0.4 gives 0 and 0.8 gives -1. A non-numeric part counts as 0.
     */
    private fun calculateTierAdjustment(extraGrantProbabilityString: String): Int {
        if (extraGrantProbabilityString.isEmpty()) return 0
        try {
            val parts = extraGrantProbabilityString.split("_")
            if (parts.size < 3) return 0

            val bucket0 = parts[0].toDoubleOrNull() ?: 0.0
            val bucket1 = parts[1].toDoubleOrNull() ?: 0.0
            val priceProxy = Math.random()

            return when {
                priceProxy < bucket0 -> 1
                priceProxy < bucket0 + bucket1 -> 0
                else -> -1
            }
        } catch (e: Exception) {
            Logger.e(TAG, "mysteryBox: Error calculating tier adjustment", e)
            return 0
        }
    }

    /**
     * The window runs from the midnight seven days back to yesterday's midnight, so today is
     * excluded. RV IPD is impressions per active day, for example 21 impressions over 7 active
     * days gives 3.0, and 0 active days gives 0.0.
     */
    private suspend fun calculateActualUserValues() {
        val historicalClient = PrebidUtils.getHistoricalClient(AdmonMediation)
        if (!historicalClient.isInitialized) {
            Logger.d(TAG, "mysteryBox: HistoricalClient not initialized, skipping actual value calculation")
            return
        }

        val yesterdayMidnightMs = MediationUtil.getDMinusNthDayMidnightTimestamp(1)
        val sevenDaysAgoMidnightMs = MediationUtil.getDMinusNthDayMidnightTimestamp(7)

        val rvImps = historicalClient.getImpsCountLastNDays(-1, sevenDaysAgoMidnightMs, yesterdayMidnightMs, 3)
        val sevenDayDauDays = historicalClient.getDauDaysLastNDays(sevenDaysAgoMidnightMs, yesterdayMidnightMs)
        userRvIpd = if (sevenDayDauDays > 0) rvImps.toDouble() / sevenDayDauDays else 0.0
        Logger.d(TAG, "mysteryBox: RV IPD calculation - rvImps=$rvImps, dauDays=$sevenDayDauDays, rvIpd=$userRvIpd")

        userAvgWalletBalance = historicalClient.getAvgWalletBalanceLastNDays(sevenDaysAgoMidnightMs, yesterdayMidnightMs)
        Logger.d(TAG, "mysteryBox: Avg wallet balance=$userAvgWalletBalance")
    }

    /**
     * Relies on the values from calculateActualUserValues(). The runtime resolves its per-bucket
     * values here, and the bucket indices are copied for the session JSON.
     */
    private suspend fun calculateUserBuckets() {
        if (!AdmonMediation.getInstance().featureController.historicalClient.isInitialized) {
            Logger.d(TAG, "mysteryBox: HistoricalClient not initialized, disabling feature")
            isUserEligible = false
            return
        }

        mysteryBoxRuntime.calculateUserBuckets(userRvIpd, userAvgWalletBalance)
        userRvIpdBucket = mysteryBoxRuntime.userRvIpdBucket
        userWalletBucket = mysteryBoxRuntime.userWalletBucket
    }

    /**
     * f is the eligibility flag, g is "limit@cooldownMinutes" (for example "3@30") or empty for
     * the control variant, and s is "rvIpd@avgWalletBalance".
     */
    private fun sendEligibilityTracking() {
        try {
            val f = isUserEligible.toString()
            val g = if (experimentVariant == 0) "" else "${mysteryBoxRuntime.dailyGrantLimit}@${mysteryBoxRuntime.cooldownDurationMinutes}"
            val s = "$userRvIpd@$userAvgWalletBalance"
            AdmonMediation.getInstance().mediation.trackAd(ANALYTICS_LOG_TYPE, "is_eligible", "", f, g, s)
            Logger.d(TAG, "mysteryBox: Eligibility tracking sent - eligible=$isUserEligible, f=$f, g=$g, s=$s")
        } catch (e: Exception) {
            Logger.e(TAG, "mysteryBox: Error sending eligibility tracking", e)
        }
    }

    /**
     * Sent when the runtime fails to parse and reports a dimension mismatch reason.
     */
    private fun sendMatrixMismatchTracking(mismatchReason: String) {
        try {
            AdmonMediation.getInstance().mediation.track(
                ANALYTICS_LOG_TYPE, "feature_eligibility", "runtime_value_mismatch",
                mismatchReason, "variant=$experimentVariant", "", ""
            )
            Logger.d(TAG, "mysteryBox: Matrix mismatch tracking sent - $mismatchReason")
        } catch (e: Exception) {
            Logger.e(TAG, "mysteryBox: Error sending matrix mismatch tracking", e)
        }
    }

    /**
     * Clears the computed reward (claimed) and starts cooldown.
     * Called after RV completes when progress threshold is reached.
     */
    fun clearComputedRewardAndStartCooldown() {
        Logger.d(TAG, "mysteryBox: Clearing reward and starting cooldown")
        // Clearing marks the current reward as claimed; a later computeReward() may replace it.
        computedReward = null

        // The count is incremented before the limit check, so with limit 3 the first and second
        // claims each get a new reward and the third leaves computedReward null.
        dailyGrantCount++
        val cooldownMinutes = mysteryBoxRuntime.cooldownDurationMinutes
        // Epoch seconds, for example a 30 minute cooldown gives now plus 1800.
        cooldownEndTime = MediationUtil.getCurrentTimestamp() + (cooldownMinutes * 60)
        Logger.d(TAG, "mysteryBox: Grant count=$dailyGrantCount, cooldown ends at $cooldownEndTime seconds (${cooldownMinutes}m from now)")

        val dailyLimit = mysteryBoxRuntime.dailyGrantLimit
        if (dailyGrantCount < dailyLimit) {
            Logger.d(TAG, "mysteryBox: Grants remaining (${dailyLimit - dailyGrantCount}), computing next reward")
            computeReward()
        } else {
            Logger.d(TAG, "mysteryBox: Daily limit reached ($dailyGrantCount/$dailyLimit)")
        }
        saveState()
        pushSessionData()
    }

    /**
     * isEligible is always written as true because ineligible users return early. Remaining grants
     * are clamped at 0, and computedReward is left out when no reward is pending.
     */
    private fun pushSessionData() {
        if (!isUserEligible) {
            Logger.d(TAG, "mysteryBox: Not pushing session data - not eligible")
            return
        }
        try {
            val dailyGrantLimit = mysteryBoxRuntime.dailyGrantLimit
            val remaining = (dailyGrantLimit - dailyGrantCount).coerceAtLeast(0)
            val resolvedRequiredRvCount = storedRequiredRvCount.takeIf { it > 0 } ?: mysteryBoxRuntime.resolvedRequiredRvCount

            val sessionData = buildJsonObject {
                put("isEligible", JsonPrimitive(true))
                put("requiredRvCount", JsonPrimitive(resolvedRequiredRvCount))
                put("dailyGrantLimit", JsonPrimitive(dailyGrantLimit))
                put("remainingDailyGrants", JsonPrimitive(remaining))
                put("cooldownEndTime", JsonPrimitive(cooldownEndTime))
                put("cooldownDurationMinutes", JsonPrimitive(mysteryBoxRuntime.cooldownDurationMinutes))
                put("ssPosition", JsonPrimitive(mysteryBoxRuntime.ssPosition))
                put("ssW2eIconSwitch", JsonPrimitive(mysteryBoxRuntime.ssW2eIconSwitch))
                put("notifAvailability", JsonPrimitive(mysteryBoxRuntime.notifAvailability))
                put("notifExpiry", JsonPrimitive(mysteryBoxRuntime.notifExpiry))
                put("rvWatchedProgress", JsonPrimitive(rvWatchedProgress))
                put("rvIpdBucket", JsonPrimitive(userRvIpdBucket))
                put("walletBucket", JsonPrimitive(userWalletBucket))
                getComputedRewardString().takeIf { it.isNotEmpty() }?.let { put("computedReward", JsonPrimitive(it)) }
            }

            Logger.d(TAG, "mysteryBox: Pushing session data via callback - $sessionData")
            AdmonMediation.getInstance().featureListeners?.onMysteryBoxSessionUpdated(sessionData.toString())

        } catch (e: Exception) {
            Logger.e(TAG, "mysteryBox: Error pushing session data", e)
        }
    }

    /** @return Epoch seconds, or 0 if no cooldown. */
    fun getCooldownEndTime(): Long = cooldownEndTime

    /**
     * Whether cooldown is currently active.
     */
    fun isCooldownActive(): Boolean = cooldownEndTime > 0 && MediationUtil.getCurrentTimestamp() < cooldownEndTime

    /**
     * Get computed reward as colon-separated string for session data.
     */
    fun getComputedRewardString(): String {
        // Unlike the persisted string, this form omits tierAdjustment and has five fields.
        val reward = computedReward ?: return ""
        return "${reward.rewardType}:${reward.rewardCount}:${reward.burstCount}:${reward.timedHintType}:${reward.timedHintDurationMinutes}"
    }

    /**
     * Clamped so that a grant count above the limit reports 0, not a negative number.
     */
    fun getRemainingDailyGrants(): Int = (mysteryBoxRuntime.dailyGrantLimit - dailyGrantCount).coerceAtLeast(0)

    fun getComputedReward(): ComputedReward? = computedReward

    fun isFeatureEnabled(): Boolean = isUserEligible

    /**
     * Cancels any pending job so at most one midnight run is queued. The delay is the next local
     * midnight minus now in seconds, converted to milliseconds for the task. Example: at 22:30 the
     * delay is 5400 s, logged as "1h 30m".
     */
    private fun scheduleMidnightReinitialize() {
        midnightReinitJob?.cancel()
        midnightReinitJob = null

        val nowEpochSeconds = MediationUtil.getCurrentTimestamp()
        val tomorrowMidnightLocalSeconds = MediationUtil.getLocalMidnightTimestamp() + 86400L
        val delaySeconds = tomorrowMidnightLocalSeconds - nowEpochSeconds

        if (delaySeconds <= 0) {
            Logger.w(TAG, "mysteryBox: Midnight re-init delay is non-positive ($delaySeconds s), skipping schedule")
            return
        }

        val hours = delaySeconds / 3600
        val minutes = (delaySeconds % 3600) / 60
        Logger.d(TAG, "mysteryBox: Scheduling midnight re-init in ${delaySeconds}s (~${hours}h ${minutes}m)")

        midnightReinitJob = ExecutorUtil.scheduleTask(
            {
                Logger.d(TAG, "mysteryBox: Midnight timer fired, re-initializing")
                // Reruns the whole initialize(), which resets an expired day's state and schedules
                // the following midnight.
                initialize()
            },
            delaySeconds * 1000L,
            ::onMidnightReinitError
        )
    }

    private fun onMidnightReinitError(e: Exception) {
        Logger.e(TAG, "mysteryBox: Midnight re-init timer error", e)
    }

    private companion object {
        const val TAG = "Feature:"

        const val FEATURE_NAME = "admon_w2e_mystery_box"
        const val ANALYTICS_LOG_TYPE = "admon_w2e_mystery_box"
        const val AD_TYPE_MYSTERY_BOX = "mystery_box"

        /**
         * Compared against experimentVariant in updateEligibility(); loadRuntime() also rejects
         * this value because it has no runtime name.
         */
        const val VARIANT_CONTROL = 0
    }
}
