/*
 * Adapts the BidMachine SDK to the mediation layer's NetworkInterface for interstitial and
 * rewarded ads; it refuses banners by returning false. The caller initializes first, then loads,
 * may then show the ad or report a lost auction, and finally destroys it. Load and show return
 * false until the SDK reports itself initialized. Each load builds a floor-priced request, a fresh
 * listener wrapping the caller's callbacks and a new ad object, and keeps all three in fields so
 * that later show, win and loss calls act on the same request. While automation is running,
 * loading and showing go to PostBidAutomationAdsManager instead of the SDK, and readiness is
 * judged from stored revenue rather than from the ad's auction state.
 */
package `in`.mellavo.admon.networks

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.automation.PostBidAutomationAdsManager
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.util.Logger

import io.bidmachine.BidMachine
import io.bidmachine.CustomParams
import io.bidmachine.PriceFloorParams
import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.rewarded.RewardedAd
import io.bidmachine.rewarded.RewardedRequest

class BidmachineNet : NetworkInterface {

    /**
     * The last request built for each ad type, kept so a win or loss can be reported against it
     * after the load.
     */
    private var interstitialRequest: InterstitialRequest? = null
    private var rewardedRequest: RewardedRequest? = null
    /**
     * Non-null from the moment a load is issued until destroy, whether or not the ad has filled.
     */
    var interstitialAd: InterstitialAd? = null
    var rewardedAd: RewardedAd? = null
    private var interstitialListener: BdInterstitialListener? = null
    private var rewardedListener: BdRewardedListener? = null
    /**
     * Loaded revenue per ad type, read back through getRevenue; under automation, isAdLoaded
     * treats 0.0 as not loaded.
     */
    var itLoadedRevenue = 0.0
    var rvLoadedRevenue = 0.0
    /**
     * Request id of the latest load, shared by both ad types, and -1 after any destroy.
     */
    var instanceRequestId = -1

    /**
     * A new listener is created on every interstitial load and stored so destroy can later detach
     * its callbacks.
     */
    private fun getInterstitialAdListener(networkPlacementId: String, networkCallbacks: NetworkCallbackInterface): BdInterstitialListener {
        this.interstitialListener = BdInterstitialListener(this, networkPlacementId)
        this.interstitialListener!!.setCallbacks(networkCallbacks)
        return this.interstitialListener as BdInterstitialListener
    }

    private fun getRewardedAdListener(networkPlacementId: String, networkCallbacks: NetworkCallbackInterface): BdRewardedListener {
        rewardedListener = BdRewardedListener(this, networkPlacementId)
        rewardedListener!!.setCallbacks(networkCallbacks)
        return rewardedListener as BdRewardedListener
    }

    /**
     * Pushes the cached consent flag to the SDK before each initialize and load, and picks one of
     * two fixed US privacy strings from the same flag so both settings agree.
     */
    private fun updateConsentSettings() {
        val hasConsent = AdmonMediation.instance.applicationData.cachedHasConsent
        BidMachine.setConsentConfig(hasConsent, null)
        BidMachine.setUSPrivacyString(if (!hasConsent) "1YY-" else "1YN-")
    }

