/*
 * For each of banner, video and interstitial, selects the placement list whose variant key matches
 * the variant number passed in for that format. The constructor walks the top-level keys and hands
 * each known format's object to checkAndLoadAdTypeConfig. That method splits keys on underscores
 * and turns the array of strings under the first matching key into PlacementInfo objects. A format
 * with no section or no matching key keeps an empty list.
 */
package `in`.mellavo.admon.feature.customAdapter.config

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

class ExternalFlowWCConfig(jsonObject: JsonObject, bannerVariant: Int, interstitialVariant: Int, videoVariant: Int) {

    var bannerConfig: List<PlacementInfo> = emptyList()
        private set

    var videoConfig: List<PlacementInfo> = emptyList()
        private set

    var interstitialConfig: List<PlacementInfo> = emptyList()
        private set


    init {
        try {
            // A format value that is not a JSON object makes the cast throw, which ends the loop;
            // formats already loaded keep their lists.
            for ((adType,data) in jsonObject) {
                when (adType) {
                    "banner" -> {
                        bannerConfig = checkAndLoadAdTypeConfig(data as JsonObject, bannerVariant, adType)
                    }
                    "video" -> {
                        videoConfig = checkAndLoadAdTypeConfig(data as JsonObject, videoVariant, adType)
                    }
                    "interstitial" -> {
                        interstitialConfig = checkAndLoadAdTypeConfig(data as JsonObject, interstitialVariant, adType)
                    }
                    else -> {
                        Logger.d("Debug:","mediation log: max: customAdapter: external_flow_wc config: no matching config name found for: $adType")
                    }
                }
            }
        } catch (e: Exception) {
            val exceptionMessage = "mediation log: max: customAdapter: external_flow_wc config: error in parsing the config: $e"
            AdmonMediation.instance.admonConfig.logException(Exception(exceptionMessage))
        }
    }

    /**
     * Returns an empty list when no key matches, when the matched value is not an array, or on any
     * error, such as an array element that is not a primitive.
     */
    private fun checkAndLoadAdTypeConfig(adTypeConfig: JsonObject, variant: Int, adType: String): List<PlacementInfo> {
        try {
            var result: List<PlacementInfo> = emptyList()

            for ((variants, adTypeConfig) in adTypeConfig) {
                // Example: key "1_3" splits to ["1","3"], so variant 3 matches but variant 13 does
                // not, because whole parts are compared, not substrings.
                val splitVariants = variants.split("_")
                if (splitVariants.contains(variant.toString())) {
                    val list: MutableList<PlacementInfo> = ArrayList()
                    // If its an array, we take the configs
                    if (adTypeConfig is JsonArray) {
                        for (adTypeConfigData in adTypeConfig) {
                            val placementInfo = PlacementInfo(adTypeConfigData.jsonPrimitive.content)
                            list.add(placementInfo)
                        }
                    }
                    result = list
                    // Only the first matching key in iteration order is used; a later key listing
                    // the same variant is ignored.
                    break
                }
            }
            return result
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(Exception("mediation log: max: customAdapter: checkAndLoadAdTypeConfig: $adType: error: $e"))
        }
        return emptyList()
    }
}
