/*
 * Keeps one lazily created ConfigProvider per process, guarded by a lock on the companion, whose
 * SDKConfig receives the GlobalSettings stored by initialiseSDKConfig.
 */
package co.mellavo.crux_sdk_android.configProvider

import co.mellavo.crux_sdk_android.utils.UtilLogger

class ConfigProvider {
    var config = SDKConfig(null)

    companion object {
        private var shared: ConfigProvider? = null
        fun getInstance(): ConfigProvider {
            synchronized(lock = this) {
                if (shared == null) {
                    shared = ConfigProvider()
                }
                return shared!!
            }
        }

        var Log: UtilLogger = UtilLogger()

        var g: GlobalSettings? = null
        fun initialiseSDKConfig(g: GlobalSettings) {
            this.g = g
            Log.info(message = "initialiseSDKConfig Done")
        }
    }

    /**
     * Runs once, when getInstance first builds the instance, so settings stored afterwards never
     * reach config; without settings it only logs an error.
     */
    init {
        val gS = g;
        if(gS == null) {
            Log.error(message = "You must call initialiseSDKConfig before accessing ConfigProvider." +
                    "shared")
        } else {
            config.setG(gS)
        }
    }


}
