/*
 * Gates a video feature on remote configuration and, once enabled, adds the parsed configuration
 * to video session data. initialize calls loadRuntime first, which picks a configuration string by
 * platform, the lat setting and an experiment variant, hands it to AdSurfacingVideoRuntime and
 * reports the outcome to FeatureHealth. Only when that load succeeds does updateEligibility run,
 * and it sets isFeatureEnabled with no further checks. getSessionData reads that flag and the
 * runtime's runtimeMap, so it passes session data through untouched until initialization has
 * succeeded.
 */
package `in`.mellavo.admon.feature.video.adSurfacingVideo

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.GameSpecificUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class AdSurfacingVideo : FeatureInterface {

    /**
     * Holds the parsed key/value pairs that getSessionData copies; it is filled by loadRuntime.
     */
    private val adSurfacingVideoRuntime = AdSurfacingVideoRuntime()

    /**
     * Eligibility status of the feature on device
     */
    var isFeatureEnabled = false
        private set

    /**
     * Attaches AdSurfacing session data with provided session data of video
     * @param data Session data of Video/Interstitial
     */
    fun getSessionData(data: JsonObject): JsonObject {
        // Before initialization succeeds the input is returned as is. Otherwise each runtimeMap
        // entry becomes a JSON string under the "asv" key, replacing any existing "asv" entry; for
        // example, runtimeMap {a=1} turns {x:5} into {x:5, asv:{a:"1"}}.
        return if (isFeatureEnabled) {
            try {
                val adSurfacingData: JsonObject = buildJsonObject {
                    for ((key, value) in adSurfacingVideoRuntime.runtimeMap) {
                        put(
                            key,
                            JsonPrimitive(value)
                        )
                    }
                }

                // A copy is made because JsonObject is read-only, so the caller's object is never
                // changed.
                val dataMap: MutableMap<String, JsonElement> = data.toMutableMap()
                dataMap["asv"] = adSurfacingData

                JsonObject(dataMap)
            } catch (e: Exception) {
                Logger.e(
                    "Feature:",
                    "AdSurfacing: Interstitial: error in sending session data",
                     e
                )
                // On failure the caller still gets its original session data.
                data
            }
        } else {
            data
        }
    }

    override suspend fun initialize() {
        Logger.d("Feature:", "AdSurfacing: Video: initialize")
        // A failed load skips eligibility, so isFeatureEnabled stays false.
        if (!loadRuntime())
            return

        updateEligibility()
    }

    override fun loadRuntime(): Boolean {
        lateinit var ioDataVar1: String
        lateinit var ioDataVar2: String

        // On iOS with the lat setting at "1", the key pair depends on cachedIsLatUser; every other
        // case uses the plain keys. Each branch assigns both lateinit vars before they are read.
        if(MediationUtil.isIOS() && GameSpecificUtil.adInfraVideoLat() == "1")
        {
            if(AdmonMediation.getInstance().applicationData.cachedIsLatUser)
            {
                ioDataVar1 = PrebidUtils.getRuntimeConfig(
                    AdmonMediation,
                    "w2e_surfacing_var1_ios_lat"
                )

                ioDataVar2 = PrebidUtils.getRuntimeConfig(
                    AdmonMediation,
                    "w2e_surfacing_var2_ios_lat"
                )
            }
            else
            {
                ioDataVar1 = PrebidUtils.getRuntimeConfig(
                    AdmonMediation,
                    "w2e_surfacing_var1_ios_non_lat"
                )

                ioDataVar2 = PrebidUtils.getRuntimeConfig(
                    AdmonMediation,
                    "w2e_surfacing_var2_ios_non_lat"
                )
            }

        } else {
            ioDataVar1 = PrebidUtils.getRuntimeConfig(
                AdmonMediation,
                "w2e_surfacing_var1"
            )
            ioDataVar2 = PrebidUtils.getRuntimeConfig(
                AdmonMediation,
                "w2e_surfacing_var2"
            )
        }

        // Both variant strings must be valid, even though only one is used below.
        if (!MediationUtil.isValidString(ioDataVar1) || !MediationUtil.isValidString(ioDataVar2))
            return false

        // The experiment variant decides which runtime string gets loaded
        val runtimeData = when (BaseViewHelper.getExperimentVariant2(
            AdmonMediation,
            "admon_w2e_surfacing"
        )) {
            // Any variant other than 1 or 2 passes an empty string to the runtime loader.
            1 -> ioDataVar1
            2 -> ioDataVar2
            else -> {
                ""
            }
        }

        val runtimeLoadStatus = adSurfacingVideoRuntime.loadRuntime(runtimeData)

        // Reports the status along with both the raw string and the parsed map, whatever the
        // outcome.
        FeatureHealth.checkRuntime(
            "AdSurfacing_RV",
            runtimeLoadStatus,
            runtimeData,
            adSurfacingVideoRuntime.toString()
        )

        return runtimeLoadStatus
    }

    override suspend fun updateEligibility() {
        Logger.d("Feature:", "AdSurfacing: Video: updateEligibility")

        // This feature makes no device checks: reaching this method is enough, so it is reported
        // as eligible with empty reason fields.
        FeatureHealth.checkEligibility(
            "AdSurfacing_RV",
            true, "", ""
        )

        isFeatureEnabled = true
        Logger.d("Feature:", "AdSurfacing: Video: feature enabled")
    }
}
