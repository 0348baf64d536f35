/*
 * Wraps the AppLovin MAX SDK. It starts the SDK in the background with the game's app key and an
 * optional list of ad unit ids, pushes one consent choice into two SDK privacy flags, and opens
 * the mediation debugger. The companion object builds one listener each for app-open,
 * interstitial, rewarded and revenue events the first time it is asked, then hands back that same
 * object. Each listener turns the SDK's ad unit id into an ad unit through
 * MultiMediationDecisionMaker and forwards the event by unit name to the controller or MaxAds it
 * was first built with. Every instance method needs AdmonMediationSettings.instance.activity to be
 * set, and returns false or does nothing when it is null.
 */
package `in`.mellavo.admon.adSources.max

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.adSources.max.appOpen.MaxAppOpenController
import `in`.mellavo.admon.adSources.max.interstitial.MaxInterstitialController
import `in`.mellavo.admon.adSources.max.rewarded.MaxRewardedController
import `in`.mellavo.admon.constants.MediationConstants.Companion.REVENUE_PRECISION
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.GameSpecificUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.tracking.TrackingManager

import kotlin.jvm.Volatile

/**
 * Each instance's methods talk to the process-wide SDK through AppLovinSdk.getInstance(activity),
 * while all listener state lives in the companion object and is shared across instances.
 */
class MaxFunctionality {
    /**
     * Only the completion callback in initializeMaxSdk sets this, to true; getInitializationStatus
     * does not read it and asks the SDK directly instead.
     */
    private var isMaxInitialized: Boolean = false

    /**
     * Gives false when there is no activity, because the SDK instance is looked up through the
     * activity; otherwise it returns the SDK's own isInitialized flag.
     */
    fun getInitializationStatus(): Boolean {
        //check for mediation initialisation
        val activity = AdmonMediationSettings.instance.activity ?: return false
        // The SDK reports this, so the value can change between calls once the background
        // initialization started by initializeMaxSdk completes.
        return AppLovinSdk.getInstance(activity).isInitialized
    }

    /**
     * A true result only means initialization was scheduled; completion is signalled later through
     * maxInitCallback.onInitialized. False comes back only when no activity is available, and in
     * that case nothing is configured or tracked.
     */
    fun initializeMaxSdk(maxInitCallback: MaxInitCallback, userId: String, sessionAdUnitIds: List<String>? = null): Boolean {
        // The local activity is used for the SDK instance lookups, while the builders below read
        // AdmonMediationSettings.instance.activity again.
        val activity = AdmonMediationSettings.instance.activity ?: return false


        val initConfig: AppLovinSdkInitializationConfiguration
        // A null list and an empty list both take the else branch, which builds the configuration
        // without ad unit ids; only a non-empty list is passed to setAdUnitIds.
        if(!sessionAdUnitIds.isNullOrEmpty()) {
            initConfig = AppLovinSdkInitializationConfiguration.builder(GameSpecificUtil.maxAppKey(), AdmonMediationSettings.instance.activity)
                .setMediationProvider(AppLovinMediationProvider.MAX)
                .setAdUnitIds(sessionAdUnitIds)
                .build()
        }
        else
            initConfig = AppLovinSdkInitializationConfiguration.builder(GameSpecificUtil.maxAppKey(), AdmonMediationSettings.instance.activity)
                .setMediationProvider(AppLovinMediationProvider.MAX)
                .build()

        // These settings are applied before initialize is launched, so they are already on the SDK
        // instance when startup begins.
        val sdkSettings = AppLovinSdk.getInstance(activity).settings
        // An empty user id leaves the SDK's user identifier untouched rather than setting it to an
        // empty string.
        if (userId.isNotEmpty()) {
            sdkSettings.setUserIdentifier(userId)
        }

        //Keep this false always
        sdkSettings.setCreativeDebuggerEnabled(false)

        // Verbose logging is only switched on here for cached test mode, and this method never
        // switches it back off.
        if (AdmonMediation.instance.applicationData.cachedTestMode)
            sdkSettings.setVerboseLogging(true)

        // Initialization runs through ExecutorUtil.launchDefault, so this method returns before
        // the SDK finishes; the lambda passed to initialize runs when the SDK reports completion.
        ExecutorUtil.launchDefault({
            AppLovinSdk.getInstance(activity).initialize(
                initConfig
            ) { sdkConfig ->
                isMaxInitialized = true
                Logger.d(
                    "MultiMediation:",
                    "AppLovin Max SDK Init complete, sending Init complete callback"
                )
                Logger.d(
                    "MultiMediation:",
                    "AppLovin Max SDK Init complete, sdkConfig: $sdkConfig"
                )

                //track init response
                val initSuccessStatus = AppLovinSdk.getInstance(activity).isInitialized.toString()
                // Sends one debug event holding the SDK's country code, its test-mode flag, its
                // enabled Amazon ad unit ids and the isInitialized status read just above, all as
                // strings.
                TrackingManager.instance.track(
                    "debug",
                    "init_max",
                    sdkConfig.countryCode,
                    sdkConfig.isTestModeEnabled.toString(),
                    sdkConfig.enabledAmazonAdUnitIds.toString(),
                    initSuccessStatus,
                    ""
                )

                // Debug: Track consent status
                val isConsentDetermined =

                    MultiMediationDecisionMaker.instance.consentStatus?.toString()
                        ?: "null"
                // These read back the flags the SDK actually holds, so the consent event shows
                // them next to the decision maker's consent status, which is sent as the text
                // "null" when that status is unset.
                val sdkHasConsent = AppLovinPrivacySettings.hasUserConsent(AdmonMediationSettings.instance.activity).toString()
                val sdkDoNotSell = AppLovinPrivacySettings.isDoNotSell(AdmonMediationSettings.instance.activity).toString()
                Logger.d("MultiMediation:", "init_max_consent: flag=$isConsentDetermined, sdkHasUserConsent=$sdkHasConsent, sdkDoNotSell=$sdkDoNotSell")

                // Send to tracking
                TrackingManager.instance.track(
                    "debug",
                    "init_max_consent",
                    isConsentDetermined,
                    sdkHasConsent,
                    sdkDoNotSell,
                    "",
                    ""
                )

                // The caller is told only after both debug events are sent, and still from inside
                // the SDK's completion handler.
                maxInitCallback.onInitialized()
            }
        })

        // Returned straight after scheduling, whether or not the SDK later finishes starting.
        return true
    }

