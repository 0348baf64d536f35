/*
 * Simulates ad network behaviour. Load requests store the given listener and report success to it
 * at once. Show calls report an impression or display at once, then after 5 seconds on the main
 * thread report a close and, for rewarded ads, a reward. A load must come before the matching
 * show, because each show method reads the stored listener with !! and throws NullPointerException
 * if none was stored. A later load for the same network and format replaces the stored listener,
 * so the delayed callbacks go to whichever listener is stored when the delay ends.
 */
package `in`.mellavo.admon.automation

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiInterstitial

import `in`.mellavo.admon.networks.BdInterstitialListener
import `in`.mellavo.admon.networks.BdRewardedListener
import `in`.mellavo.admon.networks.ImInterstitialListener
import `in`.mellavo.admon.networks.ImRewardedListener

import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.rewarded.RewardedAd

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object PostBidAutomationAdsManager {

    // BidMachine
    var bidMachineItListener: BdInterstitialListener? = null
    /**
     * There is one listener per network and format, set by the matching load request and read by
     * the matching show method.
     */
    var bidMachineRvListener: BdRewardedListener? = null

    fun sendBidMachineItLoadRequest(interstitialObject: InterstitialAd, listener: BdInterstitialListener) {
        bidMachineItListener = listener
        listener.onAdLoaded(interstitialObject)
    }

    fun sendBidMachineRvLoadRequest(rewardedObject: RewardedAd, listener: BdRewardedListener) {
        bidMachineRvListener = listener
        listener.onAdLoaded(rewardedObject)
    }

    // InMobi
    var inMobiItListener: ImInterstitialListener? = null
    var inMobiRvListener: ImRewardedListener? = null

    fun sendInMobiItLoadRequest(interstitialObject: InMobiInterstitial, listener: ImInterstitialListener) {
        inMobiItListener = listener
        // The metadata carries a fixed creative ID and null as its second argument.
        listener.onAdLoadSucceeded(interstitialObject, AdMetaInfo("creativeID", null))
    }

    fun sendInMobiRvLoadRequest(rewardedObject: InMobiInterstitial, listener: ImRewardedListener) {
        inMobiRvListener = listener
        listener.onAdLoadSucceeded(rewardedObject, AdMetaInfo("creativeID", null))
    }

    // BidMachine Shows
    fun showBidMachineItAd(interstitialObject: InterstitialAd): Boolean {
        bidMachineItListener!!.onAdImpression(interstitialObject)
        // Each call creates a new scope that is never cancelled, so the close callback still fires
        // after 5 seconds; the ?. call skips it only if the listener was set to null during the
        // delay.
        CoroutineScope(Dispatchers.Main).launch {
            delay(5000)
            bidMachineItListener?.onAdClosed(interstitialObject, true)
        }
        return true
    }

    fun showBidMachineRvAd(rewardedObject: RewardedAd): Boolean {
        bidMachineRvListener!!.onAdImpression(rewardedObject)
        CoroutineScope(Dispatchers.Main).launch {
            delay(5000)
            bidMachineRvListener?.onAdClosed(rewardedObject, true)
            // The close is reported before the reward.
            bidMachineRvListener?.onAdRewarded(rewardedObject)
        }
        return true
    }

    // InMobi Shows
    fun showInMobiItAd(interstitialObject: InMobiInterstitial): Boolean {
        inMobiItListener!!.onAdDisplayed(interstitialObject, AdMetaInfo("creativeID", null))
        CoroutineScope(Dispatchers.Main).launch {
            delay(5000)
            // This path uses !!, unlike the BidMachine path, so clearing inMobiItListener during
            // the delay makes this coroutine throw.
            inMobiItListener!!.onAdDismissed(interstitialObject)
        }
        return true
    }

    fun showInMobiRvAd(rewardedObject: InMobiInterstitial): Boolean {
        inMobiRvListener!!.onAdDisplayed(rewardedObject, AdMetaInfo("creativeID", null))
        CoroutineScope(Dispatchers.Main).launch {
            delay(5000)
            inMobiRvListener!!.onAdDismissed(rewardedObject)
            inMobiRvListener!!.onRewardsUnlocked(rewardedObject, null)
        }
        return true
    }
}
