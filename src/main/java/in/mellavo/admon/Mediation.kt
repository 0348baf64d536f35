/*
 * Routes every ad, consent and tracking request from the game to one of two decision makers: a
 * multi mediation one or a single mediation one. The choice is made lazily by the first call to
 * getIsMultiMediationEnabled and then stays fixed for the life of the object. Most public methods
 * return false or do nothing until AdmonMediation reports it is initialized, then repeat that mode
 * check and forward to the matching maker with !!, which holds because the same check creates that
 * maker on first use. initialize must run before ads are shown, because it sets up the chosen
 * maker, the config and post-bid ads. The consent flag is held here and pushed to the custom
 * adapters and the feature platform. The tracking helpers wrap TrackingManager.track, and the time
 * helpers combine stored counters with the resume and pause timestamps kept in key-value storage.
 */
package `in`.mellavo.admon

import `in`.mellavo.admon.adSources.postbid.PostBidAds
import `in`.mellavo.admon.automation.AutomationData
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.data.MediationData
import `in`.mellavo.admon.feature.DataBaseHelper
import `in`.mellavo.admon.feature.customAdapter.CustomAdapterController
import `in`.mellavo.admon.mediation.MediationDecisionMaker
import `in`.mellavo.admon.mediation.SingleMediationDecisionMaker
import `in`.mellavo.admon.mediation.config.ConfigDownloadManager
import `in`.mellavo.admon.mediation.config.MediationConfig
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.MultiMediationEligibility
import `in`.mellavo.admon.multiMediation.abInfra.AbJsonDownloader
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.tracking.TrackingManager

class Mediation {

    /**
     * Written by initialize, grantConsent and revokeConsent, and read only by getConsentStatus; it
     * stays false until one of them runs.
     */
    private var consentFlag = false
    /**
     * One-way latch: once it is true, the eligibility check and the maker creation are never
     * repeated, so later changes to the feature flag or to eligibility are not seen.
     */
    private var isMultiMediationEligibilityChecked = false
    /**
     * Holds the cached answer; it is only meaningful after the latch above is set.
     */
    private var multiMediationEnabled = false

    /**
     * Created by getIsMultiMediationEnabled only when multi mode is off, and stays null in multi
     * mode.
     */
    var singleMediationDecisionMaker: SingleMediationDecisionMaker? = null
    /**
     * Set to the shared MultiMediationDecisionMaker.instance only when multi mode is chosen, and
     * stays null otherwise.
     */
    var multiMediationDecisionMaker: MultiMediationDecisionMaker? = null

    /**
     * Filled only on the single-mode path of initialize, first from a downloaded config and then
     * from the session config.
     */
    internal val mediationConfig = MediationConfig()
    /**
     * Initialized only on the single-mode path, but saved on every onAppPause in either mode.
     */
    val mediationData = MediationData()
    /**
     * Initialized only in multi mode with the post-bid feature on, yet onAppResume and onAppPause
     * call it in both modes.
     */
    var postBidAds = PostBidAds()


    /**
     * Gives the active maker through the common interface; reading it can trigger the one-time
     * mode decision.
     */
    val decisionMaker: MediationDecisionMaker?
        get() {
            return if (getIsMultiMediationEnabled()) multiMediationDecisionMaker else singleMediationDecisionMaker
        }

    // Decides once whether multi mediation is used and creates the matching decision maker
    val isPayer: Boolean
        get() = AdmonMediation.instance.applicationData.payerStatus

    /**
     * Alias of getIsMultiMediationEnabled, so reading this property has the same first-call side
     * effects.
     */
    val isMultiMediationEnabled: Boolean
        get() = getIsMultiMediationEnabled()

    /**
     * Both the feature flag and the eligibility check must pass, and the eligibility check only
     * runs when the flag is on. For example, with the flag on and eligibility false, the answer
     * stays false and a single maker is created.
     */
    fun getIsMultiMediationEnabled(): Boolean {
        if (!isMultiMediationEligibilityChecked) {
            if (AdmonMediation.instance.admonConfig.featureMultiMediationEnabled() &&
                MultiMediationEligibility.instance.checkIsMultiMediationEnabled()
            ) {
                multiMediationEnabled = true
            }
            // The latch is set whatever the outcome, so every later call returns the cached answer
            // without checking again.
            isMultiMediationEligibilityChecked = true

            if (multiMediationEnabled) {
                multiMediationDecisionMaker = MultiMediationDecisionMaker.instance
                // Unified tracking is started here only if the historical client is already
                // initialized; otherwise this step is skipped and this method never retries it.
                if (AdmonMediation.instance.featureController.historicalClient.isInitialized) {
                    AdmonMediation.instance.featureController.unifiedTracking.initialize(AdmonMediation.instance.featureController.historicalClient)
                }
            } else {
                singleMediationDecisionMaker = SingleMediationDecisionMaker()
            }
        }
        return multiMediationEnabled
    }

