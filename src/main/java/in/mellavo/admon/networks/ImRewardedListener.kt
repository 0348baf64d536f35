/*
 * Turns InMobi interstitial-listener events for a rewarded placement into calls on a
 * NetworkCallbackInterface, tagged with the placement id and with the request id held by the
 * shared InmobiNet. setCallbacks must be called before events arrive, because every handler only
 * logs and returns while the callbacks are null. Load and display each recompute the
 * per-impression revenue into inmobiNet.rvLoadedRevenue, and dismissal or a display failure sets
 * it back to zero. A reward unlocked during playback is held in a flag and reported just before
 * onAdHidden when the ad closes.
 */
package `in`.mellavo.admon.networks

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.automation.AutomationData
import `in`.mellavo.admon.util.Logger

class ImRewardedListener(
    private val inmobiNet: InmobiNet,
    private val networkPlacementId: String
) : InterstitialAdEventListener() {

    /**
     * Null until setCallbacks runs; each handler checks it first and drops the event while it is
     * null.
     */
    private var networkCallbacks: NetworkCallbackInterface? = null

    /**
     * Set by onRewardsUnlocked and read and cleared in onAdDismissed, so the reward is only
     * reported when the ad closes.
     */
    private var shouldGrantReward: Boolean = false

    override fun onAdLoadSucceeded(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
        try {
            if (networkCallbacks == null) {
                Logger.d(
                    "PostBid:",
                    "Inmobi: rewarded: onAdLoaded, pbNetworkCallbacks is null, returning"
                )
                return
            }
            Logger.d("PostBid:", "Inmobi: rewarded: onAdLoaded.")
            if (AdmonMediation.getInstance().isAutomationRunning()
                && AutomationData.getInstance().getPostBidAdUnitCpm("PB_RV_Inmobi").isNotEmpty()
            ) {
                inmobiNet.rvLoadedRevenue =
                    AutomationData.getInstance().getPostBidAdUnitCpm("PB_RV_Inmobi")
                        .toDouble() / 1000
            } else {
                inmobiNet.rvLoadedRevenue = adMetaInfo.bid / 1000
            }
            Logger.d(
                "PostBid:",
                "Inmobi: rewarded: onAdLoaded Revenue: ${inmobiNet.rvLoadedRevenue}"
            )
            // Unlike the other callbacks, this one passes the creative id rather than
            // instanceRequestId as its last argument.
            networkCallbacks?.onAdLoaded(
                networkPlacementId,
                inmobiNet.rvLoadedRevenue,
                "im",
                adMetaInfo.creativeID
            )
        } catch (ex: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", ex)
        }
    }

    override fun onAdDismissed(inMobiInterstitial: InMobiInterstitial) {
        if (networkCallbacks == null) {
            Logger.d(
                "PostBid:",
                "Inmobi: rewarded: onAdHidden, pbNetworkCallbacks is null, returning"
            )
            return
        }
        Logger.d("PostBid:", "Inmobi: rewarded: onAdHidden.")
        // The shared revenue is zeroed as soon as the ad closes, before any callback runs.
        inmobiNet.rvLoadedRevenue = 0.0

        // The flag is cleared before reporting, so a second dismissal cannot grant again. The
        // reward callback always comes before onAdHidden.
        if (shouldGrantReward) {
            shouldGrantReward = false
            networkCallbacks?.onUserRewarded(
                networkPlacementId,
                inmobiNet.instanceRequestId
            )
        }

        networkCallbacks?.onAdHidden(networkPlacementId, inmobiNet.instanceRequestId)
    }

    override fun onAdDisplayed(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
        try {
            if (networkCallbacks == null) {
                Logger.d(
                    "PostBid:",
                    "Inmobi: rewarded: onAdDisplayed, pbNetworkCallbacks is null, returning"
                )
                return
            }
            Logger.d("PostBid:", "Inmobi: rewarded: onAdDisplayed.")
            // The same rule as on load is applied again here, so the value sent with onAdDisplayed
            // follows the automation setting at display time.
            if (AdmonMediation.getInstance().isAutomationRunning()
                && AutomationData.getInstance()
                    .getPostBidAdUnitCpm("PB_RV_Inmobi").isNotEmpty()
            ) {
                inmobiNet.rvLoadedRevenue =
                    AutomationData.getInstance().getPostBidAdUnitCpm("PB_RV_Inmobi")
                        .toDouble() / 1000
            } else {
                inmobiNet.rvLoadedRevenue = adMetaInfo.bid / 1000
            }
            networkCallbacks?.onAdDisplayed(
                networkPlacementId,
                inmobiNet.rvLoadedRevenue,
                "inmobi",
                inmobiNet.instanceRequestId
            )
        } catch (ex: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", ex)
        }
    }

    override fun onAdClicked(inMobiInterstitial: InMobiInterstitial, extras: Map<Any?, Any?>?) {
        try {
            if (networkCallbacks == null) {
                Logger.d(
                    "PostBid:",
                    "Inmobi: rewarded: onAdClicked, pbNetworkCallbacks is null, returning"
                )
                return
            }
            Logger.d("PostBid:", "Inmobi: rewarded: onAdClicked.")
            networkCallbacks?.onAdClicked(networkPlacementId, inmobiNet.instanceRequestId)
        } catch (ex: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", ex)
        }
    }

    override fun onAdLoadFailed(
        inMobiInterstitial: InMobiInterstitial,
        inMobiAdRequestStatus: InMobiAdRequestStatus
    ) {
        try {
            if (networkCallbacks == null) {
                Logger.d(
                    "PostBid:",
                    "Inmobi: rewarded: onAdLoadFail, pbNetworkCallbacks is null, returning"
                )
                return
            }
            Logger.d(
                "PostBid:", "Inmobi: rewarded: onAdLoadFail. Error: "
                        + inMobiAdRequestStatus.message
            )

            // A null SDK message falls back to "request_failed", so the callback always gets a
            // non-null reason.
            val errorMsg =
                inMobiAdRequestStatus.message ?: "request_failed"

            networkCallbacks?.onAdLoadFailed(
                networkPlacementId,
                "im",
                errorMsg,
                inmobiNet.instanceRequestId
            )
        } catch (ex: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", ex)
        }
    }

    override fun onAdDisplayFailed(inMobiInterstitial: InMobiInterstitial) {
        try {
            if (networkCallbacks == null) {
                Logger.d(
                    "PostBid:",
                    "Inmobi: rewarded: onAdDisplayFailed, pbNetworkCallbacks is null, returning"
                )
                return
            }
            Logger.d("PostBid:", "Inmobi: rewarded: onAdDisplayFailed.")
            inmobiNet.rvLoadedRevenue = 0.0

            // This SDK callback carries no reason, so a fixed string is sent.
            val errorMessage = "error_unspecified"
            networkCallbacks?.onAdDisplayFailed(
                networkPlacementId,
                inmobiNet.instanceRequestId,
                errorMessage
            )
        } catch (ex: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", ex)
        }
    }

    override fun onRewardsUnlocked(
        inMobiInterstitial: InMobiInterstitial,
        extras: Map<Any, Any>?
    ) {
        // If callbacks are null when the reward unlocks, the flag stays false and no reward is
        // reported at dismissal.
        if (networkCallbacks == null) {
            Logger.d(
                "PostBid:",
                "Inmobi: rewarded: onRewardsUnlocked, pbNetworkCallbacks is null, returning"
            )
            return
        }
        Logger.d("PostBid:", "Inmobi: rewarded: onRewardsUnlocked.")
        // Only records the unlock. Nothing is sent until onAdDismissed.
        shouldGrantReward = true
    }

    /**
     * Passing null detaches the listener, and every later event is then ignored.
     */
    fun setCallbacks(callback: NetworkCallbackInterface?) {
        this.networkCallbacks = callback
    }
}
