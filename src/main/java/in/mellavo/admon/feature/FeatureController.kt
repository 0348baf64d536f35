/*
 * Routes mediation and game events (ad load, display, click and hide, impressions, app pause and
 * resume, puzzle clears, screen changes, purchases, wallet updates) to a fixed set of per-feature
 * objects, and collects their state back into session data and storage. Every feature object is
 * built when the controller is constructed, but initialize() decides which ones start, based on
 * AdmonMediation config flags. Many handlers pass historical-client work to
 * ExecutorUtil.launchDefault with a callback that logs failures. Only itAdsPersonalisation and
 * p2eAdTuning state is kept across runs, as one JSON string under "ADMON_FEATURES_STATE_STORE",
 * restored by loadData in initialize() and written by saveData.
 */
package `in`.mellavo.admon.feature

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.FeaturePlatform
import `in`.mellavo.admon.UnifiedTracking
import `in`.mellavo.admon.adSources.prebid.PrebidManager
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.feature.adsOnInactivity.AdsOnInactivity
import `in`.mellavo.admon.feature.backToBackAds.BackToBackAds
import `in`.mellavo.admon.feature.banner.BannerFeatureController
import `in`.mellavo.admon.feature.banner.bannerPosition.BannerPosition
import `in`.mellavo.admon.feature.banner.bannerRequestTrackingFraction.BannerRequestTrackingFraction
import `in`.mellavo.admon.feature.brightSdk.BrightSdkController
import `in`.mellavo.admon.feature.forceClose.ForceClose
import `in`.mellavo.admon.feature.forceCloseV2.ForceCloseV2Controller
import `in`.mellavo.admon.feature.historicalClient.HistoricalClient
import `in`.mellavo.admon.feature.interstitial.InterstitialFeatureController
import `in`.mellavo.admon.feature.itAdsPersonalisation.ItAdsPersonalisation
import `in`.mellavo.admon.feature.latencyTracking.LatencyTracking
import `in`.mellavo.admon.feature.limitedAdTypesInit.LimitedAdTypesInit
import `in`.mellavo.admon.feature.memoryTracking.MemoryTracking
import `in`.mellavo.admon.feature.noAdsPricing.NoAdsPricing
import `in`.mellavo.admon.feature.p2eAdTuning.P2EAdTuning
import `in`.mellavo.admon.feature.screenTransitionAds.ScreenTransitionAds
import `in`.mellavo.admon.feature.selectiveInit.SelectiveInit
import `in`.mellavo.admon.feature.soundTracking.SoundTracking
import `in`.mellavo.admon.feature.uidIntegration.UIDIntegration
import `in`.mellavo.admon.feature.video.RewardedVideoFeatureController
import `in`.mellavo.admon.feature.video.reducedRewardedVideo.ReducedRewardedVideo
import `in`.mellavo.admon.feature.video.rvCaching.RVCaching
import `in`.mellavo.admon.feature.w2eLetterRevealV2.W2eLetterRevealV2
import `in`.mellavo.admon.feature.wordMasterWithAds.WordMasterWithAds
import `in`.mellavo.admon.getFeaturePlatform
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitBanner
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

import kotlinx.coroutines.sync.Mutex

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Some handlers below reach features through AdmonMediation.getInstance().featureController
 * instead of this, so those calls act on whatever instance that singleton holds.
 */
class FeatureController {
    val featurePlatform: FeaturePlatform

    /**
     * Initializers run in declaration order, so featurePlatform is set before the feature objects
     * declared below are constructed.
     */
    init {
        featurePlatform = getFeaturePlatform()
    }

    /**
     * Constructed unconditionally, even when the matching config flag is off. Only initialize() is
     * gated by the flags.
     */
    val forceClose = ForceClose()
    val historicalClient = HistoricalClient()
    val limitedAdTypesInit = LimitedAdTypesInit()
    val memoryTracking = MemoryTracking()
    val soundTracking = SoundTracking()
    val uidIntegration = UIDIntegration()
    val unifiedTracking = UnifiedTracking()

    /**
     * Stays null until initialize() sees featurePrebidEnabled. Callers outside this class can read
     * it but not assign it, and must handle null.
     */
    var prebidManager : PrebidManager? = null
        private set

    private val wordMasterWithAds = WordMasterWithAds()
    private val noAdsPricing = NoAdsPricing()
    val screenTransitionAds = ScreenTransitionAds()
    val itAdsPersonalisation = ItAdsPersonalisation()
    private val p2eAdTuning = P2EAdTuning()
    private val forceCloseV2Controller = ForceCloseV2Controller()
    val adsOnInactivity = AdsOnInactivity()
    private val w2eLetterRevealV2 = W2eLetterRevealV2()
    val selectiveInit = SelectiveInit()
    val latencyTracking = LatencyTracking()
    internal val brightSdkController = BrightSdkController()
    val bannerFeatureController = BannerFeatureController()
    private val interstitialFeatureController = InterstitialFeatureController()
    val rewardedVideoFeatureController = RewardedVideoFeatureController()