    /**
     * One boolean drives two flags in opposite directions: true sets user consent to true and
     * do-not-sell to false, and false does the reverse. Any exception is logged and swallowed, so
     * the caller gets no signal that the flags were not written.
     */
    fun setConsentStatus(newState: Boolean) {
        try {
            Logger.d("MultiMediation:", "maxFunctionality: setting user consent status to max. ")
            AppLovinPrivacySettings.setHasUserConsent(newState, AdmonMediationSettings.instance.activity)
            AppLovinPrivacySettings.setDoNotSell(!newState, AdmonMediationSettings.instance.activity)
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
    }

    /**
     * Silently does nothing when there is no activity; otherwise the SDK shows its own debugger
     * screen.
     */
    fun showMediationDebugger() {
        val activity = AdmonMediationSettings.instance.activity ?: return
        AppLovinSdk.getInstance(activity).showMediationDebugger()
    }

    companion object{

        /**
         * Each listener is cached here once created, so every MaxFunctionality instance and every
         * later caller shares the same listener object.
         */
        private var appOpenListener: MaxAdListener? = null
        private var interstitialListener: MaxAdListener? = null
        private var rewardedListener: MaxRewardedAdListener? = null
        private var revenueListener: MaxAdRevenueListener? = null

        // Store information about whether this is being invoked from a Flutter activity.
        @Volatile
        private var useFlutterActivityForBanners = false

        /**
         * Plain write to the volatile flag, so a value set on one thread is seen by reads on other
         * threads.
         */
        public fun setUseFlutterActivityForBanners(useFlutterActivityForBanners: Boolean) {
            Companion.useFlutterActivityForBanners = useFlutterActivityForBanners
        }

        /**
         * Whether this is being invoked from a Flutter activity.
         */
        public fun shouldUseFlutterActivityForBanners(): Boolean {
            return useFlutterActivityForBanners
        }

        /**
         * Builds the listener on the first call and captures that call's appOpenController; later
         * calls return the cached listener and ignore the controller they pass in.
         */
        fun getAppOpenAdListener(appOpenController: MaxAppOpenController): MaxAdListener {
            if(appOpenListener == null){
                appOpenListener = object : MaxAdListener {
                    override fun onAdLoaded(ad: MaxAd) {
                        try {
                            Logger.d("MultiMediation:", "max: appOpen: onAdLoaded")
                            val adInfo = getAdInfoFromAdObj(ad)
                            // The ad info is built before the unit lookup; an ad unit id the
                            // decision maker doesn't know ends the callback without telling the
                            // controller.
                            val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitId(ad.adUnitId) ?: return
                            // A load is forwarded with the ad's revenue value as well as the
                            // copied network details.
                            appOpenController.onAdLoaded(adUnit.name, adInfo, ad.revenue)
                        }
                        catch (e : Exception){
                            AdmonMediation.instance.reportException(e)
                        }
                    }

                    // Only the error message reaches the controller; a failure for an unknown ad
                    // unit id is dropped before it is logged.
                    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                        try {
                            val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitId(adUnitId) ?: return
                            Logger.d("MultiMediation:", "max: appOpen: onAdFailedToLoad: ${adUnit.name} error: ${error.message}")
                            appOpenController.onAdFailedToLoad(adUnit.name, error.message)
                        }
                        catch (e : Exception){
                            AdmonMediation.instance.reportException(e)
                        }
                    }

                    // The SDK's display event is reported to the controller as an impression,
                    // together with ad info and revenue.
                    override fun onAdDisplayed(ad: MaxAd) {
                        try {
                            Logger.d("MultiMediation:", "max: appOpen: onAdDisplayed")
                            val adInfo = getAdInfoFromAdObj(ad)
                            val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitId(ad.adUnitId) ?: return
                            appOpenController.onAdImpression(adUnit.name, adInfo, ad.revenue)
                        }
                        catch (e : Exception){
                            AdmonMediation.instance.reportException(e)
                        }
                    }

                    // Hiding the ad is forwarded as a close, identified only by the unit name.
                    override fun onAdHidden(ad: MaxAd) {
                        try {
                            Logger.d("MultiMediation:", "max: appOpen: onAdHidden")
                            val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitId(ad.adUnitId) ?: return
                            appOpenController.onAdClosed(adUnit.name)
                        }
                        catch (e : Exception){
                            AdmonMediation.instance.reportException(e)
                        }
                    }

                    // Unlike the other callbacks, this one has no try/catch, so an exception from
                    // the lookup or the controller goes back to the SDK code that called it.
                    override fun onAdClicked(ad: MaxAd) {
                        Logger.d("MultiMediation:", "max: appOpen: onAdClicked")
                        val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitId(ad.adUnitId) ?: return
                        appOpenController.onAdClicked(adUnit.name)
                    }

                    // A show failure passes on only the error message, by unit name.
                    override fun onAdDisplayFailed(
                        ad: MaxAd,
                        error: MaxError
                    ) {
                        try {
                            Logger.d("MultiMediation:", "max: appOpen: onAdFailedToShowFullScreenContent: ${error.message}")
                            val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitId(ad.adUnitId) ?: return
                            appOpenController.onAdDisplayFailed(adUnit.name, error.message)
                        }
                        catch (e : Exception){
                            AdmonMediation.instance.reportException(e)
                        }
                    }
                }
            }

            // The branch above assigns the field whenever it is null, so on this path it holds a
            // value when it is read.
            return appOpenListener!!
        }

        /**
         * Same flow as the app-open listener, but it forwards to the MaxInterstitialController
         * captured on the first call, and that controller stays bound for the life of the process.
         */
        fun getInterstitialAdListener(interstitialController: MaxInterstitialController): MaxAdListener{
            if(interstitialListener == null){
                interstitialListener = object : MaxAdListener {
                    override fun onAdLoaded(ad: MaxAd) {
                        try {
                            Logger.d("MultiMediation:", "max: interstitial: onAdLoaded")
                            val adInfo = getAdInfoFromAdObj(ad)
                            val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitId(ad.adUnitId) ?: return
                            interstitialController.onAdLoaded(adUnit.name, adInfo, ad.revenue)
                        }
                        catch (e : Exception){
                            AdmonMediation.instance.reportException(e)
                        }
                    }

                    // The SDK passes only the ad unit id on load failure, so the lookup uses that
                    // id instead of an ad object.
                    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                        try {
                            val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitId(adUnitId) ?: return
                            Logger.d("MultiMediation:", "max: interstitial: onAdFailedToLoad: ${adUnit.name} error: ${error.message}")
                            interstitialController.onAdFailedToLoad(adUnit.name, error.message)
                        }
                        catch (e : Exception){
                            AdmonMediation.instance.reportException(e)
                        }
                    }

                    // Reported to the controller as an impression, as in the app-open listener.
                    override fun onAdDisplayed(ad: MaxAd) {
                        try {
                            Logger.d("MultiMediation:", "max: interstitial: onAdDisplayed")
                            val adInfo = getAdInfoFromAdObj(ad)
                            val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitId(ad.adUnitId) ?: return
                            interstitialController.onAdImpression(adUnit.name, adInfo, ad.revenue)
                        }
                        catch (e : Exception){
                            AdmonMediation.instance.reportException(e)
                        }
                    }

                    override fun onAdHidden(ad: MaxAd) {
                        try {
                            Logger.d("MultiMediation:", "max: interstitial: onAdHidden")
                            val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitId(ad.adUnitId) ?: return
                            interstitialController.onAdClosed(adUnit.name)
                        }
                        catch (e : Exception){
                            AdmonMediation.instance.reportException(e)
                        }
                    }

                    // No try/catch here either, so exceptions from this callback reach the SDK.
                    override fun onAdClicked(ad: MaxAd) {
                        Logger.d("MultiMediation:", "max: interstitial: onAdClicked")
                        val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitId(ad.adUnitId) ?: return
                        interstitialController.onAdClicked(adUnit.name)
                    }

                    override fun onAdDisplayFailed(
                        ad: MaxAd,
                        error: MaxError
                    ) {
                        try {
                            Logger.d("MultiMediation:", "max: interstitial: onAdFailedToShowFullScreenContent: ${error.message}")
                            val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitId(ad.adUnitId) ?: return
                            interstitialController.onAdDisplayFailed(adUnit.name, error.message)
                        }
                        catch (e : Exception){
                            AdmonMediation.instance.reportException(e)
                        }
                    }
                }
            }

            return interstitialListener!!
        }

