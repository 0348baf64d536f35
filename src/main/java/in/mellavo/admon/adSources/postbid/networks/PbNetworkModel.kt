/*
 * Wraps one post-bid ad network, picked by a short key, behind PbNetworkInterface, and keeps up to
 * two SDK instances so a new load can run while an earlier ad is still held. create builds the
 * shared PbNetworkCallbacks, constructs the model and registers it with those callbacks, and init
 * makes the primary instance from the key. A load goes to the primary unless it already holds a
 * loaded ad; in that case a second instance, created on demand, takes the request. Show prefers
 * the primary's loaded ad, then the second's. After a loss, the lower-revenue loaded instance gets
 * a loss notice and is destroyed through destroyRequest, which also sends "destroy" tracking.
 */
package `in`.mellavo.admon.adSources.postbid.networks

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.postbid.PostBidAds
import `in`.mellavo.admon.adSources.postbid.adFormats.PbAdModel
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.constants.PostBidConstants
import `in`.mellavo.admon.networks.AdmobNet
import `in`.mellavo.admon.networks.BidmachineNet
import `in`.mellavo.admon.networks.InmobiNet
import `in`.mellavo.admon.networks.NetworkInterface
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

/**
 * The constructor is private, so instances come only from create, which also links the model to
 * its callbacks object.
 */