    /**
     * Serializes the putString in saveData when several saves overlap. It guards only the write,
     * not the building of the map.
     */
    private val saveDataLock = Mutex()

    /**
     * Hands the whole stored object first to itAdsPersonalisation and then to p2eAdTuning. Null or
     * blank storage returns without calling either one. Invalid JSON, or JSON that is not an
     * object (jsonObject throws), is logged and neither feature loads. A throw from the first
     * feature also skips the second.
     */
    private fun loadData() {
        val primitiveSettings = DataBaseHelper.getInstance().primitiveSettings
        val data = primitiveSettings.getStringOrNull("ADMON_FEATURES_STATE_STORE")
        if (data.isNullOrBlank()) return
        try {
            val dataObj = Json.parseToJsonElement(data).jsonObject
            itAdsPersonalisation.loadData(dataObj)
            p2eAdTuning.loadData(dataObj)
        } catch (e: Exception) {
            Logger.e("Feature:", "Exception while loading admon features data", e)
        }
    }

    /**
     * Reads through to the banner controller on every access. Nothing is cached here.
     */
    val bannerPosition: BannerPosition
        get() {
            return bannerFeatureController.bannerPosition
        }

    val bannerRequestTrackingFraction: BannerRequestTrackingFraction
        get() {
            return bannerFeatureController.bannerRequestTrackingFraction
        }

    fun getCoinDeductValForBrightSdk(source: String): Int {
        return brightSdkController.getCoinDeductVal(source)
    }

    fun getCoinGrantValForBrightSdk(source: String): Int {
        return brightSdkController.getCoinGrantVal(source)
    }

    val forceCloseV2: ForceCloseV2Controller
        get() {
            return this.forceCloseV2Controller
        }

    /**
     * Builds a fresh empty object on each read and lets the rewarded video controller fill it, so
     * the result depends only on that controller.
     */
    val grantApprovedData: JsonObject
        get() {
            var grantData = buildJsonObject { }
            grantData = rewardedVideoFeatureController.getGrantApprovedData(grantData)
            return grantData
        }

    val optInStatusForBrightSdk: Boolean
        get() {
            return brightSdkController.optInStatus
        }

    fun getP2EAdTuning(): P2EAdTuning {
        return p2eAdTuning
    }

    val reducedRewardedVideo: ReducedRewardedVideo
        get() {
            return rewardedVideoFeatureController.reducedRewardedVideo
        }


    val rvCaching: RVCaching
        get() {
            return rewardedVideoFeatureController.rvCaching
        }

    /**
     * Threads the caller's object through each feature in this fixed order, passing each step's
     * returned object into the next step. The final object is returned.
     */
    fun getSessionData(data: JsonObject): JsonObject {
        var sessionData = data
        sessionData = bannerFeatureController.getSessionData(sessionData)

        sessionData = interstitialFeatureController.getSessionData(sessionData)

        sessionData = rewardedVideoFeatureController.getSessionData(sessionData)

        sessionData = wordMasterWithAds.getSessionData(sessionData)

        sessionData = noAdsPricing.getSessionData(sessionData)

        sessionData = itAdsPersonalisation.getSessionData(sessionData)

        sessionData = p2eAdTuning.getSessionData(sessionData)

        sessionData = w2eLetterRevealV2.getSessionData(sessionData)

        sessionData = brightSdkController.getSessionData(sessionData)

        return sessionData
    }

    fun getUIDIntegration(): UIDIntegration {
        return uidIntegration
    }

