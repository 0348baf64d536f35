/*
 * Bridges the Google Mobile Ads mediation Adapter API to AdMon's ECA event system for banner,
 * interstitial and rewarded formats. The mediation SDK first calls initialize. That lazily creates
 * one process-wide ECAEventManager in the companion and reports the outcome through the given
 * callback, and other code can then read that manager with getEcaEventManager. Each load call
 * reads the label and parameter server keys for logging, hands the whole configuration and
 * callback to a format-specific ad object, and calls its loadAd. An exception while building or
 * loading is logged, passed to the AdMon config's exception logger, and turned into an AdError on
 * the load callback.
 */
package `in`.mellavo.admon.feature.customAdapter.mediationHelpers.admob

import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.feature.customAdapter.ECAEventManager
import `in`.mellavo.admon.util.Logger

/**
 * Custom Admob adapter that integrates with AdMon SDK's mediation system.
 * Implements banner, interstitial, and rewarded ad formats.
 * 
 * Debug Logging:
 * - All debug logs use Logger.d()
 * - Tag "customAdapter: " is used consistently for filtering adapter-related logs
 * - Logs cover initialization, ad loading states and error scenarios
 * - Format: AdMob Custom Adapter: [Operation] - [Details]
 */
class PsAdmobCustomAdapter : Adapter() {

    /**
     * Holds state shared by every adapter instance in the process, so a manager created by one
     * initialize call is reused by later instances and is readable through the static getter.
     */
    companion object {
        /**
         * The adapter version, 1.0.0, reported by getVersionInfo.
         */
        private const val ADAPTER_VERSION_MAJOR = 1
        private const val ADAPTER_VERSION_MINOR = 0
        private const val ADAPTER_VERSION_MICRO = 0
        /**
         * Reported by getSDKVersionInfo as 1.0.0, kept apart from the adapter version above.
         */
        private const val SDK_VERSION_MAJOR = 1
        private const val SDK_VERSION_MINOR = 0
        private const val SDK_VERSION_MICRO = 0
        
        /**
         * Volatile, so a write made under the lock is seen by threads doing the unlocked outer
         * null check below; stays null until initializeEventManager first runs.
         */
        @Volatile
        private var ecaEventManager: ECAEventManager? = null
        
        /**
         * Returns null before initializeEventManager has run, and afterwards the same instance,
         * because nothing in this class resets the field.
         */
        @JvmStatic
        fun getEcaEventManager(): ECAEventManager? = ecaEventManager
        
        /**
         * Can be called many times; after the first call, later calls fail the outer null check
         * and return at once, so their context is ignored.
         */
        @JvmStatic
        fun initializeEventManager(context: Context?) {
            Logger.d("customAdapter: ","AdMob Custom Adapter: Initializing event manager")
            
            // Double-checked lock: the outer check skips locking once the manager is set, and the
            // inner check stops two racing threads from both creating one. Only the first call
            // creates and initializes it.
            if (ecaEventManager == null) {
                // Locks on the companion object, so all callers of this method wait on one
                // monitor.
                synchronized(this) {
                    if (ecaEventManager == null) {
                        // The Boolean that initialize returns is not stored, so the non-null field
                        // alone marks the manager as present.
                        ecaEventManager = ECAEventManager()
                        // The manager does not use the context, so it is initialized whatever
                        // context is given, null included.
                        ecaEventManager?.initialize(context)
                    }
                }
            }
        }
    }

    override fun getSDKVersionInfo(): VersionInfo {
        return VersionInfo(SDK_VERSION_MAJOR, SDK_VERSION_MINOR, SDK_VERSION_MICRO)
    }

