/*
 * Routes ad events from a network back to the postbid layer. Each callback maps the network
 * placement id to an ad type and a fixed postbid ad unit id, then forwards the event to the
 * wrapped PbAdModel.NetworkCallbacks. setNetworkInstance must run first: load and init callbacks
 * return early until it has, while the display, hide, click and reward callbacks read the model
 * directly. Load results clear the model's active flag for that ad type. Load failures, display
 * failures and hides also call destroyRequest, and events for placements that map to neither type
 * are dropped.
 */
package `in`.mellavo.admon.adSources.postbid.networks

import `in`.mellavo.admon.adSources.postbid.adFormats.PbAdModel
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.networks.NetworkCallbackInterface
import `in`.mellavo.admon.util.Logger

class PbNetworkCallbacks(private val networkCallbacks: PbAdModel.NetworkCallbacks) : NetworkCallbackInterface {
    /**
     * Set together with pBNetworkModel in setNetworkInstance and only used in log messages; the
     * load callbacks log their own networkKey parameter instead.
     */
    private lateinit var networkKey: String
    private lateinit var pBNetworkModel: PbNetworkModel

    fun setNetworkInstance(instance: PbNetworkModel, network: String) {
        this.pBNetworkModel = instance
        this.networkKey = network
    }

    /**
     * Passes straight through with no placement lookup or initialization check, so it works even
     * before setNetworkInstance.
     */
    fun sendViewRequestTracking(requestId: Int, adType: Int, networkPlacementId: String) {
        return networkCallbacks.sendViewRequestTracking(requestId, adType, networkPlacementId)
    }

    /**
     * @param placementId network placement id to look up
     * @return ad type and ad unit id for the placement, or null if it is neither interstitial (1) nor rewarded (3)
     */
    private fun getAdUnitIdForNetworkPlacement(placementId: String?): Pair<Int, String>? {

        // Stays -1 when the map is null or no value matches, so the when below falls through to
        // the null return.
        var i = -1
        pBNetworkModel.placementIdMapForNetwork?.let {
            // There is no break, so if two ad types share one placement id, the last entry in map
            // iteration order wins; for example, {1:"p", 3:"p"} resolves to 3.
            for ((k, v) in it) {
                if (v == placementId) {
                    i = k
                }
            }
        }
        // Any other matched key, such as a type other than interstitial or rewarded, gives null,
        // and callers then drop the event.
        when (i) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> return Pair(MediationConstants.AD_TYPE_INTERSTITIAL, "pb_it_adUnit")
            MediationConstants.AD_TYPE_REWARDED -> return Pair(MediationConstants.AD_TYPE_REWARDED, "pb_rv_adUnit")
            else -> {}
        }

        return null
    }

    override fun onAdLoadFailed(networkPlacementId: String, networkKey: String, errorMessage: String, requestId: Int) {
        // Events that arrive before setNetworkInstance are ignored instead of touching the
        // uninitialized lateinit property.
        if (!::pBNetworkModel.isInitialized) return
        Logger.d("PostBid:", "$networkKey: onAdLoadFailed: $networkPlacementId")
        val adUIdPair = getAdUnitIdForNetworkPlacement(networkPlacementId)
        if (adUIdPair != null) {
            // Failed, mark network as inactive for this ad type
            when (adUIdPair.first) {
                MediationConstants.AD_TYPE_INTERSTITIAL -> pBNetworkModel.isItReqActive = false
                MediationConstants.AD_TYPE_REWARDED -> pBNetworkModel.isRvReqActive = false
            }

            pBNetworkModel.destroyRequest(adUIdPair.first, false, mutableMapOf(), requestId) // destroy request
            // The postbid layer gets the mapped ad unit id rather than the network placement id,
            // and no requestId.
            networkCallbacks.onAdLoadFailed(adUIdPair.second, networkKey, errorMessage)
        }
    }

    override fun onAdLoaded(networkPlacementId: String, revenue: Double, networkKey: String, creativeId: String?, actualNetworkName: String?) {
        if (!::pBNetworkModel.isInitialized) return
        Logger.d("PostBid:", "$networkKey: onAdLoaded: $networkPlacementId $networkKey:: $actualNetworkName")
        val adUIdPair = getAdUnitIdForNetworkPlacement(networkPlacementId)
        if (adUIdPair != null) {
            // ad loaded, mark network as false for this ad type
            when (adUIdPair.first) {
                MediationConstants.AD_TYPE_INTERSTITIAL -> pBNetworkModel.isItReqActive = false
                MediationConstants.AD_TYPE_REWARDED -> pBNetworkModel.isRvReqActive = false
            }
            // Unlike the failure path, no destroyRequest happens here, so the loaded request stays
            // on the model.
            networkCallbacks.onAdLoaded(adUIdPair.second, revenue, networkKey, networkPlacementId, creativeId, actualNetworkName)
        }
    }

    override fun onSdkInitialized(network: String) {
        if (!::pBNetworkModel.isInitialized) return
        // The flag lives on the shared model, so only the first init callback is forwarded and
        // later ones are swallowed.
        if (!pBNetworkModel.sdkInitCallbackSent) {
            pBNetworkModel.sdkInitCallbackSent = true
            networkCallbacks.onSdkInitialized(network)
        }
    }

    override fun onAdDisplayed(networkPlacementId: String, revenue: Double, network: String, requestId: Int) {
        Logger.d("PostBid:", "$networkKey: onAdDisplayed: $networkPlacementId")
        // An unmapped placement ends the callback here, silently.
        val adUIdPair = getAdUnitIdForNetworkPlacement(networkPlacementId) ?: return
        networkCallbacks.onAdDisplayed(adUIdPair.second, revenue, network, networkPlacementId, requestId)
    }

    override fun onAdDisplayFailed(networkPlacementId: String, requestId: Int, errorMessage: String) {
        Logger.d("PostBid:", "$networkKey: onAdDisplayFailed: $networkPlacementId")

        val adUIdPair = getAdUnitIdForNetworkPlacement(networkPlacementId) ?: return
        // A display failure tears the request down with the same arguments as a load failure but
        // leaves the active flags as they are.
        pBNetworkModel.destroyRequest(adUIdPair.first, false, mutableMapOf(), requestId) // destroy request
        networkCallbacks.onAdDisplayFailed(adUIdPair.second, networkPlacementId, requestId, errorMessage)
    }

    override fun onAdHidden(networkPlacementId: String, requestId: Int) {
        Logger.d("PostBid:", "$networkKey: onAdHidden: $networkPlacementId")
        val adUIdPair = getAdUnitIdForNetworkPlacement(networkPlacementId) ?: return
        // The shown request is destroyed before the postbid layer hears about the hide.
        pBNetworkModel.destroyRequest(adUIdPair.first, false, mutableMapOf(), requestId) // destroy current
        networkCallbacks.onAdHidden(adUIdPair.second, networkPlacementId, requestId)
    }

    override fun onAdClicked(networkPlacementId: String, requestId: Int) {
        Logger.d("PostBid:", "$networkKey: onAdClicked: $networkPlacementId")
        val adUIdPair = getAdUnitIdForNetworkPlacement(networkPlacementId) ?: return
        networkCallbacks.onAdClicked(adUIdPair.second, networkPlacementId, requestId)
    }

    override fun onUserRewarded(networkPlacementId: String, requestId: Int) {
        Logger.d("PostBid:", "$networkKey: onUserRewarded: $networkPlacementId")
        val adUIdPair = getAdUnitIdForNetworkPlacement(networkPlacementId) ?: return
        networkCallbacks.onUserRewarded(adUIdPair.second, networkPlacementId, requestId)
    }
}