    /**
     * Suspends. Run it before the event handlers so that prebidManager and the flag-gated features
     * are set up. Calling it again creates and initializes a new PrebidManager.
     */
    suspend fun initialize() {
        Logger.d("Feature:", "FeatureController: initialize")

        val databaseHelper = DataBaseHelper.getInstance()
        // The historical client needs the database and settings, so it is skipped entirely when
        // DataBaseHelper is not yet initialized.
        if (databaseHelper.isInitialized) {
            historicalClient.initialize(
                databaseHelper.database,
                databaseHelper.primitiveSettings
            )
        }
        // Runs before any feature's initialize(), so itAdsPersonalisation and p2eAdTuning already
        // hold their restored state when they start.
        loadData()

        // P2E tuning must start before the itAdsPersonalisation check below, because that check
        // reads isP2EActive().
        if (AdmonMediation.getInstance().admonConfig.featureP2EAdTuningEnabled()) {
            p2eAdTuning.initialize()
        }

        // A single flag starts both the original force-close feature and the V2 controller.
        if (AdmonMediation.getInstance().admonConfig.featureForceClose()) {
            forceClose.initialize()
            forceCloseV2Controller.initialize()
        }

        if (AdmonMediation.getInstance().admonConfig.featureLimitedAdTypesInit()) {
            limitedAdTypesInit.initialize()
        }

        if (AdmonMediation.getInstance().admonConfig.featureMemoryTrackingEnabled()) {
            memoryTracking.initialize()
        }

        if (AdmonMediation.getInstance().admonConfig.featureSoundTracking()) {
            soundTracking.initialize()
        }

        if (AdmonMediation.getInstance().admonConfig.featureUIDIntegration()) {
            uidIntegration.initialize()
        }

        if (AdmonMediation.getInstance().admonConfig.featurePrebidEnabled()) {
            // The also block assigns prebidManager first and then calls initialize() on that same
            // instance.
            PrebidManager().also { prebidManager = it }.initialize()
        }

        if (AdmonMediation.getInstance().admonConfig.featureWordMasterWithAdsEnabled()) {
            wordMasterWithAds.initialize()
        }

        if (AdmonMediation.getInstance().admonConfig.featureNoAdsPricingEnabled()) {
            noAdsPricing.initialize()
        }

        // Like Bright SDK below, screen transition ads need both the flag and an initialized
        // database.
        if (AdmonMediation.getInstance().admonConfig.featureScreenTransitionAdsEnabled()
            && databaseHelper.isInitialized
        ) {
            screenTransitionAds.initialize()
        }

        // Personalisation starts only when P2E tuning is not active, so the two are never started
        // together here.
        if (AdmonMediation.getInstance().admonConfig.featureItAdsPersonalisationEnabled()
            && !p2eAdTuning.isP2EActive()
        ) {
            itAdsPersonalisation.initialize()
        }

        if (AdmonMediation.getInstance().admonConfig.featureAdsOnInactivityEnabled()) {
            adsOnInactivity.initialize()
        }

        if (AdmonMediation.getInstance().admonConfig.featureW2eLetterRevealV2Enabled()) {
            w2eLetterRevealV2.initialize()
        }

        if (AdmonMediation.getInstance().admonConfig.featureSelectiveInitEnabled()) {
            selectiveInit.initialize()
        }

        if (AdmonMediation.getInstance().admonConfig.featureLatencyTrackingEnabled()) {
            latencyTracking.initialize()
        }

        if (AdmonMediation.getInstance().admonConfig.featureBrightSdkEnabled()
            && databaseHelper.isInitialized
        ) {
            // Passed to ExecutorUtil.launchDefault instead of being called inline, with the
            // database helper already checked above.
            ExecutorUtil.launchDefault({
                initializeBrightSdk(databaseHelper)
            })
        }

        // The banner, interstitial and rewarded controllers are initialized on every call,
        // regardless of flags, and always last.
        bannerFeatureController.initialize()

        interstitialFeatureController.initialize()

        rewardedVideoFeatureController.initialize()
    }

    /**
     * The historical click is recorded through the executor, while the force-close and P2E
     * callbacks run on the caller's thread.
     */
    fun onAdClicked(adUnit: AdUnit, mediationSource: Int) {
        ExecutorUtil.launchDefault({
            historicalClient.onAdClick(
                adUnit.mediationAdType, adUnit.gamePlacement,
                mediationSource, adUnit.name
            )
        }) { e ->
            Logger.e(
                "Mediation: Max:",
                "FeatureController: Could not call onAdClicked",
                e
            )
        }

        forceClose.onAdClicked()

        // interstitial placement
        if (adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL) {
            // Only clicks on the interstitial placement reach P2E tuning.
            AdmonMediation.getInstance().featureController.getP2EAdTuning().onITAdClicked()
        }

        // Called for every click, including banner and rewarded placements.
        forceCloseV2Controller.onFullScreenAdClicked()
    }

    /**
     * Placements other than interstitial and rewarded are ignored.
     */
    fun onAdDisplayFailed(adUnit: AdUnit) {
        when (adUnit.gamePlacement) {
            // interstitial placement
            MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL -> {
                // Clears the flag so that a failed interstitial is no longer counted as a view
                // started from the main puzzle.
                AdmonMediation.getInstance().applicationData.itViewCallFromMainPuzzle = false
            }

            // rewarded video placement
            MediationConstants.AD_GAME_PLACEMENT_REWARDED -> {
                // A rewarded display failure is reported as a completion with true, through the
                // singleton's controller.
                AdmonMediation.getInstance().featureController.rewardedVideoFeatureController.onRewardedVideoCompleted(
                    true
                )
            }
        }
    }

