package `in`.mellavo.admon.feature.customAdapter.networks

import `in`.mellavo.admon.feature.customAdapter.config.PlacementInfo

/**
 * This is the base interface for all custom adapters
 */
interface NetworkInterface {

    fun getBannerView(): Any?

    fun getExtraInfo(): Map<String, String>

    fun getLoadRequestTime(): Long

    fun getLoadSuccessTime(): Long

    fun getNotShowCount(): Int

    /**
     * Each call adds one to notShowCount.
     */
    fun incrementNotShownCount()

    fun loadAdViewAd(placementInfo: PlacementInfo): Boolean

    fun loadInterstitialAd(placementInfo: PlacementInfo): Boolean

    fun loadRewardedAd(placementInfo: PlacementInfo): Boolean

    /**
     * sends the banner show call for networks that need it; does nothing by default
     */
    fun sendBannerShowCall() {}

    /**
     *
     * this function sets the preAd load time of the ad
     */
    fun setLoadRequestTime()

    fun setLoadSuccessTime()

    fun showInterstitialAd(placementId: String)

    fun showRewardedAd(placementId: String)

    fun destroyBanner()

    fun destroyInterstitial()

    fun destroyRewarded()

    /**
     * The default of -1.0 marks the cpm as unavailable, the same marker the controller returns.
     */
    fun getActualShownCpm(adType: Int): Double {
        return -1.0
    }

}
