/*
 * Relays BidMachine rewarded SDK events for one network placement id to a NetworkCallbackInterface
 * and keeps the shared BidmachineNet's rewardedAd and rvLoadedRevenue in step with them. Load and
 * impression both price the ad from automation data or the auction result divided by 1000, and
 * show failure, expiry and close reset the revenue to 0.0. The reward is not reported when the SDK
 * grants it. onAdRewarded only sets a flag, and onAdClosed later emits onUserRewarded and then
 * onAdHidden, in that order. Without callbacks every handler logs and returns, and each catches
 * and logs its own exceptions.
 */
package `in`.mellavo.admon.networks

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.automation.AutomationData
import `in`.mellavo.admon.util.Logger

import io.bidmachine.rewarded.RewardedAd
import io.bidmachine.rewarded.RewardedListener
import io.bidmachine.utils.BMError

/**
 * One instance serves one placement id, which is passed unchanged to every callback.
 */
class BdRewardedListener(
        private val bidmachineNet: BidmachineNet,
        private val networkPlacementId: String
    ) : RewardedListener {
        /**
         * Null means events are dropped; every handler checks it first.
         */
        private var networkCallbacks: NetworkCallbackInterface? = null
        /**
         * Set true only in onAdRewarded, and only when callbacks are present; read and cleared in onAdClosed.
         */
        private var shouldGrantReward = false
        /**
         * Stores the ad, derives per-impression revenue into rvLoadedRevenue, then reports load
         * with tag "bd" and the auction's creative id.
         */
        override fun onAdLoaded(ad: RewardedAd) {
            try {
                if (networkCallbacks == null) {
                    Logger.d(
                        "PostBid:",
                        "Bidmachine: rewarded: onAdLoaded, pbNetworkCallbacks is null, returning"
                    )
                    return
                }
                Logger.d("PostBid:", "Bidmachine: rewarded: onAdLoaded.")
                // Must be stored before pricing, because the non-automation branch reads the price
                // back through bidmachineNet.rewardedAd.
                bidmachineNet.rewardedAd = ad

                // For automation, if revenue data is set, set it to mimic positive revenue scenario
                if ((AdmonMediation.instance.isAutomationRunning)
                    && (AutomationData.instance.getPostBidAdUnitCpm("PB_RV_Bidmachine").isNotEmpty())
                ) {
                    // The automation CPM comes from the rewarded key, kept separate from the
                    // interstitial one. A value of "4" gives 0.004, and a non-numeric value throws
                    // into the catch, so no load callback is sent.
                    bidmachineNet.rvLoadedRevenue = AutomationData.instance.getPostBidAdUnitCpm("PB_RV_Bidmachine")
                        .toDouble() / 1000
                } else {
                    // With an auction price of 1.2 CPM the stored value becomes 0.0012 after the
                    // division; with no auction result it stays 0.0.
                    bidmachineNet.rvLoadedRevenue =
                        if (bidmachineNet.rewardedAd?.auctionResult != null)
                            bidmachineNet.rewardedAd!!.auctionResult!!.price
                        else 0.0
                    // since price shared is in CPM, normalize it to individual
                    bidmachineNet.rvLoadedRevenue = bidmachineNet.rvLoadedRevenue / 1000
                }
                Logger.d(
                    "PostBid:",
                    "Bidmachine: rewarded: onAdLoaded Revenue: " + bidmachineNet.rvLoadedRevenue
                )
                // The creative id is null when there is no auction result, and it is passed on as
                // null.
                val creativeId = ad.auctionResult?.creativeId
                networkCallbacks!!.onAdLoaded(
                    networkPlacementId,
                    bidmachineNet.rvLoadedRevenue,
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
        override fun onAdShowFailed(ad: RewardedAd, error: BMError) {
            try {
                if (networkCallbacks == null) {
                    Logger.d(
                        "PostBid:",
                        "Bidmachine: rewarded: onAdDisplayFailed, pbNetworkCallbacks is null, returning"
                    )
                    return
                }
                Logger.d("PostBid:", "Bidmachine: rewarded: onAdDisplayFailed.")
                bidmachineNet.rvLoadedRevenue = 0.0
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
         * Replaces the stored ad with the one shown and recomputes revenue, overwriting the
         * load-time value. It then reports the impression with tag "bidmachine" and the request
         * id.
         */
        override fun onAdImpression(ad: RewardedAd) {
            try {
                if (networkCallbacks == null) {
                    Logger.d(
                        "PostBid:",
                        "Bidmachine: rewarded: onAdDisplayed, pbNetworkCallbacks is null, returning"
                    )
                    return
                }
                Logger.d("PostBid:", "Bidmachine: rewarded: onAdDisplayed.")
                bidmachineNet.rewardedAd = ad

                // For automation, if revenue data is set, set it to mimic positive revenue scenario
                if ((AdmonMediation.instance.isAutomationRunning)
                    && (AutomationData.instance.getPostBidAdUnitCpm("PB_RV_Bidmachine").isNotEmpty())
                ) {
                    bidmachineNet.rvLoadedRevenue = AutomationData.instance.getPostBidAdUnitCpm("PB_RV_Bidmachine")
                        .toDouble() / 1000
                } else {
                    bidmachineNet.rvLoadedRevenue =
                        if (bidmachineNet.rewardedAd?.auctionResult != null)
                            bidmachineNet.rewardedAd!!.auctionResult!!.price
                        else 0.0
                    // since price shared is in CPM, normalize it to individual
                    bidmachineNet.rvLoadedRevenue = bidmachineNet.rvLoadedRevenue / 1000
                }
                // The revenue passed here is the value just recomputed, so the receiver sees the
                // price at impression time.
                networkCallbacks!!.onAdDisplayed(
                    networkPlacementId,
                    bidmachineNet.rvLoadedRevenue,
                    "bidmachine",
                    bidmachineNet.instanceRequestId
                )
            } catch (e: Exception) {
                Logger.e("MultiMediation:", "Exception occurred", e)
            }
        }

        /**
         * Forwards clicks unchanged and leaves the stored ad, revenue and reward flag alone.
         */
        override fun onAdClicked(ad: RewardedAd) {
            try {
                if (networkCallbacks == null) {
                    Logger.d(
                        "PostBid:",
                        "Bidmachine: rewarded: onAdClicked, pbNetworkCallbacks is null, returning"
                    )
                    return
                }
                Logger.d("PostBid:", "Bidmachine: rewarded: onAdClicked.")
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
        override fun onAdLoadFailed(ad: RewardedAd, error: BMError) {
            try {
                if (networkCallbacks == null) {
                    Logger.d(
                        "PostBid:",
                        "Bidmachine: rewarded: onAdLoadFailed, pbNetworkCallbacks is null, returning"
                    )
                    return
                }
                Logger.d(
                    "PostBid:",
                    "Bidmachine: rewarded: onAdLoadFail. Error: $error"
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
         * Only zeroes the stored revenue; no callback is made and the reward flag is not changed.
         */
        override fun onAdExpired(ad: RewardedAd) {
            try {
                if (networkCallbacks == null) {
                    Logger.d(
                        "PostBid:",
                        "Bidmachine: rewarded: onAdExpired, pbNetworkCallbacks is null, returning"
                    )
                    return
                }
                Logger.d("PostBid:", "Bidmachine: rewarded: onAdExpired:")
                bidmachineNet.rvLoadedRevenue = 0.0
            } catch (e: Exception) {
                Logger.e("MultiMediation:", "Exception occurred", e)
            }
        }

        /**
         * Closing is where the reward is delivered. If onAdRewarded ran earlier, the receiver gets
         * onUserRewarded first and onAdHidden second; otherwise it gets only onAdHidden.
         */
        override fun onAdClosed(ad: RewardedAd, finished: Boolean) {
            try {
                if (networkCallbacks == null) {
                    Logger.d(
                        "PostBid:",
                        "Bidmachine: rewarded: onAdHidden, pbNetworkCallbacks is null, returning"
                    )
                    return
                }
                Logger.d("PostBid:", "Bidmachine: rewarded: onAdHidden.")
                bidmachineNet.rvLoadedRevenue = 0.0
                // reward user is called here
                if (shouldGrantReward) {
                    // The flag is cleared before the callback, so a later close reports no second
                    // reward for the same grant.
                    shouldGrantReward = false
                    networkCallbacks!!.onUserRewarded(
                        networkPlacementId,
                        bidmachineNet.instanceRequestId
                    )
                }
                networkCallbacks!!.onAdHidden(
                    networkPlacementId,
                    bidmachineNet.instanceRequestId
                )
            } catch (e: Exception) {
                Logger.e("MultiMediation:", "Exception occurred", e)
            }
        }

        /**
         * Only records the grant; delaying onUserRewarded until close keeps it in a fixed order
         * just before onAdHidden.
         */
        override fun onAdRewarded(ad: RewardedAd) {
            try {
                if (networkCallbacks == null) {
                    Logger.d(
                        "PostBid:",
                        "Bidmachine: rewarded: onAdRewarded, pbNetworkCallbacks is null, returning"
                    )
                    return
                }
                Logger.d("PostBid:", "Bidmachine: rewarded: onAdRewarded.")
                shouldGrantReward = true
            } catch (e: Exception) {
                Logger.e("MultiMediation:", "Exception occurred", e)
            }
        }

        /**
         * Can be called at any time. While it is null, onAdRewarded returns before setting the
         * flag, so a reward granted then is never reported.
         */
        fun setCallbacks(callback: NetworkCallbackInterface?) {
            networkCallbacks = callback
        }
    }
