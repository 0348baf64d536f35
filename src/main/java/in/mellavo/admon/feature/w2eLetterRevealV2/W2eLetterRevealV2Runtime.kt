/*
 * Turns a colon-separated configuration string into a W2eLetterRevealV2UserRuntime chosen for one
 * user's metrics. loadRuntimes must run first: it splits the string and keeps the fields.
 * parseRuntimes then takes the preloaded metrics and places clearsPerDauDay and w2ePerDauDay into
 * buckets, using the threshold lists in fields 1 and 2. That bucket pair picks one integer from
 * each bucketed field. The result is read through w2eLetterRevealV2Runtimes, getJsonObject and
 * toString, and areRuntimesParsedCorrectly records whether every lookup succeeded.
 */
package `in`.mellavo.admon.feature.w2eLetterRevealV2

import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject

@Suppress("Unused")
internal class W2eLetterRevealV2Runtime {
    /**
     * Fields from the last loadRuntimes call: 0 is minDiff, 1 and 2 are threshold lists, 3 to 13
     * are bucketed values, and 14 and 15 are plain integers.
     */
    private var runtimeData: List<String>? = null
    private var w2eLetterRevealV2PreloadedData: W2eLetterRevealV2PreloadedData? = null
    private var w2eLetterRevealV2Runtime: W2eLetterRevealV2UserRuntime? = null
    /**
     * Reset to true at the start of each parseRuntimes run and set false by any failed bucket
     * lookup or exception there; loadRuntimes never changes it.
     */
    var areRuntimesParsedCorrectly = true
        private set
    /**
     * Each pair is (bucket index, threshold count) and stays (-1, -1) until parseRuntimes computes
     * it.
     */
    private var clearsPerDauDayBucketInfo: Pair<Int, Int> = Pair(-1, -1)
    private var w2ePerDauDayBucketInfo: Pair<Int, Int> = Pair(-1, -1)

    /**
     * Splits the thresholds on underscores and drops parts that are not numbers, so the count
     * covers parsed numbers only. The scan runs from the last threshold down and keeps the first
     * one not above clearsPerDauDay. With "0_5_10", a value of 7 gives (1, 3), 12 gives (2, 3) and
     * -1 gives (-1, 3). With no numbers or no preloaded data, the result is (-1, -1).
     */
    private fun getClearsPerDauDayBucketInfo(runtime: String): Pair<Int, Int> {
        var bucketIndex = -1
        val bucketSize = -1
        val runtimeValues = ArrayList<Double>()
        runtime.split("_").forEach {
            it.toDoubleOrNull()?.let { double ->
                runtimeValues.add(double)
            }
        }

        if (runtimeValues.isNullOrEmpty()) return Pair(bucketSize, bucketSize)

        w2eLetterRevealV2PreloadedData?.let {
            val value = it.clearsPerDauDay
            for (i in runtimeValues.indices.reversed()) {
                if (value >= runtimeValues[i]) {
                    bucketIndex = i
                    break
                }
            }
            return Pair(bucketIndex, runtimeValues.size)
        }
        return Pair(bucketSize, bucketSize)
    }

    /**
     * A bucketed field holds one "@"-separated group per clears bucket, and each group is an
     * underscore list with one integer per w2e bucket. With clears info (1, 3) and w2e info (0,
     * 2), "10_20@30_40@50_60" yields 30. Group and value counts must equal the threshold counts
     * exactly. A mismatch, an invalid string or a non-integer gives -1 and clears
     * areRuntimesParsedCorrectly.
     */
    private fun getRuntimeForBuckets(runtimeValue: String): Int {
        try {
            if (!MediationUtil.isValidString(runtimeValue)) {
                areRuntimesParsedCorrectly = false
                return -1
            }
            val runtimeClearsPerDauDaySplit = runtimeValue.split("@")
            if (clearsPerDauDayBucketInfo.first > -1 && runtimeClearsPerDauDaySplit.size == clearsPerDauDayBucketInfo.second) {
                val runtimePerDauPerDaySplit =
                    runtimeClearsPerDauDaySplit[clearsPerDauDayBucketInfo.first].split("_")
                if (w2ePerDauDayBucketInfo.first > -1 && runtimePerDauPerDaySplit.size == w2ePerDauDayBucketInfo.second) {
                    return runtimePerDauPerDaySplit[w2ePerDauDayBucketInfo.first].toInt()
                }
            }
            areRuntimesParsedCorrectly = false
            return -1
        } catch (e: Exception) {
            areRuntimesParsedCorrectly = false
            Logger.e(
                "Feature:",
                "w2eLetterRevealV2: exception while calculating bucket runtimes $runtimeValue",
                e
            )
            return -1
        }
    }

