/*
 * Parses a ':'-separated runtime string into bucket thresholds, four bucket matrices and scalar
 * settings, then resolves per-user values from those matrices. loadRuntimes must run first:
 * calculateUserBuckets reads the thresholds and matrix strings it stored, turns the user's rvIpd
 * and average wallet balance into two bucket indices, and looks up one cell in each matrix with
 * them. Each matrix is a string whose '@'-separated rows are indexed by the rvIpd bucket and whose
 * '_'-separated cells are indexed by the wallet bucket. Results are public fields with private
 * setters, so callers read state after the calls rather than getting return values.
 */
package `in`.mellavo.admon.feature.mysteryBox

import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class MysteryBoxRuntime {
    // Resolved bucket results
    var resolvedBurstHintProbability: Double = 0.0
        private set
    var resolvedHintGrant: Int = 0
        private set
    /**
     * Count of rewarded views required; after calculateUserBuckets it is never above
     * MAX_W2E_TO_UNLOCK, and it stays 0 until that runs.
     */
    var resolvedRequiredRvCount: Int = 0
        private set
    var resolvedRewardSystem: Int = 0
        private set
    /**
     * Indices from MediationUtil.getBucketIndex; they pick the matrix row (rvIpd) and cell
     * (wallet) in every lookup.
     */
    var userRvIpdBucket: Int = 0
        private set
    var userWalletBucket: Int = 0
        private set

    /**
     * Stays -1 both before any load and when part 0 of the runtime string isn't an integer.
     */
    var featureMinDiff = -1
        private set

    /**
     * Parsed from '_'-separated numbers; empty when the part is "-1" or when any entry fails to
     * parse.
     */
    var rvIpdBucketThresholds: List<Double> = emptyList()
        private set
    var walletBalanceBucketThresholds: List<Double> = emptyList()
        private set

    /**
     * Matrix strings are kept raw; parseBucketMatrixValue re-splits them on every lookup.
     */
    private var w2eToUnlockMatrix: String = ""
    private var hintGrantMatrix: String = ""
    /**
     * Kept as raw text; unlike the matrices it is never looked up by bucket or shape-checked here.
     */
    var extraHintGrantProbability: String = ""
        private set
    private var burstHintProbabilityMatrix: String = ""
    private var rewardSystemMatrix: String = ""

    /**
     * These defaults are also the fallbacks loadRuntimes uses when a part isn't an integer, so a
     * bad value reverts to the default instead of keeping the previous setting.
     */
    var dailyGrantLimit = 2
        private set
    var cooldownDurationMinutes = 360
        private set
    var ssPosition = 1
        private set
    var ssW2eIconSwitch = 1
        private set
    var notifAvailability = -1
        private set
    var notifExpiry = 1
        private set
    var timedHintType = 2
        private set
    var timedHintDurationMinutes = 180
        private set

    /**
     * Written only when a shape check fails and never cleared, so after a later successful load it
     * can still hold an old message.
     */
    var matrixDimensionMismatch: String = ""
        private set

    companion object {
        /**
         * Example: a w2eToUnlock cell of 8 resolves to 5.
         */
        private const val MAX_W2E_TO_UNLOCK = 5
    }

    /**
     * Sets the two bucket fields first because every matrix lookup below reads them.
     */
    fun calculateUserBuckets(rvIpd: Double, avgWalletBalance: Double) {
        // Step 1: Calculate buckets from thresholds
        userRvIpdBucket = MediationUtil.getBucketIndex(rvIpd, rvIpdBucketThresholds)
        userWalletBucket = MediationUtil.getBucketIndex(avgWalletBalance, walletBalanceBucketThresholds)

        Logger.d(
            "Feature:",
            "mysteryBox: rvIpd=$rvIpd, userRvIpdBucket=$userRvIpdBucket"
        )

        Logger.d(
            "Feature:", "mysteryBox: avgWalletBalance=$avgWalletBalance, userWalletBucket=$userWalletBucket"
        )

        // Step 2: Resolve bucket-based values using 2D matrices
        resolvedRequiredRvCount = parseBucketMatrixValue(
            w2eToUnlockMatrix, userRvIpdBucket, userWalletBucket
        ).toInt()
        // Cap at MAX_W2E_TO_UNLOCK
        if (resolvedRequiredRvCount > Companion.MAX_W2E_TO_UNLOCK) {
            resolvedRequiredRvCount = Companion.MAX_W2E_TO_UNLOCK
        }
        // toInt truncates toward zero, so a cell of 1.9 gives 1; a cell that isn't a number gives
        // 0.
        resolvedHintGrant = parseBucketMatrixValue(hintGrantMatrix, userRvIpdBucket, userWalletBucket).toInt()
        // Kept as a Double with no range check, so a cell outside 0..1 passes through unchanged.
        resolvedBurstHintProbability = parseBucketMatrixValue(burstHintProbabilityMatrix, userRvIpdBucket, userWalletBucket)

        resolvedRewardSystem = parseBucketMatrixValue(rewardSystemMatrix, userRvIpdBucket, userWalletBucket).toInt()

        Logger.d(
            "Feature:",
            "mysteryBox: resolvedRequiredRvCount=$resolvedRequiredRvCount"
        )

        Logger.d(
            "Feature:",
            "mysteryBox: resolvedHintGrant=$resolvedHintGrant"
        )

        Logger.d(
            "Feature:",
            "mysteryBox: resolvedBurstHintProbability=$resolvedBurstHintProbability"
        )

        Logger.d(
            "Feature:",
            "mysteryBox: resolvedRewardSystem=$resolvedRewardSystem"
        )
    }

    /**
     * Needs at least 16 ':'-separated parts in a fixed order; parts after index 15 are ignored.
     * Returns true only when the length check passes, nothing throws and all four matrices share
     * one shape.
     */
    fun loadRuntimes(runtimeString: String): Boolean {
        if (!MediationUtil.isValidString(runtimeString)) {
            Logger.d("Feature:", "mysteryBox: Runtime string is invalid")
            return false
        }
        try {
            // Thresholds and matrices use only '_' and '@' inside, which lets ':' separate the
            // top-level parts; a ':' inside any value would shift every later part.
            val parts = runtimeString.split(":").map { it.trim() }
            if (parts.size < 16) {
                Logger.d("Feature:", "mysteryBox: Runtime length insufficient ${parts.size}")
                return false
            }
            // Fields are assigned one by one with no rollback, so a string later rejected by
            // validateMatrixDimensions still replaces the previous settings.
            featureMinDiff = parts[0].toIntOrNull() ?: -1
            rvIpdBucketThresholds = parseBucketThresholds(parts[1])
            walletBalanceBucketThresholds = parseBucketThresholds(parts[2])
            w2eToUnlockMatrix = parts[3]
            hintGrantMatrix = parts[4]
            extraHintGrantProbability = parts[5]
            burstHintProbabilityMatrix = parts[6]
            rewardSystemMatrix = parts[7]
            dailyGrantLimit = parts[8].toIntOrNull() ?: 2
            cooldownDurationMinutes = parts[9].toIntOrNull() ?: 360
            ssPosition = parts[10].toIntOrNull() ?: 1
            ssW2eIconSwitch = parts[11].toIntOrNull() ?: 1
            notifAvailability = parts[12].toIntOrNull() ?: -1
            notifExpiry = parts[13].toIntOrNull() ?: 1
            timedHintType = parts[14].toIntOrNull() ?: 2
            timedHintDurationMinutes = parts[15].toIntOrNull() ?: 180

            Logger.d("Feature:", "mysteryBox: featureMinDiff=$featureMinDiff")
            Logger.d("Feature:", "mysteryBox: rvIpdBucketThresholds=$rvIpdBucketThresholds")
            Logger.d("Feature:", "mysteryBox: walletBalanceBucketThresholds=$walletBalanceBucketThresholds")
            Logger.d("Feature:", "mysteryBox: w2eToUnlockMatrix=$w2eToUnlockMatrix")
            Logger.d("Feature:", "mysteryBox: hintGrantMatrix=$hintGrantMatrix")
            Logger.d("Feature:", "mysteryBox: hintGrantProbability=$extraHintGrantProbability")
            Logger.d("Feature:", "mysteryBox: burstHintProbabilityMatrix=$burstHintProbabilityMatrix")
            Logger.d("Feature:", "mysteryBox: rewardSystemMatrix=$rewardSystemMatrix")
            Logger.d("Feature:", "mysteryBox: dailyGrantLimit=$dailyGrantLimit")
            Logger.d("Feature:", "mysteryBox: cooldownDurationMinutes=$cooldownDurationMinutes")
            Logger.d("Feature:", "mysteryBox: ssPosition=$ssPosition")
            Logger.d("Feature:", "mysteryBox: ssW2eIconSwitch=$ssW2eIconSwitch")
            Logger.d("Feature:", "mysteryBox: notifAvailability=$notifAvailability")
            Logger.d("Feature:", "mysteryBox: notifExpiry=$notifExpiry")
            Logger.d("Feature:", "mysteryBox: timedHintType=$timedHintType")
            Logger.d("Feature:", "mysteryBox: timedHintDurationMinutes=$timedHintDurationMinutes")

            // Runs after all fields are set because it reads the stored matrix strings rather than
            // the parts.
            if (!validateMatrixDimensions()) {
                Logger.d("Feature:", "mysteryBox: Matrix dimension mismatch - $matrixDimensionMismatch")
                return false
            }
            return true
        } catch (e: Exception) {
            Logger.e("Feature:", "mysteryBox: Exception in parsing runtimes", e)
            return false
        }
    }

    /**
     * Example: "1_2@3_4" with buckets (5, 0) clamps row 5 to the last row "3_4" and returns 3.0.
     * An index past the end is clamped to the last row or cell.
     */
    private fun parseBucketMatrixValue(
        runtimeValue: String, rvIpdBucketIndex: Int, walletBucketIndex: Int
    ): Double {
        val trimmedValue = runtimeValue.trim()
        if (!MediationUtil.isValidString(trimmedValue)) {
            return 0.0
        }
        try {
            // Format: "rvIpdBucket1_w1_w2@rvIpdBucket2_w1_w2@..."
            val bucketValues = trimmedValue.split("@").map { it.trim() }
            // Get the specific RV bucket string
            val safeRvBucketIndex =
                if (rvIpdBucketIndex < bucketValues.size) rvIpdBucketIndex else bucketValues.size - 1
            // A negative index throws here and is caught below, giving 0.0.
            val rvBucketString = bucketValues[safeRvBucketIndex]
            // Parse wallet buckets for this RV bucket
            val walletBuckets = rvBucketString.split("_").map { it.trim() }
            val safeWalletBucketIndex =
                if (walletBucketIndex < walletBuckets.size) walletBucketIndex else walletBuckets.size - 1
            // A non-numeric cell yields 0.0 instead of an error.
            return walletBuckets[safeWalletBucketIndex].toDoubleOrNull() ?: 0.0
        } catch (e: Exception) {
            Logger.e(
                "Feature:", "mysteryBox: Error parsing bucket matrix: $runtimeValue", e
            )
            return 0.0
        }
    }

    /**
     * Order and duplicates aren't checked; the values are kept as given. One bad entry empties the
     * whole list, e.g. "0.5_x_2" gives an empty list rather than [0.5, 2.0].
     */
    private fun parseBucketThresholds(thresholdString: String): List<Double> {
        val trimmedThresholds = thresholdString.trim()
        if (!MediationUtil.isValidString(trimmedThresholds) || trimmedThresholds == "-1") {
            return emptyList()
        }
        try {
            return trimmedThresholds.split("_").map { it.trim().toDouble() }
        } catch (e: Exception) {
            Logger.e(
                "Feature:", "mysteryBox: Error parsing bucket thresholds: $thresholdString", e
            )
            return emptyList()
        }
    }

    /**
     * Takes w2eToUnlock as the reference shape: its row count and the cell count of its first row.
     * Example: "1_2_3@4_5_6" sets 2x3, so a hintGrant of "1_2@3_4" fails at row 0 with 2 vs 3.
     */
    private fun validateMatrixDimensions(): Boolean {
        // w2eToUnlock is in this map too, so it is checked against its own shape once more.
        val matrices = mapOf(
            "w2eToUnlock" to w2eToUnlockMatrix,
            "hintGrant" to hintGrantMatrix,
            "burstHintProbability" to burstHintProbabilityMatrix,
            "rewardSystem" to rewardSystemMatrix
        )

        // Holds the trimmed rows of w2eToUnlock, which define the expected shape.
        val requiredDepth = w2eToUnlockMatrix.split("@").map { it.trim() }

        val rvBuckets = requiredDepth.size
        val walletBuckets = requiredDepth.firstOrNull()?.split("_")?.size ?: 0

        // Check requiredDepth internally consistent
        requiredDepth.forEachIndexed { index, rvBucketString ->
            val walletBucketsForRv = rvBucketString.split("_").size
            if (walletBucketsForRv != walletBuckets) {
                matrixDimensionMismatch =
                    "w2eToUnlock row $index wallet count mismatch: $walletBucketsForRv vs expected $walletBuckets"
                // forEachIndexed is inline, so this return exits validateMatrixDimensions itself,
                // not just the lambda.
                return false
            }
        }

        // Check other matrices match dimensions
        for ((name, matrixString) in matrices) {
            val rvBucketStrings = matrixString.split("@").map { it.trim() }

            if (rvBucketStrings.size != rvBuckets) {
                matrixDimensionMismatch = "$name RV bucket count mismatch: ${rvBucketStrings.size} vs expected $rvBuckets"
                return false
            }

            rvBucketStrings.forEachIndexed { index, rvBucketString ->
                val walletBucketsForRv = rvBucketString.split("_").size
                // Counts come only from splitting on '_'; cells are not checked for being numbers,
                // so a non-numeric cell passes here and later reads as 0.0.
                if (walletBucketsForRv != walletBuckets) {
                    matrixDimensionMismatch =
                        "$name row $index wallet count mismatch: $walletBucketsForRv vs expected $walletBuckets"
                    return false
                }
            }
        }

        Logger.d(
            "Feature:",
            "mysteryBox: Matrix dimensions validated - ${rvBuckets}x$walletBuckets"
        )
        return true
    }

    /**
     * Labels every field and appends the user buckets and resolved values, so the result suits
     * logging and does not follow the input layout loadRuntimes accepts.
     */
    override fun toString(): String {
        return "featureMinDiff=$featureMinDiff" +
            ":rvIpdBuckets=${rvIpdBucketThresholds.joinToString("_")}" +
            ":walletBuckets=${walletBalanceBucketThresholds.joinToString("_")}" +
            ":w2eToUnlock=$w2eToUnlockMatrix" +
            ":hintGrant=$hintGrantMatrix" +
            ":hintGrantProb=$extraHintGrantProbability" +
            ":burstProb=$burstHintProbabilityMatrix" +
            ":rewardSystem=$rewardSystemMatrix" +
            ":dailyLimit=$dailyGrantLimit" +
            ":cooldownMinutes=$cooldownDurationMinutes" +
            ":ssPos=$ssPosition" +
            ":ssW2eIcon=$ssW2eIconSwitch" +
            ":notifAvail=$notifAvailability" +
            ":notifExpiry=$notifExpiry" +
            ":timedHintType=$timedHintType" +
            ":timedHintMinutes=$timedHintDurationMinutes" +
            ":userRvBucket=$userRvIpdBucket" +
            ":userWalletBucket=$userWalletBucket" +
            ":resolvedRvCount=$resolvedRequiredRvCount" +
            ":resolvedHintGrant=$resolvedHintGrant" +
            ":resolvedBurstProb=$resolvedBurstHintProbability" +
            ":resolvedRewardSys=$resolvedRewardSystem"
    }
}
