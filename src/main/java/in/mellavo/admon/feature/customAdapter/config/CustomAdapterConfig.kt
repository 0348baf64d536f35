/*
 * Builds the custom adapter settings from an optional JSON object. Its "app_id" section goes to
 * AppIdConfig, and its "external_flow_wc" section goes, with the three ad format variants, to
 * ExternalFlowWCConfig. Each section is parsed in its own try block, so a failure in one still
 * lets the other load.
 */
package `in`.mellavo.admon.feature.customAdapter.config

import `in`.mellavo.admon.AdmonMediation

import kotlinx.serialization.json.JsonObject

class CustomAdapterConfig(jsonObject: JsonObject?, bannerVariant: Int, interstitialVariant: Int, videoVariant: Int) {

    /**
     * Set to true whenever a non-null object was given, even if both sections were absent or
     * failed. A null object leaves this false and both section configs null.
     */
    var isCustomAdapterConfigLoaded = false
        private set

    var appIdConfig: AppIdConfig? = null
        private set

    var externalFlowWCConfig: ExternalFlowWCConfig? = null
        private set

    init {
        if (jsonObject != null) {
            try {
                val appIdObject = jsonObject["app_id"]
                if (appIdObject != null) {
                    // The cast throws if "app_id" is not a JSON object, and the catch then leaves
                    // appIdConfig null.
                    appIdConfig = AppIdConfig(appIdObject as JsonObject)
                }
            } catch (e: Exception) {
                val exceptionMessage = "mediation log: max: customAdapter: app_id config: error in reading the config: $e"
                AdmonMediation.instance.admonConfig.logException(Exception(exceptionMessage))
            }
            try {
                val externalFlowWCObject = jsonObject["external_flow_wc"]
                if (externalFlowWCObject != null) {
                    externalFlowWCConfig = ExternalFlowWCConfig(externalFlowWCObject as JsonObject, bannerVariant, interstitialVariant, videoVariant)
                }
            } catch (e: Exception) {
                val exceptionMessage = "mediation log: max: customAdapter: external_flow_wc config: error in reading the config: $e"
                AdmonMediation.instance.admonConfig.logException(Exception(exceptionMessage))
            }
            isCustomAdapterConfigLoaded = true
        }
    }
}
