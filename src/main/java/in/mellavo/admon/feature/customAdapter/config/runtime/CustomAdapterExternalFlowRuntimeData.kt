/*
 * Holds the external-flow tuning values for one ad type and fills them from a runtime config
 * string. loadRuntimes splits the string into '##'-separated entries and scans them in order. It
 * applies the first entry whose colon-separated fields match the given ad type variant and parse
 * cleanly. toString renders the current values as '@'-joined key=value pairs. Every property
 * starts at a built-in value and changes only through loadRuntimes, so a failed or unmatched load
 * leaves the previous values in place.
 */
package `in`.mellavo.admon.feature.customAdapter.config.runtime

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

/**
 * One instance is kept per ad type; each property has a private setter, so code outside this class
 * can only read it.
 */
class CustomAdapterExternalFlowRuntimeData {
    var waterfallStartTimeGap: Int
        private set // waterfall start gap, default 30
    var nextLineRequestGap: Int
        private set // gap for next line request, default 5
    var maxLiveRequest: Int
        private set // max concurrent live requests, default 2
    var loadedAdNotShownCount: Int
        private set // buffered ad not shown counter, default 4
    var loadedAdFlushTime: Int
        private set // default 3600
    /**
     * Parsed from field 6 as a Double with no range check, so whatever the config gives is stored
     * as is.
     */
    var trackingSamplingRate: Double
        private set
    /**
     * floorMultiplier and ceilMultiplier are read together from field 7, written as floor_ceil.
     */
    var floorMultiplier: Double
        private set
    var ceilMultiplier: Double
        private set
    /**
     * Set from field 8 and true only when that field is exactly "1"; any other text gives false.
     */
    var restartOnClose: Boolean
        private set
    /**
     * Read from the optional field 9 as an Int.
     */
    var loadSuccessSentIncrementValue: Int
        private set

    /**
     * These starting values are the same numbers the CustomAdapterRuntimes getters return for an
     * unknown ad type.
     */
    init {
        waterfallStartTimeGap = 30
        nextLineRequestGap = 5
        maxLiveRequest = 2
        loadedAdNotShownCount = 4
        loadedAdFlushTime = 3600
        trackingSamplingRate = 1.0
        floorMultiplier = -1.0
        ceilMultiplier = -1.0
        restartOnClose = false
        loadSuccessSentIncrementValue = 0
    }

