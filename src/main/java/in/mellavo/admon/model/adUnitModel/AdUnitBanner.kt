/*
 * Banner ad unit: adds position, scheduling, size and Flutter flags to AdUnit and can write them
 * with the inherited fields into a JsonObject.
 */
package `in`.mellavo.admon.model.adUnitModel

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class AdUnitBanner(
    name: String,
    mediationAdType: Int,
    interpretedAdType: Int,
    adUnitId: String,
    trackAdType: String,
    mediationSource: Int

) : AdUnit(name, mediationAdType, interpretedAdType, adUnitId, trackAdType, mediationSource) {
    var position = "left"
    var loadScheduled = false
    var showScheduled = false
    var lastLoadedAdHeight = 0.0
    var lastLoadedAdWidth = 0.0
    /**
     * The JvmName annotations give Java callers getIsFlutterBanner and setIsFlutterBanner in place
     * of Kotlin's default isFlutterBanner and setFlutterBanner accessor names.
     */
    @get:JvmName("getIsFlutterBanner")
    @set:JvmName("setIsFlutterBanner")
    var isFlutterBanner = false
    /**
     * Stored as a String, unlike the Double size fields, and not written by getJSONObject.
     */
    var cpmCeilPostImpression = "0.0"

    /**
     * Writes the same keys as AdUnitAo's snapshot plus loadScheduled, showScheduled,
     * lastLoadedAdHeight and lastLoadedAdWidth. position, isFlutterBanner and
     * cpmCeilPostImpression are not included.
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
            put("loadScheduled", loadScheduled)
            put("showScheduled", showScheduled)
            put("revenue", revenue)
            put("cpmCeil", cpmCeil)
            put("cpmFloor", cpmFloor)
            put("lastLoadedAdHeight", lastLoadedAdHeight)
            put("lastLoadedAdWidth", lastLoadedAdWidth)
        }
    }
}
