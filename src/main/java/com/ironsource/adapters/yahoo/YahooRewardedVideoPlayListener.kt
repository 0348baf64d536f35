/*
 * Turns Verizon interstitial ad callbacks into rewarded-video callbacks on one wrapped listener.
 * Errors, closes and clicks pass straight through, while reward and impression come only from
 * generic events with a matching id.
 */
package com.ironsource.adapters.yahoo

import com.verizon.ads.ErrorInfo
import com.verizon.ads.interstitialplacement.InterstitialAd

class YahooRewardedVideoPlayListener(private val mListener: RewardedVideoPlayListener) : InterstitialAd.InterstitialAdListener {
    interface RewardedVideoPlayListener {
        fun onRewardedVideoAdReceiveReward(interstitialAd: InterstitialAd?)
        fun onRewardedVideoAdClosed(interstitialAd: InterstitialAd?)
        fun onRewardedVideoAdClicked(interstitialAd: InterstitialAd?)
        fun onRewardedVideoShowFailed(interstitialAd: InterstitialAd?, errorInfo: ErrorInfo?)
        fun onRewardedVideoImpression(interstitialAd: InterstitialAd?)
    }

    /**
     * Any ad error is reported as a show failure, passing both arguments on unchanged.
     */
    override fun onError(interstitialAd: InterstitialAd?, errorInfo: ErrorInfo?) {
        mListener.onRewardedVideoShowFailed(interstitialAd, errorInfo)
    }

    /**
     * Left empty, so showing the ad raises no callback; impressions are reported only from
     * onEvent.
     */
    override fun onShown(interstitialAd: InterstitialAd?) {
    }

    override fun onClosed(interstitialAd: InterstitialAd?) {
        mListener.onRewardedVideoAdClosed(interstitialAd)
    }

    override fun onClicked(interstitialAd: InterstitialAd?) {
        mListener.onRewardedVideoAdClicked(interstitialAd)
    }

    override fun onAdLeftApplication(interstitialAd: InterstitialAd?) {
    }

    override fun onEvent(interstitialAd: InterstitialAd?, source: String?, eventId: String?, arguments: Map<String, Any>?) {
        // Each check compares the id by equality, so a null or unmatched id raises nothing, and
        // because the two constants differ, at most one callback fires per event.
        if (eventId == RV_AD_REWARDED_EVENT) {
            mListener.onRewardedVideoAdReceiveReward(interstitialAd)
        }

        if (eventId == RV_AD_IMPRESSION_EVENT) {
            mListener.onRewardedVideoImpression(interstitialAd)
        }
    }

    companion object {
        private const val RV_AD_REWARDED_EVENT = "onVideoComplete"
        private const val RV_AD_IMPRESSION_EVENT = "adImpression"
    }
}