    /**
     * Example: with P2E active, an interstitial placement and a game that is not level-based,
     * p2eAdTuning closes the ad and forceClose.onAdDisplayed is not called. Any other combination
     * goes to forceClose.onAdDisplayed.
     */
    fun onAdDisplayed(adUnit: AdUnit) {
        if (p2eAdTuning.isP2EActive()
            && adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL
            && !AdmonMediation.getInstance().admonConfig.isLevelBasedGame()
        ) {
            p2eAdTuning.closeCurrentAd(adUnit.mediationAdType)
        } else {
            forceClose.onAdDisplayed(
                adUnit.gamePlacement,
                adUnit.loadedNetwork,
                adUnit.mediationAdType, adUnit
            )
        }

        // Personalisation counters reset on each interstitial display, whichever branch ran above.
        if (adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL) {
            itAdsPersonalisation.resetParameters()
        }

        // Example trace: for a back-to-back placement whose first ad is not playing,
        // isFallbackTimerRunning becomes true. If shouldForceCloseBackToBackAd is also false, the
        // V2 force close and the historical display are both skipped. If it is true,
        // forceCloseCurrentAd gets 1. Any other non-banner placement gets 0.
        var shouldTriggerPrebidFallbackLogic = true
        var isFallbackTimerRunning = false
        if (BackToBackAds.isBackToBackPlacement(adUnit.gamePlacement)) {
            if (!AdmonMediation.getInstance().applicationData.getIsBackToBackFirstAdPlaying()) {
                isFallbackTimerRunning = true
                if (!AdmonMediation.getInstance().applicationData.shouldForceCloseBackToBackAd) {
                    shouldTriggerPrebidFallbackLogic = false
                }
            }
        }
        // banner placements are not force closed
        if (adUnit.gamePlacement != MediationConstants.AD_GAME_PLACEMENT_BANNER) {
            if (shouldTriggerPrebidFallbackLogic) {
                forceCloseV2Controller.forceCloseCurrentAd(adUnit, if (isFallbackTimerRunning) 1 else 0)
                // Counted only on the V2 force-close path, so displays skipped above never reach
                // the historical client.
                historicalClient.onFullScreenAdDisplayed()
            }
        }
    }

    /**
     * The historical call and the force-close callbacks share one launched block. If
     * historicalClient.onAdHidden throws, the force-close callbacks are skipped and only the error
     * is logged.
     */
    fun onAdHidden(adUnit: AdUnit) {
        ExecutorUtil.launchDefault({
            historicalClient.onAdHidden(adUnit)
            // full-screen ad types
            if (adUnit.mediationAdType == MediationConstants.AD_TYPE_INTERSTITIAL
                || adUnit.mediationAdType == MediationConstants.AD_TYPE_REWARDED
                || adUnit.mediationAdType == MediationConstants.AD_TYPE_APP_OPEN
            ) {
                forceClose.onAdHidden()
                forceCloseV2Controller.onAdHidden()
            }
        }) { e ->
            Logger.e(
                "Mediation: Max:",
                "FeatureController: Could not call onAdHidden",
                e
            )
        }
        // Checked on the caller's thread and by game placement, while the block above checks the
        // mediation ad type.
        if (adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL) {
            AdmonMediation.getInstance().featureController.getP2EAdTuning().onITAdHidden()
        }
    }

    /**
     * The double-banner chain is optional at every step, so any missing link skips the callback
     * silently.
     */
    fun onAdLoaded(adUnit: AdUnit) {
        ExecutorUtil.launchDefault({ historicalClient.onAdLoaded(adUnit.name) }) { e ->
            Logger.e(
                "Mediation: Max:",
                "FeatureController: Could not call onAdLoaded",
                e
            )
        }

        adsOnInactivity.onAdLoaded(adUnit.name)

        // banner ad type
        if (adUnit.mediationAdType == MediationConstants.AD_TYPE_BANNER) {
            // A banner-typed unit that is not an AdUnitBanner is passed as null by the as? cast.
            AdmonMediation.getInstance().mediation.singleMediationDecisionMaker
                ?.maxController?.maxFeatureControllerInstance?.getDoubleBanners()
                ?.onAdLoaded(adUnit as? AdUnitBanner)
        }
    }

    fun onAdLoadFailed(adUnit: AdUnit) {
        ExecutorUtil.launchDefault({ historicalClient.onAdLoadFailed(adUnit.name) }) { e ->
            Logger.e(
                "Mediation: Max:",
                "FeatureController: Could not call onAdLoadFailed",
                e
            )
        }
        // banner ad type
        if (adUnit.mediationAdType == MediationConstants.AD_TYPE_BANNER) {
            // This path passes the ad unit id, while onAdLoaded passes the unit object.
            AdmonMediation.getInstance().mediation.singleMediationDecisionMaker
                ?.maxController?.maxFeatureControllerInstance?.getDoubleBanners()
                ?.onAdLoadFailed(adUnit.adUnitId)
        }
    }