    /**
     * Returns false before the SDK is initialized; after that it asks the P2E tuning for this
     * puzzle number, whatever the mediation mode.
     */
    fun canShowP2EInterstitial(puzzleNum: Int): Boolean {
        if (!AdmonMediation.instance.isInitialized()) {
            return false
        }
        Logger.d("Mediation:", "canShowP2EInterstitial: puzzleNum: $puzzleNum")
        return AdmonMediation.instance.featureController.getP2EAdTuning().canShowIT(puzzleNum)
    }

    /**
     * Same gate as the interstitial check above, with the decision made by the rewarded-video rule
     * of the same tuning object.
     */
    fun canShowP2ERewardedVideo(puzzleNum: Int): Boolean {
        if (!AdmonMediation.instance.isInitialized()) {
            return false
        }
        Logger.d("Mediation:", "canShowP2ERewardedVideo: puzzleNum: $puzzleNum")
        return AdmonMediation.instance.featureController.getP2EAdTuning().canShowRewardedVideo(puzzleNum)
    }

    /**
     * Suspends while config and ad unit data download. The call to getIsMultiMediationEnabled also
     * creates the maker that the !! calls below depend on. Each branch stores hasConsent only
     * after its setup steps finish.
     */
    suspend fun initialize(hasConsent: Boolean) {
        Logger.d("Mediation:", "initialize")
        if (getIsMultiMediationEnabled()) {
            // The ad unit JSON download and save finish before the maker initializes, so the maker
            // starts after that data is stored.
            AbJsonDownloader.downloadAndSaveAdUnitJson()
            multiMediationDecisionMaker!!.initialize()
            // Post-bid ads are bound to the multi maker and the historical client only when the
            // post-bid feature is on.
            if(AdmonMediation.instance.admonConfig.featurePostBidEnabled() &&
                        AdmonMediation.instance.mediation.multiMediationDecisionMaker != null
                    ) {
                AdmonMediation.instance.mediation.postBidAds.initialize(AdmonMediation.instance.mediation.multiMediationDecisionMaker!!,
                    AdmonMediation.instance.featureController.historicalClient
                )
            }
            // Stored after setup, so getConsentStatus reports false while initialization is still
            // running.
            this.consentFlag = hasConsent
        } else {
            mediationData.initialize()
            // A new download manager is created on each call, and its initialize must finish
            // before updateConfig reads from it.
            val manager = ConfigDownloadManager()
            manager.initialize()
            mediationConfig.updateConfig(manager)
            singleMediationDecisionMaker!!.initAdTypesAndPlacements()
            singleMediationDecisionMaker!!.initializeMediationFeatures()
            // maxController may be null, in which case updateSessionConfig receives null.
            val maxController = singleMediationDecisionMaker!!.maxController
            mediationConfig.updateSessionConfig(maxController?.featureControllerInstance)
            // Consent is applied last, after placements, features and the session config are in
            // place.
            singleMediationDecisionMaker!!.initializeMediation(hasConsent)
            this.consentFlag = hasConsent
        }

    }

