/*
 * Reads a JSON object that maps network keys to app id strings, and stores each recognised one in
 * its own read-only property. Keys are matched exactly and case-sensitively. A property whose key
 * is absent stays null, and unknown keys are only logged. Parsing errors are passed to the
 * mediation config's exception logger instead of being thrown, so a malformed entry does not
 * escape the constructor.
 */
package `in`.mellavo.admon.feature.customAdapter.config

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

class AppIdConfig(jsonObject: JsonObject) {

    /**
     * Each id property is written only during init. For example, {"inmobi":"abc"} sets only this
     * one to "abc" and leaves every other id null.
     */
    var inMobiAppId: String? = null
        private set

    var ironSourceAppId: String? = null
        private set

    var vungleAppId: String? = null
        private set

    var gamAppId: String? = null
        private set

    var fyberAppId: String? = null
        private set

    var unityAppId: String? = null
        private set

    var verveAppId: String? = null
        private set

    var bidMachineSourceId: String? = null
        private set

    var chartboostAppId: String? = null
        private set

    init {
        try {
            // Entries are processed one at a time. If a value is not a JSON primitive,
            // jsonPrimitive throws and the loop stops; ids set by earlier entries are kept and
            // later ones stay null.
            for ((networkName,appId) in jsonObject) {
                val appIdValue = appId.jsonPrimitive.content
                when (networkName) {
                    "inmobi" -> {
                        inMobiAppId = appIdValue
                    }
                    "ironsource" -> {
                        ironSourceAppId = appIdValue
                    }
                    "vungle" -> {
                        vungleAppId = appIdValue
                    }
                    "gam" -> {
                        gamAppId = appIdValue
                    }
                    "fyber" -> {
                        fyberAppId = appIdValue
                    }
                    "unity" -> {
                        unityAppId = appIdValue
                    }
                    "verve" -> {
                        verveAppId = appIdValue
                    }
                    "bidmachine" -> {
                        bidMachineSourceId = appIdValue
                    }
                    "chartboost" -> {
                        chartboostAppId = appIdValue
                    }
                    else -> {
                        Logger.d("Debug:","mediation log: max: customAdapter: app_id config: no matching network name found for: $networkName")
                    }
                }
                // Logged for every entry, including names that fell into the else branch above.
                Logger.d("Debug:","mediation log: max: customAdapter: app_id config: data read for: $networkName is $appIdValue")
            }
        } catch (e: Exception) {
            val exceptionMessage = "mediation log: max: customAdapter: app_id config: error in parsing the config: $e"
            AdmonMediation.instance.admonConfig.logException(Exception(exceptionMessage))
        }
    }
}