    /**
     * A missing coolDownStatus becomes false and a missing adType becomes "". Only "INTERSTITIAL"
     * and "REWARDED" get eligible names and a format. Any other type gets an empty list and an
     * empty format. Parsing and tracking errors are caught and logged.
     */
    suspend fun onAdOpportunity(data: JsonObject) {
        try {
            val coolDownStatus = data["coolDownStatus"]?.jsonPrimitive?.booleanOrNull ?: false
            val adType = data["adType"]?.jsonPrimitive?.contentOrNull ?: ""
            val admob = AdmonMediation.getInstance().mediation
            // list to fetch number of requests sent for only eligible ad units
            val eligibleAdUnitNames: List<String> = when (adType) {
                "INTERSTITIAL" -> {
                    if (admob.isMultiMediationEnabled) {
                        admob.multiMediationDecisionMaker?.interstitialHandler?.eligibleAdUnitNames
                            ?: arrayListOf()
                    } else {
                        // The single-mediation lists may contain nulls, which are dropped here.
                        // The multi-mediation lists are used as returned.
                        admob.singleMediationDecisionMaker?.getInterstitialPlacementNames()?.filterNotNull() ?: arrayListOf()
                    }
                }
                "REWARDED" -> {
                    if (admob.isMultiMediationEnabled) {
                        admob.multiMediationDecisionMaker?.rewardedHandler?.getEligibleAdUnits()
                            ?: arrayListOf()
                    } else {
                        admob.singleMediationDecisionMaker?.getRewardedVideoPlacementNames()?.filterNotNull() ?: arrayListOf()
                    }
                }
                else -> {
                    arrayListOf()
                }
            }
            // Rewarded opportunities are tracked under the "w2e" format name.
            val adFormat = when (adType) {
                "INTERSTITIAL" -> {
                    "interstitial"
                }
                "REWARDED" -> {
                    "w2e"
                }
                else -> {
                    ""
                }
            }
            if (!MediationUtil.isValidList(eligibleAdUnitNames)) return
            // The first eligible name picks the unit whose counters are updated. If no unit is
            // found for it, the method returns before any tracking.
            val adUnit = admob.getAdUnitForName(eligibleAdUnitNames[0]) ?: return
            // Availability tracking is sent before the cooldown check, so it is sent even during
            // cooldown.
            if (adType.equals("INTERSTITIAL")) interstitialFeatureController.itAvailableTracking
                .sendTracking(adUnit, coolDownStatus)

            // During cooldown, nothing below runs: no counts are incremented and no
            // game_view_request event is sent.
            if (coolDownStatus) return
            // Counts eligible units that exist and are loaded. Example: names [a, b, c] where a is
            // loaded, b is not and c has no unit gives 1.
            var requestCount = 0
            for (adUnitName in eligibleAdUnitNames) {
                val eligibleAdUnit = admob.getAdUnitForName(adUnitName)

                if (eligibleAdUnit == null || !eligibleAdUnit.loaded) continue

                requestCount++
            }

            // Only the first eligible unit's per-unit counter and timestamp change, and that unit
            // is then written back into the name map.
            adUnit.incGameViewRequestCount()
            adUnit.setGameViewRequestTimeStamp()
            admob.updateNameToAdUnitMap(adUnit)

            // Holds the app-wide count for the matching ad type after it is incremented.
            var gameViewRequestCountMv: Int = 0
            if (adType.equals("INTERSTITIAL")) {
                AdmonMediation.getInstance().applicationData.incInterstitialGameViewRequestCount()
                gameViewRequestCountMv =
                    AdmonMediation.getInstance().applicationData.interstitialGameViewRequestCount
            } else if (adType.equals("REWARDED")) {
                AdmonMediation.getInstance().applicationData.incRewardedVideoGameViewRequestCount()
                gameViewRequestCountMv =
                    AdmonMediation.getInstance().applicationData.rewardedVideoGameViewRequestCount
            }

            // Both counts are sent as strings, with an empty fourth argument.
            admob.trackAd(
                adFormat, "game_view_request",
                AdmonMediation.getInstance().applicationData.screen, "",
                requestCount.toString(), gameViewRequestCountMv.toString()
            )
        } catch (e: Exception) {
            Logger.e(
                "Mediation: Max:",
                "Could not parse data for puzzle clear in feature controller",
                e
            )
        }
    }

    fun onAdRequest(adUnitName: String) {
        ExecutorUtil.launchDefault({ historicalClient.onAdRequest(adUnitName) }) { e ->
            Logger.e(
                "Mediation: Max:",
                "FeatureController: Could not call onAdRequest",
                e
            )
        }
    }

