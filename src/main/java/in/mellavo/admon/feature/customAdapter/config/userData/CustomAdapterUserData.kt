/*
 * Keeps per-device state for the custom adapter flows: a flow string for each ad format, an
 * external-flow sampling rate with its tracking decision for each format, a running request
 * counter for each format, and a counter for each ad unit id. loadCustomAdapterUserData reads a
 * JSON string from settings and overlays it onto the fields through readDataFromJson.
 * saveCustomAdapterUserDataToFile builds JSON with getUserDataJSONObject and writes it back under
 * the same settings key, so the key names in those two methods must stay in step. The increment
 * and sampling methods change state only in memory, so a save must follow for their changes to
 * last.
 */
package `in`.mellavo.admon.feature.customAdapter.config.userData

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.feature.DataBaseHelper
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.getBase36EncodedString
import kotlin.random.Random
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Fields start at defaults that last until a load or a setter replaces them: empty flows, rate
 * -1.0, tracking off and counters at 0. Because of the -1.0 rate, the first
 * setExternalFlowSamplingRate call for a format rolls a tracking decision unless the caller passes
 * -1.0 itself.
 */
class CustomAdapterUserData {
    var customAdapterFlowForBanners: String = ""
    var customAdapterFlowForInterstitial: String = ""
    var customAdapterFlowForRewarded: String = ""
    private var externalFlowSamplingRateBanner: Double = -1.0
    private var externalFlowSamplingRateInterstitial: Double = -1.0
    private var externalFlowSamplingRateRewarded: Double = -1.0
    private var shouldTrackExternalFlowBanner: Boolean = false
    private var shouldTrackExternalFlowInterstitial: Boolean = false
    private var shouldTrackExternalFlowRewarded: Boolean = false
    private var externalWFBannerRequestId: Int = 0
    private var externalWFInterstitialRequestId: Int = 0
    private var externalWFRewardedRequestId: Int = 0
    /**
     * Keyed by ad unit id. The lookups treat a missing key as -1, so an id that was never
     * incremented reads as "-1" when encoded.
     */
    private val externalFlowAdUnitRequestId = mutableMapOf<String, Int>()

    /**
     * The keys written here are the same keys readDataFromJson looks for. If building fails, the
     * error is logged and an empty object is returned, so a save made in that state writes "{}".
     */
    private fun getUserDataJSONObject(): JsonObject {
        return try {
            buildJsonObject {
                put("bn_flow", customAdapterFlowForBanners)
                put("it_flow", customAdapterFlowForInterstitial)
                put("rv_flow", customAdapterFlowForRewarded)
                put("ext_bn_track", shouldTrackExternalFlowBanner)
                put("ext_bn_sample_rate", externalFlowSamplingRateBanner)
                put("ext_bn_req_id", externalWFBannerRequestId)
                put("ext_it_track", shouldTrackExternalFlowInterstitial)
                put("ext_it_sample_rate", externalFlowSamplingRateInterstitial)
                put("ext_it_req_id", externalWFInterstitialRequestId)
                put("ext_rv_track", shouldTrackExternalFlowRewarded)
                put("ext_rv_sample_rate", externalFlowSamplingRateRewarded)
                put("ext_rv_req_id", externalWFRewardedRequestId)
                // per ad unit request ids are stored as a nested json string
                put("ext_ad_unit_req_id", buildJsonObject {
                    // Each unit's count becomes a numeric field, for example unit "a" with count 3
                    // gives {"a":3}, before the whole object is turned into a string.
                    externalFlowAdUnitRequestId.forEach {
                        put(it.key, it.value)
                    }
                }.toString())
            }.apply {
                Logger.d("Debug:", "mediation log: max: customAdapter: getUserDataJSONObject save user data: $this")
            }
        } catch (ex: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(Exception("mediation log: max: customAdapter: getUserDataJSONObject: error in creating json object for the user data: $ex"))

            JsonObject(emptyMap())
        }
    }

