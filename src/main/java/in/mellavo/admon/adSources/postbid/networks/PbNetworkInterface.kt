/*
 * Defines what a postbid network adapter provides: floor-priced interstitial and rewarded load
 * requests, show requests, active checks per ad type, termination by request id, and a loss
 * notification followed by destroy.
 */
package `in`.mellavo.admon.adSources.postbid.networks

interface PbNetworkInterface {
    fun sendInterLoadRequest(requestFloor: Double, requestId: Int, floorType: String): Boolean
    fun sendRewardedLoadRequest(requestFloor: Double, requestId: Int, floorType: String): Boolean
    fun sendInterShowRequest(): Boolean
    fun sendRewardedShowRequest(): Boolean
    fun isRequestActive(adType: Int): Boolean
    fun terminateRequest(adType: Int, requestId: Int)
    fun sendLossNotifAndDestroy(adType: Int, winnerNetwork: String, revenue: Double, trackingData: MutableMap<String, String>): Boolean
}
