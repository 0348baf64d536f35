/*
 * Adds an Amazon video bid to only the first load of each MAX interstitial ad unit, then calls the
 * ad's own loadAd. initialLoadDone lives on the singleton, is keyed by ad unit ID and records
 * which units have had that first load. Later loads for a recorded unit call loadAd with no bid
 * request. getAmazonVideoInterstitialBids runs the work on the activity's UI thread, and the bid
 * result or error is stored on the ad as a local extra parameter before loading.
 */
package `in`.mellavo.admon.adSources.max.networks

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.ads.MaxInterstitialAd
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.util.GameSpecificUtil
import `in`.mellavo.admon.util.Logger

/**
 * Amazon Publisher Services Interstitial ads for MAX Mediation.
 */
class MaxMediationAPSInterstitials private constructor() {

    /**
     * Maps ad unit ID to true once that unit has used its first APS attempt. Entries are never
     * cleared, so a unit gets at most one bid request while this singleton lives.
     */
    private val initialLoadDone = mutableMapOf<String, Boolean>()

    companion object {
        private var instance: MaxMediationAPSInterstitials? = null

        fun getInstance(): MaxMediationAPSInterstitials {
            if (instance == null) {
                instance = MaxMediationAPSInterstitials()
            }
            return instance!!
        }

        private fun requestInterstitialBids(ad: MaxInterstitialAd, interstitials: MaxMediationAPSInterstitials) {
            // Check if APS is initialized before attempting bid request
            if (!MaxMediationAPS.getInstance().initDone) {
                Logger.d("MultiMediation:", "maxAPS: Interstitial - APS not initialized yet, loading without APS")
                ad.loadAd()
                return
            }

            val adUnitId = ad.adUnitId
            if (interstitials.initialLoadDone[adUnitId] != true) {
                // The unit is marked before the slot check, so an empty slot ID or a thrown
                // request still uses up its one bid attempt.
                interstitials.initialLoadDone[adUnitId] = true
                val gameID = AdmonMediation.getInstance().applicationData.cachedGameId
                val apsSlotId = GameSpecificUtil.maxApsVideoInterstitialSlotId()

                if (apsSlotId.isEmpty()) {
                    Logger.d("MultiMediation:", "maxAPS: interstitial slot ID is null for gameId: $gameID, loading without APS")
                    ad.loadAd()
                    return
                }

                try {
                    val adRequest = DTBAdRequest()
                    // A 320x480 video size is requested on every device; there is no tablet branch
                    // as in banners.
                    adRequest.setSizes(DTBAdSize.DTBVideo(320, 480, apsSlotId))
                    Logger.d("MultiMediation:", "maxAPS: Interstitial - requesting bids with slotId: $apsSlotId, gameId: $gameID, adUnitId: $adUnitId")

                    adRequest.loadAd(object : DTBAdCallback {
                        override fun onFailure(adError: AdError) {
                            Logger.d("MultiMediation:", "maxAPS: interstitial on fail $adError")
                            Logger.d("MultiMediation:", "maxAPS: interstitial on fail ${adError.message}")
                            // Both callbacks store the result and then load, so MAX loads once
                            // whether the bid succeeds or fails.
                            ad.setLocalExtraParameter("amazon_ad_error", adError)
                            ad.loadAd()
                        }

                        override fun onSuccess(adResponse: DTBAdResponse) {
                            Logger.d("MultiMediation:", "maxAPS: interstitial on success $adResponse")
                            ad.setLocalExtraParameter("amazon_ad_response", adResponse)
                            ad.loadAd()
                        }
                    })
                } catch (exception: Exception) {
                    AdmonMediation.getInstance().admonConfig.logException(exception)
                    ad.loadAd()
                }
            } else {
                ad.loadAd()
            }
        }
    }

    /**
     * Passes this so the companion helper can read and update this instance's initialLoadDone. A
     * null activity means nothing is loaded.
     */
    fun getAmazonVideoInterstitialBids(maxInterstitialAd: MaxInterstitialAd) {
        val context = AdmonMediationSettings.getInstance().activity
        if (context == null) {
            Logger.d("MultiMediation:", "maxAPS: Android context is null, cannot initialize APS")
            return
        }

        context.runOnUiThread { requestInterstitialBids(maxInterstitialAd, this) }
    }
}
