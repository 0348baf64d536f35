/*
 * Connects the AppLovin MAX mediation adapter interfaces to AdMon's ECA event manager for ad view,
 * interstitial and rewarded formats. Each adapter instance creates its own ECAEventManager when it
 * is built, separate from the shared one in the AdMob adapter's companion. initialize reports the
 * Boolean result of that manager's initialize through the MAX completion listener. Every load and
 * show call reads the third-party placement id and the ad unit id, wraps the MAX listener in a
 * format-specific Eca listener, and passes all three to the matching manager method. An exception
 * in these paths is logged and reported to the MAX listener as an internal error of the matching
 * kind, load or display.
 */
package `in`.mellavo.admon.feature.customAdapter.mediationHelpers.max

import android.app.Activity
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdViewAdapter
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.MaxInterstitialAdapter
import com.applovin.mediation.adapter.MaxRewardedAdapter
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.MediationAdapterBase
import com.applovin.sdk.AppLovinSdk
import `in`.mellavo.admon.feature.customAdapter.ECAEventManager
import `in`.mellavo.admon.feature.customAdapter.adTypeListeners.EcaBannerAdListener
import `in`.mellavo.admon.feature.customAdapter.adTypeListeners.EcaInterstitialAdListener
import `in`.mellavo.admon.feature.customAdapter.adTypeListeners.EcaRewardedAdListener
import `in`.mellavo.admon.util.Logger

/**
 * Custom Max adapter that integrates with AdMon SDK's mediation system.
 * Implements banner, interstitial, and rewarded ad formats.
 *
 * - Uses ECAEventManager directly
 * - Delegates all ad operations to ECAEventManager
 *
 * Debug Logging:
 * - All debug logs use Logger.d()
 * - Message format: "mediation log: max: PsMaxCustomAdapter: [Operation] ..."
 * - Logs cover initialization, ad loading and showing, and error scenarios
 */
