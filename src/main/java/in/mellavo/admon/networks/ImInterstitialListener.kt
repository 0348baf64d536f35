/*
 * Relays InMobi interstitial events to the mediation callbacks of one placement and keeps the
 * paired InmobiNet's interstitial revenue in step with them. setCallbacks must be called before
 * events arrive; while the callbacks are null each event is logged and dropped, and no revenue is
 * written. Revenue is set on load, set again on display, and zeroed when the ad is dismissed or
 * fails to display. Each handler catches its own exceptions, so a failure inside one is only
 * logged.
 */
package `in`.mellavo.admon.networks

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.automation.AutomationData
import `in`.mellavo.admon.util.Logger

/**
 * Holds the adapter so handlers can write its revenue and read its current request id.
 */
class ImInterstitialListener(private val inmobiNet: InmobiNet, private val networkPlacementId: String) : InterstitialAdEventListener() {

    private var networkCallbacks: NetworkCallbackInterface? = null

    override fun onAdClicked(ad: InMobiInterstitial, extras: Map<Any, Any>?) {
        try {
            if (networkCallbacks == null) {
                Logger.d("PostBid:", "Inmobi: interstitial: onAdClicked, pbNetworkCallbacks is null, returning")
                return
            }

            Logger.d("PostBid:", "Inmobi: interstitial: onAdClicked.")

            networkCallbacks?.onAdClicked(networkPlacementId, inmobiNet.instanceRequestId)
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
    }

    override fun onAdDismissed(ad: InMobiInterstitial) {
        try {
            if (networkCallbacks == null) {
                Logger.d("PostBid:", "Inmobi: interstitial: onAdHidden, pbNetworkCallbacks is null, returning")
                return
            }

            Logger.d("PostBid:", "Inmobi: interstitial: onAdHidden.")

            // Zeroing the revenue after dismissal means a later read of itLoadedRevenue gives 0.0
            // rather than the shown ad's value.
            inmobiNet.itLoadedRevenue = 0.0

            networkCallbacks?.onAdHidden(networkPlacementId, inmobiNet.instanceRequestId)
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
    }

    override fun onAdDisplayFailed(ad: InMobiInterstitial) {
        try {
            if (networkCallbacks == null) {
                Logger.d("PostBid:", "Inmobi: interstitial: onAdDisplayFailed, pbNetworkCallbacks is null, returning")
                return
            }

            Logger.d("PostBid:", "Inmobi: interstitial: onAdDisplayFailed.")

            inmobiNet.itLoadedRevenue = 0.0

            networkCallbacks?.onAdDisplayFailed(networkPlacementId, inmobiNet.instanceRequestId, "error_unspecified")
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
    }

    override fun onAdDisplayed(ad: InMobiInterstitial, info: AdMetaInfo) {
        try {
            if (networkCallbacks == null) {
                Logger.d("PostBid:", "Inmobi: interstitial: onAdDisplayed, pbNetworkCallbacks is null, returning")
                return
            }

            Logger.d("PostBid:", "Inmobi: interstitial: onAdDisplayed.")

            // Under automation a non-empty configured CPM overrides the bid, and either value is
            // divided by 1000, so a CPM string of 2.5 yields 0.0025. A CPM string that does not
            // parse as a number throws, the exception is caught, and onAdDisplayed is not called.
            if (AdmonMediation.instance.isAutomationRunning && AutomationData.instance.getPostBidAdUnitCpm("PB_IT_Inmobi").length > 0) {
                inmobiNet.itLoadedRevenue = AutomationData.instance.getPostBidAdUnitCpm("PB_IT_Inmobi").toDouble() / 1000
            } else {
                inmobiNet.itLoadedRevenue = info.bid / 1000
            }

            // This display callback names the network inmobi, while the load callbacks use im.
            networkCallbacks?.onAdDisplayed(networkPlacementId, inmobiNet.itLoadedRevenue, "inmobi", inmobiNet.instanceRequestId)
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
    }

    override fun onAdLoadFailed(ad: InMobiInterstitial, status: InMobiAdRequestStatus) {
        try {
            if (networkCallbacks == null) {
                Logger.d("PostBid:", "Inmobi: interstitial: onAdLoadFail, pbNetworkCallbacks is null, returning")
                return
            }

            Logger.d("PostBid:", "Inmobi: interstitial: onAdLoadFail. Error: $status")
            // Falls back to request_failed when the SDK status carries no message.
            val errorString = if (status.message != null) status.message else "request_failed"
            networkCallbacks?.onAdLoadFailed(networkPlacementId, "im", errorString, inmobiNet.instanceRequestId)
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
    }

    override fun onAdLoadSucceeded(ad: InMobiInterstitial, info: AdMetaInfo) {
        try {
            if (networkCallbacks == null) {
                Logger.d("PostBid:", "Inmobi: interstitial: onAdLoaded, pbNetworkCallbacks is null, returning")
                return
            }

            Logger.d("PostBid:", "Inmobi: interstitial: onAdLoaded.")

            // Same revenue rule as onAdDisplayed; the value set here is the one the caller first
            // receives through onAdLoaded.
            if (AdmonMediation.instance.isAutomationRunning && AutomationData.instance.getPostBidAdUnitCpm("PB_IT_Inmobi").length > 0) {
                inmobiNet.itLoadedRevenue = AutomationData.instance.getPostBidAdUnitCpm("PB_IT_Inmobi").toDouble() / 1000
            } else {
                inmobiNet.itLoadedRevenue = info.bid / 1000
            }

            Logger.d("PostBid:", "Inmobi: interstitial: onAdLoaded Revenue: " + inmobiNet.itLoadedRevenue)
            // Passes the creative id in the position where other callbacks pass the request id.
            networkCallbacks?.onAdLoaded(networkPlacementId, inmobiNet.itLoadedRevenue, "im", info.creativeID)
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }

    }

    /**
     * Passing null detaches the listener, after which every handler returns early.
     */
    public fun setCallbacks(callback: NetworkCallbackInterface?) {
        networkCallbacks = callback
    }
}
