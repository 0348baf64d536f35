/*
 * Declares the events a post-bid ad source reports back: load success or failure, display, display
 * failure, reward, click, hide and SDK initialization. Only the two onAdDisplayed overloads have
 * empty default bodies, so implementers must supply every other callback.
 */
package `in`.mellavo.admon.adSources.postbid

interface CallbackInterface  {
    // Optional callback; no-op by default
    fun onAdDisplayed(adUnitId: String, revenue: Double, network: String, networkPlacement: String, requestId: Int) {
    }
    // Optional callback; no-op by default
    fun onAdDisplayed(adUnitId: String, revenue: Double, network: String, networkPlacement: String, requestId: Int, loadedRevenue: Double = -1.0) {
    }
    /**
     * creativeId may be null, and actualNetworkName is null unless the caller supplies it.
     */
    fun onAdLoaded(adUnitId: String, revenue: Double, networkKey: String, networkPlacement: String, creativeId: String?, actualNetworkName: String? = null)
    fun onAdLoadFailed(adUnitId: String, networkKey: String, errorMessage: String)
    fun onUserRewarded(adUnitId: String, networkPlacement: String, requestId: Int)
    fun onAdDisplayFailed(adUnitId: String, networkPlacement: String, requestId: Int, errorMessage: String)
    fun onAdClicked(adUnitId: String, networkPlacement: String, requestId: Int)
    fun onAdHidden(adUnitId: String, networkPlacement: String, requestId: Int)
    fun onSdkInitialized(network: String)
}