    /**
     * Returns true once an entry has been applied. Returns false when the string is null or empty,
     * holds fewer than two '##' entries, no entry matches, or every matching entry fails to parse.
     * Example: "2_3:30:5:2:4:3600:1.0:0.8_1.2:1:2##..." with adTypeVariant 3 matches the first
     * entry and sets floor 0.8, ceil 1.2, restartOnClose true and increment 2.
     */
    fun loadRuntimes(runtimeData: String?, adTypeVariant: Int): Boolean {
        try {
            if (!runtimeData.isNullOrEmpty()) {
                val parts = runtimeData.split("##")
                    .toTypedArray()
                // A string without '##' yields a single entry and is rejected here.
                if (parts.size >= 2) {
                    for (i in parts.indices) {
                        if (parts[i].isNotEmpty()) {
                            // part should not be empty
                            try {
                                /* eca parameters
                                1. waterfall start gap -> default 30
                                2. next line request gap  -> default 5
                                3. max live request -> default 2
                                4. buffered ad not shown counter  -> default 4
                                5. buffered ad flush time -> default 3600
                                6. tracking sampling rate -> default 1.0 (100%)
                                7. floor/ceil multiplier ->default -1.0 (no multiplier)
                                8. restart on close -> "1" to enable
                                9. load success sent increment value -> default 0
                                */
                                val runtimeDataString: Array<String> =
                                    parts[i].split(":").toTypedArray() // parsed array
                                // An entry needs at least seven colon fields. Field 0 selects
                                // variants: when MediationUtil.isValidString rejects it, the entry
                                // applies to any variant. Otherwise its '_'-separated list must
                                // contain the variant as a decimal string, so "1_3" matches
                                // variants 1 and 3 but not 13.
                                if ((runtimeDataString.size >= 7) && ((!MediationUtil.isValidString(
                                        runtimeDataString[0]
                                    ) || runtimeDataString[0].split("_")
                                        .toTypedArray().asList()
                                        .contains(adTypeVariant.toString())))
                                ) {
                                    // Fields 1 to 6 are parsed into locals first. A
                                    // NumberFormatException here jumps to the inner catch before
                                    // any property is written, so a bad entry never leaves the
                                    // object half updated, and the loop moves on to the next
                                    // entry.
                                    val startTimeGap = runtimeDataString[1].toInt()
                                    val lineRequestGap = runtimeDataString[2].toInt()
                                    val liveRequest = runtimeDataString[3].toInt()
                                    val notShownCount = runtimeDataString[4].toInt()
                                    val flushTime = runtimeDataString[5].toInt()
                                    val samplingRate = runtimeDataString[6].toDouble()
                                    // The optional values start from the current properties, not
                                    // from the initial values. An entry with only seven fields
                                    // therefore keeps whatever an earlier load set for floor,
                                    // ceil, restart and increment.
                                    var floor = floorMultiplier
                                    var ceil = ceilMultiplier
                                    var restart = restartOnClose
                                    var increment = loadSuccessSentIncrementValue
                                    if ((runtimeDataString.size > 7)) {
                                        val ecaSdkMessageFailureActionRuntimeDataString =
                                            runtimeDataString[7].split("_").toTypedArray()
                                        // Field 7 must split into exactly two parts; "0.8" alone
                                        // or "0.8_1.2_2" leaves floor and ceil unchanged.
                                        if ((ecaSdkMessageFailureActionRuntimeDataString.size == 2)) {
                                            floor =
                                                ecaSdkMessageFailureActionRuntimeDataString[0].toDouble()
                                            ceil =
                                                ecaSdkMessageFailureActionRuntimeDataString[1].toDouble()
                                        }
                                    }
                                    if ((runtimeDataString.size > 8)) {
                                        restart = (runtimeDataString[8] == "1")
                                    }
                                    if ((runtimeDataString.size > 9)) {
                                        increment = runtimeDataString[9].toInt()
                                    }
                                    // The properties are written only after every field of the
                                    // entry has parsed.
                                    waterfallStartTimeGap = startTimeGap
                                    nextLineRequestGap = lineRequestGap
                                    maxLiveRequest = liveRequest
                                    loadedAdNotShownCount = notShownCount
                                    loadedAdFlushTime = flushTime
                                    trackingSamplingRate = samplingRate
                                    floorMultiplier = floor
                                    ceilMultiplier = ceil
                                    restartOnClose = restart
                                    loadSuccessSentIncrementValue = increment
                                    // Only nextLineRequestGap is clamped: 0 or a negative value
                                    // becomes 1, while the other values are stored without range
                                    // checks.
                                    if ((nextLineRequestGap <= 0)) {
                                        // for min 1
                                        nextLineRequestGap = 1
                                    }
                                    Logger.d("Debug:","mediation log: max: customAdapter: external flow loadRuntimes: waterfallStartTimeGap: $waterfallStartTimeGap")
                                    Logger.d("Debug:","mediation log: max: customAdapter: external flow loadRuntimes: nextLineRequestGap: $nextLineRequestGap")
                                    Logger.d("Debug:","mediation log: max: customAdapter: external flow loadRuntimes: maxLiveRequest: $maxLiveRequest")
                                    Logger.d("Debug:","mediation log: max: customAdapter: external flow loadRuntimes: loadedAdNotShownCount: $loadedAdNotShownCount")
                                    Logger.d("Debug:","mediation log: max: customAdapter: external flow loadRuntimes: loadedAdFlushTime: $loadedAdFlushTime")
                                    Logger.d("Debug:","mediation log: max: customAdapter: external flow loadRuntimes: trackingSamplingRate: $trackingSamplingRate")
                                    Logger.d("Debug:","mediation log: max: customAdapter: external flow loadRuntimes: floorMultiplier: $floorMultiplier")
                                    Logger.d("Debug:","mediation log: max: customAdapter: external flow loadRuntimes: ceilMultiplier: $ceilMultiplier")
                                    Logger.d("Debug:","mediation log: max: customAdapter: external flow loadRuntimes: restartOnClose: $restartOnClose")
                                    Logger.d("Debug:","mediation log: max: customAdapter: external flow loadRuntimes: loadSuccessSentIncrementValue: $loadSuccessSentIncrementValue")
                                    // Earlier entries that failed or did not match have no effect,
                                    // and later entries are never looked at.
                                    return true //breaking for loop after parsing first valid runtime data
                                }
                            } catch (e: Exception) {
                                // A failure in one entry is logged with the whole runtime string,
                                // and the loop continues with the next entry.
                                AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: error in parsing runtimes for runtimes: " + runtimeData + " in external flow: " + e))
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Catches failures outside a single entry; the method then falls through to return
            // false.
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: error in parsing runtimes for external flow: $e"))
        }
        return false
    }

    /**
     * Produces key=value pairs joined by '@' with no trailing separator. CustomAdapterRuntimes
     * passes this text to FeatureHealth.checkRuntime as the parsed result.
     */
    override fun toString(): String {
        val sb: StringBuilder = StringBuilder()

        sb.append("waterfallStartTimeGap=").append(waterfallStartTimeGap).append("@")
        sb.append("nextLineRequestGap=").append(nextLineRequestGap).append("@")
        sb.append("maxLiveRequest=").append(maxLiveRequest).append("@")
        sb.append("loadedAdNotShownCount=").append(loadedAdNotShownCount).append("@")
        sb.append("loadedAdFlushTime=").append(loadedAdFlushTime).append("@")
        sb.append("trackingSamplingRate=").append(trackingSamplingRate).append("@")
        sb.append("floorMultiplier=").append(floorMultiplier).append("@")
        sb.append("ceilMultiplier=").append(ceilMultiplier).append("@")
        sb.append("restartOnClose=").append(restartOnClose).append("@")
        sb.append("loadSuccessSentIncrementValue=").append(loadSuccessSentIncrementValue)

        return sb.toString()
    }
}
