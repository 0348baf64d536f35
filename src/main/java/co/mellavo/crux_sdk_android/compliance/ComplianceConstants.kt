package co.mellavo.crux_sdk_android.compliance

import com.usercentrics.sdk.models.common.UsercentricsLoggerLevel

/**
 * Settings of the consent platform for the settings or ruleset id that CompliancePlugin.init loads.
 */
object ComplianceConstants {
    var USERCENTRIC_LOG: UsercentricsLoggerLevel = UsercentricsLoggerLevel.NONE
    var MARKETING_DPS: String = ""
    var loadedId: String = ""
        private set

    fun load(id: String) {
        loadedId = id
    }
}
