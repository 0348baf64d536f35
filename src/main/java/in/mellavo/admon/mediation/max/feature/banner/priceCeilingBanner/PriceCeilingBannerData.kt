/*
 * Holds one user's state for a banner price-ceiling feature and converts it to and from a JSON
 * object. parseJson fills the scalar fields first. It then fills the two keyed maps and the nested
 * runtime object, with each stage in its own try block, so a failure in one stage does not undo
 * the other. toJson writes fields under the same key names that parseJson reads. The nested
 * pcbv2RuntimeData object is handed to PriceCeilingBannerRuntime, which is created on the first
 * parse that includes it.
 */
package `in`.mellavo.admon.mediation.max.feature.banner.priceCeilingBanner

import `in`.mellavo.admon.util.Logger
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class PriceCeilingBannerData {
    var isFeatureEligible = false
    var isFeatureEnabled = false
    var userNumBannerImpsForTheDay = 0
    var currentCPMCeilBucket = 0.0
    var currentCPMFloorBucket = 0.0
    var currentCPMCeil = 0.0
    var currentCPMFloor = 0.0
    /**
     * Each key maps to a list of doubles read from bannerCPMPerImpressionForPCBv2. A successful
     * parse replaces the whole map instead of merging into it.
     */
    var bannerCPMPerImpressionForPCB: MutableMap<String, MutableList<Double>> = HashMap()
    var userBannerImpsFromEligibleDayForPCB: MutableMap<String, Int> = HashMap()
    /**
     * Stays null until a parsed object contains pcbv2RuntimeData, and toJson leaves that key out
     * while it is null.
     */
    var priceCeilingBannerRuntime: PriceCeilingBannerRuntime? = null

    fun parseJson(data: JsonObject) {
        try {
            // A missing key gives false or 0, and so does a primitive of the wrong kind. An object
            // or array value makes jsonPrimitive throw.
            isFeatureEligible = data["isUserEligibleForPCBv2"]?.jsonPrimitive?.booleanOrNull ?: false
            isFeatureEnabled = data["hasFeatureStartedForPCBv2"]?.jsonPrimitive?.booleanOrNull ?: false
            userNumBannerImpsForTheDay = data["userNumBannerImpsForTheDay"]?.jsonPrimitive?.intOrNull ?: 0
            currentCPMCeilBucket = data["currentCPMCeilBucket"]?.jsonPrimitive?.doubleOrNull ?: 0.0
            currentCPMFloorBucket = data["currentCPMFloorBucket"]?.jsonPrimitive?.doubleOrNull ?: 0.0
            currentCPMCeil = data["currentCPMCeil"]?.jsonPrimitive?.doubleOrNull ?: 0.0
            currentCPMFloor = data["currentCPMFloor"]?.jsonPrimitive?.doubleOrNull ?: 0.0
        } catch (e: Exception) {
            Logger.e("Mediation: Max: Feature:", "PriceCeilingBanner: Could not parse price ceiling banner data from JSON", e)
            // Returning here means fields assigned before the failing key keep their new values,
            // later fields keep their old ones, and the maps and runtime are not touched.
            return
        }

        try {
            // Every value must be an array of numbers; anything else aborts the parse.
            bannerCPMPerImpressionForPCB =
                data["bannerCPMPerImpressionForPCBv2"]?.jsonObject
                    ?.mapValues { (key, value) ->
                        (value as? JsonArray)?.map {
                            // For example, [1.5, "x"] throws because "x" has no double value, so
                            // the whole map keeps its previous contents.
                            it.jsonPrimitive.doubleOrNull
                                ?: throw IllegalArgumentException("Null value found for type: " + Double::class.simpleName)
                        }?.toMutableList()
                            ?: throw IllegalArgumentException("Expected JsonArray for key: $key")
                    }
                    ?.toMutableMap()
                    ?: HashMap()

            // This runs only if the CPM map parsed. If this step throws, the CPM map has already
            // been replaced.
            userBannerImpsFromEligibleDayForPCB =
                data["userBannerImpsFromEligibleDayForPCBv2"]?.jsonObject
                    ?.mapValues { (_, value) ->
                        value.jsonPrimitive.intOrNull
                            ?: throw IllegalArgumentException("Null value found for type: " + Int::class.simpleName)
                    }
                    ?.toMutableMap()
                    ?: HashMap()

            if (data.containsKey("pcbv2RuntimeData")) {
                val runtimeData = data["pcbv2RuntimeData"]?.jsonObject ?: return
                // An existing runtime instance is reused, so its parseJson updates it in place.
                if (priceCeilingBannerRuntime == null) priceCeilingBannerRuntime =
                    PriceCeilingBannerRuntime()
                priceCeilingBannerRuntime!!.parseJson(runtimeData)
            }
        } catch (e: Exception) {
            Logger.e("Mediation: Max: Feature:", "PriceCeilingBanner: Could not parse price ceiling banner data from JSON", e)
        }
    }

    fun toJson(): JsonObject =
        buildJsonObject {
        // If a put throws partway, the keys added before it stay in the returned object, so
        // callers can get a partial object rather than an exception.
        try {
            put("userBannerImpsFromEligibleDayForPCBv2", buildJsonObject {
                for ((key, value) in userBannerImpsFromEligibleDayForPCB) {
                    put(key, value)
                }
            })
            put("bannerCPMPerImpressionForPCBv2", buildJsonObject {
                for ((key, value) in bannerCPMPerImpressionForPCB) {
                    put(key, buildJsonArray {
                        for (number in value) {
                            add(number)
                        }
                    })
                }
            })
            put("isUserEligibleForPCBv2", isFeatureEligible)
            put("hasFeatureStartedForPCBv2", isFeatureEnabled)
            put("userNumBannerImpsForTheDay", userNumBannerImpsForTheDay)
            put("currentCPMCeilBucket", currentCPMCeilBucket)
            put("currentCPMFloorBucket", currentCPMFloorBucket)
            put("currentCPMCeil", currentCPMCeil)
            put("currentCPMFloor", currentCPMFloor)

            // With no runtime, the key is absent, so parsing this output later leaves any existing
            // runtime unchanged.
            if (priceCeilingBannerRuntime != null) {
                put("pcbv2RuntimeData", priceCeilingBannerRuntime!!.toJson())
            }
        } catch (e: Exception) {
            Logger.e(
                "Mediation: Max: Feature:",
                "PriceCeilingBanner: Could not parse json data for PCB",
                e
            )
        }
    }
}
