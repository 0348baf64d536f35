/*
 * Connects the InMobi SDK to the mediation's NetworkInterface so that interstitial and rewarded
 * ads can be initialized, loaded, checked, shown and destroyed. Each ad type keeps its own
 * InMobiInterstitial, listener and revenue, but both share one request id. A load stores the
 * request id, builds floor extras, and then creates the ad on the UI thread while the calling
 * thread blocks until that block has run. While automation is running, loads and shows go through
 * PostBidAutomationAdsManager, and an ad counts as loaded when its revenue is non-zero instead of
 * when the SDK reports isReady. Loads and shows return false until the SDK reports that it is
 * initialized.
 */
package `in`.mellavo.admon.networks

import com.inmobi.ads.InMobiInterstitial
import com.inmobi.compliance.InMobiPrivacyCompliance
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.automation.PostBidAutomationAdsManager
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import java.util.Objects
import kotlin.coroutines.resume
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONException
import org.json.JSONObject

class InmobiNet : NetworkInterface {
    /**
     * Reads the SDK's own state on every access, so nothing is cached here that could fall out of
     * step with the SDK.
     */
    companion object {
        val isInitialized: Boolean
            get() = InMobiSdk.isSDKInitialized()
    }

    /**
     * Volatile because it is assigned inside runOnUiThread blocks and read from the calling thread
     * by isAdActive, isAdLoaded and the show methods.
     */
    @Volatile
    var interstitialAd: InMobiInterstitial? = null
    /**
     * Read by getRevenue and by isAdLoaded while automation runs. destroy resets it to 0.0, which
     * makes isAdLoaded return false in automation mode even if an ad object were still set.
     */
    var itLoadedRevenue = 0.0
    private var interstitialListener: ImInterstitialListener? = null

    @Volatile
    var rewardedAd: InMobiInterstitial? = null
    private var rewardedListener: ImRewardedListener? = null
    var rvLoadedRevenue = 0.0
    /**
     * Holds -1 when no request is active. Both ad types share this one field, so destroying either
     * type clears the id of the other.
     */
    var instanceRequestId = -1

    /**
     * Builds a new object on every access and, as a side effect, sets do-not-sell to the inverse
     * of the cached consent. For example, hasConsent false gives
     * partner_gdpr_consent_available=false and setDoNotSell(true). If put throws, setDoNotSell is
     * skipped and an empty object is returned.
     */
    private val consentObject: JSONObject
        get() {
            val consentObject = JSONObject()
            try {
                val hasConsent = AdmonMediation.instance.applicationData.cachedHasConsent

                consentObject.put("partner_gdpr_consent_available", hasConsent)
                InMobiPrivacyCompliance.setDoNotSell(!hasConsent)
            } catch (e: JSONException) {
                Logger.d("PostBid:", "external inmobi: failed to create consent JSON object: $e")
            }
            return consentObject
        }

    /**
     * Each call creates a new listener bound to this instance and replaces the stored one, which
     * destroy later detaches by clearing its callbacks.
     */
    internal fun getInterstitialListener(networkPlacementId: String, networkCallbacks: NetworkCallbackInterface): ImInterstitialListener {
        interstitialListener = ImInterstitialListener(this, networkPlacementId)
        interstitialListener?.setCallbacks(networkCallbacks)
        return interstitialListener!!
    }

    internal fun getRewardedListener(networkPlacementId: String, networkCallbacks: NetworkCallbackInterface): ImRewardedListener {
        rewardedListener = ImRewardedListener(this, networkPlacementId)
        rewardedListener?.setCallbacks(networkCallbacks)
        return rewardedListener!!
    }

