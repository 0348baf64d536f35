/*
 * Holds the gid and cli values that ConfigProvider passes into SDKConfig.
 */
package co.mellavo.crux_sdk_android.configProvider

data class GlobalSettings(
    var gid: String,
    var cli: String) {
    override fun toString(): String {
        return "GlobalSettings(gid=$gid, cli=$cli)"
    }
}
