/*
 * Holds mediation settings read from a JSON object: per-format variants and user types, lists of
 * ad unit IDs, and tracking values for multiple banners, rewarded video after reward, rewarded
 * video cool-down for payers and app-open surfacing. parseJson writes into these holders in place,
 * changing only the keys the object contains, so repeated calls layer updates over earlier values.
 * toJson writes the ad unit lists and feature values back under the same keys, but not the
 * variants or user types, so those survive only in memory.
 */
package `in`.mellavo.admon.data

import `in`.mellavo.admon.feature.video.rvAfterReward.RVAfterRewardData
import `in`.mellavo.admon.feature.video.rvCoolDownPayers.RVCoolDownPayersData
import `in`.mellavo.admon.mediation.config.model.AdUnitConfig
import `in`.mellavo.admon.mediation.config.model.UserConfig
import `in`.mellavo.admon.mediation.max.feature.appOpen.surfacing.SurfacingAppOpenData
import `in`.mellavo.admon.mediation.max.feature.banner.multipleBanners.MultipleBannerData
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

class MediationDataField {
    /**
     * Filled only by parseJson. It is never written by toJson, so it is not restored by a
     * toJson/parseJson round trip.
     */
    internal val userConfig: UserConfig = UserConfig()

    internal val adUnitConfig: AdUnitConfig = AdUnitConfig()

    val multipleBannerData: MultipleBannerData = MultipleBannerData()

    val rvAfterRewardData: RVAfterRewardData = RVAfterRewardData()

    val rvCoolDownPayersData: RVCoolDownPayersData = RVCoolDownPayersData()

    /**
     * This is a var, so callers can swap in another instance. parseJson then writes into whichever
     * instance is current at call time.
     */
    var surfacingAppOpenData: SurfacingAppOpenData = SurfacingAppOpenData()

    /**
     * Stays -1L until parseJson reads a long. It is also reset to -1L when the key is present but
     * its value is not a whole number.
     */
    var runtimeDownloadTime: Long = -1L

    fun parseJson(data: JsonObject) {

        // A present key with an unusable value resets the field rather than keeping the old one.
        // For example, "runtimeDownloadTime": "abc" gives -1L. An object or array value makes
        // jsonPrimitive throw IllegalArgumentException.
        if (data.containsKey("runtimeDownloadTime")) runtimeDownloadTime = data["runtimeDownloadTime"]?.jsonPrimitive?.longOrNull ?: -1L

        // The four variants fall back to 0 when the value is null or not an int. For example,
        // "bannerVariant": 2.5 gives 0.
        if (data.containsKey("bannerVariant")) userConfig.bannerVariant = data["bannerVariant"]?.jsonPrimitive?.intOrNull ?: 0

        if (data.containsKey("interstitialVariant")) userConfig.interstitialVariant = data["interstitialVariant"]?.jsonPrimitive?.intOrNull ?: 0

        if (data.containsKey("videoVariant")) userConfig.videoVariant = data["videoVariant"]?.jsonPrimitive?.intOrNull ?: 0

        if (data.containsKey("appOpenVariant")) userConfig.appOpenVariant = data["appOpenVariant"]?.jsonPrimitive?.intOrNull ?: 0

        // The four user types fall back to "d" only for a JSON null. Any other primitive keeps its
        // text, so 7 becomes "7".
        if (data.containsKey("bannerUserType")) userConfig.bannerUserType = data["bannerUserType"]?.jsonPrimitive?.contentOrNull ?: "d"

        if (data.containsKey("interstitialUserType")) userConfig.interstitialUserType = data["interstitialUserType"]?.jsonPrimitive?.contentOrNull ?: "d"

        if (data.containsKey("videoUserType")) userConfig.videoUserType = data["videoUserType"]?.jsonPrimitive?.contentOrNull ?: "d"

        if (data.containsKey("appOpenUserType")) userConfig.appOpenUserType = data["appOpenUserType"]?.jsonPrimitive?.contentOrNull ?: "d"

        // Order matters here. If a list holds a non-string-like entry, readStringList returns null
        // and this `return` leaves parseJson. The remaining ad unit lists and all feature fields
        // below then keep their previous values.
        if (data.containsKey("bannerAdUnit")) adUnitConfig.bannerAdUnit = readStringList(data["bannerAdUnit"]) ?: return

        if (data.containsKey("interstitialAdUnit")) adUnitConfig.interstitialAdUnit = readStringList(data["interstitialAdUnit"]) ?: return

        if (data.containsKey("rvBackfillAdUnit")) adUnitConfig.rvBackfillAdUnit = readStringList(data["rvBackfillAdUnit"]) ?: return

        if (data.containsKey("videoAdUnit")) adUnitConfig.videoAdUnit = readStringList(data["videoAdUnit"]) ?: return

        if (data.containsKey("appOpenAdUnit")) adUnitConfig.appOpenAdUnit = readStringList(data["appOpenAdUnit"]) ?: return

        // Tracking flags default to -1 and tracking fractions to 0.0 when the value is missing or
        // of the wrong type.
        if (data.containsKey("multipleBannerTrackingFlag")) multipleBannerData.multipleBannerTrackingFlag = data["multipleBannerTrackingFlag"]?.jsonPrimitive?.intOrNull?.toInt() ?: -1

        if (data.containsKey("multipleBannerTrackingFraction")) multipleBannerData.multipleBannerTrackingFraction = data["multipleBannerTrackingFraction"]?.jsonPrimitive?.doubleOrNull ?: 0.0

        if (data.containsKey("popupShownPuzzleGap")) rvAfterRewardData.popupShownPuzzleGap = data["popupShownPuzzleGap"]?.jsonPrimitive?.intOrNull ?: 0

        if (data.containsKey("numW2eDoneFromPopupForDay")) rvAfterRewardData.numW2eDoneFromPopupForDay = data["numW2eDoneFromPopupForDay"]?.jsonPrimitive?.intOrNull ?: 0

        // Both payer predictions default to -1.0 when the value is null or not a number.
        if (data.containsKey("dsModelFirstPayerPrediction")) rvCoolDownPayersData.dsModelFirstPayerPrediction = data["dsModelFirstPayerPrediction"]?.jsonPrimitive?.doubleOrNull ?: -1.0

        if (data.containsKey("dsModelCurrentPayerPrediction")) rvCoolDownPayersData.dsModelCurrentPayerPrediction = data["dsModelCurrentPayerPrediction"]?.jsonPrimitive?.doubleOrNull ?: -1.0

        if (data.containsKey("rvCoolDownPayersTrackingFlag")) rvCoolDownPayersData.rvCoolDownPayersTrackingFlag = data["rvCoolDownPayersTrackingFlag"]?.jsonPrimitive?.intOrNull ?: -1

        if (data.containsKey("rvCoolDownPayersTrackingFraction")) rvCoolDownPayersData.rvCoolDownPayersTrackingFraction = data["rvCoolDownPayersTrackingFraction"]?.jsonPrimitive?.doubleOrNull ?: 0.0

        // The app-open fields follow the same defaults as the other features: gap 0, flag -1,
        // fraction 0.0.
        if (data.containsKey("appOpenPuzzleGap")) surfacingAppOpenData.appOpenPuzzleGap = (data["appOpenPuzzleGap"]?.jsonPrimitive?.intOrNull ?: 0)

        if (data.containsKey("appOpenTrackingFlag")) surfacingAppOpenData.appOpenTrackingFlag = (data["appOpenTrackingFlag"]?.jsonPrimitive?.intOrNull ?: -1)

        if (data.containsKey("appOpenTrackingFraction")) surfacingAppOpenData.appOpenTrackingFraction = (data["appOpenTrackingFraction"]?.jsonPrimitive?.doubleOrNull ?: 0.0)
    }

