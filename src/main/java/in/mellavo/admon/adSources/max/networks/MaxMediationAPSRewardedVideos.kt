/*
 * Adds an Amazon video bid to the first load of each MAX rewarded ad unit and then loads the ad
 * through MAX. getAmazonRewardedVideoBids posts requestRewardedVideoBids to the activity's UI
 * thread. That method checks MaxMediationAPS.initDone, then the per-unit initialLoadDone map, then
 * the slot ID. A bid is requested only when all three allow it; otherwise loadAd is called
 * directly. The bid response or error is attached as a local extra parameter before loading.
 */
package `in`.mellavo.admon.adSources.max.networks

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.ads.MaxRewardedAd
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.util.GameSpecificUtil
import `in`.mellavo.admon.util.Logger

/**
 * Amazon Publisher Services Rewarded Video ads for MAX Mediation.
 */
class MaxMediationAPSRewardedVideos private constructor() {

    /**
     * Keyed by ad unit ID and never cleared, so after a unit's first bid attempt every later load
     * of that unit skips APS.
     */
    private val initialLoadDone = mutableMapOf<String, Boolean>()

    companion object {
        private var instance: MaxMediationAPSRewardedVideos? = null

        fun getInstance(): MaxMediationAPSRewardedVideos {
            if (instance == null) {
                instance = MaxMediationAPSRewardedVideos()
            }
            return instance!!
        }

        private fun requestRewardedVideoBids(ad: MaxRewardedAd, videos: MaxMediationAPSRewardedVideos) {
            // Check if APS is initialized before attempting bid request
            if (!MaxMediationAPS.getInstance().initDone) {
                Logger.d("MultiMediation:", "maxAPS: Rewarded - APS not initialized yet, loading without APS")
                ad.loadAd()
                return
            }

            val adUnitId = ad.adUnitId
            if (videos.initialLoadDone[adUnitId] != true) {
                // Set before the slot check and the request, so a missing slot ID or a thrown
                // exception still counts as the unit's one attempt.
                videos.initialLoadDone[adUnitId] = true
                val gameID = AdmonMediation.getInstance().applicationData.cachedGameId
                val apsSlotId = GameSpecificUtil.maxApsRewardedVideoSlotId()

                if (apsSlotId.isEmpty()) {
                    Logger.d("MultiMediation:", "maxAPS: rewarded video slot ID is null for gameId: $gameID, loading without APS")
                    ad.loadAd()
                    return
                }

                try {
                    val adRequest = DTBAdRequest()
                    // The same 320x480 video size as interstitials is used on every device; only
                    // the slot ID differs.
                    adRequest.setSizes(DTBAdSize.DTBVideo(320, 480, apsSlotId))
                    Logger.d("MultiMediation:", "maxAPS: Rewarded - requesting bids with slotId: $apsSlotId, gameId: $gameID, adUnitId: $adUnitId")

                    adRequest.loadAd(object : DTBAdCallback {
                        override fun onFailure(adError: AdError) {
                            Logger.d("MultiMediation:", "maxAPS: rewarded video on fail $adError")
                            Logger.d("MultiMediation:", "maxAPS: rewarded video on fail ${adError.message}")
                            ad.setLocalExtraParameter("amazon_ad_error", adError)
                            ad.loadAd()
                        }

                        override fun onSuccess(adResponse: DTBAdResponse) {
                            Logger.d("MultiMediation:", "maxAPS: rewarded video on success $adResponse")
                            // Each branch, including both callbacks and the catch, ends in one
                            // ad.loadAd(), so exactly one MAX load follows each call that gets
                            // past the activity check.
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
     * With no activity set, the method returns without loading the ad. Otherwise this instance is
     * passed so the companion helper can use its initialLoadDone map.
     */
    fun getAmazonRewardedVideoBids(maxRewardedAd: MaxRewardedAd) {
        val context = AdmonMediationSettings.getInstance().activity
        if (context == null) {
            Logger.d("MultiMediation:", "maxAPS: Android context is null, cannot initialize APS")
            return
        }

        context.runOnUiThread { requestRewardedVideoBids(maxRewardedAd, this) }
    }
}