    /**
     * Has no initialization gate; the lookup is left to whichever maker is active.
     */
    fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        return if (getIsMultiMediationEnabled()) multiMediationDecisionMaker!!.getAdUnitForAdUnitId(adUnitId) else singleMediationDecisionMaker!!.getAdUnitForAdUnitId(
            adUnitId
        )
    }

    /**
     * Forwards the ad type code unchanged; the returned id comes entirely from the active maker.
     */
    fun getAdUnitIdWithBestLoadedCpm(adType: Int): String {
        return if (getIsMultiMediationEnabled()) multiMediationDecisionMaker!!.getAdUnitIdWithBestLoadedCpm(
            adType
        ) else singleMediationDecisionMaker!!.getAdUnitIdWithBestLoadedCpm(adType)
    }

    /**
     * While automation runs, a valid "ShowBanner" value other than "1" blocks the banner: "0"
     * returns false, and "1" goes on to show it. An invalid or missing value does not block. In
     * multi mode the banner is shown through the banner placement code.
     */
    fun showBanner(): Boolean {
        if (!AdmonMediation.instance.isInitialized()) {
            return false
        }
        if (AdmonMediation.instance.isAutomationRunning()) {
            val showBanner = AutomationData.instance.getPrimitiveUserData("ShowBanner")
            if (MediationUtil.isValidString(showBanner) && showBanner != "1") {
                return false
            }
        }
        Logger.d("Mediation:", "showBanner")
        return if (getIsMultiMediationEnabled()) multiMediationDecisionMaker!!.showAnyAdAvailable(MediationConstants.AD_GAME_PLACEMENT_BANNER) else singleMediationDecisionMaker!!.showBanner()
    }

    /**
     * In multi mode the banner controller hides the banner with the argument true, while single
     * mode hides it through its own method.
     */
    fun hideBanner(): Boolean {
        if (!AdmonMediation.instance.isInitialized()) {
            return false
        }
        Logger.d("Mediation:", "hideBanner")
        return if (getIsMultiMediationEnabled()) multiMediationDecisionMaker!!.bannerController.hideBanner(
            true
        ) else singleMediationDecisionMaker!!.hideBanner()
    }

    /**
     * Passes the show or hide flag straight to the active maker.
     */
    fun showOrHideFlutterBanner(showBanner: Boolean): Boolean {
        if (!AdmonMediation.instance.isInitialized()) {
            return false
        }
        Logger.d("Mediation:", "showOrHideFlutterBanner $showBanner")
        return if (getIsMultiMediationEnabled()) multiMediationDecisionMaker!!.showOrHideFlutterBanner(
            showBanner
        ) else singleMediationDecisionMaker!!.showOrHideFlutterBanner(showBanner)
    }

    /**
     * Before the SDK is initialized the call returns without touching consentFlag. After that, the
     * flag is set first and then the maker, the custom adapters and the feature platform all
     * receive true.
     */
    fun grantConsent() {
        if (!AdmonMediation.instance.isInitialized()) {
            return
        }
        Logger.d("Mediation:", "grantConsent")
        consentFlag = true
        if (getIsMultiMediationEnabled()) {
            multiMediationDecisionMaker!!.grantConsent(true)
        } else {
            singleMediationDecisionMaker!!.grantConsent()
        }
        CustomAdapterController.instance.updateConsentStatus(consentFlag)
        AdmonMediation.instance.featureController.featurePlatform.setConsentStatus(consentFlag)
    }

    /**
     * Mirrors grantConsent with false, in the same order: flag, maker, custom adapters, feature
     * platform.
     */
    fun revokeConsent() {
        if (!AdmonMediation.instance.isInitialized()) {
            return
        }
        Logger.d("Mediation:", "revokeConsent")
        consentFlag = false
        if (getIsMultiMediationEnabled()) {
            multiMediationDecisionMaker!!.revokeConsent(true)
        } else {
            singleMediationDecisionMaker!!.revokeConsent()
        }
        CustomAdapterController.instance.updateConsentStatus(consentFlag)
        AdmonMediation.instance.featureController.featurePlatform.setConsentStatus(consentFlag)
    }

    /**
     * Only single mode receives the user id; in multi mode this call only logs.
     */
    fun updateUserIdentifier(userId: String) {
        if (!AdmonMediation.instance.isInitialized()) {
            return
        }
        Logger.d("Mediation:", "updateUserIdentifier")
        if (!getIsMultiMediationEnabled()) {
            singleMediationDecisionMaker!!.updateUserIdentifier(userId)
        }
    }

    /**
     * Returns false whenever the SDK reports it is not initialized, whatever value is stored.
     */
    fun getConsentStatus(): Boolean {
        if (!AdmonMediation.instance.isInitialized()) {
            return false
        }
        Logger.d("Mediation:", "getConsentStatus - $consentFlag")
        return consentFlag
    }

    /**
     * In multi mode the debugger opens for the MAX mediation source constant.
     */
    fun showMediationDebugger() {
        if (!AdmonMediation.instance.isInitialized()) {
            return
        }
        Logger.d("Mediation:", "showMediationDebugger")
        if (getIsMultiMediationEnabled()) {
            multiMediationDecisionMaker!!.showMediationDebugger(MediationConstants.AD_MEDIATION_SOURCE_MAX)
        } else {
            singleMediationDecisionMaker!!.showMediationDebugger()
        }
    }

    /**
     * In multi mode this availability check always passes isUserTriggered as false.
     */
    fun isAdsOnInactivityAvailable(): Boolean {
        if (!AdmonMediation.instance.isInitialized()) {
            return false
        }
        Logger.d("Mediation:", "isAdsOnInactivityAvailable")
        // Multi mode uses numeric codes here. The code must match the one the paired show method
        // passes, such as AD_GAME_PLACEMENT_AD_ON_INACTIVITY here and in showAdsOnInactivity.
        return if (getIsMultiMediationEnabled()) multiMediationDecisionMaker!!.isAnyAdAvailable(
            MediationConstants.AD_GAME_PLACEMENT_AD_ON_INACTIVITY,
            false
        ) else singleMediationDecisionMaker!!.isAdsOnInactivityAvailable()
    }

    /**
     * Uses the same placement code as isAdsOnInactivityAvailable in multi mode.
     */
    fun showAdsOnInactivity(): Boolean {
        if (!AdmonMediation.instance.isInitialized()) {
            return false
        }
        Logger.d("Mediation:", "showAdsOnInactivity")
        return if (getIsMultiMediationEnabled()) multiMediationDecisionMaker!!.showAnyAdAvailable(
            MediationConstants.AD_GAME_PLACEMENT_AD_ON_INACTIVITY
        ) else singleMediationDecisionMaker!!.showAdsOnInactivity()
    }

    /**
     * isUserTriggered is used only in multi mode; the single maker's check takes no such flag.
     */
    fun isInterstitialAvailable(isUserTriggered: Boolean): Boolean {
        if (!AdmonMediation.instance.isInitialized()) {
            return false
        }
        Logger.d("Mediation:", "isInterstitialAvailable")
        return if (getIsMultiMediationEnabled()) multiMediationDecisionMaker!!.isAnyAdAvailable(
            MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL,
            isUserTriggered
        ) else singleMediationDecisionMaker!!.isInterstitialAvailable()
    }

    /**
     * Multi mode shows an ad for the interstitial placement code, the same code
     * isInterstitialAvailable checks.
     */
    fun showInterstitial(): Boolean {
        if (!AdmonMediation.instance.isInitialized()) {
            return false
        }
        Logger.d("Mediation:", "showInterstitial")
        return if (getIsMultiMediationEnabled()) multiMediationDecisionMaker!!.showAnyAdAvailable(
            MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL
        ) else singleMediationDecisionMaker!!.showInterstitial()
    }

    /**
     * Logs before the initialization gate, so calls are traced even when the SDK is not ready.
     */
    fun isMidPuzzleAdAvailable(isUserTriggered: Boolean): Boolean {
        Logger.d("Mediation:", "MidPuzzleAds: isMidPuzzleAdAvailable called with isUserTriggered: $isUserTriggered")
        if (!AdmonMediation.instance.isInitialized()) {
            Logger.d("Mediation:", "MidPuzzleAds: AdmonMediation not initialized")
            return false
        }
        return if (getIsMultiMediationEnabled()) {
            Logger.d("Mediation:", "MidPuzzleAds: using multiMediationDecisionMaker flow")
            multiMediationDecisionMaker!!.isAnyAdAvailable(MediationConstants.AD_GAME_PLACEMENT_MID_PUZZLE, isUserTriggered)
        } else {
            Logger.d("Mediation:", "MidPuzzleAds: using singleMediationDecisionMaker flow")
            singleMediationDecisionMaker!!.isMidPuzzleAdAvailable()
        }
    }

    /**
     * Uses the mid-puzzle placement code that isMidPuzzleAdAvailable checks.
     */
    fun showMidPuzzleAds(): Boolean {
        Logger.d("Mediation:", "MidPuzzleAds: showMidPuzzleAds called")
        if (!AdmonMediation.instance.isInitialized()) {
            Logger.d("Mediation:", "MidPuzzleAds: AdmonMediation not initialized")
            return false
        }
        return if (getIsMultiMediationEnabled()) {
            Logger.d("Mediation:", "MidPuzzleAds: using multiMediationDecisionMaker flow")
            multiMediationDecisionMaker!!.showAnyAdAvailable(MediationConstants.AD_GAME_PLACEMENT_MID_PUZZLE)
        } else {
            Logger.d("Mediation:", "MidPuzzleAds: using singleMediationDecisionMaker flow")
            singleMediationDecisionMaker!!.showMidPuzzleAd()
        }
    }

    /**
     * As with interstitials, isUserTriggered only reaches the multi maker.
     */
    fun isRewardedVideoAvailable(isUserTriggered: Boolean): Boolean {
        if (!AdmonMediation.instance.isInitialized()) {
            return false
        }
        Logger.d("Mediation:", "isRewardedVideoAvailable")
        return if (getIsMultiMediationEnabled()) multiMediationDecisionMaker!!.isAnyAdAvailable(
            MediationConstants.AD_GAME_PLACEMENT_REWARDED,
            isUserTriggered
        ) else singleMediationDecisionMaker!!.isRewardedVideoAvailable()
    }

    @JvmOverloads
    fun showRewardedVideo(data: String = ""): Boolean {
        if (!AdmonMediation.instance.isInitialized()) {
            return false
        }

        Logger.d("Mediation:", "showRewardedVideo - data: $data")
        // The trigger parameters are set before the show attempt, so they are recorded even if no
        // ad is shown.
        AdmonMediation.instance.featureController.rewardedVideoFeatureController.setRvTriggerParameters(data)

        val result: Boolean

        result = if (getIsMultiMediationEnabled()) {
            multiMediationDecisionMaker!!.showAnyAdAvailable(MediationConstants.AD_GAME_PLACEMENT_REWARDED)
        } else {
            singleMediationDecisionMaker!!.showRewardedVideo()
        }

        // Both the cap count and the session count rise only when the show call returns true.
        if (result) {
            AdmonMediation.instance.applicationData.incrementCapRVCount()
            AdmonMediation.instance.applicationData.incrementSessionRVWatched()
        }

        return result
    }

    /**
     * Passes all seven strings to the tracker unchanged; the helpers below fix the first argument
     * to a set category.
     */
    fun track(
        k: String,
        p: String,
        c: String,
        o: String,
        f: String,
        g: String,
        s: String
    ) {
        TrackingManager.instance.track(
            k,
            p,
            c,
            o,
            f,
            g,
            s
        )
    }

    /**
     * Uses the "ad_tracking_max" category, the same one used by trackHealth and trackAdWithAdUnit.
     */
    fun trackAd(
        p: String,
        c: String,
        o: String,
        f: String,
        g: String,
        s: String
    ) {
        TrackingManager.instance.track(
            "ad_tracking_max",
            p,
            c,
            o,
            f,
            g,
            s
        )
    }

    /**
     * Impression-level revenue events go under the "max_ilrd" category.
     */
    fun trackILRD(
        p: String,
        c: String,
        o: String,
        f: String,
        g: String,
        s: String
    ) {
        TrackingManager.instance.track(
            "max_ilrd",
            p,
            c,
            o,
            f,
            g,
            s
        )
    }

    /**
     * Exceptions are tracked under the "exception" category and do not pass through the
     * health-tracking gate.
     */
    fun trackException(
        p: String,
        c: String,
        o: String,
        f: String,
        g: String,
        s: String
    ) {
        TrackingManager.instance.track(
            "exception",
            p,
            c,
            o,
            f,
            g,
            s
        )
    }

    /**
     * Events are dropped unless health tracking is enabled; the second argument is fixed to
     * "health".
     */
    fun trackHealth(c: String, o: String, f: String, g: String, s: String) {
        if (AdmonMediation.instance.isHealthTrackingEnabled()) {
            TrackingManager.instance.track(
                "ad_tracking_max",
                "health",
                c,
                o,
                f,
                g,
                s
            )
        }
    }

    /**
     * Consent SDK events use their own category, separate from "consent" below.
     */
    fun trackConsentSdk(
        p: String,
        c: String,
        o: String,
        f: String,
        g: String,
        s: String
    ) {
        TrackingManager.instance.track(
            "consent_sdk",
            p,
            c,
            o,
            f,
            g,
            s
        )
    }

    /**
     * Debug events are sent without any gate in this class.
     */
    fun trackDebug(
        p: String,
        c: String,
        o: String,
        f: String,
        g: String,
        s: String
    ) {
        TrackingManager.instance.track(
            "debug",
            p,
            c,
            o,
            f,
            g,
            s
        )
    }

    /**
     * Sent under the "consent" category.
     */
    fun trackConsent(
        p: String,
        c: String,
        o: String,
        f: String,
        g: String,
        s: String
    ) {
        TrackingManager.instance.track(
            "consent",
            p,
            c,
            o,
            f,
            g,
            s
        )
    }

    /**
     * The second argument is derived from the ad unit's game placement instead of being passed in.
     */
    fun trackCreativeWithAdUnit(
        adUnit: AdUnit,
        c: String,
        o: String,
        f: String,
        g: String,
        s: String
    ) {
        TrackingManager.instance.track(
            "ad_tracking_creative",
            MediationUtil.getNameForGamePlacement(adUnit.gamePlacement),
            c,
            o,
            f,
            g,
            s
        )
    }

    /**
     * The caller's o argument is replaced by a tag built from the current screen. For example,
     * screen "Home", an interstitial and trigger source "daily" give "Home#daily", while a banner
     * gives just "Home".
     */
    fun trackAdWithAdUnit(
        adUnit: AdUnit,
        c: String,
        f: String,
        g: String,
        s: String
    ) {
        var newTag: String = AdmonMediation.instance.applicationData.screen
        // Non-banner ads carry the watch-to-earn trigger source in the tag
        if (adUnit.mediationAdType != MediationConstants.AD_TYPE_BANNER) {
            // Blank or whitespace-only sources are not appended, so no trailing "#" is produced.
            if (!AdmonMediation.instance.applicationData.w2eTriggerSource.isBlank()) {
                newTag += "#" + AdmonMediation.instance.applicationData.w2eTriggerSource
            }
        }
        TrackingManager.instance.track(
            "ad_tracking_max",
            MediationUtil.getNameForGamePlacement(adUnit.gamePlacement),
            c,
            newTag,
            f,
            g,
            s
        )
    }

    fun trackId(
        p: String,
        c: String,
        o: String,
        f: String,
        g: String,
        s: String
    ) {
        TrackingManager.instance.track(
            "ad_tracking_id",
            p,
            c,
            o,
            f,
            g,
            s
        )
    }

    /**
     * The multi maker takes the ad type and name separately, while the single maker takes the
     * whole unit.
     */
    fun updateNameToAdUnitMap(adUnit: AdUnit) {
        if (getIsMultiMediationEnabled()) {
            multiMediationDecisionMaker!!.updateNameToAdUnitMap(
                adUnit.mediationAdType,
                adUnit.name,
                adUnit
            )
        } else {
            singleMediationDecisionMaker!!.updateNameToAdUnitMap(adUnit)
        }
    }

    /**
     * A null unit returns false before the mode is checked.
     */
    fun isAdAvailable(adUnit: AdUnit?): Boolean {
        if (adUnit == null) return false
        return if (getIsMultiMediationEnabled()) {
            multiMediationDecisionMaker!!.isAdAvailable(adUnit)
        } else {
            singleMediationDecisionMaker!!.isAdAvailable(adUnit)
        }
    }

    /**
     * Has no initialization gate; it only asks the active maker.
     */
    fun isAnyFullScreenAdPlaying(): Boolean {
        return if (getIsMultiMediationEnabled()) {
            multiMediationDecisionMaker!!.isAnyFullScreenAdPlaying
        } else {
            singleMediationDecisionMaker!!.isAnyFullScreenAdPlaying()
        }
    }

    /**
     * The lookup is by name, unlike getAdUnitForAdUnitId, which looks up by id.
     */
    fun getAdUnitForName(name: String): AdUnit? {
        return if (getIsMultiMediationEnabled()) {
            multiMediationDecisionMaker!!.getAdUnitForAdUnitName(name)
        } else {
            singleMediationDecisionMaker!!.getAdUnitForAdUnitName(name)
        }
    }

    /**
     * Adds the stored counter for the placement to the time since the last resume. For example,
     * timeSinceLastIT 30000, resume stored at 1000000 and now 1005000 give 35000. If no resume
     * time is stored, the default 0 makes the elapsed value the whole current timestamp.
     */
    fun getTimeSinceLastClose(gamePlacement: Int): Long {
        var timeSinceLastClose: Long = 0
        try {
            val keyValueStorage = DataBaseHelper.getInstance().primitiveSettings
            val applicationData = AdmonMediation.instance.applicationData
            val lastAppResumeTime = keyValueStorage.getLong("last_app_resume_time", 0L)
            val elapsedTimeSinceResume = MediationUtil.getCurrentTimestamp() - lastAppResumeTime

            // Placements not listed, such as banners, give 0, and so does any exception thrown
            // while reading.
            timeSinceLastClose = when (gamePlacement) {
                // Interstitial
                MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL ->
                    applicationData.timeSinceLastIT + elapsedTimeSinceResume

                // Screen transition ad
                MediationConstants.AD_GAME_PLACEMENT_SCREEN_TRANSITION ->
                    applicationData.timeSinceLastSTA + elapsedTimeSinceResume

                // Rewarded Video
                MediationConstants.AD_GAME_PLACEMENT_REWARDED ->
                    applicationData.timeSinceLastRV + elapsedTimeSinceResume

                MediationConstants.AD_GAME_PLACEMENT_APP_OPEN ->
                    applicationData.timeSinceLastAO + elapsedTimeSinceResume

                // Midpuzzle
                MediationConstants.AD_GAME_PLACEMENT_MID_PUZZLE ->
                    applicationData.timeSinceLastMP + elapsedTimeSinceResume

                else -> 0L
            }

        } catch (e: Exception) {
            Logger.e(
                "AdmonMediation:",
                "getTimeSinceLastClose, caught exception $e while getting time since last close for $gamePlacement"
            )
        }
        return timeSinceLastClose

    }

    /**
     * Logs before the gate, as the mid-puzzle methods do.
     */
    suspend fun showScreenTransitionAds(): Boolean {
        Logger.d("Mediation:", "sta: showScreenTransitionAds called")
        if (!AdmonMediation.instance.isInitialized()) {
            Logger.d("Mediation:", "sta: AdmonMediation not initialized")
            return false
        }
        return if (getIsMultiMediationEnabled()) {
            Logger.d("Mediation:", "sta: using multiMediationDecisionMaker flow")
            multiMediationDecisionMaker!!.showAnyAdAvailable(MediationConstants.AD_GAME_PLACEMENT_SCREEN_TRANSITION)
        } else {
            Logger.d("Mediation:", "sta: using singleMediationDecisionMaker flow")
            singleMediationDecisionMaker!!.showScreenTransitionAds()
        }
    }

    /**
     * In multi mode the check always passes isUserTriggered as false.
     */
    fun isScreenTransitionAdsAvailable(): Boolean {
        Logger.d("Mediation:", "sta: isScreenTransitionAdsAvailable called")
        if (!AdmonMediation.instance.isInitialized()) {
            Logger.d("Mediation:", "sta: AdmonMediation not initialized")
            return false
        }
        return if (getIsMultiMediationEnabled()) {
            Logger.d("Mediation:", "sta: using multiMediationDecisionMaker flow")
            multiMediationDecisionMaker!!.isAnyAdAvailable(MediationConstants.AD_GAME_PLACEMENT_SCREEN_TRANSITION, false)
        } else {
            Logger.d("Mediation:", "sta: using singleMediationDecisionMaker flow")
            singleMediationDecisionMaker!!.isScreenTransitionAdsAvailable()
        }
    }

    /**
     * Safe calls in both branches return false whenever any link in the chain is null; there is no
     * initialization gate.
     */
    fun isAdBreakScreenVisibleForSta(): Boolean {
        if (getIsMultiMediationEnabled()) {
            return multiMediationDecisionMaker?.screenTransitionController?.isAdBreakScreenVisibleForSta()?:false
        } else {
            return singleMediationDecisionMaker!!.maxController?.maxFeatureControllerInstance?.mediationStaHandler?.isAdBreakScreenVisibleForSta()?:false
        }
    }

    /**
     * The ad type is given as a string here, unlike the integer codes used elsewhere.
     */
    fun getAdUnitNamesForAdType(adType: String): List<String> {
        return if (getIsMultiMediationEnabled()) {
            multiMediationDecisionMaker!!.getAdUnitNamesForAdType(adType)
        } else {
            singleMediationDecisionMaker!!.getAdUnitNamesForAdType(adType)
        }
    }

    /**
     * The screen goes into mediationData, which onAppPause saves.
     */
    fun setScreenAfterAppPause(screen: String) {
        mediationData.setScreenAfterAppPause(screen)
    }

    /**
     * postBidAds is resumed after the maker in both modes.
     */
    fun onAppResume(onActualResume: Boolean) {
        if (getIsMultiMediationEnabled()) {
            multiMediationDecisionMaker!!.onAppResume(onActualResume)
        } else {
            singleMediationDecisionMaker!!.onAppResume(onActualResume)
        }
        postBidAds.onAppResume()
    }

    /**
     * Only the single maker reacts to a cleared puzzle.
     */
    fun onPuzzleClear() {
        if (!getIsMultiMediationEnabled()) {
            singleMediationDecisionMaker!!.onPuzzleClear()
        }
    }

    /**
     * The answer comes entirely from the active maker.
     */
    fun getAdTypeDestroyEligibility(adType: Int): Boolean {
        return if (getIsMultiMediationEnabled()) {
            multiMediationDecisionMaker!!.getAdTypeDestroyEligibility(adType)
        } else {
            singleMediationDecisionMaker!!.getAdTypeDestroyEligibility(adType)
        }
    }

    /**
     * Same routing as the ad type check, but per ad unit.
     */
    fun getPlacementDestroyEligibility(adUnit: AdUnit): Boolean {
        return if (getIsMultiMediationEnabled()) {
            multiMediationDecisionMaker!!.getPlacementDestroyEligibility(adUnit)
        } else {
            singleMediationDecisionMaker!!.getPlacementDestroyEligibility(adUnit)
        }
    }

    /**
     * The makers take gamePlacement before reason, the reverse of this signature, so keep the
     * argument order when editing.
     */
    suspend fun reloadAdUnit(
        adType: Int, adUnitName: String, reason: String,
        gamePlacement: Int
    ) {
        if (getIsMultiMediationEnabled()) {
            multiMediationDecisionMaker!!.reloadAdUnit(adType, adUnitName, gamePlacement, reason)
        } else {
            singleMediationDecisionMaker!!.reloadAdUnit(adType, adUnitName, gamePlacement, reason)
        }
    }

    /**
     * In multi mode runtime names are already placement names. In single mode the name comes from
     * maxController, or "" when the maker or the controller is missing.
     */
    fun getPlacementNameForRuntimeName(runtimeAdUnitName: String): String {
        return if (getIsMultiMediationEnabled()) {
            runtimeAdUnitName
        } else {
            singleMediationDecisionMaker?.maxController?.getPlacementNameForRuntimeName(
                runtimeAdUnitName
            ) ?: ""
        }
    }

    /**
     * Adds the length of the last foreground stint to every counter. For example, resume 1000 and
     * pause 61000 add 60000 to all five counters. When the stored pause is not after the resume,
     * nothing changes.
     */
    fun updateTimeSinceLastCloseOfEligibleAds() {
        val keyValueStorage = DataBaseHelper.getInstance().primitiveSettings
        val lastAppResumeTime = keyValueStorage.getLong("last_app_resume_time", 0L)
        val lastAppPauseTime = keyValueStorage.getLong("last_app_pause_time", 0L)
        val durationInApp = lastAppPauseTime - lastAppResumeTime

        if (durationInApp > 0) {
            AdmonMediation.instance.applicationData.apply {
                timeSinceLastIT += durationInApp
                timeSinceLastRV += durationInApp
                timeSinceLastAO += durationInApp
                timeSinceLastMP += durationInApp
                timeSinceLastSTA += durationInApp
            }
        }
    }

    /**
     * mediationData is saved first, then the maker, the post-bid ads and the custom adapters are
     * paused, in that order.
     */
    fun onAppPause() {
        mediationData.saveData()
        if (getIsMultiMediationEnabled()) {
            multiMediationDecisionMaker!!.onAppPause()
        } else {
            singleMediationDecisionMaker!!.onAppPause()
        }
        postBidAds.onAppPause()
        CustomAdapterController.instance.onAppPause()
    }
}