    // Reads a JSON array of strings; a missing element gives an empty list,
    // an entry without string content is logged and gives null so parsing stops.
    private fun readStringList(element: JsonElement?): MutableList<String>? {
        // A key present with JSON null yields JsonNull, not Kotlin null. Calling jsonArray on it
        // throws instead of returning an empty list.
        val array = element?.jsonArray ?: return mutableListOf()
        val values = ArrayList<String>(array.size)
        for (item in array) {
            // Number and boolean entries keep their text, so [1, "a"] gives ["1", "a"]. A nested
            // object or array makes jsonPrimitive throw.
            val value = item.jsonPrimitive.contentOrNull
            if (value == null) {
                // The logged type name is always "String", so the message does not say which key
                // failed.
                Logger.w("Data:", "Null value found for type: " + String::class.simpleName)
                return null
            }
            values.add(value)
        }
        // Returns a new mutable list copied from the buffer. The caller assigns it to the config,
        // replacing the previous list.
        return values.toMutableList()
    }

    /**
     * The keys match the ones parseJson reads, so passing the output back to parseJson restores
     * the ad unit lists and feature values.
     */
    fun toJson(): JsonObject {
        val bannerAdUnits: JsonArray = MediationUtil.toJsonArray(adUnitConfig.bannerAdUnit)
        val interstitialAdUnits: JsonArray = MediationUtil.toJsonArray(adUnitConfig.interstitialAdUnit)
        val rvBackfillAdUnits: JsonArray = MediationUtil.toJsonArray(adUnitConfig.rvBackfillAdUnit)
        val videoAdUnits: JsonArray = MediationUtil.toJsonArray(adUnitConfig.videoAdUnit)
        val appOpenAdUnits: JsonArray = MediationUtil.toJsonArray(adUnitConfig.appOpenAdUnit)

        return buildJsonObject {
            // Written as -1 when no time has been read yet.
            put("runtimeDownloadTime", runtimeDownloadTime)
            put("bannerAdUnit", bannerAdUnits)
            put("interstitialAdUnit", interstitialAdUnits)
            put("rvBackfillAdUnit", rvBackfillAdUnits)
            put("videoAdUnit", videoAdUnits)
            put("appOpenAdUnit", appOpenAdUnits)
            // multiple banners
            put("multipleBannerTrackingFlag", multipleBannerData.multipleBannerTrackingFlag)
            put("multipleBannerTrackingFraction", multipleBannerData.multipleBannerTrackingFraction)
            // rv after reward
            put("popupShownPuzzleGap", rvAfterRewardData.popupShownPuzzleGap)
            put("numW2eDoneFromPopupForDay", rvAfterRewardData.numW2eDoneFromPopupForDay)
            // rv cool down
            put("dsModelFirstPayerPrediction", rvCoolDownPayersData.dsModelFirstPayerPrediction)
            put("dsModelCurrentPayerPrediction", rvCoolDownPayersData.dsModelCurrentPayerPrediction)
            put("rvCoolDownPayersTrackingFlag", rvCoolDownPayersData.rvCoolDownPayersTrackingFlag)
            put("rvCoolDownPayersTrackingFraction", rvCoolDownPayersData.rvCoolDownPayersTrackingFraction)
            // appopen surfacing data
            put("appOpenPuzzleGap", surfacingAppOpenData.appOpenPuzzleGap)
            put("appOpenTrackingFlag", surfacingAppOpenData.appOpenTrackingFlag)
            put("appOpenTrackingFraction", surfacingAppOpenData.appOpenTrackingFraction)
        }
    }
}
