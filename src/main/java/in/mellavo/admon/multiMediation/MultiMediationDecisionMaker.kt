/*
 * Acts as the central dispatcher of a multi-source ad mediation layer. It starts the eligible ad
 * SDKs and builds the per-type ad type controllers and the placement controllers. It then routes
 * load, show, display, click, hide and revenue callbacks between the SDK wrappers and those
 * controllers. Ad units are looked up by name across the banner, interstitial, rewarded, app open
 * and audio models, and most callbacks are forwarded by ad type and then by the unit's current
 * game placement, which checkAndShowAd sets before a show and onAdHidden clears afterwards. Setup
 * runs in order: initialize loads ad unit data and starts the first eligible source, then
 * checkAndInitAdTypeControllers builds the controllers once, guarded by controllerInitStarted.
 * Shared state includes the full-screen playing flag, the pause flag, consent status and the last
 * auction data that the revenue path reuses for AdMob impression reporting.
 */
package `in`.mellavo.admon.multiMediation

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.admob.AdmobAds
import `in`.mellavo.admon.adSources.max.MaxAds
import `in`.mellavo.admon.adSources.prebid.PrebidAds
import `in`.mellavo.admon.adTypes.AdTypeController
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.feature.customAdapter.CustomAdapterController
import `in`.mellavo.admon.feature.customAdapter.networks.ExternalCustomAdapterController
import `in`.mellavo.admon.mediation.MediationDecisionMaker
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitAo
import `in`.mellavo.admon.model.adUnitModel.AdUnitBanner
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.model.adUnitModel.AdUnitRv
import `in`.mellavo.admon.multiMediation.abInfra.AbInfra
import `in`.mellavo.admon.multiMediation.adTypeModels.AudioAdRewardedModel
import `in`.mellavo.admon.multiMediation.adTypeModels.AudioAdSkippableModel
import `in`.mellavo.admon.multiMediation.adTypeModels.BannerModel
import `in`.mellavo.admon.multiMediation.adTypeModels.appOpenModel.AppOpenAdTypeRuntimes
import `in`.mellavo.admon.multiMediation.adTypeModels.appOpenModel.AppOpenCachingV3
import `in`.mellavo.admon.multiMediation.adTypeModels.appOpenModel.AppOpenModel
import `in`.mellavo.admon.multiMediation.adTypeModels.interstitialModel.InterstitialAdTypeRuntimes
import `in`.mellavo.admon.multiMediation.adTypeModels.interstitialModel.InterstitialCachingV3
import `in`.mellavo.admon.multiMediation.adTypeModels.interstitialModel.InterstitialModel
import `in`.mellavo.admon.multiMediation.adTypeModels.rewardedModel.RewardedAdTypeRuntimes
import `in`.mellavo.admon.multiMediation.adTypeModels.rewardedModel.RewardedCachingV3
import `in`.mellavo.admon.multiMediation.adTypeModels.rewardedModel.RewardedModel
import `in`.mellavo.admon.multiMediation.audio.evtaVioAds.EvtaVioAds
import `in`.mellavo.admon.multiMediation.audio.oblatec.OblatecAds
import `in`.mellavo.admon.multiMediation.placementController.adsOnInactivityController.AdsOnInactivityController
import `in`.mellavo.admon.multiMediation.placementController.appOpenController.AppOpenController
import `in`.mellavo.admon.multiMediation.placementController.audioController.AudioCachingController
import `in`.mellavo.admon.multiMediation.placementController.bannerController.BannerController
import `in`.mellavo.admon.multiMediation.placementController.interstitialController.InterstitialHandler
import `in`.mellavo.admon.multiMediation.placementController.midPuzzleController.MidPuzzleController
import `in`.mellavo.admon.multiMediation.placementController.rewardedController.RewardedHandler
import `in`.mellavo.admon.multiMediation.placementController.screenTransitionController.ScreenTransitionController
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.tracking.TrackingManager
import java.util.Locale
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

// Codes used below:
// ad types: 1 interstitial, 2 banner, 3 rewarded, 4 app open
// mediation sources: 1 max, 2 oblatec, 3 post bid, 5 admob, 6 prebid, 7 evtavio
// game placements: 1 interstitial, 2 banner, 3 rewarded, 4 app open, 5 mid puzzle, 6 audio,
// 7 screen transition, 8 back to back interstitial, 9 back to back rewarded, 10 ads on inactivity
class MultiMediationDecisionMaker private constructor() : MediationDecisionMaker {
    /**
     * True from onAdDisplayed of an interstitial, rewarded or app open type unit until onAdHidden
     * or onAdDisplayFailed for such a unit; banner units never change it. Only this class writes
     * it.
     */
    var isAnyFullScreenAdPlaying = false
        private set
    /**
     * Set by onAppPause and cleared by onAppResume; callers read it through getIsAppPaused.
     */
    private var isAppPaused = false

    /**
     * Set once by initialize before its first suspending call, so later initialize calls,
     * including those launched by grantConsent and revokeConsent, return without redoing setup.
     */
    private var isInitialized = false

    /**
     * These backing fields start null and are filled on first access by the matching getter, then
     * reused for the life of the singleton.
     */
    private var audioCachingControllerInstance: AudioCachingController? = null
    private var audioAdRewardedModelInstance: AudioAdRewardedModel? = null
    private var audioAdSkippableModelInstance: AudioAdSkippableModel? = null
    private var appOpenControllerInstance: AppOpenController? = null
    private var bannerAdModelInstance: BannerModel? = null
    private var bannerControllerInstance: BannerController? = null
    /**
     * Three separate AdTypeController instances exist, one each for interstitial, rewarded and app
     * open; which type each one serves is fixed only when checkAndInitAdTypeControllers calls
     * initialize on it.
     */
    private var interstitialAdTypeControllerInstance: AdTypeController? = null
    private var interstitialHandlerInstance: InterstitialHandler? = null
    private var rewardedAdTypeControllerInstance: AdTypeController? = null
    private var rewardedHandlerInstance: RewardedHandler? = null
    private var midPuzzleControllerInstance: MidPuzzleController? = null
    private var screenTransitionControllerInstance: ScreenTransitionController? = null
    private var adsOnInactivityControllerInstance: AdsOnInactivityController? = null
    private var appOpenAdTypeControllerInstance: AdTypeController? = null

    /**
     * The source wrappers are lazy and are given this decision maker, which implements the load,
     * display, hide and revenue callbacks below; each is built on first use of its getter.
     */
    private val maxAdsInstance: MaxAds by lazy {
        MaxAds(this)
    }
    private val adMobAdsInstance: AdmobAds by lazy {
        AdmobAds(this)
    }
    private val prebidAdsInstance: PrebidAds by lazy {
        PrebidAds(this)
    }

    /**
     * Creates the controller on first read and returns the same instance afterwards; the other
     * nullable-backed getters below follow the same pattern.
     */
    val appOpenController: AppOpenController
        get() {
            if (appOpenControllerInstance == null) {
                appOpenControllerInstance = AppOpenController()
            }
            return appOpenControllerInstance!!
        }

    val adMobAds: AdmobAds
        get() = adMobAdsInstance

    val bannerAdModel: BannerModel
        get() {
            if (bannerAdModelInstance == null) {
                bannerAdModelInstance = BannerModel(this)
            }
            return bannerAdModelInstance!!
        }

    val bannerController: BannerController
        get() {
            if (bannerControllerInstance == null) {
                bannerControllerInstance = BannerController(this)
            }
            return bannerControllerInstance!!
        }

    /**
     * Before checkAndInitAdTypeControllers runs, this returns a controller on which initialize has
     * not yet been called.
     */
    val interstitialAdTypeController: AdTypeController
        get() {
            if (interstitialAdTypeControllerInstance == null) {
                interstitialAdTypeControllerInstance = AdTypeController()
            }
            return interstitialAdTypeControllerInstance!!
        }

    val interstitialHandler: InterstitialHandler
        get() {
            if (interstitialHandlerInstance == null) {
                interstitialHandlerInstance = InterstitialHandler(this)
            }
            return interstitialHandlerInstance!!
        }

    val rewardedAdTypeController: AdTypeController
        get() {
            if (rewardedAdTypeControllerInstance == null) {
                rewardedAdTypeControllerInstance = AdTypeController()
            }
            return rewardedAdTypeControllerInstance!!
        }

    val rewardedHandler: RewardedHandler
        get() {
            if (rewardedHandlerInstance == null) {
                rewardedHandlerInstance = RewardedHandler(this)
            }
            return rewardedHandlerInstance!!
        }

    val maxAds: MaxAds
        get() = maxAdsInstance

    val midPuzzleController: MidPuzzleController
        get() {
            if (midPuzzleControllerInstance == null) {
                midPuzzleControllerInstance = MidPuzzleController(this)
            }
            return midPuzzleControllerInstance!!
        }

    val prebidAds: PrebidAds
        get() = prebidAdsInstance

    val screenTransitionController: ScreenTransitionController
        get() {
            if (screenTransitionControllerInstance == null) {
                screenTransitionControllerInstance = ScreenTransitionController(this)
            }
            return screenTransitionControllerInstance!!
        }

    val adsOnInactivityController: AdsOnInactivityController
        get() {
            if (adsOnInactivityControllerInstance == null) {
                adsOnInactivityControllerInstance = AdsOnInactivityController(this)
            }
            return adsOnInactivityControllerInstance!!
        }

    val appOpenAdTypeController: AdTypeController
        get() {
            if (appOpenAdTypeControllerInstance == null) {
                appOpenAdTypeControllerInstance = AdTypeController()
            }
            return appOpenAdTypeControllerInstance!!
        }

    /**
     * These three models are not held here: each getter reads a shared field on the matching
     * caching class every time, so it returns whatever model that class currently holds.
     */
    val appOpenModel: AppOpenModel get() = AppOpenCachingV3.appOpenAdModel

    val interstitialModel: InterstitialModel get() = InterstitialCachingV3.interstitialAdModel

    val rewardedModel: RewardedModel get() = RewardedCachingV3.rewardedAdModel

    /**
     * Null until initialize copies the cached consent or grantConsent or revokeConsent sets it.
     */
    var consentStatus: Boolean? = null
    /**
     * Written by sendAdmobAuctionCompleteData when a Max or AdMob interstitial or rewarded unit is
     * shown: the first value names the unit reported to AdMob and the second is the revenue
     * multiplier. sendAdmobImpressionRequestData reads it later, so an impression is paired with
     * the most recent auction; this class never sets it back to null.
     */
    var auctionData: Pair<String?, Double>? = null

    /**
     * Volatile because onMediationSdkInitialized reads it outside the lock used in
     * checkAndInitAdTypeControllers, possibly from another thread.
     */
    @Volatile
    var controllerInitStarted: Boolean = false
    /**
     * Replaced by setMediationUid; starts as an empty string rather than null.
     */
    var userId: String? = ""

    fun getIsAppPaused(): Boolean = isAppPaused