    /**
     * An app pause that is not an actual pause reaches only adsOnInactivity.
     */
    fun onAppPause(onActualPause: Boolean) {
        if (onActualPause) {
            // saveData builds its map inside the launched block, so it stores whatever state the
            // two features hold when that block runs.
            saveData()

            historicalClient.onAppPause()
            p2eAdTuning.onAppPause()
            // The historical client gets its app-pause call before its session-pause call.
            historicalClient.onSessionPause()

            screenTransitionAds.onAppPause()
            // The safe call alone already covers null; the extra check changes nothing.
            if (prebidManager != null) {
                prebidManager?.onAppPause()
            }

            brightSdkController.onAppPause()
        }

        adsOnInactivity.onAppPause()
    }

    /**
     * On an actual resume, a new historical session is started with true. adsOnInactivity is
     * resumed in every case.
     */
    fun onAppResume(onActualResume: Boolean) {
        if (onActualResume) {
            forceClose.onAppResume()
            if (prebidManager != null) {
                prebidManager?.onAppResume()
            }
            p2eAdTuning.onAppResume()
            historicalClient.onSessionStart(true)
            brightSdkController.onAppResume()
        }

        adsOnInactivity.onAppResume()
    }

    /**
     * Audio impressions use the fixed audio type and placement constants and a multiplier of 1.0,
     * unlike onImpressionReceived, which takes its multiplier from the caller.
     */
    fun onAudioImpressionReceived(placementName: String, revenue: Double, mediationSource: Int) {
        ExecutorUtil.launchDefault({
            historicalClient.onImpressionReceived(
                placementName, MediationConstants.AD_TYPE_AUDIO,
                MediationConstants.AD_GAME_PLACEMENT_AUDIO, mediationSource, revenue, 1.0
            )
        }) { e ->
            Logger.e(
                "Mediation: Max:",
                "FeatureController: Could not call onAudioImpressionReceived",
                e
            )
        }
    }

    /**
     * A missing subAction returns and an unknown one is ignored. Missing strings become "",
     * missing or non-integer coin amounts become 0, and a missing success becomes false. A field
     * that is an object or an array makes jsonPrimitive throw, and nothing here catches that.
     */
    fun onBrightSdkAction(data: JsonObject) {
        val subAction = data["subAction"]?.jsonPrimitive?.contentOrNull ?: return
        when (subAction) {
            "onPopupView" -> {
                val popupType = data["popupType"]?.jsonPrimitive?.contentOrNull ?: ""
                val source = data["source"]?.jsonPrimitive?.contentOrNull ?: ""
                brightSdkController.onPopUpView(popupType, source)
            }
            "onLinkClick" -> {
                val linkType = data["linkType"]?.jsonPrimitive?.contentOrNull ?: ""
                brightSdkController.onClickOnLink(linkType)
            }
            "onConsentDecline" -> {
                // The game's consent decline maps to the controller's opt-in decline, and the
                // opt-out cancel below maps to its opt-out decline.
                val coinAmount = data["coinAmount"]?.jsonPrimitive?.intOrNull ?: 0
                brightSdkController.onOptInDecline(coinAmount)
            }
            "onOptOutCancel" -> {
                val coinAmount = data["coinAmount"]?.jsonPrimitive?.intOrNull ?: 0
                brightSdkController.onOptOutDecline(coinAmount)
            }
            "onPopupClose" -> {
                val popupType = data["popupType"]?.jsonPrimitive?.contentOrNull ?: ""
                val source = data["source"]?.jsonPrimitive?.contentOrNull ?: ""
                brightSdkController.onPopUpClose(popupType, source)
            }
            "onCashDeduct"->{
                val coinAmount = data["coinAmount"]?.jsonPrimitive?.intOrNull ?: 0
                val isSuccess = data["success"]?.jsonPrimitive?.booleanOrNull ?: false
                brightSdkController.onCashDeduct(coinAmount, isSuccess)
            }
            "onCashGrant"->{
                val coinAmount = data["coinAmount"]?.jsonPrimitive?.intOrNull ?: 0
                val isSuccess = data["success"]?.jsonPrimitive?.booleanOrNull ?: false
                brightSdkController.onCashGrant(coinAmount, isSuccess)
            }
        }
    }

    fun onConsentAcceptForBrightSdk(coinAmount: Int): Boolean {
        return brightSdkController.onOptInAccept(coinAmount)
    }

    /**
     * Unlike the other historical calls, this one runs on the caller's thread. Failures are
     * logged, not rethrown.
     */
    fun onImpressionReceived(adUnit: AdUnit, revenue: Double, mediationSource: Int, multiplierValue: Double) {
        try {
            historicalClient.onImpressionReceived(
                adUnit.name, adUnit.mediationAdType,
                adUnit.gamePlacement, mediationSource, revenue, multiplierValue
            )
        } catch (e: Exception) {
            Logger.e(
                "Mediation: Max:",
                "FeatureController: Could not call onImpressionReceived",
                e
            )
        }
    }