    /**
     * Only keys that are present overwrite fields, and missing keys keep their current values. A
     * null object does nothing. If any value has the wrong type, for example ext_bn_track is not a
     * boolean, the outer catch stops at that key, and the keys read before it stay applied.
     * isFirstSessionOfDay is accepted here but not read.
     */
    private fun readDataFromJson(jsonObject: JsonObject?, isFirstSessionOfDay: Boolean) {
        jsonObject?.let {
            try {
                jsonObject["bn_flow"]?.jsonPrimitive?.content?.let { data ->
                    customAdapterFlowForBanners = data
                }
                jsonObject["it_flow"]?.jsonPrimitive?.content?.let { data ->
                    customAdapterFlowForInterstitial = data
                }
                jsonObject["rv_flow"]?.jsonPrimitive?.content?.let { data ->
                    customAdapterFlowForRewarded = data
                }
                jsonObject["ext_bn_track"]?.jsonPrimitive?.boolean?.let { data ->
                    shouldTrackExternalFlowBanner = data
                }
                jsonObject["ext_bn_sample_rate"]?.jsonPrimitive?.double?.let { data ->
                    externalFlowSamplingRateBanner = data
                }
                jsonObject["ext_bn_req_id"]?.jsonPrimitive?.int?.let { data ->
                    externalWFBannerRequestId = data
                }
                jsonObject["ext_it_track"]?.jsonPrimitive?.boolean?.let { data ->
                    shouldTrackExternalFlowInterstitial = data
                }
                jsonObject["ext_it_sample_rate"]?.jsonPrimitive?.double?.let { data ->
                    externalFlowSamplingRateInterstitial = data
                }
                jsonObject["ext_it_req_id"]?.jsonPrimitive?.int?.let { data ->
                    externalWFInterstitialRequestId = data
                }
                jsonObject["ext_rv_track"]?.jsonPrimitive?.boolean?.let { data ->
                    shouldTrackExternalFlowRewarded = data
                }
                jsonObject["ext_rv_sample_rate"]?.jsonPrimitive?.double?.let { data ->
                    externalFlowSamplingRateRewarded = data
                }
                jsonObject["ext_rv_req_id"]?.jsonPrimitive?.int?.let { data ->
                    externalWFRewardedRequestId = data
                }
                // The value is read as a string and parsed a second time, matching how
                // getUserDataJSONObject nests it. Entries are merged into the existing map rather
                // than replacing it.
                jsonObject["ext_ad_unit_req_id"]?.jsonPrimitive?.content?.let { data ->
                    try {
                        Json.parseToJsonElement(data).jsonObject.forEach {
                            externalFlowAdUnitRequestId[it.key] = it.value.jsonPrimitive.int
                        }
                    } catch (ex: Exception) {
                        Logger.d("Debug:", "Error parsing ext_ad_unit_req_id: $ex")
                    }
                }
            } catch (ex: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(Exception("mediation log: max: customAdapter: readDataFromJson: error in reading the user data: $ex"))
            }
        }
    }

    /**
     * Ad units with no counter get the literal "-1" and are not encoded. Otherwise the decimal
     * text of the count goes through getBase36EncodedString, for example count 12 passes "12".
     */
    fun getEncodedRequestIdForAdUnit(maxAdUnitId: String): String {
        val reqId = externalFlowAdUnitRequestId[maxAdUnitId] ?: -1
        if (reqId == -1) {
            return "-1"
        }
        return reqId.toString().getBase36EncodedString()
    }

    // adType: 1 = interstitial, 2 = banner, 3 = rewarded
    fun getExternalWFRequestIdForAdType(adType: Int): Int {
        // An unknown adType falls through to return 0, which is the same value as a known format
        // whose counter was never incremented.
        when (adType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> {
                return externalWFInterstitialRequestId
            }
            MediationConstants.AD_TYPE_BANNER -> {
                return externalWFBannerRequestId
            }
            MediationConstants.AD_TYPE_REWARDED -> {
                return externalWFRewardedRequestId
            }
            else -> {
                Logger.d("Debug:", "mediation log: max: customAdapter: getExternalWFRequestIdForAdType: no match found for: $adType")
            }
        }
        return 0
    }

    /**
     * Unlike the Int-based methods, this one takes format names, and "w2e" selects the rewarded
     * flag. An unrecognized name returns true. Known formats return false until a sampling rate
     * has been set or loaded.
     */
    fun getShouldTrackExternalFlow(adType: String): Boolean {
        when (adType) {
            "banner" -> {
                return shouldTrackExternalFlowBanner
            }
            "interstitial" -> {
                return shouldTrackExternalFlowInterstitial
            }
            "w2e" -> {
                return shouldTrackExternalFlowRewarded
            }
            else -> {

            }
        }
        return true
    }

    /**
     * Counters only go up here and stay in memory until saveCustomAdapterUserDataToFile runs. An
     * unknown adType is only logged.
     */
    fun incrementExternalWFRequestIdForAdType(adType: Int) {
        when (adType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> {
                externalWFInterstitialRequestId++
            }
            MediationConstants.AD_TYPE_BANNER -> {
                externalWFBannerRequestId++
            }
            MediationConstants.AD_TYPE_REWARDED -> {
                externalWFRewardedRequestId++
            }
            else -> {
                Logger.d("Debug:", "mediation log: max: customAdapter: setExternalWFRequestIdForAdType: no match found for: $adType")
            }
        }
    }

