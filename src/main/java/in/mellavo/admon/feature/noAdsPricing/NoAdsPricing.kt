/*
 * Runs a no-ads pricing experiment and, once it is on, adds the parsed pack settings to outgoing
 * session JSON. initialize reads the experiment variant and loads the matching runtime string into
 * its own NoAdsPricingRuntime. Only if that parse succeeds does it call updateEligibility, which
 * sets featureEnabled. getSessionData reads featureEnabled and the runtime's lists, so it returns
 * the data unchanged until that sequence has finished.
 */
package `in`.mellavo.admon.feature.noAdsPricing

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.Logger
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class NoAdsPricing : FeatureInterface {

    /**
     * Only updateEligibility sets this to true, and getSessionData checks it before it reads the
     * runtime lists.
     */
    private var featureEnabled = false
    private val noAdsPricingRuntime = NoAdsPricingRuntime()

    override suspend fun initialize() {
        Logger.d("Feature:", "noAdsPricing: initialize")
        // The eligibility step is skipped when the variant is control or the runtime string fails
        // to parse, so the feature stays disabled.
        if (!loadRuntime()) return
        updateEligibility()
    }

    override fun loadRuntime(): Boolean {
        val featureVariant =  BaseViewHelper.getExperimentVariant2(AdmonMediation,"admon_no_ads_pricing")
        if(featureVariant == 0){//this is control
            Logger.d("Feature:","noAdsPricing: Feature in control")
            return false
        }
        // A nonzero variant other than 1, 2 or 3 gets an empty key, and that empty key is passed
        // to getRuntimeConfig as is.
        val featureRunString = when(featureVariant){
            1 -> "admon_no_ads_pricing_set_1"
            2 -> "admon_no_ads_pricing_set_2"
            3 -> "admon_no_ads_pricing_set_3"
            else -> ""
        }

        val runtimeString = PrebidUtils.getRuntimeConfig(AdmonMediation, featureRunString)

        val isValidRuntime = noAdsPricingRuntime.loadRuntimes(runtimeString)
        FeatureHealth.checkRuntime("NoAdsPricing", isValidRuntime, runtimeString, noAdsPricingRuntime.toString())

        return isValidRuntime
    }

    override suspend fun updateEligibility() {
        // Eligibility is fixed to true, so every call enables the feature, and the health report
        // gets empty detail strings.
        val eligibility = true
        FeatureHealth.checkEligibility("NoAdsPricing", eligibility, "", "")
        if(eligibility){
            featureEnabled = true
        }
    }

    fun getSessionData(data : JsonObject): JsonObject {
        if(!featureEnabled){
            return data
        }
        try {
            val perfMap = buildJsonObject {
                put("napp", JsonArray(noAdsPricingRuntime.noAdsPackPos.map { JsonPrimitive(it) }))
                put("napd", JsonArray(noAdsPricingRuntime.noAdsPackDuration.map { JsonPrimitive(it) }))
                put("napc", JsonArray(noAdsPricingRuntime.noAdsPackCoins.map { JsonPrimitive(it) }))
                put("nappr", JsonArray(noAdsPricingRuntime.noAdsPackPrice.map { JsonPrimitive(it) }))
                put("naps", JsonArray(noAdsPricingRuntime.noAdsPopupSwitch.map { JsonPrimitive(it) }))
            }
            // Copying into a mutable map leaves the caller's object untouched, and any existing
            // noAdsPricing key is overwritten.
            val updateMap =  data.toMutableMap()
            updateMap["noAdsPricing"] = perfMap
            return JsonObject(updateMap)
        } catch (e : Exception) {
            Logger.e("Feature:","noAdsPricing: error in sending session data",e)
            return data
        }
    }
}