    fun onOptOutConfirmForBrightSdk(coinAmount: Int): Boolean {
        return brightSdkController.onOptOutAccept(coinAmount)
    }

    fun onPayerStatusUpdate() {
        // Payer status changes are passed on only while the feature is eligible.
        if (screenTransitionAds.featureEligibility) {
            screenTransitionAds.onPayerStatusUpdate()
        }
    }

    /**
     * A popup name that fails isValidString returns from the whole method, so the rewarded
     * controller is skipped. A caught exception still reaches the rewarded controller at the end.
     */
    fun onPopupDismissed(data: JsonObject) {
        try {
            val popupName = data["popup"]?.jsonPrimitive?.contentOrNull ?: ""
            if (!MediationUtil.isValidString(popupName)) return
            when (popupName) {
                "adsOnInactivity" -> {
                    adsOnInactivity.onToasterClose(data)
                }
            }
        } catch (e: Exception) {
            Logger.e(
                "Mediation: Max: Feature:",
                "Exception in onPopupDismissed in video feature controller"
            )
        }

        rewardedVideoFeatureController.onPopupDismissed(data)
    }

    fun onPurchase(data: JsonObject) {
        try {
            val purchaseAmount = data["purchaseAmount"]?.jsonPrimitive?.doubleOrNull ?: 0.0
            val isSubscription = data["isSubscription"]?.jsonPrimitive?.booleanOrNull ?: false
            val isNoAdsBuyer = data["inab"]?.jsonPrimitive?.booleanOrNull ?: false
            // Every parsed purchase marks the user as a payer before the historical update is
            // launched, even when the amount falls back to 0.0. The "inab" key supplies the
            // no-ads-buyer flag.
            AdmonMediation.getInstance().applicationData.updatePayerStatus(true)
            ExecutorUtil.launchDefault({
                historicalClient.updateUserPurchase(
                    purchaseAmount,
                    isSubscription,
                    isNoAdsBuyer
                )
            }) { e ->
                Logger.e(
                    "Mediation: Max:",
                    "FeatureController: Could not call onPurchase",
                    e
                )
            }
        } catch (e: Exception) {
            Logger.e(
                "Mediation: Max:",
                "Could not parse data for purchase in feature controller",
                e
            )
        }
    }

    fun onPuzzleClear(data: JsonObject) {
        // These reads are outside any try, so a non-primitive field throws before any feature is
        // notified.
        val puzzleType = data["puzzleType"]?.jsonPrimitive?.contentOrNull ?: ""
        // toBoolean on the content is true only for "true", ignoring case. Null or any other text
        // gives false, and a JSON boolean true has the content "true".
        val isFresh = data["isFreshPuzzleClear"]?.jsonPrimitive?.contentOrNull.toBoolean()
        var puzzleId = data["puzzleNum"]?.jsonPrimitive?.intOrNull ?: 0

        Logger.d("Feature:", "FeatureController: onPuzzleClear $puzzleType - $isFresh - $puzzleId")

        // A missing or non-integer puzzleNum becomes 0, so Bright SDK is notified only for
        // positive ids, with its own error handling.
        if (puzzleId > 0) {
            try {
                brightSdkController.onPuzzleClear(puzzleId)
            } catch (e: Exception) {
                Logger.e(
                    "Feature:",
                    "FeatureController: bright sdk: onPuzzleClear",
                    e
                )
            }
        }

        // Only fresh clears are recorded by the historical client, and it receives the raw
        // payload.
        if (isFresh) {
            ExecutorUtil.launchDefault({
                historicalClient.onPuzzleClear(data)
            }) { e ->
                Logger.e(
                    "Mediation: Max:",
                    "FeatureController: Could not call onPuzzleClear",
                    e
                )
            }
        }

        // Rewarded video, screen transition ads and personalisation are notified on every clear,
        // fresh or not.
        rewardedVideoFeatureController.onPuzzleClear()

        try {
            var screenName = data["puzzleType"]?.jsonPrimitive?.contentOrNull ?: ""

            screenTransitionAds.onPuzzleClear(screenName)
        } catch (e: Exception) {
            Logger.e("Feature:", "Feature Controller: onPuzzleClear", e)
        }

        // Not wrapped in a try, so an exception here propagates to the caller.
        itAdsPersonalisation.onPuzzleClear(puzzleType)
    }

    /**
     * Only the banner controller reacts to runtime updates.
     */
    suspend fun onRuntimeUpdated() {
        bannerFeatureController.onRuntimeUpdated()
    }