        /**
         * Like the other two listeners, but it implements MaxRewardedAdListener so it also
         * receives reward events, and it stays bound to the first MaxRewardedController passed in.
         */
        fun getRewardedAdListener(rewardedController: MaxRewardedController): MaxRewardedAdListener{
            if(rewardedListener == null){
                rewardedListener = object : MaxRewardedAdListener {
                    override fun onAdLoaded(ad: MaxAd) {
                        try {
                            Logger.d("MultiMediation:", "max: rewarded: onAdLoaded")
                            val adInfo = getAdInfoFromAdObj(ad)
                            val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitId(ad.adUnitId) ?: return
                            rewardedController.onAdLoaded(adUnit.name, adInfo, ad.revenue)
                        }
                        catch (e : Exception){
                            AdmonMediation.instance.reportException(e)
                        }
                    }

                    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                        try {
                            val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitId(adUnitId) ?: return
                            Logger.d("MultiMediation:", "max: rewarded: onAdFailedToLoad: ${adUnit.name} error: ${error.message}")
                            rewardedController.onAdFailedToLoad(adUnit.name, error.message)
                        }
                        catch (e : Exception){
                            AdmonMediation.instance.reportException(e)
                        }
                    }

                    override fun onAdDisplayed(ad: MaxAd) {
                        try {
                            Logger.d("MultiMediation:", "max: rewarded: onAdDisplayed")
                            val adInfo = getAdInfoFromAdObj(ad)
                            val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitId(ad.adUnitId) ?: return
                            rewardedController.onAdImpression(adUnit.name, adInfo, ad.revenue)
                        }
                        catch (e : Exception){
                            AdmonMediation.instance.reportException(e)
                        }
                    }

                    override fun onAdHidden(ad: MaxAd) {
                        try {
                            Logger.d("MultiMediation:", "max: rewarded: onAdHidden")
                            val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitId(ad.adUnitId) ?: return
                            rewardedController.onAdClosed(adUnit.name)
                        }
                        catch (e : Exception){
                            AdmonMediation.instance.reportException(e)
                        }
                    }

                    override fun onAdClicked(ad: MaxAd) {
                        Logger.d("MultiMediation:", "max: rewarded: onAdClicked")
                        val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitId(ad.adUnitId) ?: return
                        rewardedController.onAdClicked(adUnit.name)
                    }

                    override fun onAdDisplayFailed(
                        ad: MaxAd,
                        error: MaxError
                    ) {
                        try {
                            Logger.d("MultiMediation:", "max: rewarded: onAdFailedToShowFullScreenContent: ${error.message}")
                            val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitId(ad.adUnitId) ?: return
                            rewardedController.onAdDisplayFailed(adUnit.name, error.message)
                        }
                        catch (e : Exception){
                            AdmonMediation.instance.reportException(e)
                        }
                    }

                    // Only the unit name is forwarded; the MaxReward's amount and label are not
                    // passed to the controller. The callback has no try/catch.
                    override fun onUserRewarded(
                        ad: MaxAd,
                        reward: MaxReward
                    ) {
                        Logger.d("MultiMediation:", "max: rewarded: onUserRewarded")
                        val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitId(ad.adUnitId) ?: return
                        rewardedController.onUserEarnedReward(adUnit.name)
                    }
                }
            }