    /**
     * Runs at most once per process: the synchronized check-and-set lets only the first caller
     * through, whether it comes from initializeEligibleMediation or an SDK init callback. The work
     * then runs in the background with 1000 ms pauses: the three ad type controllers get their
     * caching and runtime objects first, the placement controllers start about a second later,
     * then interstitial, rewarded and app open ad units start about one second apart. Placement
     * tracking and, when enabled, custom adapter loading come last.
     */
    fun checkAndInitAdTypeControllers() {
        // The lock covers only the flag, so the long background sequence below never runs while
        // holding it.
        synchronized(this) {
            if (controllerInitStarted) {
                return
            }
            controllerInitStarted = true
        }
        ExecutorUtil.launchDefault(runnable = {
            val decisionMaker = this@MultiMediationDecisionMaker
            rewardedAdTypeController.initialize(MediationConstants.AD_TYPE_REWARDED, RewardedCachingV3(decisionMaker), RewardedAdTypeRuntimes())
            interstitialAdTypeController.initialize(MediationConstants.AD_TYPE_INTERSTITIAL, InterstitialCachingV3(decisionMaker), InterstitialAdTypeRuntimes())
            appOpenAdTypeController.initialize(MediationConstants.AD_TYPE_APP_OPEN, AppOpenCachingV3(decisionMaker), AppOpenAdTypeRuntimes())
            delay(1000L)
            bannerController.initialize()
            interstitialHandler.initialize()
            rewardedHandler.initialize()
            screenTransitionController.initialize()
            adsOnInactivityController.initialize()
            delay(1000L)
            interstitialAdTypeController.initializeAdUnits()
            delay(1000L)
            rewardedAdTypeController.initializeAdUnits()
            delay(1000L)
            appOpenAdTypeController.initializeAdUnits()

            val featureEnabled = AdmonMediation.instance.featureController.selectiveInit.isFeatureEnabled
            val audioSurfacingEligibility = AdmonMediation.instance.audioMediation.audioController
                .audioFeatureController.getAudioSurfacingEligibility()
            AdmonMediation.instance.featureController.unifiedTracking
                .multiMedPlacementTypeInfo(featureEnabled, false, audioSurfacingEligibility)
            if (AdmonMediation.instance.admonConfig.featureCustomAdapterEnabled()) {
                // Receives the value from getCachedGameId2, the environment string, the
                // first-session-of-day flag, the banner, interstitial and rewarded AB variants and
                // the current consent status, in that order; it runs only after the three
                // initializeAdUnits calls above have returned.
                CustomAdapterController.instance.loadCustomAdapterData(
                    com.mbridge.msdk.dycreator.baseview.BaseViewHelper.getCachedGameId2(AdmonMediation.Companion),
                    MediationUtil.getEnvString(),
                    AdmonMediation.instance.applicationData.firstSessionOfTheDay,
                    AbInfra.instance.bannerVariant,
                    AbInfra.instance.interstitialVariant,
                    AbInfra.instance.rewardedVariant,
                    AdmonMediation.instance.mediation.getConsentStatus(),
                )
            }
        })
    }

    /**
     * Walks the eligibility list in order and initializes only the first source whose init call
     * returns true. A code that maps to a source initMediation does not handle, such as post bid,
     * returns false and the loop moves on; for example, if the first source's initialize returns
     * false and the second returns true, the loop stops at the second.
     */
    private suspend fun initializeEligibleMediation() {
        val eligibleMediationList = MultiMediationEligibility.instance.eligibleMediationList
        Logger.d("MultiMediation:", "eligible mediation list: $eligibleMediationList")
        delay(1000L)
        // stops at the first mediation whose init call goes through
        for (mediationCode in eligibleMediationList) {
            // MediationUtil maps each list code to a numeric source before the call; if no code
            // succeeds, no source is started here, but controller setup is still requested below.
            if (initMediation(MediationUtil.getMediationSourceForMediationCode(mediationCode))) {
                break
            }
        }
        // Controller setup is requested even when no source started; it returns at once if an SDK
        // init callback already set controllerInitStarted.
        ExecutorUtil.launchDefault(runnable = {
            checkAndInitAdTypeControllers()
        })
    }

    /**
     * True only when the AdMob code "AM" is in the eligibility list and at least one eligible unit
     * name matches the type: a name starting with "IT" and ending with "AM" for interstitial, or
     * starting with "RV" and ending with "AM" for rewarded. Names from both handlers are pooled,
     * but the prefix check keeps each type to its own units. Any other ad type returns false.
     */
    fun admobEnabledForAdType(adType: Int): Boolean {
        if (MultiMediationEligibility.instance.eligibleMediationList.contains("AM")) {
            val eligibleAdUnits = ArrayList<String>()
            eligibleAdUnits.addAll(interstitialHandler.eligibleAdUnits)
            eligibleAdUnits.addAll(rewardedHandler.getEligibleAdUnits())
            return when (adType) {
                MediationConstants.AD_TYPE_INTERSTITIAL -> eligibleAdUnits.any { it.startsWith("IT") && it.endsWith("AM") }
                MediationConstants.AD_TYPE_REWARDED -> eligibleAdUnits.any { it.startsWith("RV") && it.endsWith("AM") }
                else -> false
            }
        }
        return false
    }

    /**
     * Only the interstitial and rewarded placements delegate to their handler; every other
     * placement compares raw values with a neutral 1.0 multiplier.
     */
    fun getCpmComparisonMultiplier(adType: Int, gamePlacement: Int): Double {
        return when (gamePlacement) {
            MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL -> {
                interstitialHandler.getCpmComparisonMultiplier(adType)
            }
            MediationConstants.AD_GAME_PLACEMENT_REWARDED -> {
                rewardedHandler.getCpmComparisonMultiplier(adType)
            }
            else -> 1.0
        }
    }

    /**
     * Scans the type's name-to-unit map for loaded units and keeps the highest revenue, using
     * strict greater-than, so on a tie the earlier unit in iteration order wins. Units with
     * revenue 0.0 never beat the starting value, so with no loaded unit above zero, or for app
     * open and unknown types, the result is an empty string. Example: loaded units with revenue
     * 0.004 and 0.006 return the second unit's ad unit id.
     */
    override fun getAdUnitIdWithBestLoadedCpm(adType: Int): String {
        val adUnits: Collection<AdUnit?> = when (adType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> interstitialModel.nameToAdUnitMap.values
            MediationConstants.AD_TYPE_BANNER -> bannerAdModel.nameToAdUnitMap.values
            MediationConstants.AD_TYPE_REWARDED -> rewardedModel.nameToAdUnitMap.values
            else -> emptyList()
        }
        var maxCpm = 0.0
        var bestAdUnitId = ""

        for (adUnit in adUnits) {
            if (adUnit != null && adUnit.loaded) {
                val cpm = adUnit.revenue
                if (cpm > maxCpm) {
                    maxCpm = cpm
                    bestAdUnitId = adUnit.adUnitId
                }
            }
        }
        return bestAdUnitId
    }

    /**
     * Returns the 1-based position of the unit in the placement's adjusted CPM list, as a string,
     * or an empty string when the name is unknown, absent from that list, or its adjusted CPM is
     * not above zero. Example: entries "IT_A:0.5", "IT_B:0.3", "IT_C:0" give "2" for IT_B and ""
     * for IT_C. A value that fails to parse throws, which is caught and also gives "".
     */
    fun getAdUnitRankForPlacement(
        placementType: Int,
        adUnitName: String,
    ): String {
        return try {
            val adUnit = getAdUnitForAdUnitName(adUnitName)
            if (adUnit != null) {
                val cpmData = getSortedCpmArray(placementType, true)
                if (cpmData.isNotEmpty()) {
                    for (i in cpmData.indices) {
                        val tempNameAndCpm = cpmData[i].split(":")
                        // An entry whose name itself contains a colon splits into more than two
                        // parts and is skipped, so such a unit never gets a rank.
                        if (tempNameAndCpm.size == 2 && tempNameAndCpm[0] == adUnit.name) {
                            return if (tempNameAndCpm[1].toDouble() > 0) {
                                (i + 1).toString()
                            } else {
                                ""
                            }
                        }
                    }
                }
            }
            ""
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
            ""
        }
    }

    /**
     * Unlike the getters above, the two audio models are created under the instance lock, so
     * concurrent first calls share one model.
     */
    override fun getAudioAdRewardedModel(): AudioAdRewardedModel {
        synchronized(this) {
            if (audioAdRewardedModelInstance == null) {
                audioAdRewardedModelInstance = AudioAdRewardedModel()
            }
            return audioAdRewardedModelInstance!!
        }
    }

    override fun getAudioAdSkippableModel(): AudioAdSkippableModel {
        synchronized(this) {
            if (audioAdSkippableModelInstance == null) {
                audioAdSkippableModelInstance = AudioAdSkippableModel()
            }
            return audioAdSkippableModelInstance!!
        }
    }

    /**
     * Creates the audio caching controller on first call and returns the same one after that.
     */
    override fun getAudioCachingController(): AudioCachingController? {
        if (audioCachingControllerInstance == null) {
            audioCachingControllerInstance = AudioCachingController(this)
        }
        return audioCachingControllerInstance
    }

    /**
     * These pass-through properties read live values from the handler and the banner model on
     * every access; nothing is copied into this class.
     */
    val isCachingMultipleItEnabledForUser: Boolean get() = interstitialHandler.isInterstitialCachingEnabled()

    val lastBannerLoadTime: Long get() = bannerAdModel.lastBannerLoadTime
    val bannerHiddenCount: Int get() = bannerAdModel.bannerHiddenCount
    val timeFromLastBannerViewRequest: Long get() = bannerAdModel.timeFromLastGameViewRequest
    val timeFromLastBannerHide: Long get() = bannerAdModel.timeFromLastBannerHide

    /**
     * Maps a game placement to the controller that owns destruction of its units; mid puzzle uses
     * the interstitial handler's logic, and placements not listed do nothing. onAdHidden calls
     * this with the placement the unit had before it was reset.
     */
    suspend fun checkAndDestroyAdUnits(gamePlacement: Int) {
        when (gamePlacement) {
            MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL ->
                interstitialHandler.checkAndDestroyAdUnits()
            MediationConstants.AD_GAME_PLACEMENT_REWARDED ->
                rewardedHandler.checkAndDestroyAdUnits()
            MediationConstants.AD_GAME_PLACEMENT_MID_PUZZLE ->
                interstitialHandler.checkAndDestroyAdUnits()
            MediationConstants.AD_GAME_PLACEMENT_SCREEN_TRANSITION ->
                screenTransitionController.checkAndDestroyAdUnits()
        }
    }

