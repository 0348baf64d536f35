/*
 * Turns one colon-separated runtime string into bucket thresholds and string-encoded matrices,
 * then picks one cell per matrix for the current user. loadRuntimes splits and stores the tokens
 * and checks that the matrices share one shape. calculateUserBuckets then maps the calendar day
 * and w2ePerDauDay onto a cohort row and a w2e column through MediationUtil.getBucketIndex. It
 * hands those two indices to resolveUserValues, which fills the public resolved fields. Call
 * loadRuntimes before calculateUserBuckets; otherwise the matrix fields are still empty and every
 * resolved value comes out as zero, false or an empty list.
 */
package `in`.mellavo.admon.feature.video.rvLadder

import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class RvLadderRuntime {
    /**
     * Cohort thresholds that calendarDay is bucketed against; a list holding just -1 makes
     * loadRuntimes reject the whole config.
     */
    var cohortBucketThresholds: List<Int> = listOf<Int>()
        private set
    /**
     * Parsed with toInt, so a non-numeric entry throws and loadRuntimes returns false, with the
     * fields assigned before it keeping their new values.
     */
    var autoPopup: List<Int> = listOf<Int>()
        private set
    var excludeMinDiff: String = ""
        private set
    /**
     * Stays 7 both by default and when its token is not an integer.
     */
    var lookBackPeriod: Int = 7
        private set
    /**
     * Thresholds that w2ePerDauDay is bucketed against to choose the column inside a cohort row.
     */
    private var w2ePerDauDayBucketThresholds = listOf<Double>()
    /**
     * This and the matrix fields below keep the raw token text and are only read cell by cell when
     * values are resolved.
     */
    private var numberOfLadderStepsMatrix = ""
    private var freeRewardTypeOfLadderStepsMatrix = ""
    private var freeRewardIncrementalTimerMatrix = ""
    private var rewardTypeOfLadderStepsMatrix = ""
    private var rewardValueOfLadderStepsMatrix = ""
    /**
     * Defaults to 1, and falls back to 1 when its token is not an integer.
     */
    var showIconAfterCompletion: Int = 1
        private set
    private var autoApplySwitchMatrix = ""
    /**
     * Expected as "limit@cooldown" and shared by all users, because it is not indexed by bucket.
     */
    private var ladderDailyLimit = ""
    var rvLadderNotif: String = ""
        private set
    var rvLadderToasterSurface: List<Int> = listOf<Int>()
        private set

    /**
     * Both indices start at 0, so resolving before calculateUserBuckets reads the first row and
     * the first column.
     */
    private var userCohortBucketIndex: Int = 0
    private var userW2eBucketIndex: Int = 0

    /**
     * The resolved fields are written only by resolveUserValues, so they reflect the bucket
     * indices from the last calculateUserBuckets call.
     */
    var resolvedLadderSteps: Int = 0
        private set
    var resolvedFreeRewardEnabled: Boolean = false
        private set
    var resolvedFreeRewardTimer: Int = 0
        private set
    var resolvedFreeRewardCoins: Int = 0
        private set
    var resolvedIncrementalTimer: Int = 0
        private set
    var resolvedRewardTypes: List<Int> = emptyList()
        private set
    var resolvedRewardValues: List<Int> = emptyList()
        private set
    var resolvedAutoApply: Boolean = false
        private set
    var resolvedDailyLimitCount: Int = 0
        private set
    var resolvedDailyLimitCooldown: Int = 0
        private set

    /**
     * Holds the message for the first mismatch found; a later successful validation does not clear
     * it.
     */
    var matrixDimensionMismatch: String = ""
        private set

    companion object {
        /**
         * Upper cap on resolved steps, which also limits how many reward types and values are
         * kept.
         */
        private const val MAX_LADDER_STEPS = 6
    }
    
    // Matrices hold cohort rows separated by "@", each row holding w2e buckets separated by "_".
    // Out-of-range indices fall back to the last row/bucket.
    private fun parseBucketMatrixValue(runtimeValue: String, cohortBucketIndex: Int, w2eBucketIndex: Int): Double {
        if (!MediationUtil.isValidString(runtimeValue.trim())) return 0.0
        
        try {
            // Example: "3_4@5_6" with cohort index 1 and w2e index 5 selects row "5_6", clamps the
            // column to 1 and returns 6.0; a non-numeric cell gives 0.0.
            val cohortValues = runtimeValue.trim().split("@").map { it.trim() }
            val selectedCohortString = cohortValues[if (cohortBucketIndex >= cohortValues.size) {
                cohortValues.size - 1
            } else {
                cohortBucketIndex
            }]
            
            val w2eValues = selectedCohortString.split("_").map { it.trim() }
            return w2eValues[if (w2eBucketIndex >= w2eValues.size) {
                w2eValues.size - 1
            } else {
                w2eBucketIndex
            }].toDoubleOrNull() ?: 0.0
        } catch (e: Exception) {
            Logger.e("Feature:", "rvLadder: Error parsing bucket matrix: $runtimeValue", e)
            return 0.0
        }
    }
    
    private fun parseDailyLimitConfig(runtimeValue: String): Pair<Int, Int> {
        return try {
            // "3@60" gives (3, 60) and extra parts after the second are ignored; "3" alone gives
            // (0, 0), and a non-integer part becomes 0.
            val parts = runtimeValue.split("@")
            if (parts.size >= 2) {
                val limit = parts[0].toIntOrNull() ?: 0
                val cooldown = parts[1].toIntOrNull() ?: 0
                Pair(limit, cooldown)
            } else {
                Pair(0, 0)
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "rvLadder: Error parsing daily limit config: $runtimeValue", e)
            Pair(0, 0)
        }
    }
    
    private fun parseFreeRewardConfig(runtimeValue: String, cohortBucketIndex: Int, w2eBucketIndex: Int): Pair<Int, Int> {
        try {
            // Row and column are chosen with the same clamp-to-last rule as
            // parseBucketMatrixValue, but there is no up-front string check here.
            val cohortValues = runtimeValue.split("@").map { it.trim() }
            val selectedCohortString = cohortValues[if (cohortBucketIndex >= cohortValues.size) {
                cohortValues.size - 1
            } else {
                cohortBucketIndex
            }]
            val w2eValues = selectedCohortString.split("_").map { it.trim() }
            val selectedValue = w2eValues[if (w2eBucketIndex >= w2eValues.size) {
                w2eValues.size - 1
            } else {
                w2eBucketIndex
            }]
            
            // Cell format is "timer^coins"; a timer of -1 disables the free reward.
            val parts = selectedValue.split("^")
            // A cell without "^" such as "30" yields (0, 0); for "30^10_-1^5" at w2e index 1 the
            // cell "-1^5" also yields (0, 0).
            if (parts.size >= 2) {
                val timer = parts[0].toIntOrNull() ?: 0
                val coins = parts[1].toIntOrNull() ?: 0
                return if (timer == -1) Pair(0, 0) else Pair(timer, coins)
            } else {
                return Pair(0, 0)
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "rvLadder: Error parsing free reward config: $runtimeValue", e)
            return Pair(0, 0)
        }
    }
    
    private fun parseRewardArray(runtimeValue: String, cohortBucketIndex: Int, w2eBucketIndex: Int, numberOfSteps: Int): List<Int> {
        try {
            val cohortValues = runtimeValue.split("@").map { it.trim() }
            val selectedCohortString = cohortValues[if (cohortBucketIndex >= cohortValues.size) {
                cohortValues.size - 1
            } else {
                cohortBucketIndex
            }]
            val w2eValues = selectedCohortString.split("_").map { it.trim() }
            val selectedValue = w2eValues[if (w2eBucketIndex >= w2eValues.size) {
                w2eValues.size - 1
            } else {
                w2eBucketIndex
            }]

            // Entries that are not integers are dropped rather than zeroed, so "1^x^4" becomes [1,
            // 4] and later entries shift to earlier steps.
            val rewardValues = selectedValue.split("^").mapNotNull { it.toIntOrNull() }
            
            // Truncates to the resolved step count: with 2 steps "5^10^20" gives [5, 10], and a
            // cell with fewer entries gives a list shorter than the step count.
            return rewardValues.take(numberOfSteps)
        } catch (e: Exception) {
            Logger.e("Feature:", "rvLadder: Error parsing reward array: $runtimeValue", e)
            return emptyList()
        }
    }
    
    private fun resolveUserValues() {
        // Steps must be resolved first because both reward arrays below are truncated to this
        // count.
        val ladderSteps = parseBucketMatrixValue(numberOfLadderStepsMatrix, userCohortBucketIndex, userW2eBucketIndex)
        // toInt truncates, so a cell of 3.7 resolves to 3 steps; only the upper bound is capped,
        // not negatives.
        resolvedLadderSteps = ladderSteps.toInt()
        
        if (resolvedLadderSteps > MAX_LADDER_STEPS) {
            resolvedLadderSteps = MAX_LADDER_STEPS
        }
        
        val (freeTimer, freeCoins) = parseFreeRewardConfig(freeRewardTypeOfLadderStepsMatrix, userCohortBucketIndex, userW2eBucketIndex)
        // Only a positive timer enables the free reward; a negative timer other than -1, such as
        // -5, is kept as the timer but leaves the reward disabled.
        resolvedFreeRewardEnabled = freeTimer > 0
        resolvedFreeRewardTimer = freeTimer
        resolvedFreeRewardCoins = freeCoins
        
        val incrementalTimer = parseBucketMatrixValue(freeRewardIncrementalTimerMatrix, userCohortBucketIndex, userW2eBucketIndex)
        resolvedIncrementalTimer = incrementalTimer.toInt()
        
        resolvedRewardTypes = parseRewardArray(rewardTypeOfLadderStepsMatrix, userCohortBucketIndex, userW2eBucketIndex, resolvedLadderSteps)
        resolvedRewardValues = parseRewardArray(rewardValueOfLadderStepsMatrix, userCohortBucketIndex, userW2eBucketIndex, resolvedLadderSteps)

        val autoApply = parseBucketMatrixValue(autoApplySwitchMatrix, userCohortBucketIndex, userW2eBucketIndex)
        // The double is truncated before the compare, so both "1" and "1.9" switch auto-apply on
        // and any other value leaves it off.
        resolvedAutoApply = autoApply.toInt() == 1
        
        // Unlike the other values, this ignores the user's buckets.
        val dailyLimit = parseDailyLimitConfig(ladderDailyLimit)
        resolvedDailyLimitCount = dailyLimit.first
        resolvedDailyLimitCooldown = dailyLimit.second
        
        Logger.d("Feature:", "rvLadder: resolvedLadderSteps=$resolvedLadderSteps")
        Logger.d("Feature:", "rvLadder: resolvedFreeRewardEnabled=$resolvedFreeRewardEnabled")
        Logger.d("Feature:", "rvLadder: resolvedFreeRewardTimer=$resolvedFreeRewardTimer")
        Logger.d("Feature:", "rvLadder: resolvedFreeRewardCoins=$resolvedFreeRewardCoins")
        Logger.d("Feature:", "rvLadder: resolvedIncrementalTimer=$resolvedIncrementalTimer")
        Logger.d("Feature:", "rvLadder: resolvedRewardTypes=$resolvedRewardTypes")
        Logger.d("Feature:", "rvLadder: resolvedRewardValues=$resolvedRewardValues")
        Logger.d("Feature:", "rvLadder: resolvedAutoApply=$resolvedAutoApply")
        Logger.d("Feature:", "rvLadder: resolvedDailyLimitCount=$resolvedDailyLimitCount")
        Logger.d("Feature:", "rvLadder: resolvedDailyLimitCooldown=$resolvedDailyLimitCooldown")
    }
    
    // All matrices must have the same cohort rows and w2e columns as numberOfLadderSteps.
    private fun validateMatrixDimensions(): Boolean {
        // The numberOfLadderSteps matrix is in this map too, so its row count is also checked
        // against itself; autoApplySwitchMatrix is not listed, and lookups into it rely only on
        // the clamp-to-last rule.
        val matrices = mapOf(
            "numberOfLadderSteps" to numberOfLadderStepsMatrix,
            "freeRewardTypeOfLadderSteps" to freeRewardTypeOfLadderStepsMatrix,
            "freeRewardIncrementalTimer" to freeRewardIncrementalTimerMatrix,
            "rewardTypeOfLadderSteps" to rewardTypeOfLadderStepsMatrix,
            "rewardValueOfLadderSteps" to rewardValueOfLadderStepsMatrix
        )

        // Splitting an empty string yields one empty part, so an empty matrix counts as one row
        // with one column.
        val numberOfLadderSteps = numberOfLadderStepsMatrix.split("@").map { it.trim() }
        val numBuckets = numberOfLadderSteps.size

        // The column count of row 0 becomes the width every row of every matrix must match;
        // "2_3@4_5" is 2x2, while "1_2@3" fails at row 1 with 1 vs 2.
        val firstBucketValues = numberOfLadderSteps.firstOrNull()?.split("_")?.size ?: 0
        for ((bucketIndex, bucket) in numberOfLadderSteps.withIndex()) {
            val w2eCount = bucket.split("_").size
            if (w2eCount != firstBucketValues) {
                matrixDimensionMismatch = "numberOfLadderSteps row $bucketIndex w2e count mismatch: $w2eCount vs expected $firstBucketValues"
                return false
            }
        }

        for ((matrixName, matrix) in matrices) {
            // Rows are compared by the number of "@"-separated parts, so a matrix with a different
            // cohort count fails before its columns are looked at.
            val buckets = matrix.split("@").map { it.trim() }
            if (buckets.size != numBuckets) {
                matrixDimensionMismatch = "$matrixName cohort count mismatch: ${buckets.size} vs expected $numBuckets"
                return false
            }

            for ((bucketIndex, bucket) in buckets.withIndex()) {
                val w2eCount = bucket.split("_").size
                if (w2eCount != firstBucketValues) {
                    matrixDimensionMismatch = "$matrixName row $bucketIndex w2e count mismatch: $w2eCount vs expected $firstBucketValues"
                    return false
                }
            }
        }

        Logger.d("Feature:", "rvLadder: Matrix dimensions validated - ${numBuckets}x${firstBucketValues}")
        return true
    }
    
    fun calculateUserBuckets(calendarDay: Int, w2ePerDauDay: Double) {
        // Cohort thresholds are stored as Ints and widened to doubles here so both lookups go
        // through the same helper.
        userCohortBucketIndex = MediationUtil.getBucketIndex(calendarDay.toDouble(), cohortBucketThresholds.map { it.toDouble() })
        userW2eBucketIndex = MediationUtil.getBucketIndex(w2ePerDauDay, w2ePerDauDayBucketThresholds)
        
        Logger.d("Feature:", "rvLadder: userDiff=$calendarDay, userCohortBucketIndex=$userCohortBucketIndex")
        Logger.d("Feature:", "rvLadder: w2ePerDauDay=$w2ePerDauDay, userW2eBucketIndex=$userW2eBucketIndex")
        
        // Resolving right after bucketing keeps the resolved fields in step with the indices;
        // calling again for a new day or rate recomputes everything.
        resolveUserValues()
    }
    
    fun loadRuntimes(runtimeString: String): Boolean {
        if (!MediationUtil.isValidString(runtimeString)) {
            Logger.d("Feature:", "rvLadder: Runtime string is invalid")
            return false
        }
        try {
            // Tokens are trimmed, and tokens beyond the fifteenth are ignored.
            val toks = runtimeString.split(":").map { it.trim() }
            if (toks.size < 15) {
                Logger.d("Feature:", "rvLadder: Runtime length insufficient ${toks.size}")
                return false
            }

            cohortBucketThresholds = MediationUtil.parseBucketThresholdsAsInt(toks[0])

            // This check runs before the later tokens are stored, so a disabled config leaves the
            // other fields as they were.
            if (cohortBucketThresholds.size == 1 && cohortBucketThresholds[0] == -1) {
                Logger.d("Feature:", "rvLadder: Cohort bucket disabled (length=1, value=-1)")
                return false
            }
            
            // Token order: cohort thresholds, autoPopup, excludeMinDiff, lookBackPeriod, w2e
            // thresholds, five matrices, icon flag, auto-apply matrix, daily limit, notif, toaster
            // surfaces.
            autoPopup = toks[1].split("_").map { it.toInt() }
            excludeMinDiff = toks[2]
            lookBackPeriod = toks[3].toIntOrNull() ?: 7

            w2ePerDauDayBucketThresholds = MediationUtil.parseBucketThresholdsAsDouble(toks[4])

            numberOfLadderStepsMatrix = toks[5]
            freeRewardTypeOfLadderStepsMatrix = toks[6]
            freeRewardIncrementalTimerMatrix = toks[7]
            rewardTypeOfLadderStepsMatrix = toks[8]

            rewardValueOfLadderStepsMatrix = toks[9]

            showIconAfterCompletion = toks[10].toIntOrNull() ?: 1
            autoApplySwitchMatrix = toks[11]
            ladderDailyLimit = toks[12]

            rvLadderNotif = toks[13]

            // Entries that are not integers are dropped instead of failing the load.
            rvLadderToasterSurface = toks[14].split("@").mapNotNull { it.trim().toIntOrNull() }

            Logger.d("Feature:", "rvLadder: cohortBucketThresholds=$cohortBucketThresholds")
            Logger.d("Feature:", "rvLadder: autoPopup=$autoPopup")
            Logger.d("Feature:", "rvLadder: excludeMinDiff=$excludeMinDiff")
            Logger.d("Feature:", "rvLadder: lookBackPeriod=$lookBackPeriod")
            Logger.d("Feature:", "rvLadder: w2ePerDauDayBucketThresholds=$w2ePerDauDayBucketThresholds")
            Logger.d("Feature:", "rvLadder: numberOfLadderStepsMatrix=$numberOfLadderStepsMatrix")
            Logger.d("Feature:", "rvLadder: freeRewardTypeOfLadderStepsMatrix=$freeRewardTypeOfLadderStepsMatrix")
            Logger.d("Feature:", "rvLadder: freeRewardIncrementalTimerMatrix=$freeRewardIncrementalTimerMatrix")
            Logger.d("Feature:", "rvLadder: rewardTypeOfLadderStepsMatrix=$rewardTypeOfLadderStepsMatrix")
            Logger.d("Feature:", "rvLadder: rewardValueOfLadderStepsMatrix=$rewardValueOfLadderStepsMatrix")
            Logger.d("Feature:", "rvLadder: showIconAfterCompletion=$showIconAfterCompletion")
            Logger.d("Feature:", "rvLadder: autoApplySwitchMatrix=$autoApplySwitchMatrix")
            Logger.d("Feature:", "rvLadder: ladderDailyLimit=$ladderDailyLimit")
            Logger.d("Feature:", "rvLadder: rvLadderNotifPayer=$rvLadderNotif")
            Logger.d("Feature:", "rvLadder: rvLadderToasterSurface=$rvLadderToasterSurface")

            // Validation runs only after every field is assigned, so a false result still leaves
            // the new config in the fields.
            val dimensionsValid = validateMatrixDimensions()
            if (!dimensionsValid) {
                Logger.d("Feature:", "rvLadder: Matrix dimension mismatch - $matrixDimensionMismatch")
                return false
            }
            
            return true
        } catch (e: Exception) {
            // Any throw while parsing, including bad autoPopup entries or helper failures, is
            // reported as a failed load.
            Logger.e("Feature:", "rvLadder: Exception in parsing runtimes", e)
            return false
        }
    }
    
    /**
     * Dumps the raw config, the bucket indices and the resolved values as colon-separated
     * label=value pairs; it is only a readable dump and is not read back by loadRuntimes.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        val cohortThresholdsStr = cohortBucketThresholds.joinToString("_")
        val w2ePerDauThresholdsStr = w2ePerDauDayBucketThresholds.joinToString("_")

        sb.append("cohortBuckets=").append(cohortThresholdsStr)
        // autoPopup and the toaster surfaces print in the List default bracket form, while
        // thresholds are joined with "_" and resolved arrays with "^".
        sb.append(":autoPopup=").append(autoPopup)
        sb.append(":excludeMinDiff=").append(excludeMinDiff)
        sb.append(":lookBackPeriod=").append(lookBackPeriod)
        sb.append(":w2eBuckets=").append(w2ePerDauThresholdsStr)

        sb.append(":numberOfLadderSteps=").append(numberOfLadderStepsMatrix)
        sb.append(":freeRewardType=").append(freeRewardTypeOfLadderStepsMatrix)
        sb.append(":freeRewardTimer=").append(freeRewardIncrementalTimerMatrix)
        sb.append(":rewardTypes=").append(rewardTypeOfLadderStepsMatrix)
        sb.append(":rewardValues=").append(rewardValueOfLadderStepsMatrix)
        sb.append(":showIconAfterCompletion=").append(showIconAfterCompletion)
        sb.append(":autoApply=").append(autoApplySwitchMatrix)
        sb.append(":dailyLimit=").append(ladderDailyLimit)
        sb.append(":notif=").append(rvLadderNotif)
        sb.append(":rvLadderToasterSurface=").append(rvLadderToasterSurface)

        sb.append(":userCohortBucketIndex=").append(userCohortBucketIndex)
        sb.append(":userW2eBucketIndex=").append(userW2eBucketIndex)
        sb.append(":resolvedLadderSteps=").append(resolvedLadderSteps)
        sb.append(":resolvedFreeRewardEnabled=").append(resolvedFreeRewardEnabled)
        sb.append(":resolvedFreeRewardCoins=").append(resolvedFreeRewardCoins)
        sb.append(":resolvedFreeRewardTimer=").append(resolvedFreeRewardTimer)
        sb.append(":resolvedIncrementalTimer=").append(resolvedIncrementalTimer)
        sb.append(":resolvedRewardTypes=").append(resolvedRewardTypes.joinToString("^"))
        sb.append(":resolvedRewardValues=").append(resolvedRewardValues.joinToString("^"))
        sb.append(":resolvedAutoApply=").append(resolvedAutoApply)
        sb.append(":resolvedDailyLimitCount=").append(resolvedDailyLimitCount)
        sb.append(":resolvedDailyLimitCooldown=").append(resolvedDailyLimitCooldown)
        return sb.toString()
    }
}