    /**
     * Uses the same bucketing as getClearsPerDauDayBucketInfo, applied to w2ePerDauDay.
     */
    private fun getW2ePerDauBucketInfo(runtime: String): Pair<Int, Int> {
        var bucketIndex = -1
        val bucketSize = -1
        val runtimeValues = ArrayList<Double>()
        runtime.split("_").forEach {
            it.toDoubleOrNull()?.let { double ->
                runtimeValues.add(double)
            }
        }

        if (runtimeValues.isNullOrEmpty()) return Pair(bucketSize, bucketSize)

        w2eLetterRevealV2PreloadedData?.let {
            val value = it.w2ePerDauDay
            for (i in runtimeValues.indices.reversed()) {
                if (value >= runtimeValues[i]) {
                    bucketIndex = i
                    break
                }
            }
            return Pair(bucketIndex, runtimeValues.size)
        }
        return Pair(bucketSize, bucketSize)
    }

    /**
     * Returns 0.0 until parseRuntimes has stored preloaded data.
     */
    fun getAvgWalletBalanceLast7Days(): Double {
        return w2eLetterRevealV2PreloadedData?.avgWalletBalanceLast7Days ?: 0.0
    }

    /**
     * Merges the serialized runtime with awb and wpd from the preloaded data, using 0.0 when no
     * data is stored. Because Map plus is used, these two keys replace any same-named keys from
     * the runtime. Returns null until parseRuntimes has built a runtime.
     */
    fun getJsonObject(): JsonObject? {
        val runtime = buildJsonObject {
            put("awb", JsonPrimitive(w2eLetterRevealV2PreloadedData?.avgWalletBalanceLast7Days ?: 0.0))
            put("wpd", JsonPrimitive(w2eLetterRevealV2PreloadedData?.w2ePerDauDay ?: 0.0))
        }
        w2eLetterRevealV2Runtime?.let {
            val runtimes = Json.encodeToJsonElement(W2eLetterRevealV2UserRuntime.serializer(), it)
            return runtimes.jsonObject?.plus(runtime)?.let { jsonObject ->
                JsonObject(jsonObject)
            }
        }
        return null
    }

    val w2eLetterRevealV2Runtimes: W2eLetterRevealV2UserRuntime?
        get() = w2eLetterRevealV2Runtime

    /**
     * Needs at least 16 fields; fields past index 15 are kept but never read.
     */
    fun loadRuntimes(runtimeString: String): Boolean {
        if (!MediationUtil.isValidString(runtimeString)) return false
        try {
            runtimeData = runtimeString.split(":")
            runtimeData?.let {
                if (it.size < 16) {
                    Logger.d("Feature:", "w2eLetterRevealV2: runtime length less ${it.size}")
                    return false
                }
                it.forEach { field ->
                    if (!MediationUtil.isValidString(field)) return false
                }
            }
            return true
        } catch (e: Exception) {
            Logger.e(
                "Feature:",
                "w2eLetterRevealV2: exception in loading runtimes",
                e
            )
            return false
        }
    }