    /**
     * Reloads a unit through its ad type model after a view or a failed display. Preload units
     * known to the AdMob wrapper return early, and banner units and other types match no branch,
     * so they are not reloaded here.
     */
    private suspend fun checkAndReloadAdUnit(
        adUnit: AdUnit,
        reason: String,
    ) {
        if (adMobAds.isPreloadAdUnit(adUnit.name)) return

        when (adUnit.mediationAdType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> interstitialModel.calculateFloorAndLoad(adUnit.name, reason)
            MediationConstants.AD_TYPE_REWARDED -> rewardedModel.calculateFloorAndLoad(adUnit.name, reason)
            MediationConstants.AD_TYPE_APP_OPEN -> appOpenModel.calculateFloorAndLoad(adUnit.name, reason)
        }
    }

    /**
     * Shows one specific unit through the SDK wrapper for its mediation source and returns true
     * only when that wrapper reports the show went through. The placement is reset and set before
     * the show so callbacks that route on gamePlacement, such as onAdDisplayed, see the right
     * placement. On success the auction report is sent with the other unit names from the caller,
     * then revenue and loaded are cleared; on failure the placement is reset. An unknown name or
     * source returns false.
     */
    override fun checkAndShowAd(
        adUnitName: String,
        gamePlacement: Int,
        restAdUnitNames: List<String>,
    ): Boolean {
        Logger.d("MultiMediation:", "DM: showAdUnitForAdUnitName: $adUnitName")
        val adUnit = getAdUnitForAdUnitName(adUnitName)
        if (adUnit != null) {
            val source = adUnit.mediationSource
            adUnit.resetGamePlacement()
            adUnit.setGamePlacement(gamePlacement)
            Logger.d("MultiMediation:", "DM: sending show call: " + adUnit.name)
            val shown: Boolean =
                when (source) {
                    MediationConstants.AD_MEDIATION_SOURCE_MAX -> maxAds.showAd(adUnit)
                    MediationConstants.AD_MEDIATION_SOURCE_OBLATEC -> OblatecAds.showAnyAdUnitAvailable(adUnit)
                    // The post bid wrapper is addressed by the unit name rather than by the unit
                    // object.
                    MediationConstants.AD_MEDIATION_SOURCE_PB -> AdmonMediation.instance.mediation.postBidAds.showAnyAdUnitAvailable(adUnitName)
                    MediationConstants.AD_MEDIATION_SOURCE_ADMOB -> adMobAds.showAd(adUnit)
                    MediationConstants.AD_MEDIATION_SOURCE_PREBID -> prebidAds.showAd(adUnit)
                    MediationConstants.AD_MEDIATION_SOURCE_EVTAVIO -> EvtaVioAds.showAnyAdUnitAvailable(adUnit)
                    else -> false
                }
            if (shown) {
                AdmonMediation.instance.featureController.unifiedTracking.viewRequest(adUnit)
                sendAdmobAuctionCompleteData(adUnit, restAdUnitNames)
                // Order matters: sendAdmobAuctionCompleteData above reads this unit's revenue, so
                // clearing it earlier would report a zero bid.
                adUnit.setRevenue(0.0)
                adUnit.setLoaded(false)
                // Set again after the show; the placement then stays until onAdHidden reads and
                // resets it.
                adUnit.setGamePlacement(gamePlacement)
                return true
            } else {
                adUnit.resetGamePlacement()
            }
        }
        return false
    }

    /**
     * Each full-screen type asks its own controller; banner and unknown types are never eligible.
     */
    fun getAdTypeDestroyEligibility(adType: Int): Boolean {
        return when (adType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> interstitialAdTypeController.getDestroyEligibility()
            MediationConstants.AD_TYPE_REWARDED -> rewardedAdTypeController.getDestroyEligibility()
            MediationConstants.AD_TYPE_APP_OPEN -> appOpenAdTypeController.getDestroyEligibility()
            else -> false
        }
    }

    /**
     * Converts the handler's highest placement CPM, a per-thousand value, into a per-impression
     * value by dividing by 1000; for example 5.0 becomes 0.005. Placements other than interstitial
     * and rewarded return 0.0 straight from the when.
     */
    override fun getMaxLoadedAdjustedRevenueForGamePlacement(gamePlacement: Int): Double {
        val maxRvCpm: Double = when (gamePlacement) {
            MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL -> interstitialHandler.maxItPlacementCpm
            MediationConstants.AD_GAME_PLACEMENT_REWARDED -> rewardedHandler.getMaxRvPlacementCpm()
            else -> return 0.0
        }
        return maxRvCpm / 1000
    }

    /**
     * Searches banner, interstitial, rewarded and app open models in that order and returns the
     * first match; audio units are not searched by id. Ids rejected by isValidString return null
     * before any lookup.
     */
    override fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        if (!MediationUtil.isValidString(adUnitId)) return null