            return rewardedListener!!
        }

        /**
         * Built on the first call and bound to that call's MaxAds. It sends two revenue values:
         * the numeric ad.revenue every time, plus a string that is either the ad's encrypted_cpm
         * value or, when that is missing, ad.revenue formatted through
         * MediationUtil.toNonScientificString.
         */
        fun getRevenueListener(maxAds: MaxAds): MaxAdRevenueListener{
            if(revenueListener == null){
                revenueListener =
                    MaxAdRevenueListener { ad ->

                        var revenue: String
                        var isImpressionRevenue = true

                        // Attempt to get "encrypted_cpm" (returns empty if not present or error)
                        try {
                            // With the empty-string default, a missing key gives "", and the catch
                            // below also gives "" when getAdValue throws, so both cases take the
                            // fallback path.
                            revenue = ad.getAdValue("encrypted_cpm", "")
                        } catch (e: Exception) {
                            revenue = ""
                        }

                        // If "encrypted_cpm" is not present, fall back to revenue
                        if (revenue.isNotEmpty()) {
                            // When an encrypted_cpm value is present, the flag is false, marking
                            // the string as not plain impression revenue.
                            isImpressionRevenue = false
                        } else {
                            // In the fallback path the flag stays true and the string comes from
                            // the numeric revenue.
                            revenue = MediationUtil.toNonScientificString(ad.revenue)
                        }

                        // An unknown ad unit id drops the whole revenue event. Otherwise the
                        // precision text maps exact to PRECISE, estimated to ESTIMATED and
                        // publisher_defined to PUBLISHER_PROVIDED; any other value goes to
                        // UNKNOWN. The ad format label and network name are passed along
                        // unchanged.
                        val adUnit = MultiMediationDecisionMaker.instance.getAdUnitForAdUnitId(ad.adUnitId) ?: return@MaxAdRevenueListener

                        // Map the SDK's precision string to REVENUE_PRECISION
                        val revenuePrecision = when (ad.revenuePrecision) {
                            "exact" -> REVENUE_PRECISION.PRECISE
                            "estimated" -> REVENUE_PRECISION.ESTIMATED
                            "publisher_defined" -> REVENUE_PRECISION.PUBLISHER_PROVIDED
                            else -> REVENUE_PRECISION.UNKNOWN
                        }

                        // Report the paid revenue together with its precision
                        maxAds.onRevenuePaid(
                            adUnit.name,
                            ad.revenue,
                            isImpressionRevenue,
                            revenue,
                            ad.format.label,
                            ad.networkName,
                            revenuePrecision
                        )
                    }
            }

            return revenueListener!!
        }

        /**
         * Starts from a fresh AdData and copies only the non-blank network name, network
         * placement, creative id and waterfall name, so a null or blank source field leaves that
         * AdData field at its default.
         */
        fun getAdInfoFromAdObj(ad: MaxAd): AdData{
            val adInfo = AdData()

            if(!ad.networkName.isNullOrBlank()){
                adInfo.networkName = ad.networkName
            }

            if(!ad.networkPlacement.isNullOrBlank()){
                adInfo.networkPlacement = ad.networkPlacement
            }

            if(!ad.creativeId.isNullOrBlank()){
                adInfo.creativeId = ad.creativeId
            }

            // The waterfall object is checked for null before its name is read; a null waterfall
            // or a blank name both leave waterfallName unset.
            if(ad.waterfall != null && !ad.waterfall.name.isNullOrBlank()) {
                adInfo.waterfallName = ad.waterfall.name
            }
            return adInfo
        }
    }
}
