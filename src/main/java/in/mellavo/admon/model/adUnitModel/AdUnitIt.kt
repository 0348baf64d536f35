/*
 * Extends AdUnit into a serializable class that adds a flag named apsBidsSet and can export the
 * inherited tracking state (names, timestamps, counters, load status, revenue and CPM bounds) as a
 * flat JSON object. The public constructor only passes its arguments to AdUnit.
 */
package `in`.mellavo.admon.model.adUnitModel

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

@Serializable
class AdUnitIt : AdUnit {
    /**
     * Starts false, and getJSONObject leaves it out of the JSON.
     */
    var apsBidsSet = false

    /**
     * Builds a new object on each call, holding the field values as they are at that moment.
     */
    fun getJSONObject(): JsonObject = buildJsonObject {
            put("name", name)
            put("mediationAdType", mediationAdType)
            put("gamePlacement", gamePlacement)
            put("adUnitId", adUnitId)
            put("trackAdType", trackAdType)
            put("requestTimeStamp", requestTimeStamp)
            put("loadTimeStamp", loadTimeStamp)
            put("viewTimeStamp", viewTimeStamp)
            put("retryCount", retryCount)
            put("requestCount", requestCount)
            put("viewCount", viewCount)
            put("loadInProgress", loadInProgress)
            // The key is isLoaded while the property read is loaded, so readers of the JSON must
            // use the key name.
            put("isLoaded", loaded)
            put("revenue", revenue)
            put("cpmCeil", cpmCeil)
            put("cpmFloor", cpmFloor)
        }

    constructor(
        name: String,
        mediationAdType: Int,
        interpretedAdType: Int,
        adUnitId: String,
        trackAdType: String,
        mediationSource: Int
    ) : super(
        name,
        mediationAdType,
        interpretedAdType,
        adUnitId,
        trackAdType,
        mediationSource
    )

    private constructor() : super()
}
