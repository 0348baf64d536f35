/*
 * Enables the ad-surfacing banner experiment when both a valid runtime value and a non-zero
 * experiment variant are present, then adds the parsed value to outgoing session data. initialize
 * runs loadRuntime first and calls updateEligibility only if that succeeds. The enabled flag set
 * there is read by getSessionData and by the controller's runtime-update hook. Nothing here turns
 * the flag back off.
 */
package `in`.mellavo.admon.feature.banner.adSurfacingBanner

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

import kotlinx.serialization.json.JsonObject

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class AdSurfacingBanner : FeatureInterface {
    var isFeatureEnabled = false
        private set
    private val adSurfacingBannerRuntime = AdSurfacingBannerRuntime()

    /**
     * Example: with bannerStartPuzzle 3, input {"a":1} becomes {"a":1,"asb":{"bsp":3}}. An
     * existing "asb" key is replaced. When the feature is disabled or an error occurs, the input
     * is returned unchanged.
     */
    fun getSessionData(data: JsonObject): JsonObject {
        if (isFeatureEnabled) {
            try {
                // The banner start puzzle is sent nested under "asb"
                val surfacingData = buildJsonObject {
                    put("bsp", JsonPrimitive(adSurfacingBannerRuntime.bannerStartPuzzle))
                }
                val sessionData = data.toMutableMap()
                sessionData["asb"] = surfacingData
                return JsonObject(sessionData)
            } catch (ex: Exception) {
                Logger.e("Feature:", "AdSurfacing: Banner: error in sending session data", ex)
            }
        }
        return data
    }

    override suspend fun initialize() {
        Logger.d("Feature:", "AdSurfacing: Banner: initialize")
        if (!loadRuntime()) {
            return
        }
        updateEligibility()
    }

    override fun loadRuntime(): Boolean {
        val runtimeData = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "banner_surfacing_var1")
        if (!MediationUtil.isValidString(runtimeData)) {
            return false
        }
        val userVariant = BaseViewHelper.getExperimentVariant2(AdmonMediation.Companion, "admon_banner_surfacing")
        // Variant 0 leaves the feature off even when the runtime value is valid.
        if (userVariant == 0) {
            return false
        }
        // A parse failure here keeps the previous bannerStartPuzzle. A re-run after a runtime
        // update can therefore leave the feature enabled with the old value.
        val runtimeLoaded = adSurfacingBannerRuntime.loadRuntime(runtimeData)
        FeatureHealth.checkRuntime("AdSurfacing_BN", runtimeLoaded, runtimeData, adSurfacingBannerRuntime.toString())
        return runtimeLoaded
    }

    override suspend fun updateEligibility() {
        Logger.d("Feature:", "AdSurfacing: Banner: updateEligibility")
        val eligible = true
        FeatureHealth.checkEligibility("AdSurfacing_BN", eligible, "", "")
        if (eligible) {
            isFeatureEnabled = true
            Logger.d("Feature:", "AdSurfacing: Banner: feature enabled")
            return
        }
    }
}
