/*
 * Reads one interstitial ad configuration entry from a JSON object: an order string, a build
 * number and up to eight InterstitialSegment slots. Each slot is filled only when its key is
 * present, and InterstitialSegment.parseJson reads its lists.
 */
package `in`.mellavo.admon.mediation.config.model.adConfig

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class InterstitialConfigUnit {
    var order: String? = null
    /**
     * -1 means the build number is absent or is not an integer.
     */
    var buildNum: Int = -1
    var bd: InterstitialSegment? = null
    var bdDt: InterstitialSegment? = null
    var d: InterstitialSegment? = null
    var dDt: InterstitialSegment? = null
    var pc: InterstitialSegment? = null
    var pcDt: InterstitialSegment? = null
    var ec: InterstitialSegment? = null
    var ecDt: InterstitialSegment? = null

    /**
     * A key missing from config leaves its field as it was, so a second call on the same instance
     * merges the new object over the old values instead of resetting them.
     */
    fun parseJson(config: JsonObject) {
        // A JSON null gives null from contentOrNull, so order can be null even when the key
        // exists. Numbers and booleans come back as their text.
        if (config.containsKey("order")) order = config["order"]?.jsonPrimitive?.contentOrNull
        // A value that is not an integer, such as 3.5, falls back to -1.
        if (config.containsKey("buildNum")) buildNum = config["buildNum"]?.jsonPrimitive?.intOrNull ?: -1
        // Each segment is stored before its content is parsed
        if (config.containsKey("bd")) {
            // The segment is assigned before it is parsed, so a parse that stops partway still
            // leaves it in the field with whatever lists it filled. A value that is not an object,
            // JSON null included, makes jsonObject fail here.
            InterstitialSegment().also { bd = it }.parseJson(config["bd"]?.jsonObject)
        }
        if (config.containsKey("bd_dt")) {
            InterstitialSegment().also { bdDt = it }.parseJson(config["bd_dt"]?.jsonObject)
        }
        if (config.containsKey("d")) {
            InterstitialSegment().also { d = it }.parseJson(config["d"]?.jsonObject)
        }
        if (config.containsKey("d_dt")) {
            InterstitialSegment().also { dDt = it }.parseJson(config["d_dt"]?.jsonObject)
        }
        if (config.containsKey("pc")) {
            InterstitialSegment().also { pc = it }.parseJson(config["pc"]?.jsonObject)
        }
        if (config.containsKey("pc_dt")) {
            InterstitialSegment().also { pcDt = it }.parseJson(config["pc_dt"]?.jsonObject)
        }
        if (config.containsKey("ec")) {
            InterstitialSegment().also { ec = it }.parseJson(config["ec"]?.jsonObject)
        }
        if (config.containsKey("ec_dt")) {
            InterstitialSegment().also { ecDt = it }.parseJson(config["ec_dt"]?.jsonObject)
        }
    }
}
