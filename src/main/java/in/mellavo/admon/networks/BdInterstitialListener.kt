/*
 * Relays BidMachine interstitial SDK events for one network placement id to a
 * NetworkCallbackInterface and keeps the shared BidmachineNet's interstitialAd and itLoadedRevenue
 * in step with them. Load and impression both price the ad, either from automation data or from
 * the auction result, in each case divided by 1000. Show failure, expiry and close reset that
 * revenue to 0.0. Until setCallbacks gives a non-null target, and again after it is given null,
 * every handler logs and returns without touching BidmachineNet. Each handler catches and logs its
 * own exceptions, so none propagate back into the SDK.
 */
package `in`.mellavo.admon.networks

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.automation.AutomationData
import `in`.mellavo.admon.util.Logger

import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialListener
import io.bidmachine.utils.BMError

/**
 * One instance serves one placement id, which is passed unchanged to every callback so the
 * receiver can tell placements apart.
 */
class BdInterstitialListener(private val bidmachineNet: BidmachineNet, private val networkPlacementId: String) : InterstitialListener {
        /**
         * Null means events are dropped; every handler checks it first.
         */
        private var networkCallbacks: NetworkCallbackInterface? = null
        /**
         * Stores the ad, derives per-impression revenue, then reports load with tag "bd" and the
         * auction's creative id.
         */
        override fun onAdLoaded(ad: InterstitialAd) {
            try {
                if (this.networkCallbacks == null) {
                    Logger.d(
                        "PostBid:",
                        "Bidmachine: interstitial: onAdLoaded, pbNetworkCallbacks is null, returning"
                    )
                    return
                }
                Logger.d("PostBid:", "Bidmachine: interstitial: onAdLoaded.")
                // Must be stored before pricing, because the non-automation branch reads the price
                // back through bidmachineNet.interstitialAd rather than from ad.
                bidmachineNet.interstitialAd = ad

                // For automation, if revenue data is set, set it to mimic positive revenue scenario
                if ((AdmonMediation.instance.isAutomationRunning)
                    && (AutomationData.instance.getPostBidAdUnitCpm("PB_IT_Bidmachine").isNotEmpty())
                ) {
                    // The automation CPM is a string, so "3" becomes 0.003. A non-numeric string
                    // throws here, the catch logs it, and no load callback is sent.
                    bidmachineNet.itLoadedRevenue = AutomationData.instance.getPostBidAdUnitCpm("PB_IT_Bidmachine")
                        .toDouble() / 1000
                } else {
                    // With an auction price of 2.5 CPM the stored value becomes 0.0025 after the
                    // division; with no auction result it stays 0.0.
                    bidmachineNet.itLoadedRevenue =
                        if (bidmachineNet.interstitialAd?.auctionResult != null)
                            bidmachineNet.interstitialAd!!.auctionResult!!.price
                        else 0.0
                    // since price shared is in CPM, normalize it to individual
                    bidmachineNet.itLoadedRevenue = bidmachineNet.itLoadedRevenue / 1000
                }
                Logger.d(
                    "PostBid:",
                    "Bidmachine: interstitial: onAdLoaded Revenue: " + bidmachineNet.itLoadedRevenue
                )
                // The creative id is null when there is no auction result, and it is passed on as
                // null.
                val creativeId = ad.auctionResult?.creativeId
                networkCallbacks!!.onAdLoaded(
                    networkPlacementId,
                    bidmachineNet.itLoadedRevenue,
                    "bd",
                    creativeId
                )
            } catch (e: Exception) {
                Logger.e("MultiMediation:", "Exception occurred", e)
            }
        }

        /**
         * Zeroes the revenue so a failed show is not counted, then forwards the error text with
         * the current request id.
         */
        override fun onAdShowFailed(ad: InterstitialAd, error: BMError) {
            try {
                if (this.networkCallbacks == null) {
                    Logger.d(
                        "PostBid:",
                        "Bidmachine: interstitial: onAdDisplayFailed, pbNetworkCallbacks is null, returning"
                    )
                    return
                }
                Logger.d("PostBid:", "Bidmachine: interstitial: onAdDisplayFailed.")
                bidmachineNet.itLoadedRevenue = 0.0
                networkCallbacks!!.onAdDisplayFailed(
                    networkPlacementId,
                    bidmachineNet.instanceRequestId,
                    error.toString()
                )
            } catch (e: Exception) {
                Logger.e("MultiMediation:", "Exception occurred", e)
            }
        }