    suspend fun onScreenChange(data: JsonObject) {
        try {
            val applicationData = AdmonMediation.getInstance().applicationData
            // Example: the payload's prevScreen is "home" and applicationData.screen is "level".
            // Since "level" is valid and differs, prevScreen becomes "level" before both screens
            // are sanitized.
            if (screenTransitionAds.featureEligibility) {
                var prevScreen = data["prevScreen"]?.jsonPrimitive?.contentOrNull ?: ""
                if (MediationUtil.isValidString(applicationData.screen)
                    && prevScreen != applicationData.screen
                ) {
                    prevScreen = applicationData.screen
                }
                val currentScreen = data["currScreen"]?.jsonPrimitive?.contentOrNull ?: ""
                val isPopUp = data["isPopup"]?.jsonPrimitive?.booleanOrNull ?: false
                val isUpcomingPopupCase =
                    data["upcomingPopup"]?.jsonPrimitive?.booleanOrNull ?: false
                val isUpcomingAd = data["upcomingAd"]?.jsonPrimitive?.booleanOrNull ?: false
                val isUpcomingFtue = data["upcomingFTUE"]?.jsonPrimitive?.booleanOrNull ?: false

                val formattedCurrentScreen =
                    MediationUtil.sanitizeToLowercaseAlphabets(currentScreen)
                val formattedPrevScreen = MediationUtil.sanitizeToLowercaseAlphabets(prevScreen)

                screenTransitionAds.onScreenChange(
                    formattedCurrentScreen, isPopUp, formattedPrevScreen,
                    isUpcomingPopupCase, isUpcomingAd, isUpcomingFtue
                )
            }
            // Logged whether or not the feature is eligible. This method only reads the screen
            // fields and does not change them.
            Logger.d(
                "Feature:",
                "FeatureController: onScreenChange: screen data updated - curScreen: ${applicationData.screen}, lastScreen: ${applicationData.lastSanitizeScreen}"
            )
        } catch (e: Exception) {
            Logger.e(
                "Feature:",
                "FeatureController: Could not handle screen change for screen transition ads",
                e
            )
        }
    }

    fun onUserInteraction() {
        adsOnInactivity.onUserInteraction()
    }

    /**
     * Both force-close variants are told about rewards, in this order.
     */
    fun onUserRewarded() {
        forceClose.onUserRewarded()
        forceCloseV2Controller.onUserRewarded()
    }

    /**
     * Each call has its own try, so a Bright SDK failure does not stop the historical update.
     */
    fun onWalletBalanceUpdate(newBalance: Long) {
        try {
            brightSdkController.onWalletBalanceUpdate(newBalance)
        } catch (e: Exception) {
            Logger.e(
                "Feature:",
                "FeatureController: bright sdk: onWalletBalanceUpdate",
                e
            )
        }
        try {
            historicalClient.onWalletBalanceUpdate(newBalance)
        } catch (e: Exception) {
            Logger.e(
                "Feature:",
                "FeatureController: HistoricalClient onWalletBalanceUpdate",
                e
            )
        }
    }

    /**
     * All work runs inside the block passed to ExecutorUtil.launchDefault. Errors inside the block
     * are caught and logged there, and the callback logs anything that launchDefault reports.
     */
    fun saveData() {
        ExecutorUtil.launchDefault({
            try {
                val primitiveSettings = DataBaseHelper.getInstance().primitiveSettings
                var map: MutableMap<String, String> = LinkedHashMap()
                // Personalisation fills the map first, then P2E tuning. Each returned map becomes
                // the next input.
                map = itAdsPersonalisation.saveData(map)
                map = p2eAdTuning.saveData(map)

                // Convert to JsonObject
                val data = buildJsonObject {
                    for ((k, v) in map) {
                        put(k, JsonPrimitive(v))
                    }
                }.toString()

                saveDataLock.lock()
                try {
                    primitiveSettings.putString("ADMON_FEATURES_STATE_STORE", data)
                } finally {
                    saveDataLock.unlock()
                }
            } catch (e: Exception) {
                Logger.e("Feature:", "Exception while saving admon features data", e)
            }
        }) { e ->
            Logger.e("Feature:", "Exception while saving admon features data", e)
        }
    }

    fun setAdSurfacingValuesReceived() {
        rewardedVideoFeatureController.setAdSurfacingValuesReceived()
    }

    fun shouldSurfaceBrightSDKOnQC(): Boolean {
        return brightSdkController.shouldSurfaceBrightSDKOnQC()
    }


    /**
     * This overload with no arguments notifies only adsOnInactivity. The JSON overload above never
     * touches adsOnInactivity.
     */
    fun onScreenChange(){
        adsOnInactivity.onScreenChange()
    }
}