class PbNetworkModel private constructor(
    pbNetworkCallbacks: PbNetworkCallbacks, private val networkKey: String
): PbNetworkInterface {

    /**
     * Null when the key is not one of the three known keys or the SDK wrapper threw while being
     * built; then every load, show, loss and terminate call returns false or does nothing.
     */
    private var primaryNetworkInstance: NetworkInterface? = null
    /**
     * Created only in the load methods, when the primary already holds a loaded ad; this class
     * never sets it back to null.
     */
    private var secondNetworkInstance: NetworkInterface? = null
    private val pbNetworkCallbacks: PbNetworkCallbacks

    /**
     * This class only sets it to true, after a successful interstitial load; it is public so
     * callers can clear it.
     */
    var isItReqActive = false
    var isRvReqActive = false
    var sdkInitCallbackSent = false

    companion object {
        /**
         * lateinit, so reading it before the first create throws
         * UninitializedPropertyAccessException.
         */
        lateinit var callbacks: PbNetworkCallbacks

        fun create(
            callbackInterface: PbAdModel.NetworkCallbacks, networkKey: String
        ): PbNetworkModel {
            // Each create overwrites this shared field, so it holds the callbacks of the most
            // recently created model. terminateRequest reports through the instance's own
            // pbNetworkCallbacks rather than through this field.
            callbacks = PbNetworkCallbacks(callbackInterface)
            // apply hands the new model and its key to the callbacks before create returns, so the
            // callbacks hold the model from the start.
            return PbNetworkModel(callbacks, networkKey).apply {
                callbacks.setNetworkInstance(this, networkKey)
            }
        }
    }

    init {
        this.pbNetworkCallbacks = pbNetworkCallbacks
        // Runs after the callbacks field is set; the key alone decides which SDK wrapper, if any,
        // becomes the primary.
        this.primaryNetworkInstance = getNetworkObjectForKey()
    }

    private fun getNetworkPlacementIdForAdType(adType: Int): String? {
        // A null map or a missing ad type both give null, which every caller treats as an invalid
        // placement and stops on.
        val placementIdMap = placementIdMapForNetwork
        return placementIdMap?.get(adType)
    }

    /**
     * Picks the loaded instance that loses. Both loaded with primary revenue 0.5 and second 0.8:
     * 0.5 > 0.8 is false, so the primary is returned; on a tie the primary is also returned. If
     * neither is loaded, the result is null.
     */
    private fun getInstanceToDestroy(adType: Int): NetworkInterface? {
        if (primaryNetworkInstance == null) {
            return null
        }

        Logger.d("PostBid:", "$adType: $networkKey: Getting instance to destroy.")

        // With no second instance, only a loaded primary qualifies.
        if (secondNetworkInstance == null) {
            return if (primaryNetworkInstance?.isAdLoaded(adType) == true) {
                primaryNetworkInstance
            } else null
        }

        val isPrimaryAdLoaded = primaryNetworkInstance?.isAdLoaded(adType) ?: false
        val isSecondAdLoaded = secondNetworkInstance?.isAdLoaded(adType) ?: false

        // Exactly one loaded means that one is returned; neither loaded falls through to null.
        if (!isPrimaryAdLoaded || !isSecondAdLoaded) {
            return when {
                isPrimaryAdLoaded -> primaryNetworkInstance
                isSecondAdLoaded -> secondNetworkInstance
                else -> null
            }
        }

        // Both loaded: the lower-revenue instance is the one to destroy
        val pubRevenue = primaryNetworkInstance!!.getRevenue(adType)
        return if (pubRevenue > secondNetworkInstance!!.getRevenue(adType)) {
            secondNetworkInstance
        } else {
            primaryNetworkInstance
        }
    }

    /**
     * "am" gives AdmobNet, "bd" BidmachineNet, "im" InmobiNet. Any exception from a constructor is
     * logged and becomes null rather than propagating.
     */
    private fun getNetworkObjectForKey(): NetworkInterface? {
        return try {
            when (networkKey) {
                "am" -> AdmobNet()
                "bd" -> BidmachineNet()
                "im" -> InmobiNet()
                else -> null
            }
        } catch (ex: Exception) {
            Logger.e("PostBid:", "Exception occurred", ex)
            null
        }
    }

    /**
     * Finds the instance by request id, checking the primary first, so an id held by both resolves
     * to the primary. Returns false when nothing matches or when any step throws, including the
     * tracking call.
     */
    fun destroyRequest(
        adType: Int,
        sendTracking: Boolean,
        trackingData: MutableMap<String, String>,
        destroyInstanceRequestId: Int
    ): Boolean {
        return try {
            if (primaryNetworkInstance == null) {
                false
            } else {
                val instanceToDestroy: NetworkInterface? = if (primaryNetworkInstance?.getRequestId() == destroyInstanceRequestId) {
                    primaryNetworkInstance
                } else if (secondNetworkInstance != null && secondNetworkInstance?.getRequestId() == destroyInstanceRequestId) {
                    secondNetworkInstance
                } else {
                    null
                }

                if (instanceToDestroy == null) {
                    return false
                }
                if (sendTracking) {
                    trackingData["network"] = networkKey
                    // Revenue times 1000, e.g. 0.0025 gives 2.5, is passed through
                    // MediationUtil.toNonScientificString before it goes into tracking.
                    val networkUsedRevenue: String = MediationUtil.toNonScientificString(instanceToDestroy.getRevenue(adType) * 1000L)
                    trackingData["current_used_cpm"] = networkUsedRevenue
                    trackingData["requestId"] = instanceToDestroy.getRequestId().toString()
                    // Tracking is sent before destroy, while the instance can still report its
                    // revenue and request id.
                    PostBidAds.sendPostBidTracking("destroy", adType, trackingData)
                }
                instanceToDestroy.destroy(adType)
                true
            }
        } catch (ex: Exception) {
            Logger.e("PostBid:", "Exception occurred", ex)
            false
        }
    }

    /**
     * Recomputed on every read. The lookup key is "<gameId>_<os>", with os 0 on Android and 1
     * otherwise, so game id 7 on Android looks up "7_0".
     */
    val placementIdMapForNetwork: Map<Int, String>?
        get() {
            val gameId = BaseViewHelper.getCachedGameId2(AdmonMediation.Companion)
            val os = if (MediationUtil.isAndroid()) 0 else 1

            return when (networkKey) {
                "am" -> PostBidConstants.PB_ADMOB_PLACEMENT_ID.get("${gameId}_$os")
                "bd" -> PostBidConstants.PB_BIDMACHINE_PLACEMENT_ID.get("${gameId}_$os")
                "im" -> PostBidConstants.PB_INMOBI_PLACEMENT_ID.get("${gameId}_$os")
                else -> null
            }
        }

    /**
     * Only the primary is initialized here; a second instance is used for loads without this call.
     */
    fun initialize() {
        primaryNetworkInstance?.initialize(pbNetworkCallbacks)
    }

    /**
     * Any ad type other than interstitial or rewarded reports false.
     */
    override fun isRequestActive(adType: Int): Boolean {
        return when (adType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> {
                return isItReqActive
            }

            MediationConstants.AD_TYPE_REWARDED -> {
                return isRvReqActive
            }
            else -> false
        }
    }

    /**
     * Returns true only when the chosen instance accepted the load. A null primary, a missing or
     * blank placement id, or an exception all give false.
     */
    override fun sendInterLoadRequest(requestFloor: Double, requestId: Int, floorType: String): Boolean {
        try {
            if (primaryNetworkInstance == null) {
                Logger.d("PostBid:", "1: $networkKey: load: primary ad object is null, returning..")
                return false
            }

            val networkPlacementId: String? = getNetworkPlacementIdForAdType(MediationConstants.AD_TYPE_INTERSTITIAL)
            if (networkPlacementId.isNullOrBlank()) {
                Logger.d("PostBid:", "1: $networkKey: load: invalid network placement id, returning..")
                return false
            }

            // Primary already loaded means a second instance takes the request, which keeps the
            // primary's ad for showing; otherwise the primary, empty again, is reused.
            val success = if (primaryNetworkInstance!!.isAdLoaded(1)) {
                if (secondNetworkInstance == null) {
                    Logger.d("PostBid:", "1: $networkKey: Creating second instance.")
                    secondNetworkInstance = getNetworkObjectForKey()
                }
                Logger.d("PostBid:", "1: $networkKey: Sending load request to second instance.")
                secondNetworkInstance!!.loadInterstitialAd(networkPlacementId, requestFloor, requestId, pbNetworkCallbacks, floorType)
            } else {
                Logger.d("PostBid:", "1: $networkKey: sending load request on primary instance")
                primaryNetworkInstance!!.loadInterstitialAd(networkPlacementId, requestFloor, requestId, pbNetworkCallbacks, floorType)
            }
            // The active flag changes only on success, so a rejected load leaves the earlier
            // value.
            if (success) {
                isItReqActive = true
            }
            return success
        } catch (ex: Exception) {
            Logger.e("PostBid:", "1: $networkKey: Exception in sending load request", ex)
            return false
        }
    }

    override fun sendInterShowRequest(): Boolean {
        return try {
            if (primaryNetworkInstance == null) {
                Logger.d("PostBid:", "1: $networkKey: show: primary ad object is null, returning..")
                return false
            }

            val networkPlacementId: String? = getNetworkPlacementIdForAdType(MediationConstants.AD_TYPE_INTERSTITIAL)
            if (networkPlacementId.isNullOrBlank()) {
                Logger.d("PostBid:", "1: $networkKey: show: invalid network placement id, returning..")
                return false
            }

            // View tracking is sent after the show call whether or not the show succeeded, using
            // the request id of the instance that showed.
            if (primaryNetworkInstance!!.isAdLoaded(1)) {
                Logger.d("PostBid:", "1: $networkKey: show: sending request to primary instance.")
                val showSuccess =
                    primaryNetworkInstance?.showInterstitialAd(networkPlacementId) == true
                pbNetworkCallbacks.sendViewRequestTracking(
                    primaryNetworkInstance!!.getRequestId(),
                    1,
                    networkPlacementId
                )
                return showSuccess
            } else if (secondNetworkInstance != null && secondNetworkInstance!!.isAdLoaded(1)) {
                Logger.d("PostBid:", "1: $networkKey: show: sending request to second instance.")
                val showSuccess =
                    secondNetworkInstance?.showInterstitialAd(networkPlacementId) == true
                pbNetworkCallbacks.sendViewRequestTracking(
                    secondNetworkInstance!!.getRequestId(),
                    1,
                    networkPlacementId
                )
                return showSuccess
            } else {
                return false
            }
        } catch (ex: Exception) {
            Logger.e("PostBid:", "Exception occurred", ex)
            false
        }
    }

    /**
     * Returns false when there is no primary or no loaded instance to drop; otherwise it returns
     * destroyRequest's result.
     */
    override fun sendLossNotifAndDestroy(
        adType: Int, winnerNetwork: String, revenue: Double, trackingData: MutableMap<String, String>
    ): Boolean {
        if (primaryNetworkInstance == null) {
            return false
        }

        Logger.d("PostBid:", "$adType: $networkKey: sending loss notification to network.")
        val instanceToDestroy =
            getInstanceToDestroy(adType) ?: return false

        val networkNameForKey = MediationUtil.getNetworkNameForKey(winnerNetwork)
        // When the winner's key equals this model's key, the name sent is "applovin"; any other
        // key is mapped through MediationUtil.getNetworkNameForKey.
        val winnerName =
            if (winnerNetwork == networkKey) "applovin" else networkNameForKey
        instanceToDestroy.sendLossNotif(adType, winnerName, revenue)
        Logger.d("PostBid:", "$adType: $networkKey: destroying request.")
        // The loss notice goes out before the destroy, while the instance still exists;
        // destroyRequest finds it again by its request id and always sends tracking.
        return destroyRequest(
            adType, true, trackingData, instanceToDestroy.getRequestId()
        )
    }

    /**
     * Same routing as sendInterLoadRequest, but for rewarded ads: it uses the rewarded placement
     * and loadRewardedAd, and sets isRvReqActive on success.
     */
    override fun sendRewardedLoadRequest(requestFloor: Double, requestId: Int, floorType: String): Boolean {
        try {
            if (primaryNetworkInstance == null) {
                Logger.d("PostBid:", "3: $networkKey: show: primary ad object is null, returning..")
                return false
            }

            val networkPlacementId: String? = getNetworkPlacementIdForAdType(MediationConstants.AD_TYPE_REWARDED)
            if (networkPlacementId.isNullOrBlank()) {
                Logger.d("PostBid:", "3: $networkKey: show: invalid network placement id, returning..")
                return false
            }

            val success = if (primaryNetworkInstance!!.isAdLoaded(3)) {
                if (secondNetworkInstance == null) {
                    Logger.d("PostBid:", "3: $networkKey: Creating second instance.")
                    secondNetworkInstance = getNetworkObjectForKey()
                }
                Logger.d("PostBid:", "3: $networkKey: Sending load request to second instance.")
                secondNetworkInstance!!.loadRewardedAd(networkPlacementId, requestFloor, requestId, pbNetworkCallbacks, floorType)
            } else {
                Logger.d("PostBid:", "3: $networkKey: sending load request on primary instance")
                primaryNetworkInstance!!.loadRewardedAd(networkPlacementId, requestFloor, requestId, pbNetworkCallbacks, floorType)
            }
            if (success) {
                isRvReqActive = true
            }
            return success
        } catch (ex: Exception) {
            Logger.e("PostBid:", "3: $networkKey: Exception in sending load request", ex)
            return false
        }
    }

    /**
     * Mirrors sendInterShowRequest for rewarded ads, trying the primary and then the second
     * instance.
     */
    override fun sendRewardedShowRequest(): Boolean {
        return try {
            if (primaryNetworkInstance == null) {
                Logger.d("PostBid:", "3: $networkKey: show: primary ad object is null, returning..")
                return false
            }

            val networkPlacementId: String? = getNetworkPlacementIdForAdType(MediationConstants.AD_TYPE_REWARDED)
            if (networkPlacementId.isNullOrBlank()) {
                Logger.d("PostBid:", "3: $networkKey: show: invalid network placement id, returning..")
                return false
            }

            if (primaryNetworkInstance!!.isAdLoaded(3)) {
                Logger.d("PostBid:", "3: $networkKey: show: sending request to primary instance.")
                val showSuccess =
                    primaryNetworkInstance?.showRewardedAd(networkPlacementId) == true
                pbNetworkCallbacks.sendViewRequestTracking(
                    primaryNetworkInstance!!.getRequestId(),
                    3,
                    networkPlacementId
                )
                return showSuccess
            } else if (secondNetworkInstance != null && secondNetworkInstance!!.isAdLoaded(
                    3
                )
            ) {
                Logger.d("PostBid:", "3: $networkKey: show: sending request to second instance.")
                val showSuccess =
                    secondNetworkInstance?.showRewardedAd(networkPlacementId) == true
                pbNetworkCallbacks.sendViewRequestTracking(
                    secondNetworkInstance!!.getRequestId(),
                    3,
                    networkPlacementId
                )
                return showSuccess
            } else {
                return false
            }
        } catch (ex: Exception) {
            Logger.e("PostBid:", "Exception occurred", ex)
            return false
        }
    }

    /**
     * Makes no call to the SDK. It reports a load failure with reason "request_timeout" through
     * this model's own callbacks, and sends nothing if the ad type has no placement id.
     */
    override fun terminateRequest(adType: Int, requestId: Int) {
        if (primaryNetworkInstance == null) {
            return
        }

        Logger.d("PostBid:", "$adType: $networkKey: Terminating live request.")
        val networkPlacementId = getNetworkPlacementIdForAdType(adType)
        if (!networkPlacementId.isNullOrBlank()) {
            pbNetworkCallbacks.onAdLoadFailed(networkPlacementId, networkKey, "request_timeout", requestId)
        }
    }
}
