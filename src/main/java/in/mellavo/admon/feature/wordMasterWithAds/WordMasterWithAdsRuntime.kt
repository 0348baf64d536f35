/*
 * Parses one colon-separated experiment config into per-flow day thresholds, a clear-rate bucket
 * and per-flow tile lists, taking the payer or non-payer half of each part. setTotalPuzzleClears
 * must be called before loadRuntimes. loadRuntimes divides that total by the active days in the
 * past week and picks a bucket from the resulting rate. The bucket index then selects one tile
 * group from each of the three tile parts.
 */
package `in`.mellavo.admon.feature.wordMasterWithAds

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class WordMasterWithAdsRuntime {

    /**
     * Each threshold is -1 until parsed, and updateEligibility treats -1 as the flow being off.
     */
    var gateLogicMinDiff = -1
        private set
    var doubleLogicMinDiff = -1
        private set
    var autoTriggerLogicMinDiff = -1
        private set
    private var totalPuzzleClears = 0L
    var clearsPerDauDays: Double = 0.0
        private set
    /**
     * Stays -1 when no bucket threshold is reached, and loadRuntimes then returns false.
     */
    var clearBucket = -1
        private set
    private var gateTileNumbers: List<Int> = emptyList()
    private var doubleTileNumbers: List<Int> = emptyList()
    private var autoTriggerTileNumbers: List<Int> = emptyList()

    /**
     * Getters return sorted lists, while the stored lists keep config order.
     */
    fun getGateTileNumbers(): List<Int> = gateTileNumbers.sorted()
    fun getDoubleTileNumbers(): List<Int> = doubleTileNumbers.sorted()
    fun getAutoTriggerTileNumbers(): List<Int> = autoTriggerTileNumbers.sorted()

    fun setTotalPuzzleClears(value: Long) {
        totalPuzzleClears = value
    }

    fun loadRuntimes(runtimeString: String?): Boolean {
        if (!MediationUtil.isValidString(runtimeString)) {
            return false
        }
        try {
            /*
            runtimeString - gateDayDiff:doubleDayDiff:autoTriggerDayDiff:clearBuckets:
            clearBucketWiseGateInfo:clearBucketWiseDoubleInfo:
            clearBucketWiseAutoTriggerInfo
            each part holds a payer and a non payer value
            */
            val runtimeParams = runtimeString!!.split(":")
            // Parts beyond the seventh are ignored.
            if (runtimeParams.size < 7) {
                Logger.d(
                    "Feature:",
                    "wordMaster: runtime length less ${runtimeParams.size}"
                )
                return false
            }
            val todayMidnightTimestamp = MediationUtil.getDMinusNthDayMidnightTimestamp(1L)
            val todayMinus7DaysMidnightTimestamp = MediationUtil.getDMinusNthDayMidnightTimestamp(7L)
            // Index into each payer/non-payer pair: 0 picks the payer value and 1 the non-payer
            // value.
            val isNotPayer = if (AdmonMediation.instance.applicationData.payerStatus) 0 else 1
            val todayMillis = AdmonMediation.instance.applicationData.calendarDay
            val dauDaysInLast7Days = AdmonMediation.instance.featureController.historicalClient
                .getDauDaysLastNDays(
                    todayMinus7DaysMidnightTimestamp,
                    todayMidnightTimestamp
                )
            // A week with no active days gives 0.0 instead of dividing by zero. For example, 21
            // clears over 6 days gives 3.5.
            clearsPerDauDays =
                if (dauDaysInLast7Days != 0) totalPuzzleClears.toDouble() / dauDaysInLast7Days else 0.0
            Logger.d("Feature:", "wordMaster: calendarDay: $todayMillis")
            Logger.d("Feature:", "wordMaster: totalPuzzleClears: $totalPuzzleClears")
            Logger.d(
                "Feature:",
                "wordMaster: dauDaysInLast7Days: $dauDaysInLast7Days"
            )
            Logger.d("Feature:", "wordMaster: clearsPerDauDays: $clearsPerDauDays")

            // Threshold pairs use '_', so '2_4' yields 4 for a non-payer. These are assigned
            // before the bucket check, so a later failure can leave them set, and callers go by
            // the return value.
            gateLogicMinDiff = runtimeParams[0].split(
                "_"
            )[isNotPayer].toInt()
            doubleLogicMinDiff = runtimeParams[1].split(
                "_"
            )[isNotPayer].toInt()
            autoTriggerLogicMinDiff = runtimeParams[2].split(
                "_"
            )[isNotPayer].toInt()
            // Bucket thresholds use '^' between the payer and non-payer halves and '_' between
            // thresholds.
            clearBucket = getUserBucket(
                runtimeParams[3].split("^")[isNotPayer],
                clearsPerDauDays
            )
            if (clearBucket < 0) {
                Logger.d(
                    "Feature:",
                    "wordMaster: clear bucket not calculated correctly $clearBucket"
                )
                return false
            }
            // Each tile part splits on '^' into halves, on '@' into one group per bucket and on
            // '_' into tiles. With bucket 1 and payer half '1_2@4_6', the gate tiles are [4, 6]. A
            // half with too few groups, or a non-integer tile, throws and is caught below.
            gateTileNumbers = runtimeParams[4]
                .split("^")[isNotPayer]
                .split("@")[clearBucket]
                .split("_")
                .map { it.toInt() }
            doubleTileNumbers = runtimeParams[5]
                .split("^")[isNotPayer]
                .split("@")[clearBucket]
                .split("_").map { it.toInt() }
            autoTriggerTileNumbers = runtimeParams[6]
                .split("^")[isNotPayer]
                .split("@")[clearBucket]
                .split("_")
                .map { it.toInt() }
            Logger.d("Feature:", "wordMaster: clearBucket: $clearBucket")
            Logger.d("Feature:", "wordMaster: gateLogicMinDiff ${gateLogicMinDiff}")
            Logger.d("Feature:", "wordMaster: doubleLogicMinDiff ${doubleLogicMinDiff}")
            Logger.d(
                "Feature:",
                "wordMaster: autoTriggerLogicMinDiff ${autoTriggerLogicMinDiff}"
            )
            Logger.d("Feature:", "wordMaster: gateTileNumbers ${gateTileNumbers}")
            Logger.d("Feature:", "wordMaster: doubleTileNumbers $doubleTileNumbers")
            Logger.d("Feature:", "wordMaster: autoTriggerTileNumbers $autoTriggerTileNumbers")
            return true
        } catch (e: Exception) {
            Logger.e("Feature:", "wordMaster: exception in parsing runtimes $e")
            return false
        }
    }

    /**
     * Gives the three thresholds followed by the sorted tile lists, separated by ':'. The last
     * list is appended in its default list form, such as [2, 5].
     */
    override fun toString(): String {
        val builder = StringBuilder().apply {
            append(gateLogicMinDiff)
            append(":")
            append(doubleLogicMinDiff)
            append(":")
            append(autoTriggerLogicMinDiff)
        }
        PrebidUtils.appendAll(
            builder,
            ":",
            getGateTileNumbers(),
            ":",
            getDoubleTileNumbers()
        )
        return builder.append(":").append(getAutoTriggerTileNumbers()).toString()
    }

    private fun getUserBucket(runtimeData: String, puzzleClearsPerDau: Double): Int {
        // A value of '-1' marks the buckets as unset for this payer group and yields no bucket.
        if (!MediationUtil.isValidString(runtimeData) || runtimeData == "-1") {
            return -1
        }
        return try {
            // With thresholds '0_2_5' and a rate of 3.5, index 2 fails and index 1 matches, giving
            // bucket 1. A rate below the first threshold returns -1.
            val bucketData =
                runtimeData.split("_").map { it.toDouble() }
            // highest bucket whose threshold the clears rate reaches
            for (i in bucketData.indices.reversed()) {
                if (puzzleClearsPerDau >= bucketData[i])
                    return i
            }
            return -1
        } catch (e: Exception) {
            Logger.e(
                "Feature:",
                "wordMaster: exception while calculating bucket $runtimeData $e"
            )
            -1
        }

    }
}
