/*
 * Represents one named banner on the Prebid platform and also acts as its listener. The first load
 * creates the platform banner view, and every load sets a bid floor on the ad unit and requests a
 * bid. Platform callbacks arrive with an ad unit id and are forwarded to the controller using the
 * stored ad unit name instead.
 */
package `in`.mellavo.admon.adSources.prebid.banner

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidBannerListener
import `in`.mellavo.admon.adSources.prebid.PrebidPlatform
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger

class PrebidBannerModel(private val bannerController: PrebidBannerController, private val adUnitName: String) :
    PrebidBannerListener {

    /**
     * Set only after createBannerView returns. If creation throws, the flag stays false and the
     * next load tries again.
     */
    private var isViewCreated = false

    fun hideBannerAd(adUnitId: String) {
        PrebidPlatform.setBannerVisibility(adUnitId, false)
    }

    fun loadBannerAd(adUnit: AdUnit, shouldAutoRefresh: Boolean): Boolean {
        return try {
            val adUnitId = adUnit.adUnitId
            if (!isViewCreated) {
                Logger.d("Feature:", "PrebidBannerModel: creating banner view for $adUnitName")
                // The interval is 0 when auto-refresh is off or when prebidManager or its runtimes
                // are null.
                val reloadInterval = if (shouldAutoRefresh) {
                    AdmonMediation.instance.featureController.prebidManager?.prebidRuntimes?.reloadInterval ?: 0
                } else {
                    0
                }
                PrebidPlatform.createBannerView(adUnitId, adUnitName, this, reloadInterval)
                isViewCreated = true
            }

            // Get bid floor
            val cpm = AdmonMediation.instance.featureController.prebidManager?.resolvedBidFloor ?: 0.0005f
            // When prebidManager is null the floor falls back to 0.0005f. Float.toString stores
            // that as "5.0E-4".
            adUnit.setCpmFloor(cpm.toString())

            PrebidPlatform.loadBannerAd(adUnitId, cpm)
            return true
        } catch (e: Exception) {
            Logger.e("Feature:", "PrebidBannerModel: loadBannerAd exception", e)
            false
        }
    }

    override fun onAdClicked(adUnitId: String) {
        Logger.d("Feature:", "PrebidBannerModel: onAdClicked adUnitId=$adUnitId adUnitName=$adUnitName")
        bannerController.onAdClicked(adUnitName)
    }

    /**
     * Close events are only logged and are not passed to the controller.
     */
    override fun onAdClosed(adUnitId: String) {
        Logger.d("Mediation:", "PrebidBannerModel: banner closed $adUnitId adUnitName=$adUnitName")
    }

    override fun onAdDisplayed(adUnitId: String, winningBidPrice: Double) {
        Logger.d("Mediation:", "PrebidBannerModel: banner displayed %s adUnitName=%s".format(adUnitId, adUnitName))
        bannerController.onAdDisplayed(adUnitName, winningBidPrice)
    }

    override fun onAdFailed(adUnitId: String, error: String) {
        Logger.d(
            "Feature:", "PrebidBannerModel: onAdFailed adUnitId=$adUnitId error=$error adUnitName=$adUnitName"
        )
        bannerController.onAdFailedToLoad(adUnitName, error)
    }

    override fun onAdLoaded(adUnitId: String, cpm: Double) {
        Logger.d(
            "Feature:",
            "PrebidBannerModel: onAdLoaded adUnitId=$adUnitId cpm=$cpm adUnitName=$adUnitName"
        )
        // Bid response data is read at load-callback time and passed along with the cpm.
        val bidData = PrebidPlatform.getBidResponseData(adUnitId)
        bannerController.onAdLoaded(adUnitName, cpm, bidData)
    }

    fun showBannerAd(adUnitId: String): Boolean {
        // Until a load has created the view, this returns false without calling the platform.
        if (!isViewCreated) return false
        return PrebidPlatform.showBannerAd(adUnitId)
    }
}
