package co.mellavo.crux_sdk_android.configProvider

/**
 * The SDK configuration that ConfigProvider holds: the global settings handed to it.
 */
class SDKConfig(private var globalSettings: GlobalSettings?) {
    fun setG(g: GlobalSettings) {
        globalSettings = g
    }

    fun getG(): GlobalSettings? = globalSettings
}