    override fun getVersionInfo(): VersionInfo {
        return VersionInfo(ADAPTER_VERSION_MAJOR, ADAPTER_VERSION_MINOR, ADAPTER_VERSION_MICRO)
    }

    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: List<MediationConfiguration>
    ) {
        // Any exception from creating or initializing the manager lands in the catch below and
        // reports failure with its message; for example, message boom gives "Admon SDK
        // initialization failed: boom".
        try {
            Logger.d("customAdapter: ","AdMob Custom Adapter: Initializing")
            
            // Initialize our event manager
            initializeEventManager(context)
            
            // Check if event manager is properly initialized
            if (ecaEventManager != null) {
                // Success is judged only by the shared field being non-null, so a second adapter
                // instance that finds a manager already made also reports success.
                Logger.d("customAdapter: ","AdMob Custom Adapter: Initialization succeeded")
                initializationCompleteCallback.onInitializationSucceeded()
            } else {
                Logger.d("customAdapter: ","AdMob Custom Adapter: Initialization failed - ECA manager null")
                initializationCompleteCallback.onInitializationFailed("Failed to initialize ECA Event Manager")
            }
        } catch (e: Exception) {
            Logger.d("customAdapter: ","AdMob Custom Adapter: Initialization failed with exception: ${e.message}")
            // Sends the exception to the AdMon config's logger as well as the debug log; each load
            // method below pairs them the same way.
            AdmonMediation.getInstance().admonConfig.logException(e)
            initializationCompleteCallback.onInitializationFailed("Admon SDK initialization failed: ${e.message}")
        }
    }

    override fun loadBannerAd(
        bannerConfig: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        // The whole server-parameter bundle is logged before the two keys are read from it.
        Logger.d("customAdapter: ","AdMob Custom Adapter: loadBannerAd started")
        Logger.d("customAdapter: ","AdMob Custom Adapter: Server parameters: ${bannerConfig.serverParameters}")
        
        // getString gives null for a missing key, and the elvis turns that into an empty string so
        // the log never prints null; label and adUnitId feed only logging, and the ad object gets
        // the whole configuration.
        val label = bannerConfig.serverParameters.getString("label") ?: ""
        val adUnitId = bannerConfig.serverParameters.getString("parameter") ?: ""
        Logger.d("customAdapter: ","AdMob Custom Adapter: Banner - Label: $label, AdUnit: $adUnitId")
        
        try {
            // A new ad object is made for each request and given both the configuration and the
            // load callback; this method calls the callback itself only when an exception escapes.
            val ad = AdmobBannerAd(bannerConfig, callback)
            ad.loadAd()
            // Marks only that loadAd returned without throwing; the fill result is left to the ad
            // object.
            Logger.d("customAdapter: ","AdMob Custom Adapter: loadBannerAd initiated successfully")
        } catch (e: Exception) {
            Logger.d("customAdapter: ","AdMob Custom Adapter: loadBannerAd failed with exception: ${e.message}")
            AdmonMediation.getInstance().admonConfig.logException(e)
            // Wraps the exception in an AdError with code 0, a message prefixed by the format, and
            // domain ADMON; for example, message timeout gives "Failed to load banner ad:
            // timeout".
            callback.onFailure(
                AdError(0, 
                       "Failed to load banner ad: ${e.message}", 
                       "ADMON")
            )
        }
    }

    override fun loadInterstitialAd(
        interstitialConfig: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        // Same key reading and empty-string fallback as the banner path, but the full server
        // bundle is not logged first.
        val label = interstitialConfig.serverParameters.getString("label") ?: ""
        val adUnitId = interstitialConfig.serverParameters.getString("parameter") ?: ""
        
        Logger.d("customAdapter: ","AdMob Custom Adapter: loadInterstitialAd - Label: $label, AdUnit: $adUnitId")
        
        try {
            // Same flow as the banner path: a per-request ad object receives the callback, and
            // only exceptions from construction or loadAd reach the catch.
            val ad = AdmobInterstitialAd(interstitialConfig, callback)
            ad.loadAd()
            Logger.d("customAdapter: ","AdMob Custom Adapter: loadInterstitialAd initiated successfully")
        } catch (e: Exception) {
            Logger.d("customAdapter: ","AdMob Custom Adapter: loadInterstitialAd failed with exception: ${e.message}")
            AdmonMediation.getInstance().admonConfig.logException(e)
            // Same AdError shape as the banner path, with interstitial named in the message.
            callback.onFailure(
                AdError(0, 
                       "Failed to load interstitial ad: ${e.message}", 
                       "ADMON")
            )
        }
    }

    override fun loadRewardedAd(
        rewardedConfig: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        Logger.d("customAdapter: ","AdMob Custom Adapter: loadRewardedAd started")
        Logger.d("customAdapter: ","AdMob Custom Adapter: Server parameters: ${rewardedConfig.serverParameters}")
        
        // Mirrors the banner path: the full bundle is logged first, then label and parameter are
        // read with empty-string fallback for the log.
        val label = rewardedConfig.serverParameters.getString("label") ?: ""
        val adUnitId = rewardedConfig.serverParameters.getString("parameter") ?: ""
        Logger.d("customAdapter: ","AdMob Custom Adapter: Rewarded - Label: $label, AdUnit: $adUnitId")
        
        try {
            // A per-request rewarded ad object receives the configuration and callback; only
            // exceptions from construction or loadAd reach the catch.
            val ad = AdmobRewardedAd(rewardedConfig, callback)
            ad.loadAd()
            Logger.d("customAdapter: ","AdMob Custom Adapter: loadRewardedAd initiated successfully")
        } catch (e: Exception) {
            Logger.d("customAdapter: ","AdMob Custom Adapter: loadRewardedAd failed with exception: ${e.message}")
            AdmonMediation.getInstance().admonConfig.logException(e)
            // Same AdError shape as the other formats, with rewarded named in the message.
            callback.onFailure(
                AdError(0, 
                       "Failed to load rewarded ad: ${e.message}", 
                       "ADMON")
            )
        }
    }
}