        return bannerAdModel.getAdUnitForAdUnitId(adUnitId)
            ?: interstitialModel.getAdUnitForAdUnitId(adUnitId)
            ?: rewardedModel.getAdUnitForAdUnitId(adUnitId)
            ?: appOpenModel.getAdUnitForAdUnitId(adUnitId)
    }

    /**
     * The name lookup used throughout this class: it searches banner, interstitial, rewarded, app
     * open, audio rewarded and audio skippable in that order and returns the first hit, so a name
     * present in two models resolves to the earlier one. Reaching the audio getters creates those
     * models if they do not exist yet.
     */
    override fun getAdUnitForAdUnitName(adUnitName: String): AdUnit? {
        if (!MediationUtil.isValidString(adUnitName)) return null

        return bannerAdModel.getAdUnitForName(adUnitName)
            ?: interstitialModel.getAdUnitForName(adUnitName)
            ?: rewardedModel.getAdUnitForName(adUnitName)
            ?: appOpenModel.getAdUnitForName(adUnitName)
            // audio models
            ?: getAudioAdRewardedModel().getAdUnitForName(adUnitName)
            ?: getAudioAdSkippableModel().getAdUnitForName(adUnitName)
    }

    /**
     * Takes the ad type as a string key rather than the integer code; unknown keys give an empty
     * list. Names come from the stored units' own name fields, not from the map keys, in the map's
     * iteration order.
     */
    override fun getAdUnitNamesForAdType(adType: String): List<String> {
        val adUnitNames: MutableList<String> = mutableListOf()
        when (adType) {
            "INTERSTITIAL" -> {
                val iterator = interstitialModel.nameToAdUnitMap.entries.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    adUnitNames.add(entry.value.name)
                }
            }

            "REWARDED" -> {
                val iterator = rewardedModel.nameToAdUnitMap.entries.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    adUnitNames.add(entry.value.name)
                }
            }

            "BANNER" -> {
                val iterator = bannerAdModel.nameToAdUnitMap.entries.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    adUnitNames.add(entry.value.name)
                }
            }

            "APP_OPEN" -> {
                val iterator = appOpenModel.nameToAdUnitMap.entries.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    adUnitNames.add(entry.value.name)
                }
            }
        }
        return adUnitNames
    }

    /**
     * Joins the type's map keys with colons, for example "IT_A:IT_B"; an unknown type or an empty
     * map gives an empty string. Unlike getAdUnitNamesForAdType, this uses the integer code and
     * the keys.
     */
    fun getAdUnitsForAdType(adType: Int): String {
        val adUnits: MutableList<String> = mutableListOf()
        when (adType) {
            MediationConstants.AD_TYPE_INTERSTITIAL ->
                adUnits.addAll(
                    interstitialModel
                        .nameToAdUnitMap
                        .keys
                        .toMutableList(),
                )
            MediationConstants.AD_TYPE_BANNER ->
                adUnits.addAll(
                    bannerAdModel
                        .nameToAdUnitMap
                        .keys
                        .toMutableList(),
                )
            MediationConstants.AD_TYPE_REWARDED ->
                adUnits.addAll(
                    rewardedModel
                        .nameToAdUnitMap
                        .keys
                        .toMutableList(),
                )
            MediationConstants.AD_TYPE_APP_OPEN ->
                adUnits.addAll(
                    appOpenModel
                        .nameToAdUnitMap
                        .keys
                        .toMutableList(),
                )
        }
        return adUnits.joinToString(":")
    }

    /**
     * Returns the controller's admobCpmOnLoad only while that controller's feature flag is on;
     * otherwise, and for types other than interstitial and rewarded, 0.
     */
    fun getAdmobCpmOnLoadForAdType(adType: Int): Int {
        return when (adType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> if (interstitialAdTypeController.isFeatureEnabled) interstitialAdTypeController.admobCpmOnLoad else 0
            MediationConstants.AD_TYPE_REWARDED -> if (rewardedAdTypeController.isFeatureEnabled) rewardedAdTypeController.admobCpmOnLoad else 0
            else -> 0
        }
    }

    /**
     * Joins the placement's eligible names with colons; placements other than interstitial, banner
     * and rewarded give an empty string.
     */
    fun getEligibleAdUnitNamesForPlacement(gamePlacement: Int): String {
        val eligibleAdUnitNames =
            when (gamePlacement) {
                MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL -> {
                    interstitialHandler.eligibleAdUnitNames
                }

                MediationConstants.AD_GAME_PLACEMENT_BANNER -> {
                    bannerController.eligibleAdUnitNames
                }

                MediationConstants.AD_GAME_PLACEMENT_REWARDED -> {
                    rewardedHandler.getEligibleAdUnits()
                }

                else -> {
                    mutableListOf()
                }
            }
        return eligibleAdUnitNames.joinToString(":")
    }

    /**
     * Asks each source wrapper for its SDK init state; unknown sources report false.
     */
    override fun getInitStatusOfSource(adSource: Int): Boolean {
        return when (adSource) {
            MediationConstants.AD_MEDIATION_SOURCE_MAX -> maxAds.sdkInitStatus
            MediationConstants.AD_MEDIATION_SOURCE_OBLATEC -> OblatecAds.getIsSdkInitialized()
            MediationConstants.AD_MEDIATION_SOURCE_PB -> AdmonMediation.instance.mediation.postBidAds.getIsInitialized()
            MediationConstants.AD_MEDIATION_SOURCE_ADMOB -> adMobAds.getSdkInitStatus()
            MediationConstants.AD_MEDIATION_SOURCE_PREBID -> prebidAds.getSdkInitStatus()
            MediationConstants.AD_MEDIATION_SOURCE_EVTAVIO -> EvtaVioAds.getIsSdkInitialized()
            else -> false
        }
    }

    /**
     * A unit may be destroyed only if every placement controller agrees; the && chain stops at the
     * first refusal, so later controllers are not asked.
     */
    fun getPlacementDestroyEligibility(adUnit: AdUnit): Boolean {
        return interstitialHandler.getPlacementDestroyEligibility(adUnit) &&
            rewardedHandler.getPlacementDestroyEligibility(adUnit) &&
            screenTransitionController.getPlacementDestroyEligibility(adUnit) &&
            AdmonMediation.instance.featureController.adsOnInactivity
                .adsOnInactivityPlacementController.canDestroyAdForPlacement(adUnit)
    }

    /**
     * Builds "name:cpm" strings in the order the placement's controller sorts its units. With
     * useAdjusted, each unit's cpm is multiplied by getCpmComparisonMultiplier for its ad type and
     * this placement, so a rewarded unit with cpm 2.0 under a multiplier of 0.8 becomes 1.6 before
     * formatting. Placements without a sorted list return an empty array.
     * getAdUnitRankForPlacement and getTotalLoadedAdUnits parse this back, relying on the single
     * colon separator.
     */
    fun getSortedCpmArray(placementType: Int, useAdjusted: Boolean): Array<String> {
        val sortedAdUnitNames: List<String>? =
            when (placementType) {
                MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL -> interstitialHandler.sortedAdUnitNames
                MediationConstants.AD_GAME_PLACEMENT_BANNER -> bannerController.getSortedAdUnitNames()
                MediationConstants.AD_GAME_PLACEMENT_REWARDED -> rewardedHandler.getSortedAdUnitNames()
                else -> null
            }
        if (sortedAdUnitNames == null) {
            return arrayOf()
        }
        val cpmData = ArrayList<String>()
        for (name in sortedAdUnitNames) {
            // Names that no model knows are skipped, so the array can be shorter than the sorted
            // list.
            val adUnit = getAdUnitForAdUnitName(name) ?: continue
            if (useAdjusted) {
                val adjustedCpm = getCpmComparisonMultiplier(adUnit.mediationAdType, placementType) * adUnit.cpm
                cpmData.add(adUnit.name + ":" + MediationUtil.toNonScientificString(adjustedCpm))
                continue
            }
            cpmData.add(adUnit.name + ":" + MediationUtil.toNonScientificString(adUnit.cpm))
        }
        return cpmData.toTypedArray()
    }

    /**
     * Counts entries in the adjusted list whose CPM is above zero, which is what this method
     * treats as loaded; it does not read the units' loaded flags. Example: entries with 0.5, 0 and
     * 0.2 give 2. Any parse error is caught and returns 0.
     */
    fun getTotalLoadedAdUnits(placementType: Int): Int {
        return try {
            val cpmData = getSortedCpmArray(placementType, true)
            if (cpmData.isEmpty()) {
                return 0
            }
            var loadedCount = 0
            for (nameAndCpm in cpmData) {
                val tempNameAndCpm = nameAndCpm.split(":")
                if (tempNameAndCpm.size == 2 && tempNameAndCpm[1].toDouble() > 0) {
                    loadedCount++
                }
            }
            loadedCount
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
            0
        }
    }

    /**
     * Picks the wrapper from the source that MediationUtil derives from the unit name, not from a
     * model lookup; only Max, AdMob and prebid banners are handled, other sources return false.
     */
    fun hideBanner(adUnitName: String): Boolean {
        val status =
            when (MediationUtil.getMediationSourceForAdUnitName(adUnitName)) {
                MediationConstants.AD_MEDIATION_SOURCE_MAX -> maxAds.hideBanner(adUnitName)
                MediationConstants.AD_MEDIATION_SOURCE_ADMOB -> adMobAds.hideBanner(adUnitName)
                MediationConstants.AD_MEDIATION_SOURCE_PREBID -> prebidAds.hideBanner(adUnitName)
                else -> false
            }
        Logger.d("MultiMediation:", "bannerHideCall: status: $status")
        return status
    }

    /**
     * Returns the wrapper's own result; post bid and unknown sources return false, which makes
     * initializeEligibleMediation try the next eligible source.
     */
    override fun initMediation(mediationSource: Int): Boolean {
        return when (mediationSource) {
            MediationConstants.AD_MEDIATION_SOURCE_MAX -> maxAds.initialize()
            MediationConstants.AD_MEDIATION_SOURCE_OBLATEC -> OblatecAds.initialize()
            MediationConstants.AD_MEDIATION_SOURCE_ADMOB -> adMobAds.initialize()
            MediationConstants.AD_MEDIATION_SOURCE_PREBID -> prebidAds.initialize()
            MediationConstants.AD_MEDIATION_SOURCE_EVTAVIO -> EvtaVioAds.initialize()
            else -> false
        }
    }

    /**
     * Runs once: isInitialized is set before the first suspending call, so a later call returns at
     * the top. Consent is copied from the cached application data, then ad unit data is loaded,
     * and only after that is the first eligible source started.
     */
    suspend fun initialize() {
        if (isInitialized) {
            return
        }
        consentStatus = AdmonMediation.instance.applicationData.cachedHasConsent
        Logger.d("MultiMediation:", "got initialize call on DM, initializing Mediation")
        isInitialized = true
        AbInfra.instance.loadAdUnitData()
        initializeEligibleMediation()
    }

    /**
     * Availability is asked only of Max, post bid and AdMob units; units from any other source
     * report false here whatever their loaded flag says.
     */
    override fun isAdAvailable(adUnit: AdUnit): Boolean {
        return when (adUnit.mediationSource) {
            MediationConstants.AD_MEDIATION_SOURCE_MAX -> maxAds.isAdAvailable(adUnit)
            MediationConstants.AD_MEDIATION_SOURCE_PB -> AdmonMediation.instance.mediation.postBidAds.isAnyAdUnitAvailable(adUnit.name)
            MediationConstants.AD_MEDIATION_SOURCE_ADMOB -> adMobAds.isAdAvailable(adUnit)
            else -> false
        }
    }

    /**
     * True only for AdMob-source units that the AdMob wrapper marks as preload units, the same
     * units checkAndReloadAdUnit and onAdLoadFailed pass over.
     */
    fun isAdmobPreloadingAdUnit(adUnit: AdUnit): Boolean {
        return adUnit.mediationSource == MediationConstants.AD_MEDIATION_SOURCE_ADMOB && adMobAds.isPreloadAdUnit(
            adUnit.name,
        )
    }

    /**
     * Routes by placement: banner is always reported available, audio asks the audio caching
     * controller and uses the first value of its pair, and placements not listed, including app
     * open, report false.
     */
    fun isAnyAdAvailable(
        gamePlacement: Int,
        isUserTriggered: Boolean,
    ): Boolean {
        Logger.d("MultiMediation:", "isAnyAdAvailable: $gamePlacement")
        return when (gamePlacement) {
            MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL -> {
                interstitialHandler.isAnyAdAvailable(isUserTriggered)
            }
            MediationConstants.AD_GAME_PLACEMENT_BANNER -> {
                true
            }
            MediationConstants.AD_GAME_PLACEMENT_REWARDED -> {
                rewardedHandler.isAnyAdAvailable(isUserTriggered)
            }
            MediationConstants.AD_GAME_PLACEMENT_MID_PUZZLE -> {
                midPuzzleController.isAnyAdAvailable(isUserTriggered)
            }
            MediationConstants.AD_GAME_PLACEMENT_AUDIO -> {
                getAudioCachingController()?.isAnyAdAvailable()!!.first
            }
            MediationConstants.AD_GAME_PLACEMENT_SCREEN_TRANSITION -> {
                screenTransitionController.isAnyAdAvailable()
            }
            MediationConstants.AD_GAME_PLACEMENT_AD_ON_INACTIVITY -> {
                adsOnInactivityController.isAnyAdAvailable()
            }
            else -> false
        }
    }

    /**
     * Updates only the fields whose argument is non-null, so callers can pass partial data without
     * clearing earlier values; a null or unknown name does nothing.
     */
    fun updateAdInfo(adUnitName: String?, networkServed: String?, networkPlacementId: String?, creativeId: String?, creativeReviewId: String?, waterfallName: String?) {
        if (adUnitName == null)
            return
        val adUnit = getAdUnitForAdUnitName(adUnitName)
        if (adUnit == null)
            return
        Logger.d("MultiMediation:", "updating ad data for adUnit: " + adUnit.name + " network: " + networkServed + " networkPlacement: " + networkPlacementId + " creativeId: " + creativeId)
        if (networkServed != null)
            adUnit.setLoadedNetwork(networkServed)
        if (networkPlacementId != null)
            adUnit.setNetworkPlacement(networkPlacementId)
        if (creativeId != null)
            adUnit.setCreativeId(creativeId)
        if (creativeReviewId != null)
            adUnit.setAdReviewCreativeId(creativeReviewId)
        if (waterfallName != null)
            adUnit.setWaterFallName(waterfallName)
    }

    /**
     * Records the click time, then handles banners separately: a banner click marks the app as
     * paused by a banner ad and sets the banner placement name as the screen after pause, while
     * other types go to the feature controller. Listener callbacks are chosen by the unit's
     * current game placement; app open clicks go to the app open controller's hooks instead of a
     * listener, and the banner placement has no listener call. Historical and unified click
     * tracking run for every click that reaches the end.
     */
    override fun onAdClicked(mediationSource: Int, adUnitName: String) {
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return
        adUnit.setClickTimeStamp()

        if (adUnit.mediationAdType == MediationConstants.AD_TYPE_BANNER) {
            AdmonMediation.instance.applicationData.setAdAppPauseStatus(
                true,
                "BANNER",
            )
            AdmonMediation.instance.mediation.mediationData
                .setScreenAfterAppPause(
                    MediationUtil.getNameForGamePlacement(MediationConstants.AD_GAME_PLACEMENT_BANNER),
                )
        } else {
            AdmonMediation.instance.featureController.onAdClicked(adUnit, mediationSource)
        }
        when (adUnit.gamePlacement) {
            MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL ->
                AdmonMediation.instance.mediationListeners?.onInterstitialAdClicked()
            MediationConstants.AD_GAME_PLACEMENT_SCREEN_TRANSITION ->
                AdmonMediation.instance.mediationListeners?.onScreenTransitionAdClicked()
            MediationConstants.AD_GAME_PLACEMENT_AD_ON_INACTIVITY ->
                AdmonMediation.instance.mediationListeners?.onAdOnInactivityClicked()
            MediationConstants.AD_GAME_PLACEMENT_REWARDED ->
                AdmonMediation.instance.mediationListeners?.onRewardedVideoAdClicked()
            MediationConstants.AD_GAME_PLACEMENT_APP_OPEN -> {
                appOpenAdTypeController.onAdClickedLogic(adUnitName)
                appOpenAdTypeController.onAdClickedProperties(adUnitName)
            }
            MediationConstants.AD_GAME_PLACEMENT_MID_PUZZLE ->
                AdmonMediation.instance.mediationListeners?.onMidPuzzleAdClicked()
        }
        AdmonMediation.instance.featureController.historicalClient.onAdClick(adUnit.mediationAdType, adUnit.gamePlacement, mediationSource, adUnit.name)
        AdmonMediation.instance.featureController.unifiedTracking.clickTracking(adUnit)
    }

    /**
     * Reports the failure, clears the full-screen flag for interstitial, rewarded and app open
     * types, notifies the feature controller and the placement's handler or listener, then
     * launches a reload with reason "view" last. The game placement is not reset in this path.
     */
    override fun onAdDisplayFailed(mediationSource: Int, adUnitName: String, error: String) {
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return
        AdmonMediation.instance.featureController.unifiedTracking.viewFailTracking(adUnit, error)

        if (adUnit.mediationAdType == MediationConstants.AD_TYPE_INTERSTITIAL ||
            adUnit.mediationAdType == MediationConstants.AD_TYPE_REWARDED ||
            adUnit.mediationAdType == MediationConstants.AD_TYPE_APP_OPEN
        ) {
            isAnyFullScreenAdPlaying = false
        }
        AdmonMediation.instance.featureController.onAdDisplayFailed(adUnit)
        when (adUnit.gamePlacement) {
            MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL ->
                AdmonMediation.instance.mediationListeners?.onInterstitialAdDisplayFailed(error)
            MediationConstants.AD_GAME_PLACEMENT_SCREEN_TRANSITION ->
                AdmonMediation.instance.mediationListeners?.onScreenTransitionAdDisplayFailed(error)
            MediationConstants.AD_GAME_PLACEMENT_AD_ON_INACTIVITY ->
                adsOnInactivityController.onAdDisplayFailed(adUnitName, error)
            MediationConstants.AD_GAME_PLACEMENT_REWARDED ->
                AdmonMediation.instance.mediationListeners?.onRewardedVideoAdDisplayFailed(error)
            MediationConstants.AD_GAME_PLACEMENT_APP_OPEN -> {
                // App open failures go to the app open controller and both ad type controller
                // hooks before the listener is told.
                appOpenController.onAdDisplayFailed(error)
                appOpenAdTypeController.onAdDisplayFailedLogic(adUnitName, error)
                appOpenAdTypeController.onAdDisplayFailedProperties(adUnitName)
                AdmonMediation.instance.mediationListeners?.onAppOpenAdDisplayFailed(error)
            }
            MediationConstants.AD_GAME_PLACEMENT_MID_PUZZLE ->
                AdmonMediation.instance.mediationListeners?.onMidPuzzleAdDisplayFailed(error)
            MediationConstants.AD_GAME_PLACEMENT_BACK_TO_BACK_IT ->
                interstitialHandler.backToBackController.onAdDisplayFailed(adUnitName, error)
            MediationConstants.AD_GAME_PLACEMENT_BACK_TO_BACK_RV ->
                rewardedHandler.backToBackController.onAdDisplayFailed(adUnitName, error)
        }
        ExecutorUtil.launchDefault(runnable = {
            checkAndReloadAdUnit(adUnit, "view")
        })
    }

    /**
     * For full-screen types it sets isAnyFullScreenAdPlaying, tracks creative and device volume at
     * "start", takes the force close time, and stores the placement name as the screen after app
     * pause. View tracking runs for every type with the SDK revenue multiplied by 1000, so 0.004
     * is sent as 4.0. The unit's view time and count are updated before the placement handler is
     * notified.
     */
    override fun onAdDisplayed(mediationSource: Int, adUnitName: String, revenue: Double) {
        Logger.d(
            "MultiMediation:",
            "decisionMaker: onAdDisplayed received for source:$mediationSource name:$adUnitName, revenue:$revenue",
        )
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return
        var startForceCloseTime = -1 // no force close for non full screen ad units

        if (adUnit.mediationAdType == MediationConstants.AD_TYPE_INTERSTITIAL ||
            adUnit.mediationAdType == MediationConstants.AD_TYPE_REWARDED ||
            adUnit.mediationAdType == MediationConstants.AD_TYPE_APP_OPEN
        ) {
            isAnyFullScreenAdPlaying = true
            AdmonMediation.instance.featureController.unifiedTracking.creativeTracking(adUnit, revenue)
            // Mid puzzle shows use the fixed label "MID_INTERSTITIAL", the same label onAdHidden
            // uses for the "end" volume event, so start and end pair up.
            val trackName = if (adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_MID_PUZZLE) "MID_INTERSTITIAL" else adUnit.name
            AdmonMediation.instance.featureController.unifiedTracking.trackDeviceVolumePercentage(trackName, "start")

            AdmonMediation.instance.featureController.onAdDisplayed(adUnit)
            startForceCloseTime = AdmonMediation.instance.featureController.forceClose.forceCloseTime
            AdmonMediation.instance.mediation.mediationData.setScreenAfterAppPause(
                MediationUtil.getNameForGamePlacement(
                    adUnit.gamePlacement,
                ),
            )

            // On iOS, pause parameters are set when a full-screen ad appears; onAdHidden sets the
            // matching resume parameters.
            if (MediationUtil.isIOS()) {
                AdmonMediation.instance.checkAndSetAppPauseParams()
            }
        }
        AdmonMediation.instance.featureController.unifiedTracking.viewTracking(adUnit, 1000 * revenue, startForceCloseTime.toLong())
        adUnit.setViewTimeStamp()
        adUnit.incViewCount()

        when (adUnit.gamePlacement) {
            MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL ->
                interstitialHandler.onAdDisplayed(adUnitName)
            MediationConstants.AD_GAME_PLACEMENT_BANNER ->
                bannerController.onAdDisplayed(adUnitName)
            MediationConstants.AD_GAME_PLACEMENT_REWARDED ->
                rewardedHandler.onAdDisplayed(adUnitName)
            MediationConstants.AD_GAME_PLACEMENT_APP_OPEN -> {
                appOpenController.onAdDisplayed()
                appOpenAdTypeController.onAdDisplayedLogic(adUnitName)
                appOpenAdTypeController.onAdDisplayedProperties(adUnitName)
                AdmonMediation.instance.mediationListeners?.onAppOpenAdDisplayed()
            }
            MediationConstants.AD_GAME_PLACEMENT_MID_PUZZLE -> {
                midPuzzleController.onAdDisplayed(adUnitName)
                AdmonMediation.instance.mediationListeners?.onMidPuzzleAdDisplayed()
            }
            MediationConstants.AD_GAME_PLACEMENT_SCREEN_TRANSITION ->
                screenTransitionController.onAdDisplayed(adUnitName)
            MediationConstants.AD_GAME_PLACEMENT_AD_ON_INACTIVITY ->
                adsOnInactivityController.onAdDisplayed(adUnitName)
            MediationConstants.AD_GAME_PLACEMENT_BACK_TO_BACK_IT ->
                interstitialHandler.backToBackController.onAdDisplayed(adUnitName)
            MediationConstants.AD_GAME_PLACEMENT_BACK_TO_BACK_RV ->
                rewardedHandler.backToBackController.onAdDisplayed(adUnitName)
        }
    }

    /**
     * All hide handling runs in a background launch, so this returns before any state changes. For
     * full-screen types it clears the playing flag, stamps the close time and reports whether any
     * of the three force close features closed the ad. The placement is captured before
     * resetGamePlacement so handler routing and the destroy check use the placement the ad was
     * shown in; after the handler, availability is pushed to the listener, then the placement is
     * reset, the unit reloaded and that placement's units checked for destruction, in that order.
     */
    override fun onAdHidden(mediationSource: Int, adUnitName: String) {
        ExecutorUtil.launchDefault(runnable = {
            val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return@launchDefault

            if (adUnit.mediationAdType == MediationConstants.AD_TYPE_INTERSTITIAL ||
                adUnit.mediationAdType == MediationConstants.AD_TYPE_REWARDED ||
                adUnit.mediationAdType == MediationConstants.AD_TYPE_APP_OPEN
            ) {
                isAnyFullScreenAdPlaying = false
                adUnit.setCloseTimeStamp()
                // Any one of the three force close sources marks the ad as force closed; the
                // result only feeds close tracking.
                val isForceClosed = AdmonMediation.instance.featureController.forceClose.didForceCloseAd() || AdmonMediation.instance.featureController.forceCloseV2.didForceCloseAd || AdmonMediation.instance.featureController.getP2EAdTuning().didForceCloseAd()
                AdmonMediation.instance.featureController.unifiedTracking.closeTracking(adUnit, isForceClosed)
                val trackName = if (adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_MID_PUZZLE) "MID_INTERSTITIAL" else adUnit.name
                AdmonMediation.instance.featureController.unifiedTracking.trackDeviceVolumePercentage(trackName, "end")

                AdmonMediation.instance.featureController.onAdHidden(adUnit)

                if (MediationUtil.isIOS()) {
                    AdmonMediation.instance.checkAndSetAppResumeParams()
                }
            }
            val previousGamePlacement = adUnit.gamePlacement
            when (previousGamePlacement) {
                MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL ->
                    interstitialHandler.onAdHidden(adUnitName)
                MediationConstants.AD_GAME_PLACEMENT_REWARDED ->
                    rewardedHandler.onAdHidden(adUnitName)
                MediationConstants.AD_GAME_PLACEMENT_MID_PUZZLE ->
                    midPuzzleController.onAdHidden(adUnitName)
                MediationConstants.AD_GAME_PLACEMENT_SCREEN_TRANSITION ->
                    screenTransitionController.onAdHidden(adUnitName)
                MediationConstants.AD_GAME_PLACEMENT_AD_ON_INACTIVITY ->
                    adsOnInactivityController.onAdHidden(adUnitName)
                MediationConstants.AD_GAME_PLACEMENT_BACK_TO_BACK_IT ->
                    interstitialHandler.backToBackController.onAdHidden(adUnitName)
                MediationConstants.AD_GAME_PLACEMENT_BACK_TO_BACK_RV ->
                    rewardedHandler.backToBackController.onAdHidden(adUnitName)
            }

            val isAnyInterstitialLoaded = AdmonMediation.instance.mediation.isInterstitialAvailable(false)
            val isAnyRewardedLoaded = AdmonMediation.instance.mediation.isRewardedVideoAvailable(false)
            AdmonMediation.instance.mediationListeners?.onAdAvailabilityChanged(isAnyInterstitialLoaded, isAnyRewardedLoaded)

            adUnit.resetGamePlacement()
            checkAndReloadAdUnit(adUnit, "view")
            checkAndDestroyAdUnits(previousGamePlacement)
        })
    }

    /**
     * Clears both load flags and counts a retry, then reports the failure to the historical client
     * unless the unit is post bid. Preload units stop there, so neither external tracking nor the
     * type handlers see their failures. Other units are forwarded by ad type; app open passes the
     * ad unit id rather than the name, with an empty third argument.
     */
    override fun onAdLoadFailed(mediationSource: Int, adUnitName: String, error: String) {
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return
        AdmonMediation.instance.featureController.unifiedTracking.loadFail(adUnit, error)
        adUnit.setLoadInProgress(false)
        adUnit.setLoaded(false)
        adUnit.incRetryCount()
        if (adUnit.mediationSource != MediationConstants.AD_MEDIATION_SOURCE_PB) {
            AdmonMediation.instance.featureController.historicalClient.onAdLoadFailed(adUnit.name)
        }
        if (adMobAds.isPreloadAdUnit(adUnit.name)) {
            Logger.d(
                "MultiMediation:",
                "onAdLoadFailed: current adUnit is PRELOAD adUnit, not forwarding request to controllers to reload",
            )
            return
        }
        // Passes false here and true in onAdLoaded, so external adapter tracking can tell failed
        // loads from successful ones.
        ExternalCustomAdapterController.getInstance().fireRequestTrackingForExternalFlowLogic(adUnit.mediationAdType, adUnit.adUnitId, false)
        Logger.d("MultiMediation:", "onAdLoadFailed: mediationSource:$mediationSource adUnitName:$adUnitName")

        when (adUnit.mediationAdType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> interstitialHandler.onAdLoadFailed(adUnitName, error)
            MediationConstants.AD_TYPE_BANNER -> bannerController.onAdLoadFailed(adUnitName)
            MediationConstants.AD_TYPE_REWARDED -> rewardedHandler.onAdLoadFailed(adUnitName, error)
            MediationConstants.AD_TYPE_APP_OPEN -> appOpenAdTypeController.onAdLoadFailed(adUnit.adUnitId, error, "")
        }
    }

    /**
     * Runs in the background. The SDK revenue is divided by 1000 before storing, so 4.0 is kept as
     * 0.004, the scale read by getAdUnitIdWithBestLoadedCpm and the auction report. Loaded is set
     * and the retry count reset before availability is queried and pushed to the listener. After
     * the type handler is notified, the reload bucket retry count is reset and the feature
     * controller is told.
     */
    override fun onAdLoaded(mediationSource: Int, adUnitName: String, revenue: Double) {
        ExecutorUtil.launchDefault(runnable = {
            Logger.d("MultiMediation:", "onAdLoaded: received for: $adUnitName revenue: $revenue")
            val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return@launchDefault
            adUnit.setLoadTimeStamp()
            adUnit.setRevenue(revenue / 1000)
            // A fresh load starts at the neutral show multiplier; a placement sets its own at show time.
            adUnit.setShowMultiplier(1.0)
            AdmonMediation.instance.featureController.unifiedTracking.loadTracking(adUnit)
            adUnit.setLoadInProgress(false)
            adUnit.setLoaded(true)
            adUnit.resetRetryCount()
            val isInterstitialAvailable = AdmonMediation.instance.mediation.isInterstitialAvailable(false)
            val isRewardedVideoAvailable = AdmonMediation.instance.mediation.isRewardedVideoAvailable(false)
            AdmonMediation.instance.mediationListeners?.onAdAvailabilityChanged(isInterstitialAvailable, isRewardedVideoAvailable)
            //increment load count for custom adapters
            CustomAdapterController.instance.incrementLoadCountForAdUnit(adUnit.adUnitId)
            ExternalCustomAdapterController.getInstance().fireRequestTrackingForExternalFlowLogic(adUnit.mediationAdType, adUnit.adUnitId, true)

            // Source 3 skips the historical client and post-bid callbacks.
            if (adUnit.mediationSource != MediationConstants.AD_MEDIATION_SOURCE_PB) {
                AdmonMediation.instance.featureController.historicalClient.onAdLoadSuccess(adUnit.name)
                // Post bid is told about loads from other sources only for full-screen types;
                // banner loads skip both calls.
                if (adUnit.mediationAdType == MediationConstants.AD_TYPE_INTERSTITIAL || adUnit.mediationAdType == MediationConstants.AD_TYPE_REWARDED || adUnit.mediationAdType == MediationConstants.AD_TYPE_APP_OPEN) {
                    AdmonMediation.instance.mediation.postBidAds.adLoadedOtherSourcesCallback(adUnit.gamePlacement)
                    AdmonMediation.instance.mediation.postBidAds.checkReloadRequired()
                }
            }
            Logger.d("MultiMediation:", "onAdLoaded: source: $mediationSource adUnitName: $adUnitName revenue: $revenue")
            when (adUnit.mediationAdType) {
                MediationConstants.AD_TYPE_INTERSTITIAL -> interstitialHandler.onAdLoaded(adUnitName)
                MediationConstants.AD_TYPE_BANNER -> bannerController.onAdLoaded(adUnitName)
                MediationConstants.AD_TYPE_REWARDED -> rewardedHandler.onAdLoaded(adUnitName)
                MediationConstants.AD_TYPE_APP_OPEN -> appOpenAdTypeController.onAdLoaded(adUnitName)
            }
            adUnit.resetReloadBucketRetryCount()
            AdmonMediation.instance.featureController.onAdLoaded(adUnit)
        })
    }

    /**
     * Pausing hides the banner with false as its argument; onAppResume clears the flag and shows a
     * banner again.
     */
    override fun onAppPause() {
        isAppPaused = true
        bannerController.hideBanner(false)
    }

    /**
     * When onActualResume is false the banner wrappers are switched with useFlutterActivity set to
     * false before a banner is shown again; the banner model's resume hook runs last.
     */
    override fun onAppResume(onActualResume: Boolean) {
        isAppPaused = false
        if (!onActualResume) switchAttachedActivityForBannerMediations(false)
        bannerController.showAnyAdAvailable(false)
        bannerAdModel.onResume()
    }

    /**
     * If controller setup has not started, this callback only starts it and returns, so the models
     * are not told about this source in that case. Once setup has started, each model, including
     * both audio models, gets onSdkInitialized in a background launch.
     */
    override fun onMediationSdkInitialized(mediationSource: Int) {
        Logger.d("MultiMediation:", "initializingMediation: gotInitCallback: $mediationSource")
        AdmonMediation.instance.featureController.unifiedTracking.initCallback(mediationSource)
        if (!controllerInitStarted) {
            checkAndInitAdTypeControllers()
            return
        }
        ExecutorUtil.launchDefault(runnable = {
            bannerAdModel.onSdkInitialized(mediationSource)
            interstitialModel.onSdkInitialized(mediationSource)
            rewardedModel.onSdkInitialized(mediationSource)
            appOpenModel.onSdkInitialized(mediationSource)
            getAudioAdRewardedModel().onSdkInitialized(mediationSource)
            getAudioAdSkippableModel().onSdkInitialized(mediationSource)
        })
    }

    /**
     * Handles an impression-level revenue report. It builds an eligibility label from the loaded
     * network, an optional custom adapter network, the trigger screen and a placement suffix,
     * tracks it with the creative id and unit name, then forwards revenue to the historical
     * client, dynamic bid updates, the listener and AdMob impression reporting. Any exception is
     * logged and the remaining steps are skipped.
     */
    override fun onRevenuePaid(
        mediationSource: Int,
        adUnitName: String,
        adRevenue: Double,
        isRevenueNonEncrypted: Boolean,
        revenueData: String,
        dummy: String,
        adLabel: String,
        networkName: String,
        precision: MediationConstants.Companion.REVENUE_PRECISION,
    ) {
        // Starts as the SDK-supplied revenue string and is replaced only when a custom adapter
        // revenue is substituted below.
        var trackedRevenueData = revenueData
        try {
            val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return
            var triggerScreen = AdmonMediation.instance.applicationData.screen
            // Non-banner revenue gets "#" plus the w2e trigger source appended to the screen when
            // that source is not blank; for example screen "home" and source "shop" give
            // "home#shop".
            if (adUnit.mediationAdType != MediationConstants.AD_TYPE_BANNER &&
                AdmonMediation.instance.applicationData.w2eTriggerSource.isNotBlank()
            ) {
                triggerScreen += "#" + AdmonMediation.instance.applicationData.w2eTriggerSource
            }
            adUnit.setRevenueReceivedTimeStamp()
            val externalAdapterController = ExternalCustomAdapterController.getInstance()
            externalAdapterController.handleAdShownEvent(adUnitName, adUnit.loadedNetwork)

            var revenue = adRevenue
            var customAdapterName = ""
            // Networks whose loaded name starts with "custom event" or "psmaxcustomadapter",
            // compared in lowercase, are treated as custom adapters: revenue comes from the
            // external adapter controller for the ad type and the served network name is appended
            // as "@network". If the SDK sent -1.0, revenue stays -1.0 and the original string is
            // tracked; otherwise the tracked string is the substituted value. The shown network is
            // then reset for that type.
            if (adUnit.loadedNetwork.lowercase(Locale.ROOT).startsWith("custom event") ||
                adUnit.loadedNetwork.lowercase(Locale.ROOT).startsWith("psmaxcustomadapter")
            ) {
                revenue = externalAdapterController.getAdShownNetworkCpm(adUnit.mediationAdType)
                val networkShown = externalAdapterController.getNetworkShown(adUnit.mediationAdType)
                if (adRevenue == -1.0) {
                    revenue = adRevenue
                } else {
                    trackedRevenueData = MediationUtil.toNonScientificString(revenue)
                }
                customAdapterName = "@$networkShown"
                externalAdapterController.resetNetworkShown(adUnit.mediationAdType)
            }

            // Example: loaded network "NetA", no custom adapter and screen "home" give
            // "NetA.home"; any suffix chosen below is added after another dot.
            var eligibility = adUnit.loadedNetwork + customAdapterName + "." + triggerScreen

            // Stays empty for banners and for placements not matched below, in which case no
            // suffix is added.
            var value = ""

            when (adUnit.mediationAdType) {
                MediationConstants.AD_TYPE_INTERSTITIAL -> {
                    // For interstitial-type units two cases also depend on whether the name is
                    // "RV_BACKFILL": a non-backfill unit in the rewarded placement gets "w2e",
                    // while the backfill unit in the interstitial placement gets "inter". Other
                    // interstitial-type units in the interstitial placement get no suffix.
                    when {
                        adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_APP_OPEN -> {
                            value = "app_open"
                        }
                        adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_REWARDED && adUnit.name != "RV_BACKFILL" -> {
                            value = "w2e"
                        }
                        adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL && adUnit.name == "RV_BACKFILL" -> {
                            value = "inter"
                        }
                        adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_MID_PUZZLE -> {
                            value = "mid_interstitial"
                        }
                        adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_BACK_TO_BACK_RV -> {
                            // Back-to-back suffixes carry the current shown count, for example
                            // "btobRV2" when the count is 2.
                            value = "btobRV" + AdmonMediation.instance.applicationData.backToBackShownCount
                        }
                        adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_BACK_TO_BACK_IT -> {
                            value = "btobIT" + AdmonMediation.instance.applicationData.backToBackShownCount
                        }
                        adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_SCREEN_TRANSITION -> {
                            value = "screen_transition"
                        }
                        adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_AD_ON_INACTIVITY -> {
                            value = "ad_on_inactivity"
                        }
                    }
                }

                // Rewarded-type units shown in the rewarded placement get no suffix; only shows
                // from other placements are labelled.
                MediationConstants.AD_TYPE_REWARDED -> {
                    when {
                        adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL -> {
                            value = "inter"
                        }
                        adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_MID_PUZZLE -> {
                            value = "mid_interstitial"
                        }
                        adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_BACK_TO_BACK_IT -> {
                            value = "btobIT" + AdmonMediation.instance.applicationData.backToBackShownCount
                        }
                        adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_BACK_TO_BACK_RV -> {
                            value = "btobRV" + AdmonMediation.instance.applicationData.backToBackShownCount
                        }
                        adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_SCREEN_TRANSITION -> {
                            value = "screen_transition"
                        }
                        adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_AD_ON_INACTIVITY -> {
                            value = "ad_on_inactivity"
                        }
                    }
                }

                // App open units get a suffix only when shown from the interstitial, rewarded,
                // screen transition or inactivity placements; shown from the app open placement
                // they get none.
                MediationConstants.AD_TYPE_APP_OPEN -> {
                    when (adUnit.gamePlacement) {
                        MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL -> {
                            value = "inter"
                        }
                        MediationConstants.AD_GAME_PLACEMENT_REWARDED -> {
                            value = "w2e"
                        }
                        MediationConstants.AD_GAME_PLACEMENT_SCREEN_TRANSITION -> {
                            value = "screen_transition"
                        }
                        MediationConstants.AD_GAME_PLACEMENT_AD_ON_INACTIVITY -> {
                            value = "ad_on_inactivity"
                        }
                    }
                }
            }

            if (value.isNotEmpty()) {
                eligibility = "$eligibility.$value"
            }

            // The tracking key depends on the mediation source; the adid value joins creative id
            // and unit name with "@", for example "c1@IT_A".
            val trackKey = MediationUtil.getILRDTrackK(mediationSource)
            val adidValue = adUnit.creativeId + "@" + adUnit.name

            TrackingManager.instance.track(
                trackKey,
                adUnit.networkPlacement,
                MediationUtil.getTrackAdType(adUnit.mediationAdType),
                adUnit.adUnitId,
                eligibility,
                adidValue,
                trackedRevenueData,
            )

            // Formatted after any custom adapter substitution, so the listener receives the same
            // revenue the historical client gets.
            val revenueString = MediationUtil.toNonScientificString(revenue)

            // The historical impression and the dynamic bid and banner revenue updates run only
            // for non-encrypted revenue; the listener and AdMob impression report below run either
            // way.
            if (isRevenueNonEncrypted) {
                // Receives the possibly substituted revenue together with the unit's
                // showMultiplier.
                AdmonMediation.instance.featureController.historicalClient.onImpressionReceived(adUnitName, adUnit.mediationAdType, adUnit.gamePlacement, mediationSource, revenue, adUnit.showMultiplier)
                when (adUnit.mediationAdType) {
                    MediationConstants.AD_TYPE_INTERSTITIAL -> {
                        interstitialAdTypeController.updateDynamicBidsEligibility()
                    }
                    MediationConstants.AD_TYPE_BANNER -> {
                        bannerAdModel.onBannerRevenuePaid()
                    }
                    MediationConstants.AD_TYPE_REWARDED -> {
                        rewardedAdTypeController.updateDynamicBidsEligibility()
                    }
                }
            }
            AdmonMediation.instance.mediationListeners?.onAdRevenuePaid(
                adUnit.name,
                adUnit.adUnitId,
                adUnit.loadedNetwork,
                adUnit.networkPlacement,
                revenueString,
                adLabel,
                mediationSource,
                MediationUtil.getNameForGamePlacement(adUnit.gamePlacement),
            )
            // sendImpressionInfoToFirebase gets the possibly substituted revenue, while the AdMob
            // impression report below is given the raw adRevenue.
            sendImpressionInfoToFirebase(adUnit, revenue)

            sendAdmobImpressionRequestData(mediationSource, adUnit.mediationAdType, adRevenue, precision)
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred ILRD:", e)
        }
    }

    /**
     * A reward counts only when the unit is in the rewarded placement; rewarded units shown from
     * other placements, such as back-to-back, are ignored here.
     */
    fun onUserRewarded(adUnitName: String) {
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return
        if (adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_REWARDED) {
            rewardedHandler.setVideoSeenCompletely(true)
            AdmonMediation.instance.featureController.unifiedTracking.grantApprovedTracking(adUnit)
            AdmonMediation.instance.featureController.onUserRewarded()
        }
    }

    /**
     * Starts the post bid units in the interstitial and rewarded models only; banner and app open
     * models are not touched.
     */
    fun postBidInitComplete() {
        interstitialModel.initPostBidAdUnits()
        rewardedModel.initPostBidAdUnits()
    }

    /**
     * Does nothing for unknown names; only interstitial and rewarded types are passed to their ad
     * type controller's reload, other types are dropped.
     */
    suspend fun reloadAdUnit(
        adType: Int,
        adUnitName: String,
        gamePlacement: Int,
        reason: String,
    ) {
        if (getAdUnitForAdUnitName(adUnitName) == null) return
        when (adType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> interstitialAdTypeController.reload(adUnitName, gamePlacement, reason)
            MediationConstants.AD_TYPE_REWARDED -> rewardedAdTypeController.reload(adUnitName, gamePlacement, reason)
        }
    }

    /**
     * Sets consentStatus to false in a background launch, then calls initialize, which returns at
     * once if initialization has already run.
     */
    fun revokeConsent(isUpdate: Boolean) {
        ExecutorUtil.launchDefault(runnable = {
            Logger.d("MultiMediation:", "consent: got revoke  consent call")
            consentStatus = false
            initialize()
        })
    }

    /**
     * Reports the auction outcome to AdMob after a Max or AdMob interstitial or rewarded show and
     * stores the chosen unit name and multiplier in auctionData. For a Max show, the first other
     * name ending in "AM" (rewarded) or "AMIT" (interstitial) is the response unit and the bid is
     * the shown unit's revenue. For an AdMob show, the shown unit is the response unit and the bid
     * is the revenue of the first other name ending in "MX", or 0.0 if none. An unresolvable name
     * or other type returns without sending.
     */
    fun sendAdmobAuctionCompleteData(adUnitShown: AdUnit, adUnitNames: List<String>) {
        if (!AdmobAds.getAdmobFunctionality().getInitializationStatus()) {
            Logger.d("MultiMediation:", "admobDataSharing: admob sdk is not initialized")
            return
        }

        if (adUnitShown.mediationAdType == MediationConstants.AD_TYPE_INTERSTITIAL ||
            adUnitShown.mediationAdType == MediationConstants.AD_TYPE_REWARDED
        ) {
            Logger.d("MultiMediation:", "admobDataSharing: view request: adUnitShown: " + adUnitShown.name + " nextAdUnits: " + adUnitNames)
            var responseIdAdUnitName: String?
            var highestOtherBid: Double
            // Only the Max rewarded path with an interstitial "AM" unit changes this;
            // sendAdmobImpressionRequestData later multiplies the raw revenue by it.
            var multiplier = 1.0

            when (adUnitShown.mediationSource) {
                MediationConstants.AD_MEDIATION_SOURCE_MAX -> {
                    if (adUnitShown.mediationAdType == MediationConstants.AD_TYPE_REWARDED) {
                        // Names are checked in the caller's order, so only the first name with the
                        // matching suffix counts.
                        val beforeAmAdUnit = adUnitNames.firstOrNull { it.endsWith("AM") }
                        if (beforeAmAdUnit == null) {
                            responseIdAdUnitName = null
                            highestOtherBid = adUnitShown.revenue
                        } else {
                            // An "AM" name that no model knows ends the report without sending
                            // anything or touching auctionData.
                            val beforeAdUnit = getAdUnitForAdUnitName(beforeAmAdUnit) ?: return
                            if (beforeAdUnit.mediationAdType == MediationConstants.AD_TYPE_REWARDED) {
                                responseIdAdUnitName = beforeAmAdUnit
                                highestOtherBid = adUnitShown.revenue
                            } else if (beforeAdUnit.mediationAdType == MediationConstants.AD_TYPE_INTERSTITIAL) {
                                // Example: shown revenue 0.01 with a multiplier of 1.5 reports a
                                // bid of 0.015 and stores 1.5 in auctionData.
                                multiplier = interstitialHandler.getCpmComparisonMultiplier(MediationConstants.AD_TYPE_REWARDED)
                                responseIdAdUnitName = beforeAmAdUnit
                                highestOtherBid = adUnitShown.revenue * multiplier
                            } else {
                                return
                            }
                        }
                    } else if (adUnitShown.mediationAdType == MediationConstants.AD_TYPE_INTERSTITIAL) {
                        // May be null when no other name ends in "AMIT"; the auction is still
                        // recorded, with no response unit.
                        val beforeAmAdUnit = adUnitNames.firstOrNull { it.endsWith("AMIT") }
                        responseIdAdUnitName = beforeAmAdUnit
                        highestOtherBid = adUnitShown.revenue
                    } else {
                        return
                    }
                }

                MediationConstants.AD_MEDIATION_SOURCE_ADMOB -> {
                    if (adUnitShown.mediationAdType == MediationConstants.AD_TYPE_REWARDED) {
                        val beforeMxAdUnit = adUnitNames.firstOrNull { it.endsWith("MX") }
                        if (beforeMxAdUnit == null) {
                            // With no "MX" unit among the other names, the bid is reported as 0.0.
                            responseIdAdUnitName = adUnitShown.name
                            highestOtherBid = 0.0
                        } else {
                            val beforeAdUnit = getAdUnitForAdUnitName(beforeMxAdUnit) ?: return
                            responseIdAdUnitName = adUnitShown.name
                            highestOtherBid = beforeAdUnit.revenue
                        }
                    } else if (adUnitShown.mediationAdType == MediationConstants.AD_TYPE_INTERSTITIAL) {
                        val beforeMxAdUnit = adUnitNames.firstOrNull { it.endsWith("MX") }
                        if (beforeMxAdUnit != null) {
                            val beforeAdUnit = getAdUnitForAdUnitName(beforeMxAdUnit) ?: return
                            if (beforeAdUnit.mediationAdType == MediationConstants.AD_TYPE_REWARDED) {
                                // This multiplier scales only the reported bid; on the AdMob path
                                // auctionData keeps multiplier 1.0.
                                val cpmComparisonMultiplier = interstitialHandler.getCpmComparisonMultiplier(MediationConstants.AD_TYPE_REWARDED)
                                responseIdAdUnitName = adUnitShown.name
                                highestOtherBid = beforeAdUnit.revenue * cpmComparisonMultiplier
                            } else if (beforeAdUnit.mediationAdType == MediationConstants.AD_TYPE_INTERSTITIAL) {
                                responseIdAdUnitName = adUnitShown.name
                                highestOtherBid = beforeAdUnit.revenue
                            } else {
                                return
                            }
                        } else {
                            responseIdAdUnitName = adUnitShown.name
                            highestOtherBid = 0.0
                        }
                    } else {
                        return
                    }
                }

                else -> return
            }

            // Stored before recording, so the next Max or AdMob impression is paired with this
            // response unit and multiplier.
            auctionData = Pair(responseIdAdUnitName, multiplier)

            Logger.d(
                "MultiMediation:",
                "admobDataSharing: sending admob auction complete data: showAdUnitRevenue: " + adUnitShown.revenue + " responseIdAdUnitName: " + responseIdAdUnitName + " highestOtherBid: " + MediationUtil.toNonScientificString(
                    highestOtherBid,
                ),
            )
            // The response name is resolved back to a unit, so an unknown or null name reaches
            // recordAuctionEvent as null.
            adMobAds.recordAuctionEvent(
                responseIdAdUnitName?.let { getAdUnitForAdUnitName(it) },
                MediationUtil.toNonScientificString(highestOtherBid),
            )
        }
    }

    /**
     * Runs only with the AdMob SDK initialized, for Max or AdMob interstitial or rewarded
     * impressions, and only after auctionData has been set. The reported value is the raw revenue
     * times the stored multiplier, for example 0.02 times 1.5 gives 0.03, sent with the response
     * unit from the last auction and the SDK's precision.
     */
    fun sendAdmobImpressionRequestData(mediationSource: Int, mediationAdType: Int, adRevenue: Double, precision: MediationConstants.Companion.REVENUE_PRECISION) {
        if (!AdmobAds.getAdmobFunctionality().getInitializationStatus()) {
            Logger.d("MultiMediation:", "admobDataSharing: admob sdk is not initialized")
            return
        }

        if ((mediationSource == MediationConstants.AD_MEDIATION_SOURCE_MAX || mediationSource == MediationConstants.AD_MEDIATION_SOURCE_ADMOB) &&
            (mediationAdType == MediationConstants.AD_TYPE_INTERSTITIAL || mediationAdType == MediationConstants.AD_TYPE_REWARDED)
        ) {
            if (auctionData != null) {
                val responseIdAdUnitName = auctionData?.first
                val factor = auctionData?.second ?: 1.0
                val adValue = adRevenue * factor
                Logger.d("MultiMediation:", "admobDataSharing: sending admob impression request data: responseAdUnitName: " + responseIdAdUnitName + " adValue: " + adValue + " precision: " + precision)
                adMobAds.recordImpressionEvent(
                    responseIdAdUnitName?.let { getAdUnitForAdUnitName(it) },
                    MediationUtil.toNonScientificString(adValue),
                    precision,
                )
            }
        }
    }

    /**
     * Pushes UID tokens to the networks before each load that passes the already-loaded and
     * in-progress checks in sendRequestForAdUnit.
     */
    fun sendDataBeforeAdLoad() {
        AdmonMediation.instance.featureController.getUIDIntegration().setUidTokenToNetworks()
    }

    /**
     * Returns true without a new request when the unit is already loaded or loading, so callers
     * treat both as success; false only for unknown names or when the source wrapper does not
     * send. Post bid and unknown sources send nothing and return false. On a sent request the unit
     * is marked loading and tracked with the reason, and its request time is stamped unless the
     * reason is "retry_request", so retries keep the first request time.
     */
    override suspend fun sendRequestForAdUnit(
        adUnitName: String,
        requestReason: String,
    ): Boolean {
        Logger.d("MultiMediation:", "sending load call to adUnit $adUnitName")
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return false

        if (adUnit.loaded) {
            Logger.d("MultiMediation:", "$adUnitName adUnit already loaded, returning ")
            return true
        }

        if (adUnit.loadInProgress) {
            Logger.d("MultiMediation:", "$adUnitName adUnit load already in progress, returning ")
            return true
        }

        sendDataBeforeAdLoad()
        var requestSent = false

        when (adUnit.mediationSource) {
            MediationConstants.AD_MEDIATION_SOURCE_MAX -> {
                requestSent = maxAds.requestAdUnit(adUnit)
            }
            MediationConstants.AD_MEDIATION_SOURCE_OBLATEC -> {
                requestSent = OblatecAds.requestAdUnit(adUnit)
            }
            MediationConstants.AD_MEDIATION_SOURCE_ADMOB -> {
                requestSent = adMobAds.requestAdUnit(adUnit, requestReason)
            }
            MediationConstants.AD_MEDIATION_SOURCE_PREBID -> {
                requestSent = prebidAds.requestAdUnit(adUnit)
            }
            MediationConstants.AD_MEDIATION_SOURCE_EVTAVIO -> {
                requestSent = EvtaVioAds.requestAdUnit(adUnit)
            }
        }

        if (requestSent) {
            ExternalCustomAdapterController.getInstance().processLoadAdEvent(adUnit.adUnitId, adUnit.mediationAdType)
            adUnit.updateDataBeforeRequest(requestReason)
            AdmonMediation.instance.featureController.unifiedTracking.requestTracking(adUnit, requestReason)
            // Loaded is cleared and revenue zeroed together, so the unit drops out of best-CPM
            // selection until onAdLoaded stores fresh values.
            adUnit.setLoaded(false)
            adUnit.setLoadInProgress(true)
            adUnit.setRevenue(0.0)

            if (requestReason != "retry_request") {
                adUnit.setRequestTimeStamp()
            }
        }
        return requestSent
    }

    fun setMediationUid(id: String?) {
        userId = id
    }

    /**
     * Hands the placement to its controller in a background launch together with a deferred that
     * the controller completes; banner goes through showAnyAdAvailableJob instead of a controller.
     */
    override fun showAnyAdAvailable(gamePlacement: Int): Boolean {
        Logger.d("MultiMediation:", "showAnyAdAvailable: $gamePlacement")
        // Completed by whichever placement path runs; its value is what this call returns.
        val maxFinalResult = CompletableDeferred<Boolean>()
        val job = ExecutorUtil.launchDefault(runnable = {
            when (gamePlacement) {
                MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL -> {
                    interstitialHandler.showInterstitialAdAvailable(maxFinalResult)
                }
                MediationConstants.AD_GAME_PLACEMENT_REWARDED -> {
                    rewardedHandler.showRewardedVideoAvailable(maxFinalResult)
                }
                MediationConstants.AD_GAME_PLACEMENT_MID_PUZZLE -> {
                    midPuzzleController.showMidPuzzleIfAvailable(maxFinalResult)
                }
                MediationConstants.AD_GAME_PLACEMENT_BANNER -> {
                    showAnyAdAvailableJob(MediationConstants.AD_GAME_PLACEMENT_BANNER, maxFinalResult)
                }
                MediationConstants.AD_GAME_PLACEMENT_AD_ON_INACTIVITY -> {
                    adsOnInactivityController.showAdsOnInactivityAd(maxFinalResult)
                }
                MediationConstants.AD_GAME_PLACEMENT_SCREEN_TRANSITION -> {
                    screenTransitionController.showScreenTransitionAdIfAvailable(maxFinalResult)
                }
                else -> {
                    // Completes the deferred with false at once for placements with no show path
                    // here, such as app open and audio.
                    maxFinalResult.complete(false)
                }
            }
        })

        return try {
            // runBlocking parks the calling thread, which may be the game's thread, until the
            // background launch above finishes deciding, for at most 2 seconds. If the wait throws
            // or times out, the launched job is cancelled and the call reports false.
            runBlocking {
                showAnyAdAvailableTimeout(maxFinalResult)
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception in showAnyAdAvailable return block", e)
            job.cancel()
            false
        }
    }

    /**
     * Only Max and AdMob have a debugger call; other sources do nothing.
     */
    fun showMediationDebugger(mediationSource: Int) {
        when (mediationSource) {
            MediationConstants.AD_MEDIATION_SOURCE_MAX -> {
                maxAds.showMediationDebugger()
            }
            MediationConstants.AD_MEDIATION_SOURCE_ADMOB -> {
                adMobAds.showMediationDebugger()
            }
        }
    }

    /**
     * Both branches pass true to the banner controller, and the controller's result is returned as
     * is.
     */
    fun showOrHideFlutterBanner(shouldShow: Boolean): Boolean {
        Logger.d("MultiMediation:", "flutterBanners: show call reached multi $shouldShow")
        return if (shouldShow) {
            bannerController.showFlutterBanner(true)
        } else {
            bannerController.hideFlutterBanner(true)
        }
    }

    /**
     * Sets consentStatus to true in a background launch, then calls initialize, which returns at
     * once if initialization has already run.
     */
    fun grantConsent(isUpdate: Boolean) {
        ExecutorUtil.launchDefault(runnable = {
            Logger.d("MultiMediation:", "consent: got grant consent call")
            consentStatus = true
            initialize()
        })
    }

    /**
     * Tries Max first, then AdMob, each only if its SDK reports initialized. The result is true if
     * either switch succeeded; a Max exception sets it to false before AdMob is tried, and an
     * AdMob exception is logged and leaves the Max result as is.
     */
    fun switchAttachedActivityForBannerMediations(useFlutterActivity: Boolean): Boolean {
        var returnStatus: Boolean
        try {
            returnStatus = if (maxAds.maxFunctionality.getInitializationStatus()) {
                maxAds.maxBannerController.switchAttachedActivity(useFlutterActivity)
            } else {
                false
            }
        } catch (exe: Exception) {
            Logger.e("MultiMediation:", "flutterBanners: exception while switching max banners activity", exe)
            returnStatus = false
        }

        try {
            if (AdmobAds.getAdmobFunctionality().getInitializationStatus()) {
                // The AdMob switch is the left operand, so it always runs even when Max already
                // succeeded.
                returnStatus = adMobAds.getAdmobBannerController().switchAttachedActivity(useFlutterActivity) || returnStatus
            }
        } catch (exe: Exception) {
            Logger.e("MultiMediation:", "flutterBanners: exception while switching admob banners activity", exe)
        }
        return returnStatus
    }

    /**
     * Stores the unit under the given name in the model for the type. The cast to that type's unit
     * class throws before the update if the unit does not match; the exception is caught and
     * logged, leaving the map unchanged. Null units and unknown types do nothing.
     */
    fun updateNameToAdUnitMap(adType: Int, adUnitName: String, adUnit: AdUnit?) {
        if (adUnit == null) return
        try {
            when (adType) {
                MediationConstants.AD_TYPE_INTERSTITIAL -> interstitialModel.updateNameToAdUnitMap(adUnitName, adUnit as AdUnitIt)
                MediationConstants.AD_TYPE_BANNER -> bannerAdModel.updateNameToAdUnitMap(adUnitName, adUnit as AdUnitBanner)
                MediationConstants.AD_TYPE_REWARDED -> rewardedModel.updateNameToAdUnitMap(adUnitName, adUnit as AdUnitRv)
                MediationConstants.AD_TYPE_APP_OPEN -> appOpenModel.updateNameToAdUnitMap(adUnitName, adUnit as AdUnitAo)
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
    }

    /**
     * Initializes the audio caching controller in the background, creating it first if needed.
     */
    override fun initAudioCachingController() {
        ExecutorUtil.launchDefault(runnable = {
            getAudioCachingController()?.initialize()
        })
    }

    /**
     * Holds the single instance; the constructor is private, so all access goes through instance
     * or getInstance, which Java callers see as instanceOf.
     */
    companion object {
        /**
         * Kotlin's default lazy mode is synchronized, so concurrent first calls still get one
         * instance.
         */
        val instance: MultiMediationDecisionMaker by lazy { MultiMediationDecisionMaker() }

        @JvmName("instanceOf")
        fun getInstance(): MultiMediationDecisionMaker = instance
    }
}
