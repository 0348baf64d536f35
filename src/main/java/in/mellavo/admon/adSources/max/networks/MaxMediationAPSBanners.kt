/*
 * Requests an Amazon banner bid for a MAX banner view and then loads the view, storing the bid
 * response or error on it as a local extra parameter first. getAmazonBannerBids moves the work
 * onto the settings activity's UI thread, where requestBannerBids runs. That method falls back to
 * a plain loadAd when APS is not initialized, no slot ID exists or building the request throws.
 * Unlike the interstitial and rewarded helpers, every call here asks for a fresh bid.
 */
package `in`.mellavo.admon.adSources.max.networks

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.ads.MaxAdView
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.util.AndroidDeviceUtil
import `in`.mellavo.admon.util.GameSpecificUtil
import `in`.mellavo.admon.util.Logger

/**
 * Amazon Publisher Services Banner ads for MAX Mediation.
 */
class MaxMediationAPSBanners private constructor() {

    companion object {
        private var instance: MaxMediationAPSBanners? = null

        fun getInstance(): MaxMediationAPSBanners {
            if (instance == null) {
                instance = MaxMediationAPSBanners()
            }
            return instance!!
        }

        /**
         * Each path ends in exactly one view.loadAd(), either directly or from a bid callback, so
         * MAX loads once per call whether or not APS answers.
         */
        private fun requestBannerBids(view: MaxAdView) {
            // Check if APS is initialized before attempting bid request
            if (!MaxMediationAPS.getInstance().initDone) {
                Logger.d("MultiMediation:", "maxAPS: Banner - APS not initialized yet, loading without APS")
                view.loadAd()
                return
            }

            val gameID = AdmonMediation.getInstance().applicationData.cachedGameId
            val isTablet = AndroidDeviceUtil.isTablet
            // Tablets use the tablet slot ID with a 728x90 size, and phones use the phone slot ID
            // with 320x50. The width and height below follow the same isTablet choice.
            val apsSlotId = if (isTablet) GameSpecificUtil.maxApsBannerTabletSlotId() else GameSpecificUtil.maxApsBannerPhoneSlotId()

            if (apsSlotId.isEmpty()) {
                Logger.d("MultiMediation:", "maxAPS: banner slot ID is null for gameId: $gameID, loading without APS")
                view.loadAd()
                return
            }

            val width = if (isTablet) 728 else 320
            val height = if (isTablet) 90 else 50

            try {
                val adRequest = DTBAdRequest()
                adRequest.setSizes(DTBAdSize(width, height, apsSlotId))
                Logger.d("MultiMediation:", "maxAPS: Banner - requesting bids with slotId: $apsSlotId, size: ${width}x${height}, gameId: $gameID")
                adRequest.loadAd(object : DTBAdCallback {
                    override fun onFailure(adError: AdError) {
                        Logger.d("MultiMediation:", "maxAPS: banner on fail $adError")
                        Logger.d("MultiMediation:", "maxAPS: banner on fail ${adError.message}")
                        // The error or response is set before loadAd so that the MAX load carries
                        // the APS result under these keys.
                        view.setLocalExtraParameter("amazon_ad_error", adError)
                        view.loadAd()
                    }

                    override fun onSuccess(adResponse: DTBAdResponse) {
                        Logger.d("MultiMediation:", "maxAPS: banner on success $adResponse")
                        view.setLocalExtraParameter("amazon_ad_response", adResponse)
                        view.loadAd()
                    }
                })
            } catch (exception: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(exception)
                view.loadAd()
            }
        }
    }

    /**
     * If no activity is set, this returns without loading, so the view stays unloaded. Otherwise
     * both the bid request and the load run on the activity's UI thread.
     */
    fun getAmazonBannerBids(maxAdView: MaxAdView) {
        val context = AdmonMediationSettings.getInstance().activity
        if (context == null) {
            Logger.d("MultiMediation:", "maxAPS: Android context is null, cannot initialize APS")
            return
        }

        context.runOnUiThread { requestBannerBids(maxAdView) }
    }
}
