/*
 * Describes a rewarded-style ad unit that can be serialized, adding one flag to the inherited
 * AdUnit state and exporting the unit's current fields as a JSON object, for example for logging
 * or tracking.
 */
package `in`.mellavo.admon.model.adUnitModel

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

@Serializable
class AdUnitRv : AdUnit {
    private constructor()
    constructor(
        name: String,
        mediationAdType: Int,
        interpretedAdType: Int,
        adUnitId: String,
        trackAdType: String,
        mediationSource: Int
    ) : super(name, mediationAdType, interpretedAdType, adUnitId, trackAdType, mediationSource)

    /**
     * Starts false and is never set in this class; it is emitted under the same key in
     * getJSONObject.
     */
    var apsBidsSet = false

    /**
     * Builds a new object on each call, so it is a snapshot of the values at call time.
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
            // The key here differs from the property name.
            put("isLoaded", loaded)
            put("revenue", revenue)
            put("cpmCeil", cpmCeil)
            put("cpmFloor", cpmFloor)
            put("apsBidsSet", apsBidsSet)
        }

}