    /**
     * Stores the metrics and bucket positions first, because getRuntimeForBuckets reads both. If
     * either metric is below its lowest threshold or its list has no numbers, this returns false
     * without building a runtime. Failures in single fields still build the runtime, with -1 in
     * those fields, but the return value is false. A too-short runtimeData, or a non-integer in
     * field 0, 14 or 15, throws and is caught here.
     */
    fun parseRuntimes(data: W2eLetterRevealV2PreloadedData): Boolean {
        try {
            if (runtimeData == null) {
                Logger.d("Feature:", "w2eLetterRevealV2: runtimeData is null")
                return false
            }
            w2eLetterRevealV2PreloadedData = data
            areRuntimesParsedCorrectly = true
            clearsPerDauDayBucketInfo = getClearsPerDauDayBucketInfo(runtimeData?.get(1)!!)
            w2ePerDauDayBucketInfo = getW2ePerDauBucketInfo(runtimeData?.get(2)!!)

            if (clearsPerDauDayBucketInfo.first == -1 ||
                w2ePerDauDayBucketInfo.first == -1
            ) {
                areRuntimesParsedCorrectly = false
                return false
            }
            val minDiff = runtimeData?.get(0)!!.toInt()
            val minDailyPuzzle = getRuntimeForBuckets(runtimeData?.get(3)!!)
            val walletBalanceCap = getRuntimeForBuckets(runtimeData?.get(4)!!)
            val w2eLetterHelpTimer = getRuntimeForBuckets(runtimeData?.get(5)!!)
            val minScreenChanges = getRuntimeForBuckets(runtimeData?.get(6)!!)
            val minWordFails = getRuntimeForBuckets(runtimeData?.get(7)!!)
            val minIdleTime = getRuntimeForBuckets(runtimeData?.get(8)!!)
            val puzzleOpenSwitch = getRuntimeForBuckets(runtimeData?.get(9)!!)
            val puzzleSurfacingCap = getRuntimeForBuckets(runtimeData?.get(10)!!)
            val puzzleGrantCap = getRuntimeForBuckets(runtimeData?.get(11)!!)
            val dailyGrantCap = getRuntimeForBuckets(runtimeData?.get(12)!!)
            val spawnLogic = getRuntimeForBuckets(runtimeData?.get(13)!!)
            val popupSwitch = runtimeData?.get(14)!!.toInt()
            val closeButtonSwitch = runtimeData?.get(15)!!.toInt()

            // The constructor order differs from the field order: walletBalanceCap (field 4) is
            // passed before minDailyPuzzle (field 3).
            w2eLetterRevealV2Runtime = W2eLetterRevealV2UserRuntime(
                minDiff, walletBalanceCap, minDailyPuzzle, w2eLetterHelpTimer, minScreenChanges, minWordFails, minIdleTime,
                puzzleOpenSwitch, puzzleSurfacingCap, puzzleGrantCap, dailyGrantCap, spawnLogic, popupSwitch, closeButtonSwitch
            )
            return areRuntimesParsedCorrectly
        } catch (e: Exception) {
            Logger.e(
                "Feature:",
                "w2eLetterRevealV2: exception in parsing runtimes",
                e
            )
            areRuntimesParsedCorrectly = false
            return false
        }
    }

    /**
     * Writes the 14 resolved values in constructor order, so loadRuntimes would reject the output,
     * since it needs 16 fields.
     */
    override fun toString(): String {
        w2eLetterRevealV2Runtime?.let { runtime ->
            return buildString {
                append(runtime.minDiff).append(":")
                append(runtime.walletBalanceCap).append(":")
                append(runtime.minDailyPuzzle).append(":")
                append(runtime.w2eLetterHelpTimer).append(":")
                append(runtime.minScreenChanges).append(":")
                append(runtime.minWordFails).append(":")
                append(runtime.minIdleTime).append(":")
                append(runtime.puzzleOpenSwitch).append(":")
                append(runtime.puzzleSurfacingCap).append(":")
                append(runtime.puzzleGrantCap).append(":")
                append(runtime.dailyGrantCap).append(":")
                append(runtime.spawnLogic).append(":")
                append(runtime.popupSwitch).append(":")
                append(runtime.closeButtonSwitch)
            }
        } ?: run {
            return "unresolved_runtime"
        }
    }
}