    /**
     * Detaching callbacks before dropping the references means late SDK events for the destroyed
     * ad no longer reach the mediation layer. An unknown adType only resets the request id.
     */
    override fun destroy(adType: Int) {
        try {
            when (adType) {
                MediationConstants.AD_TYPE_INTERSTITIAL -> {
                    Logger.d("PostBid:", "Inmobi: interstitial: Destroying Ad.")
                    interstitialListener?.setCallbacks(null)
                    interstitialListener = null
                    interstitialAd = null
                    itLoadedRevenue = 0.0
                }

                MediationConstants.AD_TYPE_REWARDED -> {
                    Logger.d("PostBid:", "Inmobi: rewarded: Destroying Ad.")
                    rewardedListener?.setCallbacks(null)
                    rewardedListener = null
                    rewardedAd = null
                    rvLoadedRevenue = 0.0
                }
            }
            instanceRequestId = -1
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
    }

    /**
     * Returns the id stored by the most recent load, or -1 after destroy.
     */
    override fun getRequestId(): Int = instanceRequestId

    override fun getRevenue(adType: Int): Double {
        return when (adType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> itLoadedRevenue
            MediationConstants.AD_TYPE_REWARDED -> rvLoadedRevenue
            else -> 0.0
        }
    }

    /**
     * Returning true means only that initialization was requested, not that it finished.
     * onSdkInitialized("im") fires immediately if the SDK is already initialized, or later from
     * the listener on success; a failure is only logged. false comes back only when a synchronous
     * exception is thrown.
     */
    override fun initialize(networkCallbacks: NetworkCallbackInterface): Boolean {
        try {
            if (isInitialized) {
                Logger.d("PostBid:", "Inmobi: already initialized")
                networkCallbacks.onSdkInitialized("im")
                return true
            }

            Logger.d("PostBid:", "Inmobi: initializing now")
            InMobiSdk.init(AdmonMediationSettings.instance.activity, "147f24ea0fe14ad89cbe70e6accfe432", consentObject, object : SdkInitializationListener {
                override fun onInitializationComplete(error: Error?) {
                    if (error != null) {
                        Logger.d("PostBid:", "Inmobi: Initializing failed")
                    } else {
                        Logger.d("PostBid:", "Inmobi: Initializing success")
                        networkCallbacks.onSdkInitialized("im")
                    }
                }
            })
            return true
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
            return false
        }
    }

    /**
     * Only checks that an ad object exists, not whether it is ready. isAdLoaded makes that check.
     */
    override fun isAdActive(adType: Int): Boolean {
        return when (adType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> interstitialAd != null
            MediationConstants.AD_TYPE_REWARDED -> rewardedAd != null
            else -> false
        }
    }

    /**
     * Two modes. With automation running, an ad with revenue 0.0 gives false even if it exists.
     * Otherwise the SDK's isReady decides. An unknown adType falls through to false.
     */
    override fun isAdLoaded(adType: Int): Boolean {
        try {
            if (AdmonMediation.instance.isAutomationRunning()) {
                when (adType) {
                    MediationConstants.AD_TYPE_INTERSTITIAL -> return interstitialAd != null && itLoadedRevenue != 0.0
                    MediationConstants.AD_TYPE_REWARDED -> return rewardedAd != null && rvLoadedRevenue != 0.0
                }
            } else {
                when (adType) {
                    MediationConstants.AD_TYPE_INTERSTITIAL -> return if (interstitialAd != null && interstitialAd!!.isReady) true else false
                    MediationConstants.AD_TYPE_REWARDED -> return if (rewardedAd != null && rewardedAd!!.isReady) true else false
                }
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
        return false
    }

    /**
     * Banners are not supported by this adapter.
     */
    override fun loadBannerAd(networkPlacementId: String): Boolean {
        return false
    }

    /**
     * floorType is not read.
     */
    override fun loadInterstitialAd(networkPlacementId: String, requestFloor: Double, requestId: Int, networkCallbacks: NetworkCallbackInterface, floorType: String): Boolean {
        try {
            if (!InMobiSdk.isSDKInitialized()) {
                Logger.d("PostBid:", "Inmobi: interstitial: load: SDK not initialized, returning")
                return false
            }

            Logger.d("PostBid:", "Inmobi: interstitial: load: sending load call.")
            // Stored before the ad is built, so getRequestId reflects this request even while
            // loading is still under way.
            instanceRequestId = requestId
            InMobiSdk.setPartnerGDPRConsent(consentObject)
            val extras = HashMap<String, String>()
            // The floor is scaled by 1000 and written without scientific notation. For example,
            // requestFloor 0.0025 becomes a value of 2.5, formatted by MediationUtil.
            extras["floor_price"] = MediationUtil.toNonScientificString(requestFloor * 1000)
            extras["auction_type"] = "2"

            // The ad is created and loaded on the UI thread; the caller waits until that is done
            val activity = AdmonMediationSettings.instance.activity ?: return false
            // runBlocking with suspendCancellableCoroutine holds the calling thread until the UI
            // block calls resume, so interstitialAd is assigned before true is returned. The load
            // itself completes later through the listener.
            runBlocking {
                suspendCancellableCoroutine { continuation ->
                    activity.runOnUiThread {
                        val listener = getInterstitialListener(networkPlacementId, networkCallbacks)
                        // The placement id must parse as a Long. The ad and its listener are
                        // created in this block so that both are set before the load or the
                        // automation request starts.
                        interstitialAd = InMobiInterstitial(Objects.requireNonNull(AdmonMediationSettings.instance.activity), networkPlacementId.toLong(), listener)
                        interstitialAd!!.setExtras(extras)
                        if (AdmonMediation.instance.isAutomationRunning()) {
                            PostBidAutomationAdsManager.sendInMobiItLoadRequest(interstitialAd!!, listener)
                        } else {
                            interstitialAd!!.load()
                        }
                        continuation.resume(Unit)
                    }
                }
            }
            return true
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
            return false
        }
    }

    /**
     * Mirrors loadInterstitialAd but writes the rewarded fields. The rewarded ad is also an
     * InMobiInterstitial; only the listener type and the automation call differ.
     */
    override fun loadRewardedAd(networkPlacementId: String, requestFloor: Double, requestId: Int, networkCallbacks: NetworkCallbackInterface, floorType: String): Boolean {
        try {
            if (!InMobiSdk.isSDKInitialized()) {
                Logger.d("PostBid:", "Inmobi: rewarded: load: SDK not initialized, returning")
                return false
            }

            Logger.d("PostBid:", "Inmobi: rewarded: load: sending load call. with request floor $requestFloor")
            instanceRequestId = requestId
            InMobiSdk.setPartnerGDPRConsent(consentObject)
            val extras = HashMap<String, String>()
            extras["floor_price"] = MediationUtil.toNonScientificString(requestFloor * 1000)
            extras["auction_type"] = "2"

            val activity = AdmonMediationSettings.instance.activity ?: return false
            runBlocking {
                suspendCancellableCoroutine { continuation ->
                    activity.runOnUiThread {
                        val listener = getRewardedListener(networkPlacementId, networkCallbacks)
                        // A new ad and listener replace any previous rewarded ad on each load.
                        rewardedAd = InMobiInterstitial(Objects.requireNonNull(AdmonMediationSettings.instance.activity), networkPlacementId.toLong(), listener)
                        rewardedAd!!.setExtras(extras)
                        if (AdmonMediation.instance.isAutomationRunning()) {
                            PostBidAutomationAdsManager.sendInMobiRvLoadRequest(rewardedAd!!, listener)
                        } else {
                            rewardedAd!!.load()
                        }
                        continuation.resume(Unit)
                    }
                }
            }
            return true
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
            return false
        }
    }

    /**
     * Only logs; no loss information is passed to the SDK.
     */
    override fun sendLossNotif(adType: Int, winnerNetwork: String, revenue: Double) {
        Logger.d("PostBid:", "Inmobi: sending loss notification for adType: $adType winnerNetwork: $winnerNetwork")
    }

    /**
     * Banners are not supported, so this always returns false.
     */
    override fun showBannerAd(networkPlacementId: String): Boolean {
        return false
    }

    /**
     * In automation mode, the manager's result is returned directly without switching to the UI
     * thread. There, a null interstitialAd throws at the !!, is caught, and gives false.
     */
    override fun showInterstitialAd(networkPlacementId: String): Boolean {
        try {
            if (!InMobiSdk.isSDKInitialized()) {
                Logger.d("PostBid:", "Inmobi: interstitial: show: SDK not initialized, returning")
                return false
            }

            Logger.d("PostBid:", "Inmobi: interstitial: show: sending show call.")
            var result = false
            if (AdmonMediation.instance.isAutomationRunning()) {
                return PostBidAutomationAdsManager.showInMobiItAd(interstitialAd!!)
            }
            val activity = AdmonMediationSettings.instance.activity ?: return false
            runBlocking {
                suspendCancellableCoroutine { continuation ->
                    activity.runOnUiThread {
                        // result is written on the UI thread and read after runBlocking returns,
                        // so it is true only if a ready ad had show called on it.
                        if (interstitialAd != null && interstitialAd!!.isReady) {
                            interstitialAd!!.show()
                            result = true
                        }
                        continuation.resume(Unit)
                    }
                }
            }
            return result
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
        return false
    }

    /**
     * Same flow as showInterstitialAd but for the rewarded ad. Automation mode returns the
     * manager's result, and otherwise the show happens on the UI thread.
     */
    override fun showRewardedAd(networkPlacementId: String): Boolean {
        try {
            if (!InMobiSdk.isSDKInitialized()) {
                Logger.d("PostBid:", "Inmobi: rewarded: show: SDK not initialized, returning")
                return false
            }

            Logger.d("PostBid:", "Inmobi: rewarded: show: sending show call.")
            var result = false
            if (AdmonMediation.instance.isAutomationRunning()) {
                return PostBidAutomationAdsManager.showInMobiRvAd(rewardedAd!!)
            }
            val activity = AdmonMediationSettings.instance.activity ?: return false
            runBlocking {
                suspendCancellableCoroutine { continuation ->
                    activity.runOnUiThread {
                        // A missing or not-ready ad leaves result false, and the caller still
                        // waits for resume before returning it.
                        if (rewardedAd != null) {
                            if (rewardedAd!!.isReady) {
                                rewardedAd!!.show()
                                result = true
                            }
                        }
                        continuation.resume(Unit)
                    }
                }
            }
            return result
        } catch (e: java.lang.Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
        return false
    }
}
