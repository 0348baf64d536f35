/*
 * Requests Amazon DTB bids for MAX rewarded, interstitial and banner ads, then starts the MAX load
 * with the bid response or error attached as a local extra parameter. initializeAmazon must run
 * first, because it registers the SDK with the current activity. Each bid method builds a
 * DTBAdRequest for one slot, and both of its callbacks end in loadAd, so the MAX load goes ahead
 * whether or not the bid succeeds. Rewarded and interstitial bids are requested at most once per
 * ad unit, tracked by the unit's apsBidsSet flag. Banner bids are requested on every call.
 */
package `in`.mellavo.admon.mediation.max.network

import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.model.adUnitModel.AdUnitRv
import `in`.mellavo.admon.util.AndroidDeviceUtil
import `in`.mellavo.admon.util.GameSpecificUtil
import `in`.mellavo.admon.util.Logger

object AndroidMaxAmazon {
    fun initializeAmazon(appId: String) {
        // The !! throws a NullPointerException if the settings hold no activity yet, so this must
        // run after the activity is set.
        val admonContext = AdmonMediationSettings.getInstance().activity!!
        AdRegistration.getInstance(appId, admonContext)
        // Marks requests as coming through MAX mediation and declares MRAID 1.0 to 3.0 support
        // under a custom policy before any bid is made.
        AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.MAX))
        AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
        // Test mode turns on both SDK testing and logging; outside test mode neither is changed.
        if (AdmonMediation.getInstance().applicationData.cachedTestMode) {
            AdRegistration.enableTesting(true)
            AdRegistration.enableLogging(true)
        }
    }

    fun getAmazonRewardedVideoBids(maxRewardedAd: MaxRewardedAd, adUnit: AdUnitRv) {
        // Once apsBidsSet is true, later calls skip the bid request and call loadAd on the MAX ad
        // directly.
        if (!adUnit.apsBidsSet) {
            Logger.d("Mediation: Max:", "MaxRewardedVideos: Amazon: Requesting rewarded videos bids")
            val adRequest = DTBAdRequest()
            // Rewarded bids use a 320 by 480 video slot with the game's rewarded slot id.
            val adSlot = DTBAdSize.DTBVideo(320, 480, GameSpecificUtil.maxApsRewardedVideoSlotId())
            adRequest.setSizes(adSlot)
            try {
                adRequest.loadAd(object : DTBAdCallback {
                    override fun onFailure(adError: AdError) {
                        Logger.w("Mediation: Max:", "MaxRewardedVideos: Amazon: Rewarded Video bids failed. error - " + adError.message)
                        // Failure stores the error under amazon_ad_error and success stores the
                        // response under amazon_ad_response, and both then call loadAd, so the MAX
                        // load starts in either case.
                        maxRewardedAd.setLocalExtraParameter("amazon_ad_error", adError)
                        maxRewardedAd.loadAd()
                    }

                    override fun onSuccess(response: DTBAdResponse) {
                        Logger.d("Mediation: Max:", "MaxRewardedVideos: Amazon: Rewarded Video bids success")
                        maxRewardedAd.setLocalExtraParameter("amazon_ad_response", response)
                        maxRewardedAd.loadAd()
                    }
                })
                // Set as soon as loadAd returns, before any callback fires, so a repeat call while
                // the bid is still pending takes the direct-load branch. If loadAd throws, this
                // line is skipped and the flag stays false, and this call starts no MAX load.
                adUnit.apsBidsSet = true
            } catch (ex: Exception) {
                Logger.e("Mediation: Max:", "MaxRewardedVideos: Amazon: Error in getting amazon rewarded video bids")
            }
        } else {
            maxRewardedAd.loadAd()
        }
    }

    /**
     * Same flow as the rewarded method, using the interstitial slot id and this ad unit's own
     * apsBidsSet flag.
     */
    fun getAmazonInterstitialBids(maxVideoInterstitialAd: MaxInterstitialAd, adUnit: AdUnitIt) {
        if (!adUnit.apsBidsSet) {
            Logger.d("Mediation: Max:", "MaxInterstitial: Amazon: Requesting interstitial bids")
            val adRequest = DTBAdRequest()
            val adSlot = DTBAdSize.DTBVideo(320, 480, GameSpecificUtil.maxApsVideoInterstitialSlotId())
            adRequest.setSizes(adSlot)
            try {
                adRequest.loadAd(object : DTBAdCallback {
                    override fun onFailure(adError: AdError) {
                        Logger.w("Mediation: Max:", "MaxInterstitial: Amazon: Interstitial bids failed. error - " + adError.message)
                        maxVideoInterstitialAd.setLocalExtraParameter("amazon_ad_error", adError)
                        maxVideoInterstitialAd.loadAd()
                    }

                    override fun onSuccess(response: DTBAdResponse) {
                        Logger.d("Mediation: Max:", "MaxInterstitial: Amazon: Interstitial bids success")
                        maxVideoInterstitialAd.setLocalExtraParameter("amazon_ad_response", response)
                        maxVideoInterstitialAd.loadAd()
                    }
                })
                adUnit.apsBidsSet = true
            } catch (ex: Exception) {
                Logger.e("Mediation: Max:", "MaxInterstitial: Error in getting amazon interstitial bids")
            }
        } else {
            maxVideoInterstitialAd.loadAd()
        }
    }

    /**
     * Has no once-only flag, so every call makes a fresh bid request before the banner loads.
     */
    fun getAmazonBannerBids(maxAdView: MaxAdView) {
        Logger.d("Mediation: Max:", "MaxBanners: Amazon: Requesting banner bids")
        var slotUuid: String = GameSpecificUtil.maxApsBannerPhoneSlotId()
        val apsWidth: Int
        val apsHeight: Int
        // Tablets use the tablet slot id at 728 by 90; all other devices keep the phone slot id at
        // 320 by 50.
        if (AndroidDeviceUtil.isTablet) {
            slotUuid = GameSpecificUtil.maxApsBannerTabletSlotId()
            apsWidth = 728
            apsHeight = 90
        } else {
            apsWidth = 320
            apsHeight = 50
        }
        val adRequest = DTBAdRequest()
        val adSlot = DTBAdSize(apsWidth, apsHeight, slotUuid)
        adRequest.setSizes(adSlot)
        try {
            adRequest.loadAd(object : DTBAdCallback {
                override fun onFailure(adError: AdError) {
                    Logger.w("Mediation: Max:", "MaxBanners: Amazon: Banner bids failed. error - " + adError.message)
                    maxAdView.setLocalExtraParameter("amazon_ad_error", adError)
                    maxAdView.loadAd()
                }

                override fun onSuccess(response: DTBAdResponse) {
                    Logger.d("Mediation: Max:", "MaxBanners: Amazon: Banner bids success")
                    maxAdView.setLocalExtraParameter("amazon_ad_response", response)
                    maxAdView.loadAd()
                }
            })
        } catch (ex: Exception) {
            // A throw from loadAd lands here and is logged with the exception; maxAdView.loadAd is
            // then not called by this method.
            Logger.e("Mediation: Max:", "MaxBanners: Error in getting amazon banner bids", ex)
        }
    }
}