    fun incrementRequestIdForAdUnit(maxAdUnitId: String) {
        // The first call for a unit stores 1, and later calls add one, giving 1, 2, 3 and so on. A
        // stored value of -1 is treated the same as a missing one.
        val reqId = externalFlowAdUnitRequestId[maxAdUnitId] ?: -1
        if (reqId == -1) {
            externalFlowAdUnitRequestId[maxAdUnitId] = 1
            return
        }
        externalFlowAdUnitRequestId[maxAdUnitId] = (reqId + 1)
    }

    /**
     * If the setting is absent, all fields keep their defaults. Parse failures and
     * readDataFromJson failures are handled differently: parse failures are caught here and logged
     * through Logger.e, while readDataFromJson reports its own errors through logException.
     */
    fun loadCustomAdapterUserData(isFirstSessionOfDay: Boolean) {
        try {
            val fromSettings = DataBaseHelper.getFromSettings("custom_adapter_user_data_store")
            Logger.d("Mediation: Max: Feature:", "ECA: reading data from settings:")
            fromSettings?.let { userData ->
                Logger.d("Mediation: Max: Feature:", "ECA: reading data from settings: 2: $userData")
                Json.decodeFromString<JsonObject>(userData).let { finalJson ->
                    Logger.d("Mediation: Max: Feature:", "ECA: reading data from settings: finalJson: $finalJson")
                    readDataFromJson(finalJson, isFirstSessionOfDay)
                }

            }
        } catch (ex: Exception) {
            Logger.e("Mediation: Max: Feature:", "ECA: error in reading user data:", ex)
        }
    }

    /**
     * The whole current state is serialized each time, including counters incremented since the
     * last save, and it replaces the previous stored string.
     */
    fun saveCustomAdapterUserDataToFile() {
        try {
            val userData = getUserDataJSONObject()
            val saved = Json.encodeToString(userData).apply {
                Logger.d("Mediation: Max: Feature:", "ECA: saving user data string: $this")
            }
            DataBaseHelper.saveToSettings(
                "custom_adapter_user_data_store",
                saved
            )
            Logger.d("Mediation: Max: Feature:", "ECA: saved user data")
        } catch (ex: Exception) {
            Logger.e("Mediation: Max: Feature:", "ECA: error in storing user data:", ex)
        }
    }

    /**
     * Tracking is decided at random once per change of rate for a format. Passing the rate already
     * stored returns early and keeps the earlier decision, so a loaded rate that matches the new
     * one keeps the loaded decision across sessions. Worked cases: a roll of 0.37 with rate 0.5
     * tracks, and with rate 0.3 it does not. Rate 1.0 always tracks, since the roll is at most
     * 0.99. Any negative rate never tracks. The result is not saved here.
     */
    fun setExternalFlowSamplingRate(externalFlowSamplingRate: Double, adType: Int) {
        try {
            // random value in [0, 0.99] with two decimal places
            val random = (Random.nextDouble() * 100.0).toInt() / 100.0
            when (adType) {
                MediationConstants.AD_TYPE_INTERSTITIAL -> {
                    // This equality check on doubles is what makes the decision sticky, and the
                    // banner and rewarded branches below repeat the same pattern.
                    if (externalFlowSamplingRateInterstitial == externalFlowSamplingRate) {
                        return
                    }
                    externalFlowSamplingRateInterstitial = externalFlowSamplingRate
                    // The comparison uses <=, so rate 0.0 still tracks when the roll is exactly
                    // 0.0, which happens about once in 100 calls.
                    shouldTrackExternalFlowInterstitial = random <= externalFlowSamplingRate
                }
                MediationConstants.AD_TYPE_BANNER -> {
                    if (externalFlowSamplingRateBanner == externalFlowSamplingRate) {
                        return
                    }
                    externalFlowSamplingRateBanner = externalFlowSamplingRate
                    shouldTrackExternalFlowBanner = random <= externalFlowSamplingRate
                }
                MediationConstants.AD_TYPE_REWARDED -> {
                    if (externalFlowSamplingRateRewarded == externalFlowSamplingRate) {
                        return
                    }
                    externalFlowSamplingRateRewarded = externalFlowSamplingRate
                    shouldTrackExternalFlowRewarded = random <= externalFlowSamplingRate
                }
                else -> {}
            }
        } catch (ex: Exception) {
            // An adType matching no branch does nothing and is not logged, unlike the counter
            // methods.
            AdmonMediation.getInstance().admonConfig.logException(Exception("mediation log: max: customAdapter: setExternalFlowSamplingRate: error in setting the sampling rate for external flow adType: $adType and error is: $ex"))
        }
    }
}
