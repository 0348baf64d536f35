/*
 * Lists the callbacks a banner reports for load, display, failure, close and click, keyed by ad
 * unit id.
 */
package `in`.mellavo.admon.adSources.prebid

interface PrebidBannerListener {
    fun onAdLoaded(adUnitId: String, cpm: Double)
    fun onAdDisplayed(adUnitId: String, winningBidPrice: Double)
    fun onAdFailed(adUnitId: String, error: String)
    fun onAdClosed(adUnitId: String)
    fun onAdClicked(adUnitId: String)
}