        /**
         * Replaces the stored ad with the one shown and recomputes revenue the same way as
         * onAdLoaded, overwriting the load-time value. It then reports the impression with tag
         * "bidmachine" and the request id instead of a creative id.
         */
        override fun onAdImpression(ad: InterstitialAd) {
            try {
                if (this.networkCallbacks == null) {
                    Logger.d(
                        "PostBid:",
                        "Bidmachine: interstitial: onAdDisplayed, pbNetworkCallbacks is null, returning"
                    )
                    return
                }
                Logger.d("PostBid:", "Bidmachine: interstitial: onAdDisplayed.")
                bidmachineNet.interstitialAd = ad

                // For automation, if revenue data is set, set it to mimic positive revenue scenario
                if ((AdmonMediation.instance.isAutomationRunning)
                    && (AutomationData.instance.getPostBidAdUnitCpm("PB_IT_Bidmachine").isNotEmpty())
                ) {
                    bidmachineNet.itLoadedRevenue = AutomationData.instance.getPostBidAdUnitCpm("PB_IT_Bidmachine")
                        .toDouble() / 1000
                } else {
                    bidmachineNet.itLoadedRevenue =
                        if (bidmachineNet.interstitialAd?.auctionResult != null)
                            bidmachineNet.interstitialAd!!.auctionResult!!.price
                        else 0.0
                    // since price shared is in CPM, normalize it to individual
                    bidmachineNet.itLoadedRevenue = bidmachineNet.itLoadedRevenue / 1000
                }
                // The revenue passed here is the value just recomputed, so the receiver sees the
                // price at impression time.
                networkCallbacks!!.onAdDisplayed(
                    networkPlacementId,
                    bidmachineNet.itLoadedRevenue,
                    "bidmachine",
                    bidmachineNet.instanceRequestId
                )
            } catch (e: Exception) {
                Logger.e("MultiMediation:", "Exception occurred", e)
            }
        }

        /**
         * Forwards clicks unchanged and leaves the stored ad and revenue alone.
         */
        override fun onAdClicked(ad: InterstitialAd) {
            try {
                if (this.networkCallbacks == null) {
                    Logger.d(
                        "PostBid:",
                        "Bidmachine: interstitial: onAdClicked, pbNetworkCallbacks is null, returning"
                    )
                    return
                }
                Logger.d("PostBid:", "Bidmachine: interstitial: onAdClicked.")
                networkCallbacks!!.onAdClicked(
                    networkPlacementId,
                    bidmachineNet.instanceRequestId
                )
            } catch (e: Exception) {
                Logger.e("MultiMediation:", "Exception occurred", e)
            }
        }

        /**
         * Leaves the stored ad and revenue untouched and forwards the SDK's error message with tag
         * "bd" and the current request id.
         */
        override fun onAdLoadFailed(ad: InterstitialAd, error: BMError) {
            try {
                if (this.networkCallbacks == null) {
                    Logger.d(
                        "PostBid:",
                        "Bidmachine: interstitial: onAdLoadFailed, pbNetworkCallbacks is null, returning"
                    )
                    return
                }
                Logger.d(
                    "PostBid:",
                    "Bidmachine: interstitial: onAdLoadFail. Error: $error"
                )
                networkCallbacks!!.onAdLoadFailed(
                    networkPlacementId,
                    "bd",
                    error.message!!,
                    bidmachineNet.instanceRequestId
                )
            } catch (e: Exception) {
                Logger.e("MultiMediation:", "Exception occurred", e)
            }
        }

        /**
         * Only zeroes the stored revenue; no callback is made, so the receiver is not told the ad
         * expired.
         */
        override fun onAdExpired(ad: InterstitialAd) {
            try {
                if (networkCallbacks == null) {
                    Logger.d(
                        "PostBid:",
                        "Bidmachine: interstitial: onAdExpired, pbNetworkCallbacks is null, returning"
                    )
                    return
                }
                Logger.d("PostBid:", "Bidmachine: interstitial: onAdExpired:")
                bidmachineNet.itLoadedRevenue = 0.0
            } catch (e: Exception) {
                Logger.e("MultiMediation:", "Exception occurred", e)
            }
        }

        /**
         * Revenue is reset before onAdHidden, so the value is already 0.0 when the receiver
         * handles the close. The finished flag is not passed on.
         */
        override fun onAdClosed(ad: InterstitialAd, finished: Boolean) {
            try {
                if (this.networkCallbacks == null) {
                    Logger.d(
                        "PostBid:",
                        "Bidmachine: interstitial: onAdHidden, pbNetworkCallbacks is null, returning"
                    )
                    return
                }
                Logger.d("PostBid:", "Bidmachine: interstitial: onAdHidden.")
                bidmachineNet.itLoadedRevenue = 0.0
                this.networkCallbacks!!.onAdHidden(
                    networkPlacementId,
                    bidmachineNet.instanceRequestId
                )
            } catch (e: Exception) {
                Logger.e("MultiMediation:", "Exception occurred", e)
            }
        }

        /**
         * Can be called at any time; events that arrive before the first non-null value are
         * dropped rather than queued.
         */
        fun setCallbacks(callbacks: NetworkCallbackInterface?) {
            this.networkCallbacks = callbacks
        }
    }
