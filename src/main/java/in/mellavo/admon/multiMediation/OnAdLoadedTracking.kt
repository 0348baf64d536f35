/*
 * Handles an ad-loaded callback for the decision maker. It looks the unit up by name and records
 * its revenue and loaded state on the AdUnit. It then passes the event to tracking, availability
 * listeners, the Prebid and post-bid logic, and the handler for the unit's ad type. The loaded
 * flag is set before availability is recomputed for the listeners, and the feature controller is
 * notified last.
 */
package `in`.mellavo.admon.multiMediation

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.feature.customAdapter.CustomAdapterController
import `in`.mellavo.admon.feature.customAdapter.networks.ExternalCustomAdapterController
import `in`.mellavo.admon.util.Logger

fun MultiMediationDecisionMaker.onAdLoadedTracking(mediationSource: Int, adUnitName: String, revenue: Double) {
    Logger.d("MultiMediation:", "decisionMaker: onAdLoaded. mediationSource: $mediationSource adUnitName: $adUnitName revenue: $revenue")
    // Returns silently when no unit matches adUnitName, so none of the state changes, tracking or
    // handler calls below happen.
    val adUnitSource = getAdUnitForAdUnitName(adUnitName) ?: return
    adUnitSource.setLoadInProgress(false)
    adUnitSource.setRevenue(revenue)
    adUnitSource.setLoaded(true)
    AdmonMediation.instance.featureController.unifiedTracking.loadTracking(adUnitSource)
    // Both availability checks pass false, and their results go to onAdAvailabilityChanged; the
    // listener call is skipped when mediationListeners is null.
    val isInterstitialAvailable = AdmonMediation.instance.mediation.isInterstitialAvailable(false)
    val isRewardedVideoAvailable = AdmonMediation.instance.mediation.isRewardedVideoAvailable(false)
    AdmonMediation.instance.mediationListeners?.onAdAvailabilityChanged(isInterstitialAvailable, isRewardedVideoAvailable)
    adUnitSource.setLoadTimeStamp()
    adUnitSource.resetRetryCount()

    // Units whose source is AD_MEDIATION_SOURCE_PB skip the Prebid historical client and the
    // post-bid callbacks; only other sources notify them.
    if(adUnitSource.mediationSource != MediationConstants.AD_MEDIATION_SOURCE_PB) {
        PrebidUtils.historicalClient(AdmonMediation.Companion).onAdLoaded(adUnitSource.name)
        // interstitial, rewarded video and app open ads
        if (adUnitSource.mediationAdType == MediationConstants.AD_TYPE_INTERSTITIAL || adUnitSource.mediationAdType == MediationConstants.AD_TYPE_REWARDED || adUnitSource.mediationAdType == MediationConstants.AD_TYPE_APP_OPEN) {
            // Passes the unit's game placement to the post-bid other-sources callback, then calls
            // checkReloadRequired.
            AdmonMediation.instance.mediation.postBidAds.adLoadedOtherSourcesCallback(adUnitSource.gamePlacement)
            AdmonMediation.instance.mediation.postBidAds.checkReloadRequired()
        }
    }
    //increment load count for custom adapters
    CustomAdapterController.instance.incrementLoadCountForAdUnit(adUnitSource.adUnitId)
    //fire request tracking for external custom adapters
    ExternalCustomAdapterController.getInstance().fireRequestTrackingForExternalFlowLogic(adUnitSource.mediationAdType,adUnitSource.adUnitId, true)
    Logger.d("MultiMediation:", "onAdLoaded4 mediationSource: ${mediationSource} adUnitName: ${adUnitName} revenue: ${revenue}")
    // Dispatches to the handler for the unit's ad type. Any other type gets no handler call, but
    // the reset and feature notification below still run.
    when (adUnitSource.mediationAdType) {
        MediationConstants.AD_TYPE_INTERSTITIAL -> {
            interstitialHandler.onAdLoaded(adUnitName)
        }
        MediationConstants.AD_TYPE_BANNER -> {
            bannerController.onAdLoaded(adUnitName)
        }
        MediationConstants.AD_TYPE_REWARDED -> {
            rewardedHandler.onAdLoaded(adUnitName)
        }
       MediationConstants.AD_TYPE_APP_OPEN -> {
            appOpenAdTypeController.onAdLoaded(adUnitName)
        }
        else -> {
         }
    }
    adUnitSource.resetReloadBucketRetryCount()
    AdmonMediation.instance.featureController.onAdLoaded(adUnitSource)
}
