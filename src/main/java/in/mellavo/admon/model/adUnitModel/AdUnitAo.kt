/*
 * An ad unit that adds only a JSON snapshot of its inherited AdUnit state, built with
 * kotlinx.serialization.
 */
package `in`.mellavo.admon.model.adUnitModel

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class AdUnitAo(
    name: String,
    mediationAdType: Int,
    interpretedAdType: Int,
    adUnitId: String,
    trackAdType: String,
    mediationSource: Int

) : AdUnit(name, mediationAdType, interpretedAdType, adUnitId, trackAdType,mediationSource) {

    /**
     * Builds a new JsonObject on each call, so it holds the values at call time. Only loaded is
     * renamed, written under the key isLoaded. mediationSource is not in the output.
     */
    fun getJSONObject(): JsonObject {
        return buildJsonObject {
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
            put("isLoaded", loaded)
            put("revenue", revenue)
            put("cpmCeil", cpmCeil)
            put("cpmFloor", cpmFloor)
        }
    }
}