    /**
     * Releases the SDK ad and drops the request and listener for one ad type; the listener's
     * callbacks are cleared first so it no longer holds the caller's callback object.
     */
    override fun destroy(adType: Int) {
        try {
            when (adType) {
                MediationConstants.AD_TYPE_INTERSTITIAL -> {
                    Logger.d("PostBid:", "Bidmachine: interstitial: Destroying Ad.")
                    if (interstitialAd != null) {
                        interstitialAd!!.destroy()
                    }
                    if (interstitialListener != null) {
                        interstitialListener!!.setCallbacks(null)
                    }
                    interstitialAd = null
                    interstitialRequest = null
                    interstitialListener = null
                }
                MediationConstants.AD_TYPE_REWARDED -> {
                    Logger.d("PostBid:", "Bidmachine: rewarded: Destroying Ad.")
                    if (rewardedAd != null) {
                        rewardedAd!!.destroy()
                    }
                    if (rewardedListener != null) {
                        rewardedListener!!.setCallbacks(null)
                    }
                    rewardedAd = null
                    rewardedRequest = null
                    rewardedListener = null
                }
            }
            // The id is shared, so destroying either type, or passing an unknown type, resets it
            // for both.
            instanceRequestId = -1
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
    }

    override fun getRequestId(): Int {
        return instanceRequestId
    }

    /**
     * Unknown ad types report 0.0, the same value as no loaded revenue.
     */
    override fun getRevenue(adType: Int): Double {
        return when (adType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> {
                itLoadedRevenue
            }
            MediationConstants.AD_TYPE_REWARDED -> {
                rvLoadedRevenue
            }
            else -> 0.0
        }
    }

    /**
     * Returns true when the SDK is already up, in which case onSdkInitialized fires at once, or
     * when initialization was started with an activity; that start completes later through
     * BidmachineInitCallback. With no activity it starts nothing and returns false.
     */
    override fun initialize(networkCallbacks: NetworkCallbackInterface): Boolean {
        try {
            var returnStatus = false

            if (BidMachine.isInitialized()) {
                networkCallbacks.onSdkInitialized("bd")
                returnStatus = true
            } else {
                val activity = AdmonMediationSettings.instance.activity
                if (activity != null) {
                    returnStatus = true
                    updateConsentSettings()
                    Logger.d("PostBid:", "Bidmachine: initializing now.")
                    BidMachine.initialize(activity, "YOUR_BIDMACHINE_SOURCE_ID",
                            BidmachineInitCallback(networkCallbacks))
                }
            }
            return returnStatus
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
            return false
        }
    }

    /**
     * Only checks that an ad object exists, so it reports true from the start of a load, before
     * any fill, until destroy.
     */
    override fun isAdActive(adType: Int): Boolean {
        var returnStatus = false

        when (adType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> {
                if (interstitialAd != null) {
                    returnStatus = true
                }
            }
            MediationConstants.AD_TYPE_REWARDED -> {
                if (rewardedAd != null) {
                    returnStatus = true
                }
            }
        }

        return returnStatus
    }

    /**
     * Under automation an ad counts as loaded when its object exists and its stored revenue is
     * non-zero; otherwise the SDK must report it showable with an auction result. Any exception is
     * read as not loaded.
     */
    override fun isAdLoaded(adType: Int): Boolean {
        return try {
            if (AdmonMediation.instance.isAutomationRunning) {
                when (adType) {
                    MediationConstants.AD_TYPE_INTERSTITIAL -> {
                        if (interstitialAd != null && itLoadedRevenue != 0.0) {
                            true
                        } else {
                            false
                        }
                    }

                    MediationConstants.AD_TYPE_REWARDED -> {
                        if (rewardedAd != null && rvLoadedRevenue != 0.0) {
                            true
                        } else {
                            false
                        }
                    }

                    else -> false
                }
            } else {
                when (adType) {
                    MediationConstants.AD_TYPE_INTERSTITIAL -> {
                        if (interstitialAd != null && interstitialAd!!.canShow() && interstitialAd!!.auctionResult != null) {
                            true
                        } else {
                            false
                        }
                    }
                    MediationConstants.AD_TYPE_REWARDED -> {
                        if (rewardedAd != null && rewardedAd!!.canShow() && rewardedAd!!.auctionResult != null) {
                            true
                        } else {
                            false
                        }
                    }
                    else -> false
                }
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
            false
        }
    }

    override fun loadBannerAd(networkPlacementId: String): Boolean {
        return false
    }

    /**
     * A true result means the request was issued, not that an ad filled; the fill or failure
     * arrives later through the listener.
     */
    override fun loadInterstitialAd(networkPlacementId: String, requestFloor: Double, requestId: Int,
                                    networkCallbacks: NetworkCallbackInterface, floorType: String): Boolean {
        try {
            if (!BidMachine.isInitialized()) {
                Logger.d("PostBid:", "Bidmachine: interstitial: load: SDK not initialized, returning.")
                return false
            }

            val activity = AdmonMediationSettings.instance.activity ?: return false
            updateConsentSettings()

            Logger.d("PostBid:", "Bidmachine: Interstitial: load: sending load call.")

            // The floor sent is the request floor scaled up by 1000 plus 0.01, so a floor of
            // 0.0025 becomes 2.51, just above the scaled value.
            val priceFloorParams = PriceFloorParams().addPriceFloor(requestFloor * 1000 + 0.01)
            val customParams = CustomParams().addParam("mediation_mode", "pdb_psg")
            // Overwrites the id left by any earlier load of either ad type.
            instanceRequestId = requestId

            // Build Interstitial Ad Request
            val interstitialRequestBuilder = InterstitialRequest.Builder()
            interstitialRequestBuilder.setPriceFloorParams(priceFloorParams)
            interstitialRequestBuilder.setCustomParams(customParams)
            // The listener is attached to the ad before loading so the load result has a receiver.
            val interstitialAdListener = getInterstitialAdListener(networkPlacementId, networkCallbacks)
            interstitialAd = InterstitialAd(activity).setListener(interstitialAdListener)
            // The request is built and stored even under automation, where it is never passed to a
            // load, so show and sendLossNotif still have a request to notify.
            interstitialRequest = interstitialRequestBuilder.build()

            // Under automation the ad and its listener go to the automation manager instead of
            // being loaded with the built request.
            if (AdmonMediation.instance.isAutomationRunning) {
                PostBidAutomationAdsManager.sendBidMachineItLoadRequest(interstitialAd!!, interstitialAdListener)
            } else {
                interstitialAd!!.load(interstitialRequest)
            }

            return true
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
            return false
        }
    }

    override fun loadRewardedAd(networkPlacementId: String, requestFloor: Double, requestId: Int,
                                networkCallbacks: NetworkCallbackInterface, floorType: String): Boolean {
        try {
            if (!BidMachine.isInitialized()) {
                Logger.d("PostBid:", "Bidmachine: rewarded: load: SDK not initialized, returning")
                return false
            }

            val activity = AdmonMediationSettings.instance.activity ?: return false
            updateConsentSettings()

            Logger.d("PostBid:", "Bidmachine: rewarded: load: sending load call.")

            instanceRequestId = requestId
            // Same scaling as the interstitial floor: 0.004 becomes 4.01.
            val priceFloorParams = PriceFloorParams().addPriceFloor(requestFloor * 1000 + 0.01)
            val customParams = CustomParams().addParam("mediation_mode", "pdb_psg")

            // Build Rewarded Ad Request
            val rewardedAdRequestBuilder = RewardedRequest.Builder()
            rewardedAdRequestBuilder.setPriceFloorParams(priceFloorParams)
            rewardedAdRequestBuilder.setCustomParams(customParams)
            val rewardedAdListener = getRewardedAdListener(networkPlacementId, networkCallbacks)
            rewardedAd = RewardedAd(activity).setListener(rewardedAdListener)
            rewardedRequest = rewardedAdRequestBuilder.build()

            // Request Ad
            if (AdmonMediation.instance.isAutomationRunning) {
                PostBidAutomationAdsManager.sendBidMachineRvLoadRequest(rewardedAd!!, rewardedAdListener)
            } else {
                rewardedAd!!.load(rewardedRequest)
            }

            return true
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
            return false
        }
    }

    /**
     * Scales revenue back up by 1000 before reporting, so 0.003 is sent as 3.0; nothing is sent
     * when no request was built for that type.
     */
    override fun sendLossNotif(adType: Int, winnerNetwork: String, revenue: Double) {
        try {
            Logger.d("PostBid:", "Bidmachine: sending loss notification for adType: $adType winnerNetwork: $winnerNetwork")

            when (adType) {
                MediationConstants.AD_TYPE_INTERSTITIAL -> {
                    if (interstitialRequest != null) {
                        interstitialRequest!!.notifyMediationLoss(winnerNetwork, revenue * 1000)
                    }
                }
                MediationConstants.AD_TYPE_REWARDED -> {
                    if (rewardedRequest != null) {
                        rewardedRequest!!.notifyMediationLoss(winnerNetwork, revenue * 1000)
                    }
                }
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
    }

    override fun showBannerAd(networkPlacementId: String): Boolean {
        return false
    }

    /**
     * Returns true only when a show was issued; false covers an uninitialized SDK, no ad object, a
     * failed readiness check or any exception.
     */
    override fun showInterstitialAd(networkPlacementId: String): Boolean {
        try {
            if (!BidMachine.isInitialized()) {
                Logger.d("PostBid:", "Bidmachine: interstitial: show: SDK not initialized, returning")
                return false
            }

            if (interstitialAd == null) {
                Logger.d("PostBid:", "Bidmachine: interstitial: show: interstitialAdInstance is null, returning")
                return false
            }

            Logger.d("PostBid:", "Bidmachine: interstitial: show: sending show call.")

            // The win is reported as soon as an ad object exists, before the automation branch or
            // the readiness checks decide whether a show happens.
            interstitialRequest?.notifyMediationWin()

            if (AdmonMediation.instance.isAutomationRunning) {
                return PostBidAutomationAdsManager.showBidMachineItAd(interstitialAd!!)
            } else {
                // Besides the checks isAdLoaded makes, an expired ad is also refused here.
                if (interstitialAd != null
                        && interstitialAd!!.canShow()
                        && interstitialAd!!.auctionResult != null
                        && !interstitialAd!!.isExpired) {
                    interstitialAd!!.show()
                    return true
                }
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }

        return false
    }

    override fun showRewardedAd(networkPlacementId: String): Boolean {
        try {
            if (!BidMachine.isInitialized()) {
                Logger.d("PostBid:", "Bidmachine: rewarded: show: SDK not initialized, returning")
                return false
            }

            if (rewardedAd == null) {
                Logger.d("PostBid:", "Bidmachine: rewarded: show: rewardedAd is null, returning")
                return false
            }

            Logger.d("PostBid:", "Bidmachine: rewarded: show: sending show call.")
            // Same win-before-show order as the interstitial path.
            rewardedRequest?.notifyMediationWin()

            if (AdmonMediation.instance.isAutomationRunning) {
                return PostBidAutomationAdsManager.showBidMachineRvAd(rewardedAd!!)
            } else {
                if (rewardedAd != null
                        && rewardedAd!!.canShow()
                        && rewardedAd!!.auctionResult != null
                        && !rewardedAd!!.isExpired) {
                    rewardedAd!!.show()
                    return true
                }
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }

        return false
    }

    /**
     * Lets callers check the SDK's init state without an adapter instance.
     */
    companion object {
        val isInitialized: Boolean
            get() = BidMachine.isInitialized()
    }
}
