/*
 * Turns a colon-separated runtime string into four per-user ad pacing values: cooldown time,
 * puzzle interval and two on/off switches. loadRuntimes measures the user three ways: calendar
 * days since install, average puzzle clear time from puzzleData, and days played in the last seven
 * days. getUserBucket places each measure in a bucket using the threshold lists in fields 0 to 2.
 * The days-played bucket picks which of fields 3 to 18 to read. getRuntimeForBuckets then picks
 * the value from that field's grid using the cohort and clear-time buckets. puzzleData has to be
 * set before loadRuntimes runs, or the clear-time measure is read as 0.0.
 */
package `in`.mellavo.admon.feature.itAdsPersonalisation

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class ItAdsPersonalisationRuntime {
    var coolDownTime = 0
        private set
    private var frequencyIncSwitch = 0
    private var frequencyLogicSwitch = 0
    var puzzleInterval = 0
        private set
    private var cohortBucketInfo: Pair<Int, Int> = Pair(-1, -1) //first-bucket index, second-bucket length
    private var avgClearTimeBucketInfo = Pair(-1, -1)
    private var dauDaysBucketInfo = Pair(-1, -1)
    private var areRuntimesParsedCorrectly = true
    var puzzleData = Pair(0L, 0L) //first-puzzles completed, second-total clear time

    /**
     * Reads one value from a two-level grid, for example "10_20@30_40@50_60" with outer (1,3) and
     * inner (0,2) yields "30_40" then 30. Any missing bucket, count mismatch or parse error clears
     * areRuntimesParsedCorrectly and returns 0.
     */
    private fun getRuntimeForBuckets(runtimeData: String, outerBucketInfo: Pair<Int, Int>,
                                     innerBucketInfo: Pair<Int, Int>): Int {
        //outer buckets are separated by '@', inner buckets by '_'
        try {
            if (!MediationUtil.isValidString(runtimeData)) {
                areRuntimesParsedCorrectly = false
                return 0
            }
            val outerRuntimes = runtimeData.split("@").toTypedArray()
            if (outerBucketInfo.first <= -1) {
                areRuntimesParsedCorrectly = false
                return 0
            }
            // The grid must have exactly as many cells as the threshold list has buckets, so each
            // bucket index lines up with its own cell.
            if (outerRuntimes.size != outerBucketInfo.second) {
                areRuntimesParsedCorrectly = false
                return 0
            }
            val innerRuntimes = outerRuntimes[outerBucketInfo.first].split("_").toTypedArray()
            if (innerBucketInfo.first <= -1) {
                areRuntimesParsedCorrectly = false
                return 0
            }
            if (innerRuntimes.size != innerBucketInfo.second) {
                areRuntimesParsedCorrectly = false
                return 0
            }
            // A non-integer cell throws NumberFormatException, which is caught below and treated
            // like any other parse failure.
            return innerRuntimes[innerBucketInfo.first].toInt()
        } catch (e: Exception) {
            areRuntimesParsedCorrectly = false
            Logger.e("Feature:", "itAdPersonalisation: exception while calculating bucket runtimes $runtimeData")
            AdmonMediation.reportException(e)
        }
        return 0
    }

    /**
     * Parses '_'-separated lower bounds and returns (bucket index, bucket count). For example,
     * "0_3_7" with 5.0 gives (1,3). A value below the first bound gives (-1,3), while the string
     * "-1" or unparsable input gives (-1,-1).
     */
    private fun getUserBucket(runtimeData: String, userData: Double): Pair<Int, Int> {
        if (!MediationUtil.isValidString(runtimeData)) {
            return Pair(-1, -1)
        }
        if (runtimeData == "-1") {
            return Pair(-1, -1)
        }
        try {
            val values = runtimeData.split("_").toTypedArray()
            val buckets = ArrayList<Double>()
            for (value in values) {
                buckets.add(value.toDouble())
            }

            //finding the highest bucket whose lower bound userData reaches
            var bucket = -1
            // Scanning down from the top returns the highest bound reached, which assumes the
            // thresholds are listed in ascending order.
            for (i in buckets.size - 1 downTo 0) {
                if (userData >= buckets[i]) {
                    bucket = i
                    break
                }
            }

            return Pair(bucket, buckets.size)
        } catch (e: Exception) {
            Logger.e("Feature:", "itAdPersonalisation: exception while calculating bucket $runtimeData $e")
        }
        return Pair(-1, -1)
    }

    /**
     * Only the exact value 1 counts as on; 0 and any other parsed number count as off.
     */
    fun getFrequencyIncSwitch(): Boolean {
        return frequencyIncSwitch == 1
    }

    fun getFrequencyLogicSwitch(): Boolean {
        return frequencyLogicSwitch == 1
    }

    override fun toString(): String {
        return "$coolDownTime:$puzzleInterval:$frequencyIncSwitch:$frequencyLogicSwitch"
    }

    /**
     * Field layout: 0 to 2 hold the cohort, clear-time and days-played thresholds, 3 to 6 the
     * cooldown, 7 to 10 the interval, 11 to 14 the logic switch and 15 to 18 the increment switch.
     * Each group has one field per days-played bucket. Returns true only when every bucket
     * resolves and every lookup parses.
     */
    fun loadRuntimes(runtimeString: String): Boolean {
        if (!MediationUtil.isValidString(runtimeString)) {
            return false
        }
        try {
            val channelRuntimes = runtimeString.split(":").toTypedArray()

            // The minimum of 19 comes from 3 threshold fields plus 4 settings times 4 days-played
            // buckets.
            if (channelRuntimes.size < 19) {
                Logger.d("Feature:", "itAdPersonalisation: runtime length less " + channelRuntimes.size)
                return false
            }
            // Days played are counted between the D-7 and D-1 midnight timestamps.
            val previousMidnightMillis: Long = MediationUtil.getDMinusNthDayMidnightTimestamp(1)
            val sevenDaysEarlierFromPreviousMidnightMillis: Long = MediationUtil.getDMinusNthDayMidnightTimestamp(7)
            val numberOfDaysPassedSinceInstall: Int = AdmonMediation.getInstance().getApplicationData().calendarDay
            // The zero-puzzle guard avoids 0/0, which would give NaN. For example, 10 puzzles with
            // a total of 1200 give 120.0.
            val averagePuzzleClearTime:Double = if(puzzleData.first == 0.toLong()) 0.0 else (puzzleData.second.toDouble() / puzzleData.first.toDouble())
            val numberOfDaysPlayedLast7Days: Int = AdmonMediation.getInstance().getFeatureController().historicalClient.getDauDaysLastNDays(sevenDaysEarlierFromPreviousMidnightMillis, previousMidnightMillis)
            Logger.d("Feature:", "itAdPersonalisation: calendarDay: $numberOfDaysPassedSinceInstall")
            Logger.d("Feature:", "itAdPersonalisation: puzzleData: $puzzleData")
            Logger.d("Feature:", "itAdPersonalisation: avgPuzzleClearTime: $averagePuzzleClearTime")
            Logger.d("Feature:", "itAdPersonalisation: dauDaysInLast7Days: $numberOfDaysPlayedLast7Days")

            cohortBucketInfo = getUserBucket(channelRuntimes[0], numberOfDaysPassedSinceInstall.toDouble())
            avgClearTimeBucketInfo = getUserBucket(channelRuntimes[1], averagePuzzleClearTime)
            dauDaysBucketInfo = getUserBucket(channelRuntimes[2], numberOfDaysPlayedLast7Days.toDouble())
            Logger.d("Feature:", "itAdPersonalisation: cohortBucket: "+ cohortBucketInfo.first + " cohortBucketLength: " + cohortBucketInfo.second)
            Logger.d("Feature:", "itAdPersonalisation: avgClearTimeBucket: "+ avgClearTimeBucketInfo.first + " avgClearTimeBucketLength: " + avgClearTimeBucketInfo.second)
            Logger.d("Feature:", "itAdPersonalisation: dauDaysBucket: "+ dauDaysBucketInfo.first + " dauDaysBucketLength: " + dauDaysBucketInfo.second)

            // A bucket of -1 means the thresholds are missing, are "-1", fail to parse, or the
            // user is below the lowest bound.
            if (cohortBucketInfo.first == -1 || avgClearTimeBucketInfo.first == -1 || dauDaysBucketInfo.first == -1) {
                Logger.d("Feature:", "itAdPersonalisation: buckets calculated are not correct")
                return false
            }
            // The setting groups start 4 fields apart, so any other days-played bucket count would
            // read another setting's fields.
            if(dauDaysBucketInfo.second != 4) {
                Logger.d("Feature:", "itAdPersonalisation: dau days bucket length is wrong, turning off feature")
                return false
            }

            // With days-played bucket 2, the lookups read fields 5, 9, 13 and 17 respectively.
            coolDownTime = getRuntimeForBuckets(channelRuntimes[3+dauDaysBucketInfo.first], cohortBucketInfo, avgClearTimeBucketInfo)
            puzzleInterval = getRuntimeForBuckets(channelRuntimes[7+dauDaysBucketInfo.first], cohortBucketInfo, avgClearTimeBucketInfo)
            frequencyLogicSwitch = getRuntimeForBuckets(channelRuntimes[11+dauDaysBucketInfo.first], cohortBucketInfo, avgClearTimeBucketInfo)
            frequencyIncSwitch = getRuntimeForBuckets(channelRuntimes[15+dauDaysBucketInfo.first], cohortBucketInfo, avgClearTimeBucketInfo)
            Logger.d("Feature:", "itAdPersonalisation: frequencyLogicSwitch " + frequencyLogicSwitch)
            Logger.d("Feature:", "itAdPersonalisation: frequencyIncSwitch " + frequencyIncSwitch)
            Logger.d("Feature:", "itAdPersonalisation: coolDownTime " + coolDownTime)
            Logger.d("Feature:", "itAdPersonalisation: puzzleInterval " + puzzleInterval)
            // The fields have already been assigned, possibly as 0, even when this returns false.
            return areRuntimesParsedCorrectly
        } catch (e: Exception) {
            Logger.e("Feature:", "itAdPersonalisation: exception in parsing runtimes $e")
        }
        return false
    }
}