class PsMaxCustomAdapter(applovinSdk: AppLovinSdk) : 
    MediationAdapterBase(applovinSdk), 
    MaxAdViewAdapter, 
    MaxInterstitialAdapter, 
    MaxRewardedAdapter {

    /**
     * Both versions are handed to MAX as plain strings rather than numeric parts.
     */
    companion object {
        /**
         * Returned by getAdapterVersion.
         */
        private const val ADAPTER_VERSION = "1.0.0.0"
        
        /**
         * Returned by getSdkVersion; it has the same value as the adapter version.
         */
        private const val SDK_VERSION = "1.0.0.0"
    }

    // Single point of interaction with AdmonSDK ECA infrastructure
    private val ecaEventManager = ECAEventManager()

    override fun getAdapterVersion(): String = ADAPTER_VERSION

    override fun getSdkVersion(): String = SDK_VERSION

    override fun initialize(
        parameters: MaxAdapterInitializationParameters,
        activity: Activity,
        onCompletionListener: MaxAdapter.OnCompletionListener
    ) {
        // An exception from the manager maps to INITIALIZED_FAILURE with the exception's message
        // as the text, which may be null.
        try {
            Logger.d("customAdapter: ","mediation log: max: PsMaxCustomAdapter: initializing")
            
            // Initialize our single point of interaction with AdmonSDK ECA infrastructure
            val initializationSuccess = ecaEventManager.initialize(activity)
            
            // Unlike the AdMob path, the Boolean returned by initialize decides the status: true
            // reports success with a null message, and false reports failure with a fixed message.
            if (initializationSuccess) {
                Logger.d("customAdapter: ","mediation log: max: PsMaxCustomAdapter: initialization successful")
                onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null)
            } else {
                Logger.d("customAdapter: ","mediation log: max: PsMaxCustomAdapter: initialization failed")
                onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, 
                    "ECAEventManager initialization failed")
            }
            
        } catch (e: Exception) {
            Logger.d("customAdapter: ","mediation log: max: PsMaxCustomAdapter: initialization error: ${e.message}")
            onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, e.message)
        }
    }

    override fun loadAdViewAd(
        parameters: MaxAdapterResponseParameters,
        adFormat: MaxAdFormat,
        activity: Activity,
        listener: MaxAdViewAdapterListener
    ) {
        // The whole body is guarded, so an exception while reading parameters, wrapping the
        // listener or calling the manager becomes a failed load on the MAX listener.
        try {
            // Both ids go to the manager in this order, placement first and ad unit second, and
            // each load and show method below keeps that order.
            val thirdPartyAdPlacementId = parameters.thirdPartyAdPlacementId
            val adUnitId = parameters.getAdUnitId()
            
            Logger.d("customAdapter: ","mediation log: max: PsMaxCustomAdapter: loadAdViewAd for placement: $thirdPartyAdPlacementId, adUnit: $adUnitId")
            
            // Convert MAX listener to AdMon listener using EcaBannerAdListener
            val ecaBannerAdListener = EcaBannerAdListener()
                .getBannerAdListener(listener)
            
            // Delegate to single point of interaction - ECAEventManager
            ecaEventManager.loadAdView(
                ecaBannerAdListener,
                thirdPartyAdPlacementId,
                adUnitId
            )
            
        } catch (e: Exception) {
            Logger.d("customAdapter: ","mediation log: max: PsMaxCustomAdapter: loadAdViewAd error: ${e.message}")
            // INTERNAL_ERROR is used for every caught exception, so the exception's message
            // reaches only the debug log.
            listener.onAdViewAdLoadFailed(MaxAdapterError.INTERNAL_ERROR)
        }
    }

    override fun loadInterstitialAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxInterstitialAdapterListener
    ) {
        // Same shape as loadAdViewAd, with a new EcaInterstitialAdListener wrapper made on each
        // call.
        try {
            val thirdPartyAdPlacementId = parameters.thirdPartyAdPlacementId
            val adUnitId = parameters.getAdUnitId()
            
            Logger.d("customAdapter: ","mediation log: max: PsMaxCustomAdapter: loadInterstitialAd for placement: $thirdPartyAdPlacementId, adUnit: $adUnitId")
            
            // Convert MAX listener to AdMon listener using EcaInterstitialAdListener
            val ecaInterstitialAdListener = EcaInterstitialAdListener()
                .getInterstitialAdListener(listener)
            
            // Delegate to single point of interaction - ECAEventManager
            ecaEventManager.loadInterstitialAd(
                ecaInterstitialAdListener,
                thirdPartyAdPlacementId,
                adUnitId
            )
            
        } catch (e: Exception) {
            Logger.d("customAdapter: ","mediation log: max: PsMaxCustomAdapter: loadInterstitialAd error: ${e.message}")
            // Any exception on this path is reported as a load failure, since nothing has been
            // shown yet.
            listener.onInterstitialAdLoadFailed(MaxAdapterError.INTERNAL_ERROR)
        }
    }

    override fun loadRewardedAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxRewardedAdapterListener
    ) {
        // Same shape as the other load methods, with a new EcaRewardedAdListener wrapper made on
        // each call.
        try {
            val thirdPartyAdPlacementId = parameters.thirdPartyAdPlacementId
            val adUnitId = parameters.getAdUnitId()
            
            Logger.d("customAdapter: ","mediation log: max: PsMaxCustomAdapter: loadRewardedAd for placement: $thirdPartyAdPlacementId, adUnit: $adUnitId")
            
            // Convert MAX listener to AdMon listener using EcaRewardedAdListener
            val ecaRewardedAdListener = EcaRewardedAdListener()
                .getRewardedAdListener(listener)
            
            // Delegate to single point of interaction - ECAEventManager
            ecaEventManager.loadRewardedAd(
                ecaRewardedAdListener,
                thirdPartyAdPlacementId,
                adUnitId
            )
            
        } catch (e: Exception) {
            Logger.d("customAdapter: ","mediation log: max: PsMaxCustomAdapter: loadRewardedAd error: ${e.message}")
            // Every caught exception becomes INTERNAL_ERROR on the rewarded load callback.
            listener.onRewardedAdLoadFailed(MaxAdapterError.INTERNAL_ERROR)
        }
    }

    /**
     * Only logs; nothing is called on the manager here.
     */
    override fun onDestroy() {
        Logger.d("customAdapter: ","mediation log: max: PsMaxCustomAdapter: onDestroy called")
    }

    // Interstitial ad show method
    override fun showInterstitialAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxInterstitialAdapterListener
    ) {
        // Builds a new wrapper around the listener given to this show call, because the wrapper
        // made in loadInterstitialAd is not kept in any field.
        try {
            val thirdPartyAdPlacementId = parameters.thirdPartyAdPlacementId
            val adUnitId = parameters.getAdUnitId()
            
            Logger.d("customAdapter: ","mediation log: max: PsMaxCustomAdapter: showInterstitialAd for placement: $thirdPartyAdPlacementId, adUnit: $adUnitId")
            
            // Convert MAX listener to AdMon listener using EcaInterstitialAdListener
            val ecaInterstitialAdListener = EcaInterstitialAdListener()
                .getInterstitialAdListener(listener)
            
            // Delegate to single point of interaction - ECAEventManager
            ecaEventManager.showInterstitialAd(
                ecaInterstitialAdListener,
                thirdPartyAdPlacementId,
                adUnitId
            )
            
        } catch (e: Exception) {
            Logger.d("customAdapter: ","mediation log: max: PsMaxCustomAdapter: showInterstitialAd error: ${e.message}")
            // An exception here counts as a display failure rather than a load failure, so the MAX
            // listener gets onInterstitialAdDisplayFailed.
            listener.onInterstitialAdDisplayFailed(MaxAdapterError.INTERNAL_ERROR)
        }
    }

    // Rewarded ad show method
    override fun showRewardedAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxRewardedAdapterListener
    ) {
        // As with interstitials, a fresh rewarded wrapper is built around this call's listener and
        // passed to the manager with both ids.
        try {
            val thirdPartyAdPlacementId = parameters.thirdPartyAdPlacementId
            val adUnitId = parameters.getAdUnitId()
            
            Logger.d("customAdapter: ","mediation log: max: PsMaxCustomAdapter: showRewardedAd for placement: $thirdPartyAdPlacementId, adUnit: $adUnitId")
            
            // Convert MAX listener to AdMon listener using EcaRewardedAdListener
            val ecaRewardedAdListener = EcaRewardedAdListener()
                .getRewardedAdListener(listener)
            
            // Delegate to single point of interaction - ECAEventManager
            ecaEventManager.showRewardedAd(
                ecaRewardedAdListener,
                thirdPartyAdPlacementId,
                adUnitId
            )
            
        } catch (e: Exception) {
            Logger.d("customAdapter: ","mediation log: max: PsMaxCustomAdapter: showRewardedAd error: ${e.message}")
            // An exception here is reported through the display-failure callback, with
            // INTERNAL_ERROR as the error.
            listener.onRewardedAdDisplayFailed(MaxAdapterError.INTERNAL_ERROR)
        }
    }
}
