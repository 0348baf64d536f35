/*
 * Sits between the game-facing mediation interface and the per-type MAX controllers. Start-up has
 * two steps. mediationInitialize hands each controller its ad unit ids and starts the SDK;
 * onInitialized, called once the SDK is ready, then sets the units up, banners on the calling
 * thread and the rest in a background task. Show requests pick a loaded unit, tag it with the game
 * placement it serves, and hand it to its type's controller, resetting the tag if the show fails.
 * Each full-screen callback updates the shared feature controller, then routes once by placement
 * and once by ad type. Display and hide callbacks also toggle anyFullScreenAdPlaying.
 */
package `in`.mellavo.admon.mediation.max

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidMaxPlatform
import `in`.mellavo.admon.MaxPlatform
import `in`.mellavo.admon.mediation.max.feature.MaxFeatureController
import `in`.mellavo.admon.mediation.max.model.adsOnInactivity.AdsOnInactivityController
import `in`.mellavo.admon.mediation.max.model.appOpen.MaxAppOpen
import `in`.mellavo.admon.mediation.max.model.backToBackAds.BackToBackController
import `in`.mellavo.admon.mediation.max.model.banner.BannerController
import `in`.mellavo.admon.mediation.max.model.interstitial.InterstitialController
import `in`.mellavo.admon.mediation.max.model.midPuzzleController.MidPuzzleController
import `in`.mellavo.admon.mediation.max.model.screenTransitionAds.ScreenTransitionController
import `in`.mellavo.admon.mediation.max.model.video.RewardedVideosController
import `in`.mellavo.admon.mediation.max.network.MaxAmazon
import `in`.mellavo.admon.model.FeatureControllerInterface
import `in`.mellavo.admon.model.MediationInterface
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitAo
import `in`.mellavo.admon.model.adUnitModel.AdUnitBanner
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.model.adUnitModel.AdUnitRv
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.constants.MediationConstants

/**
 * Single-mode (MAX only) mediation. Owns the platform half (AndroidMaxPlatform), the MAX feature
 * controllers and one controller per ad type, and routes each MAX callback that
 * AndroidMaxController forwards. A unit's own state ("properties") is kept by the model of its type
 * (mediationAdType 1 = interstitial, 2 = banner, 3 = rewarded video, 4 = app open); what the game
 * hears ("logic") follows the game placement the unit is shown for (1 interstitial, 3 rewarded,
 * 4 app open, 5 mid puzzle, 7 screen transition, 10 ads on inactivity, 8 and 9 back-to-back), so an
 * interstitial shown as RV_BACKFILL reports as a rewarded video.
 */
class MaxController : MediationInterface {

    /**
     * The platform half does the SDK calls seen here: initialize, consent and the mediation
     * debugger.
     */
    val maxPlatform: MaxPlatform = AndroidMaxPlatform()
    val maxFeatureControllerInstance: MaxFeatureController = MaxFeatureController()
    /**
     * Started in mediationInitialize, before the MAX SDK itself.
     */
    val maxAmazon: MaxAmazon = MaxAmazon()

    // Built after the feature controller, which the banner controller reads when it is created.
    internal val interstitialController: InterstitialController = InterstitialController(this)
    /**
     * Holds the VIDEO slots and owns the back-to-back sequence for placement 9.
     */
    val rewardedVideosController: RewardedVideosController = RewardedVideosController(this)
    val bannerController: BannerController = BannerController(this)
    /**
     * Receives its APP_OPEN units only when admonConfig enables mediation app open.
     */
    private val maxAppOpen: MaxAppOpen = MaxAppOpen(this)
    private val midPuzzleController: MidPuzzleController = MidPuzzleController(this)
    private val screenTransitionController: ScreenTransitionController = ScreenTransitionController(this)
    private val adsOnInactivityController: AdsOnInactivityController = AdsOnInactivityController(this)

    /**
     * Set once in onInitialized and never cleared here; onAppResume checks it before trying an
     * app-open ad.
     */
    var isSdkInitialized: Boolean = false
        private set

    /**
     * Written from the MAX callbacks and read by the game through isAnyFullScreenAdPlaying, so it
     * is volatile. It is set on display and cleared on hide or display failure.
     */
    @Volatile
    private var anyFullScreenAdPlaying: Boolean = false

    /**
     * RV_BACKFILL (an interstitial unit offered for rewarded placements) runs only when the session
     * config gave it an ad unit.
     */
    val isRVBackFillEnabled: Boolean
        get() = MediationUtil.isValidList(AdmonMediation.instance.mediation.mediationConfig.getRvBackfillAdUnit())

    val interstitialAdTypeLoadedCount: Int
        get() = interstitialController.getLoadedAdUnitCount()

    val interstitialAdTypeMaxLoadedCpm: Double
        get() = interstitialController.getMaxLoadedCpmCount()

    /*******************************************************/
    /************************ Lifecycle ********************/
    /*******************************************************/

    suspend fun initAdTypesAndPlacements() {
        // Only interstitial and rewarded have this setup step; banner and app open are set up in
        // onInitialized only.
        interstitialController.initAdTypesAndPlacements()
        rewardedVideosController.initAdTypesAndPlacements()
    }

    override suspend fun featureInitialize() {
        maxFeatureControllerInstance.initialize()
    }

    override fun getFeatureControllerInstance(): FeatureControllerInterface = maxFeatureControllerInstance

    // Mediation reads it in property form.
    @get:JvmName("featureControllerInstanceOf")
    val featureControllerInstance: FeatureControllerInterface
        get() = maxFeatureControllerInstance

    /**
     * Applies consent, starts Amazon bidding, gives each ad type the ad unit ids of the session
     * config and starts the MAX SDK with those ids. The ad units are created and loaded in
     * onInitialized, once the SDK reports back.
     */
    override fun mediationInitialize(hasConsent: Boolean) {
        // Consent reaches the platform before maxPlatform.initialize below starts the SDK.
        if (hasConsent) grantConsent() else revokeConsent()
        maxAmazon.initialize()

        val config = AdmonMediation.instance.mediation.mediationConfig
        // Each controller gets its own list from the session config; the string is the slot name
        // the controller files those units under.
        bannerController.updateAdUnit("BANNER", config.getBannerAdUnit())
        interstitialController.updateAdUnit("INTERSTITIAL", config.getInterstitialAdUnit())
        // Without a backfill list in the config this slot is never filled, and every RV_BACKFILL
        // check below fails at isRVBackFillEnabled.
        if (isRVBackFillEnabled) {
            interstitialController.updateAdUnit("RV_BACKFILL", config.getRvBackfillAdUnit())
        }
        // The rewarded controller fills its own slots (VIDEO_1, VIDEO_2) from the one list.
        rewardedVideosController.updateAdUnit("VIDEO", config.getVideoAdUnit())
        // When app open is disabled, no APP_OPEN unit is created, so app-open shows and lookups
        // find nothing.
        if (AdmonMediation.instance.admonConfig.mediationAppOpenEnabled()) {
            maxAppOpen.updateAdUnit("APP_OPEN", config.getAppOpenAdUnit())
        }

        // All five lists are joined without checking the app-open or backfill switches. Invalid
        // strings are dropped, and an id listed twice, e.g. in both interstitial and backfill, is
        // passed once.
        val sessionAdUnitIds = (config.getBannerAdUnit() + config.getInterstitialAdUnit() + config.getRvBackfillAdUnit() +
                config.getVideoAdUnit() + config.getAppOpenAdUnit()).filter { MediationUtil.isValidString(it) }.distinct()
        Logger.d("Mediation: Max:", "MaxController: mediationInitialize: consent - $hasConsent, ad units - $sessionAdUnitIds")
        maxPlatform.initialize(sessionAdUnitIds)
    }

    /**
     * Called by AndroidMaxController once the MAX SDK has initialized.
     */
    fun onInitialized() {
        Logger.d("Mediation: Max:", "MaxController: MAX SDK initialized")
        // Set before the units are set up, so onAppResume can try an app-open ad as soon as one is
        // loaded.
        isSdkInitialized = true
        // The decision maker is optional; with none set, this notice is skipped.
        AdmonMediation.instance.mediation.singleMediationDecisionMaker?.onMediationSdkInitialized(MediationConstants.AD_MEDIATION_SOURCE_MAX)
        // Banners are set up on the calling thread; the three full-screen types run in the
        // background task below.
        bannerController.initialize()
        // An exception in any of the three is only logged, and the calls after it in the block do
        // not run.
        ExecutorUtil.launchDefault({
            interstitialController.initialize()
            rewardedVideosController.initialize()
            maxAppOpen.initializeAdUnits()
        }) { e ->
            Logger.e("Mediation: Max:", "MaxController: could not initialize ad units", e)
        }
    }

    /**
     * Only features and banners pause; full-screen units are left as they are.
     */
    override fun onAppPause() {
        maxFeatureControllerInstance.appPause()
        bannerController.appPause()
    }

    /**
     * On a real return to the foreground an app-open ad is shown when surfacing allows it and one
     * is loaded.
     */
    override fun onAppResume(onActualResume: Boolean) {
        // Features and banners resume on every call; only the app-open attempt depends on
        // onActualResume.
        maxFeatureControllerInstance.appResume()
        bannerController.appResume(onActualResume)
        // The app-open attempt needs both a real return to the foreground and the SDK to have
        // initialized.
        if (onActualResume && isSdkInitialized) {
            // The display callback (MaxAppOpen.onAdDisplayedLogic) records the show for surfacing.
            if (maxFeatureControllerInstance.getSurfacingAppOpen().canShowAppOpen() && maxAppOpen.isAvailable("APP_OPEN")) {
                maxAppOpen.show("APP_OPEN")
            }
        }
    }

    fun onPuzzleClear() {
        maxFeatureControllerInstance.onPuzzleClear()
    }

    override fun grantConsent() {
        maxPlatform.grantConsent()
    }

    override fun revokeConsent() {
        maxPlatform.revokeConsent()
    }

    override fun updateUserIdentifier(userId: String) {
        // The id is applied in a background task, and this call returns at once.
        ExecutorUtil.launchDefault({ applyUserIdentifier(userId) })
    }

    override fun showMediationDebugger() {
        maxPlatform.showMediationDebugger()
    }

    /*******************************************************/
    /************************** Shows **********************/
    /*******************************************************/

    override fun showBanner(): Boolean = bannerController.show()

    override fun hideBanner(): Boolean = bannerController.hide()

    fun showOrHideFlutterBanner(showBanner: Boolean): Boolean = bannerController.showOrHideFlutterBanners(showBanner)

    /**
     * Returns the flag kept by the display, hide and display-failed callbacks; it does not query
     * the SDK.
     */
    override fun isAnyFullScreenAdPlaying(): Boolean = anyFullScreenAdPlaying

    /**
     * True as soon as one interstitial placement reports loaded.
     */
    override fun isInterstitialPlacementAvailable(): Boolean =
        getInterstitialPlacementNames().any { interstitialController.isAvailable(it) }

    /**
     * A back-to-back pair is tried first; otherwise the loaded interstitial placement with the
     * highest revenue is shown.
     */
    override fun showInterstitialPlacement(): Boolean {
        // A started back-to-back sequence takes priority, and no single interstitial is shown
        // then.
        if (interstitialController.backToBackController.showAnyAdAvailable()) return true
        // The loop stops at the first successful show; a failed show moves on to the next name.
        for (name in sortByRevenue(getInterstitialPlacementNames())) {
            if (interstitialController.isAvailable(name) && interstitialController.show(name)) return true
        }
        return false
    }

    override fun getInterstitialPlacementNames(): List<String> = interstitialController.getInterstitialPlacementNames()

    /**
     * Backfill counts only when it is enabled and its interstitial unit is loaded.
     */
    override fun isRewardedVideoPlacementAvailable(): Boolean =
        getRewardedVideoPlacementNames().any { rewardedVideosController.isAvailable(it) } ||
                (isRVBackFillEnabled && interstitialController.isAvailable("RV_BACKFILL"))

    /**
     * A back-to-back pair is tried first, then the loaded rewarded placement with the highest
     * revenue, then the RV_BACKFILL interstitial.
     */
    override fun showRewardedVideoPlacement(): Boolean {
        // As for interstitials, a started back-to-back sequence ends the call.
        if (rewardedVideosController.backToBackController.showAnyAdAvailable()) return true
        // Placements are tried from highest stored revenue down; the first successful show wins.
        for (name in sortByRevenue(getRewardedVideoPlacementNames())) {
            if (rewardedVideosController.isAvailable(name) && rewardedVideosController.show(name)) return true
        }
        // Backfill is the last resort after every rewarded placement. Its show result is returned
        // as is, with no further fallback.
        if (isRVBackFillEnabled && interstitialController.isAvailable("RV_BACKFILL")) {
            return interstitialController.show("RV_BACKFILL")
        }
        return false
    }

    override fun getRewardedVideoPlacementNames(): List<String> = rewardedVideosController.getVideoPlacementNames()

    /**
     * Mid-puzzle ads are interstitial units shown for game placement 5.
     */
    override fun showMidPuzzlePlacement(): Boolean {
        // Same revenue order and the same names as the interstitial path; only the placement tag
        // differs.
        for (name in sortByRevenue(getMidPuzzlePlacementNames())) {
            if (!interstitialController.isAvailable(name)) continue
            // The unit is tagged for placement 5 before the show, so its callbacks route as mid
            // puzzle. If the show fails, the tag is reset before the next candidate.
            setInterpretedAdTypeForAdUnit(name, MediationConstants.AD_GAME_PLACEMENT_MID_PUZZLE)
            if (interstitialController.show(name)) return true
            resetInterpretedAdTypeForAdUnit(name)
        }
        return false
    }

    override fun isMidPuzzlePlacementAvailable(): Boolean =
        getMidPuzzlePlacementNames().any { interstitialController.isAvailable(it) }

    /**
     * Mid puzzle uses the interstitial units themselves.
     */
    override fun getMidPuzzlePlacementNames(): List<String> = getInterstitialPlacementNames()

    override fun getRewardedVideoAdTypeNames(): List<String> = rewardedVideosController.getVideoPlacementNames()

    override fun getInterstitialAdTypeNames(): List<String> = interstitialController.getInterstitialPlacementNames()

    /**
     * True when at least one eligible unit resolves and is loaded.
     */
    fun isAdsOnInactivityAvailable(): Boolean = getAdsOnInactivityCandidates().isNotEmpty()

    /**
     * Shows the eligible loaded unit with the highest multiplier-weighted CPM for game placement 10.
     */
    fun showAdsOnInactivity(): Boolean {
        val adsOnInactivity = AdmonMediation.instance.featureController.adsOnInactivity
        // The three multipliers are read once per call, so the order follows the feature's
        // settings at that moment.
        val candidates = getAdsOnInactivityCandidates().sortedWith(
            AdsOnInactivityComparator(this, adsOnInactivity.getViMultiplier(), adsOnInactivity.getAoMultiplier(), adsOnInactivity.getRvMultiplier())
        )
        for (name in candidates) {
            // This uses the same tag, show and reset sequence as showMidPuzzlePlacement.
            // showAdUnit sends each unit to the controller of its own type, so interstitial,
            // rewarded and app-open units can all serve placement 10.
            setInterpretedAdTypeForAdUnit(name, MediationConstants.AD_GAME_PLACEMENT_AD_ON_INACTIVITY)
            if (showAdUnit(name)) return true
            resetInterpretedAdTypeForAdUnit(name)
        }
        return false
    }

    fun isScreenTransitionAdsPlacementAvailable(): Boolean =
        maxFeatureControllerInstance.mediationStaHandler.isAnyAdAvailable

    suspend fun showScreenTransitionAdsPlacement(): Boolean =
        maxFeatureControllerInstance.mediationStaHandler.showAnyAdAvailable()

    /**
     * Shows the first available unit of the ranked list for game placement 7.
     */
    fun showAnyStaAvailable(adUnitNames: Array<String>): Boolean {
        // The caller has already ranked the array; names without a unit or not loaded are skipped.
        for (name in adUnitNames) {
            val adUnit = getAdUnitForName(name) ?: continue
            if (!isAdAvailable(adUnit)) continue
            setInterpretedAdTypeForAdUnit(name, MediationConstants.AD_GAME_PLACEMENT_SCREEN_TRANSITION)
            if (showAdUnit(name)) return true
            resetInterpretedAdTypeForAdUnit(name)
        }
        return false
    }

    /**
     * Unlike the other show paths, no interpreted placement is set before the show.
     */
    fun showAnyBackToBackAdUnitAvailable(adUnitName: String): Boolean {
        val adUnit = getAdUnitForName(adUnitName) ?: return false
        if (!isAdAvailable(adUnit)) return false
        return showAdUnit(adUnitName)
    }

    /**
     * Banners and unknown types give false; only full-screen units are shown here.
     */
    private fun showAdUnit(name: String): Boolean {
        val adUnit = getAdUnitForName(name) ?: return false
        return when (adUnit.mediationAdType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> interstitialController.show(name)
            MediationConstants.AD_TYPE_REWARDED -> rewardedVideosController.show(name)
            MediationConstants.AD_TYPE_APP_OPEN -> maxAppOpen.show(name)
            else -> false
        }
    }

    /**
     * Keeps the feature's eligible names that resolve to a unit and are loaded; unknown names drop
     * out.
     */
    private fun getAdsOnInactivityCandidates(): List<String> {
        return AdmonMediation.instance.featureController.adsOnInactivity.getEligibleAdUnits().filter { name ->
            val adUnit = getAdUnitForName(name)
            adUnit != null && isAdAvailable(adUnit)
        }
    }

    /**
     * A name without a unit sorts as 0.0. The sort is stable, so e.g. revenues [0.002, 0.005,
     * 0.002] give the order 0.005, then the two 0.002 names in their original order.
     */
    private fun sortByRevenue(names: List<String>): List<String> =
        names.sortedByDescending { getAdUnitForName(it)?.revenue ?: 0.0 }

    /*******************************************************/
    /************************* Lookups *********************/
    /*******************************************************/

    fun getAdUnitForName(name: String): AdUnit? {
        // The maps are searched in this fixed order and the first hit wins, so a name held by two
        // types resolves to the earlier one.
        return interstitialController.getNameToAdUnitMap()[name]
            ?: rewardedVideosController.getNameToAdUnitMap()[name]
            ?: bannerController.getNameToAdUnitMap()[name]
            ?: maxAppOpen.getNameToAdUnitMap()[name]
    }

    override fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        // Uses the same search order as getAdUnitForName; an id registered under two types
        // resolves to the earlier one.
        return interstitialController.getAdUnitForAdUnitId(adUnitId)
            ?: rewardedVideosController.getAdUnitForAdUnitId(adUnitId)
            ?: bannerController.getAdUnitForAdUnitId(adUnitId)
            ?: maxAppOpen.getAdUnitForAdUnitId(adUnitId)
    }

    /**
     * toList returns a snapshot, so later map changes do not affect the returned list; unknown
     * types give an empty list.
     */
    fun getAdUnitsForAdType(adType: Int): List<AdUnit?> {
        return when (adType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> interstitialController.getNameToAdUnitMap().values.toList()
            MediationConstants.AD_TYPE_BANNER -> bannerController.getNameToAdUnitMap().values.toList()
            MediationConstants.AD_TYPE_REWARDED -> rewardedVideosController.getNameToAdUnitMap().values.toList()
            MediationConstants.AD_TYPE_APP_OPEN -> maxAppOpen.getNameToAdUnitMap().values.toList()
            else -> emptyList()
        }
    }

    /**
     * Only these four upper-case names are accepted; anything else, including "VIDEO", gives an
     * empty list.
     */
    fun getAdUnitNamesForAdType(adType: String): MutableList<String> {
        val adUnits = when (adType) {
            "INTERSTITIAL" -> getAdUnitsForAdType(MediationConstants.AD_TYPE_INTERSTITIAL)
            "BANNER" -> getAdUnitsForAdType(MediationConstants.AD_TYPE_BANNER)
            "REWARDED" -> getAdUnitsForAdType(MediationConstants.AD_TYPE_REWARDED)
            "APP_OPEN" -> getAdUnitsForAdType(MediationConstants.AD_TYPE_APP_OPEN)
            else -> emptyList()
        }
        // Null entries are dropped before the names are taken.
        return adUnits.filterNotNull().map { it.name }.toMutableList()
    }

    /**
     * Units of any other class are ignored.
     */
    fun updateNameToAdUnitMap(adUnit: AdUnit) {
        when (adUnit) {
            is AdUnitIt -> interstitialController.updateNameToAdUnitMap(adUnit.name, adUnit)
            is AdUnitBanner -> bannerController.updateNameToAdUnitMap(adUnit.name, adUnit)
            is AdUnitRv -> rewardedVideosController.updateNameToAdUnitMap(adUnit.name, adUnit)
            is AdUnitAo -> maxAppOpen.updateNameToAdUnitMap(adUnit.name, adUnit)
        }
    }

    /**
     * Runtime configs name ad units by type ("INTERSTITIAL", "REWARDED"/"VIDEO"); they stand for the
     * first placement of that type on the active path. Other names are used as they are when a unit
     * holds them; unknown names give null.
     */
    fun getPlacementNameForRuntimeName(runtimeName: String): String? {
        return when (runtimeName) {
            "INTERSTITIAL" -> interstitialController.getAppOpenPlacementNames().firstOrNull()
            "REWARDED", "VIDEO" -> getRewardedVideoPlacementNames().firstOrNull()
            else -> if (getAdUnitForName(runtimeName) != null) runtimeName else null
        }
    }

    /**
     * Only interstitial and rewarded placements have a value; every other placement gives 0.0.
     */
    fun getMaxLoadedRevenueForPlacement(gamePlacement: Int, adjusted: Boolean): Double {
        return when (gamePlacement) {
            MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL -> interstitialController.getMaxLoadedCpmCount()
            // When adjusted, the rewarded figure is scaled by the interstitial controller's
            // rewarded multiplier, e.g. 0.004 × 1.5 = 0.006; unadjusted it stays 0.004.
            MediationConstants.AD_GAME_PLACEMENT_REWARDED -> rewardedVideosController.getMaxLoadedRevenue() *
                    (if (adjusted) interstitialController.getRewardedVideoMultiplier() else 1.0)
            else -> 0.0
        }
    }

    /**
     * Only interstitial and rewarded have a type-wide rule; every other type is never eligible.
     */
    fun getAdTypeDestroyEligibility(adType: Int): Boolean {
        return when (adType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> interstitialController.interstitialAdType.getDestroyEligibility()
            MediationConstants.AD_TYPE_REWARDED -> rewardedVideosController.rewardedVideoAdType.getDestroyEligibility()
            else -> false
        }
    }

    /**
     * Units of other types are always eligible, the opposite of getAdTypeDestroyEligibility's
     * default.
     */
    fun getPlacementDestroyEligibility(adUnit: AdUnit): Boolean {
        return when (adUnit.mediationAdType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> interstitialController.getPlacementDestroyEligibility(adUnit)
            MediationConstants.AD_TYPE_REWARDED -> rewardedVideosController.getPlacementDestroyEligibility(adUnit)
            else -> true
        }
    }

    /**
     * A banner reads the unit's own loaded flag; the full-screen types ask their controller.
     */
    fun isAdAvailable(adUnit: AdUnit): Boolean {
        return when (adUnit.mediationAdType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> interstitialController.isAvailable(adUnit.name)
            MediationConstants.AD_TYPE_BANNER -> adUnit.loaded
            MediationConstants.AD_TYPE_REWARDED -> rewardedVideosController.isAvailable(adUnit.name)
            MediationConstants.AD_TYPE_APP_OPEN -> maxAppOpen.isAvailable(adUnit.name)
            else -> false
        }
    }

    fun numberOfAppOpenAdUnitsLoaded(): Int = maxAppOpen.getLoadedAdUnitCount()

    /**
     * A null reason is sent as an empty string; banner and unknown types are not reloaded.
     */
    fun reloadAdUnit(adType: Int, adUnitName: String, gamePlacement: Int, reason: String?) {
        when (adType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> interstitialController.reload(adUnitName, gamePlacement, reason ?: "")
            MediationConstants.AD_TYPE_REWARDED -> rewardedVideosController.reload(adUnitName, gamePlacement, reason ?: "")
            MediationConstants.AD_TYPE_APP_OPEN -> maxAppOpen.reload(adUnitName, gamePlacement, reason ?: "")
        }
    }

    /**
     * Reloads every interstitial and rewarded unit that is neither loaded nor loading.
     */
    suspend fun checkAndReload() {
        // Units already loaded or loading are skipped, so repeated calls do not start a second
        // request for the same unit.
        for (adUnit in getAdUnitsForAdType(MediationConstants.AD_TYPE_INTERSTITIAL) + getAdUnitsForAdType(MediationConstants.AD_TYPE_REWARDED)) {
            if (adUnit == null || adUnit.loaded || adUnit.loadInProgress) continue
            reloadAdUnit(adUnit.mediationAdType, adUnit.name, adUnit.gamePlacement, "check_and_reload")
        }
        // After the per-unit pass, the rewarded controller runs its own check as well.
        rewardedVideosController.checkAndReload()
    }

    /**
     * Only checks that the id string is valid; it does not look the id up.
     */
    fun checkAndVerifyAdUnit(adUnitId: String): Boolean = MediationUtil.isValidString(adUnitId)

    /**
     * Routes by the unit's own type; banners and unknown names do nothing.
     */
    fun setInterpretedAdTypeForAdUnit(adUnitName: String, gamePlacement: Int) {
        val adUnit = getAdUnitForName(adUnitName) ?: return
        when (adUnit.mediationAdType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> interstitialController.setInterpretedAdType(adUnitName, gamePlacement)
            MediationConstants.AD_TYPE_REWARDED -> rewardedVideosController.setInterpretedAdType(adUnitName, gamePlacement)
            MediationConstants.AD_TYPE_APP_OPEN -> maxAppOpen.setInterpretedAdType(adUnitName, gamePlacement)
        }
    }

    /**
     * The controllers' reset takes no name, so it clears whatever interpreted type that controller
     * holds, not only this unit's.
     */
    fun resetInterpretedAdTypeForAdUnit(adUnitName: String) {
        val adUnit = getAdUnitForName(adUnitName) ?: return
        when (adUnit.mediationAdType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> interstitialController.resetInterpretedAdType()
            MediationConstants.AD_TYPE_REWARDED -> rewardedVideosController.resetInterpretedAdType()
            MediationConstants.AD_TYPE_APP_OPEN -> maxAppOpen.resetInterpretedAdType()
        }
    }

    /**
     * Tracks the CPM of an interstitial unit shown for another placement, e.g. revenue 0.0025 is
     * sent as 2.5.
     */
    fun fireItViewCpmTracking(ad: MaxAdInfo) {
        // Ids not mapped to a unit are ignored.
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) ?: return
        AdmonMediation.instance.mediation.trackAdWithAdUnit(
            adUnit, "view_cpm", MediationUtil.formatStringDouble(ad.revenue * 1000, "%.6f"), "", ad.networkName
        )
    }

    /*******************************************************/
    /********************* MAX callbacks *******************/
    /*******************************************************/

    private fun backToBackControllerFor(adUnit: AdUnit): BackToBackController? {
        // The sequence is owned by the controller of its placement (8 IT, 9 RV), whatever type each unit is.
        return when (adUnit.gamePlacement) {
            MediationConstants.AD_GAME_PLACEMENT_BACK_TO_BACK_IT -> interstitialController.backToBackController
            MediationConstants.AD_GAME_PLACEMENT_BACK_TO_BACK_RV -> rewardedVideosController.backToBackController
            else -> null
        }
    }

    /**
     * Banners and unknown types are not full screen; the display and hide callbacks drop them.
     */
    private fun isFullScreen(adUnit: AdUnit): Boolean =
        adUnit.mediationAdType == MediationConstants.AD_TYPE_INTERSTITIAL || adUnit.mediationAdType == MediationConstants.AD_TYPE_REWARDED || adUnit.mediationAdType == MediationConstants.AD_TYPE_APP_OPEN

    /**
     * Request tracking goes by unit name; unknown ids are ignored.
     */
    fun onAdRequestStarted(adUnitId: String) {
        val adUnit = getAdUnitForAdUnitId(adUnitId) ?: return
        AdmonMediation.instance.featureController.onAdRequest(adUnit.name)
    }

    /**
     * Treated exactly like a native request start.
     */
    fun onFlutterAdRequestStarted(adUnitId: String) {
        onAdRequestStarted(adUnitId)
    }

    fun onAdLoaded(ad: MaxAdInfo) {
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId)
        // An unknown id is logged as an error and dropped before any tracking runs.
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "MaxController: onAdLoaded: adUnit not found for adUnitId: ${ad.adUnitId}")
            return
        }
        // Latency tracking runs for every type, banners included, before any state changes.
        AdmonMediation.instance.featureController.latencyTracking.sendAdLoadedTracking(adUnit, ad)
        // Banners keep their state in the banner controller, so the shared unit fields below are
        // not set for them.
        if (adUnit.mediationAdType == MediationConstants.AD_TYPE_BANNER) {
            bannerController.onAdLoaded(ad)
            AdmonMediation.instance.featureController.onAdLoaded(adUnit)
            return
        }
        // Full-screen units get their loaded state here; the ad type's model then reacts.
        adUnit.setRevenue(ad.revenue)
        // Loaded is set and loading cleared together; checkAndReload relies on these two flags to
        // skip the unit.
        adUnit.setLoaded(true)
        adUnit.setLoadInProgress(false)
        adUnit.setLoadedNetwork(ad.networkName)
        adUnit.setNetworkPlacement(ad.networkPlacement)
        adUnit.setWaterFallName(ad.waterfallName ?: "")
        adUnit.setAdReviewCreativeId(ad.adReviewCreativeId ?: "")
        // The extras are built before setLoadTimeStamp runs, with count, time since request and
        // time since load joined by @.
        val extras = adUnit.requestCount.toString() + "@" + adUnit.adTimeSinceRequest + "@" + adUnit.adTimeSinceLoad
        adUnit.setLoadTimeStamp()
        // The updated unit is written back into its type's name map.
        updateNameToAdUnitMap(adUnit)
        AdmonMediation.instance.mediation.trackAdWithAdUnit(
            adUnit, "load", extras, "", ad.networkName + "@" + MediationUtil.formatStringDouble(ad.revenue * 1000, "%.6f")
        )
        // Features hear of the load before the type controller does.
        AdmonMediation.instance.featureController.onAdLoaded(adUnit)
        when (adUnit.mediationAdType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> interstitialController.onAdLoaded(ad)
            MediationConstants.AD_TYPE_REWARDED -> rewardedVideosController.onAdLoaded(ad)
            MediationConstants.AD_TYPE_APP_OPEN -> maxAppOpen.onAdLoaded(adUnit.name)
        }
    }

    fun onAdLoadFailed(adUnitId: String, error: MaxErrorInfo) {
        val adUnit = getAdUnitForAdUnitId(adUnitId)
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "MaxController: onAdLoadFailed: adUnit not found for adUnitId: $adUnitId")
            return
        }
        AdmonMediation.instance.featureController.latencyTracking.sendAdLoadFailedTracking(adUnit, error)
        // Features are notified before the type controller; banner failures pass no waterfall
        // name.
        AdmonMediation.instance.featureController.onAdLoadFailed(adUnit)
        when (adUnit.mediationAdType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> interstitialController.onAdLoadFailed(adUnitId, error.errorMessage, error.waterfallName)
            MediationConstants.AD_TYPE_BANNER -> bannerController.onAdLoadFailed(adUnitId, error.errorMessage)
            MediationConstants.AD_TYPE_REWARDED -> rewardedVideosController.onAdLoadFailed(adUnitId, error.errorMessage, error.waterfallName)
            MediationConstants.AD_TYPE_APP_OPEN -> maxAppOpen.onAdLoadFailed(adUnitId, error.errorMessage, error.waterfallName)
        }
    }

    fun onFlutterAdLoadFailed(adUnitId: String, error: MaxErrorInfo) {
        // Flutter banner failures skip the unit lookup and feature tracking and go straight to the
        // banner controller.
        bannerController.onFlutterAdLoadFailed(adUnitId, error.errorMessage)
    }

    fun onAdDisplayed(ad: MaxAdInfo) {
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId)
        // Banner displays and unknown ids are dropped here, so the flag below is set only for
        // full-screen units.
        if (adUnit == null || !isFullScreen(adUnit)) return
        anyFullScreenAdPlaying = true
        AdmonMediation.instance.featureController.onAdDisplayed(adUnit)
        // Routing by placement comes first. A back-to-back unit goes only to its sequence
        // controller; otherwise the placement picks the logic, with interstitial logic for
        // placement 1 and any value not listed.
        val backToBack = backToBackControllerFor(adUnit)
        when {
            backToBack != null -> backToBack.onAdDisplayed(ad)
            adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_MID_PUZZLE -> midPuzzleController.onAdDisplayedLogic(adUnit.name)
            adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_SCREEN_TRANSITION -> screenTransitionController.onAdDisplayedLogic(ad)
            adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_AD_ON_INACTIVITY -> adsOnInactivityController.onAdDisplayedLogic(ad)
            adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_REWARDED -> rewardedVideosController.onAdDisplayedLogic(ad)
            adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_APP_OPEN -> maxAppOpen.onAdDisplayedLogic(adUnit.name)
            else -> interstitialController.onAdDisplayedLogic(ad)
        }
        // Routing by type follows, whatever the placement: e.g. an interstitial shown for mid
        // puzzle gets mid-puzzle logic above and interstitial properties here.
        when (adUnit.mediationAdType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> interstitialController.onAdDisplayedProperties(ad)
            MediationConstants.AD_TYPE_REWARDED -> rewardedVideosController.onAdDisplayedProperties(ad)
            MediationConstants.AD_TYPE_APP_OPEN -> maxAppOpen.onAdDisplayedProperties(adUnit.name)
        }
    }

    fun onAdDisplayFailed(ad: MaxAdInfo, error: String) {
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) ?: return
        // Banner display failures go only to the banner controller and leave the full-screen flag
        // alone.
        if (adUnit.mediationAdType == MediationConstants.AD_TYPE_BANNER) {
            bannerController.onAdDisplayFailed(ad, error)
            return
        }
        // Cleared for any non-banner unit, including types that never set it.
        anyFullScreenAdPlaying = false
        AdmonMediation.instance.featureController.onAdDisplayFailed(adUnit)
        val backToBack = backToBackControllerFor(adUnit)
        when {
            // Uses the same placement routing as onAdDisplayed, then the same type routing below.
            backToBack != null -> backToBack.onAdDisplayFailed(ad, error)
            adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_MID_PUZZLE -> midPuzzleController.onAdDisplayFailedLogic(adUnit.name, error)
            adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_SCREEN_TRANSITION -> screenTransitionController.onAdDisplayFailedLogic(ad, error)
            adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_AD_ON_INACTIVITY -> adsOnInactivityController.onAdDisplayFailedLogic(ad, error)
            adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_REWARDED -> rewardedVideosController.onAdDisplayFailedLogic(ad, error)
            adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_APP_OPEN -> maxAppOpen.onAdDisplayFailedLogic(adUnit.name, error)
            else -> interstitialController.onAdDisplayFailedLogic(ad, error)
        }
        when (adUnit.mediationAdType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> interstitialController.onAdDisplayFailedProperties(ad)
            MediationConstants.AD_TYPE_REWARDED -> rewardedVideosController.onAdDisplayFailedProperties(ad)
            MediationConstants.AD_TYPE_APP_OPEN -> maxAppOpen.onAdDisplayFailedProperties(adUnit.name)
        }
    }

    fun onAdHidden(ad: MaxAdInfo) {
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId)
        if (adUnit == null || !isFullScreen(adUnit)) return
        // The flag is cleared before the close time is stamped and listeners run, so they already
        // see no ad playing.
        anyFullScreenAdPlaying = false
        adUnit.setCloseTimeStamp()
        AdmonMediation.instance.featureController.onAdHidden(adUnit)
        val backToBack = backToBackControllerFor(adUnit)
        when {
            backToBack != null -> backToBack.onAdHidden(ad)
            adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_MID_PUZZLE -> midPuzzleController.onAdHiddenLogic(ad)
            adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_SCREEN_TRANSITION -> screenTransitionController.onAdHiddenLogic(ad)
            adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_AD_ON_INACTIVITY -> adsOnInactivityController.onAdHiddenLogic(ad)
            adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_REWARDED -> rewardedVideosController.onAdHiddenLogic(ad)
            // App open also gets the waterfall name, empty when MAX gives none.
            adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_APP_OPEN -> maxAppOpen.onAdHiddenLogic(adUnit.name, ad.waterfallName ?: "")
            else -> interstitialController.onAdHiddenLogic(ad)
        }
        when (adUnit.mediationAdType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> interstitialController.onAdHiddenProperties(ad)
            MediationConstants.AD_TYPE_REWARDED -> rewardedVideosController.onAdHiddenProperties(ad)
            MediationConstants.AD_TYPE_APP_OPEN -> maxAppOpen.onAdHiddenProperties(adUnit.name)
        }
    }

    fun onAdClicked(ad: MaxAdInfo) {
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) ?: return
        // The click time is stamped for every type, banners included, before the split.
        adUnit.setClickTimeStamp()
        if (adUnit.mediationAdType == MediationConstants.AD_TYPE_BANNER) {
            bannerController.onAdClicked(ad)
            return
        }
        // Clicks have no back-to-back branch, so a back-to-back unit matches none of the
        // placements below and falls to interstitial logic.
        AdmonMediation.instance.featureController.onAdClicked(adUnit, MediationConstants.AD_MEDIATION_SOURCE_MAX)
        when {
            adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_MID_PUZZLE -> midPuzzleController.onAdClickedLogic(ad)
            adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_SCREEN_TRANSITION -> screenTransitionController.onAdClickedLogic(ad)
            adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_AD_ON_INACTIVITY -> adsOnInactivityController.onAdClickedLogic(ad)
            adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_REWARDED -> rewardedVideosController.onAdClickedLogic(ad)
            adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_APP_OPEN -> maxAppOpen.onAdClickedLogic(adUnit.name)
            else -> interstitialController.onAdClickedLogic(ad)
        }
        when (adUnit.mediationAdType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> interstitialController.onAdClickedProperties(ad)
            MediationConstants.AD_TYPE_REWARDED -> rewardedVideosController.onAdClickedProperties(ad)
            MediationConstants.AD_TYPE_APP_OPEN -> maxAppOpen.onAdClickedProperties(adUnit.name)
        }
    }

    fun onAdCollapsed(ad: MaxAdInfo) {
        bannerController.onAdCollapsed(ad)
    }

    fun onAdExpanded(ad: MaxAdInfo) {
        bannerController.onAdExpanded(ad)
    }

    /**
     * A back-to-back unit is granted when its sequence completes, so only other rewarded units are
     * handled here.
     */
    fun onUserRewarded(ad: MaxAdInfo) {
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) ?: return
        // Back-to-back units stop here, before the type properties as well.
        if (backToBackControllerFor(adUnit) != null) return
        // Only units shown for the rewarded placement grant the reward to the game. E.g. a
        // rewarded unit shown for ads on inactivity updates its properties below but grants
        // nothing.
        if (adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_REWARDED) {
            rewardedVideosController.onUserRewardedLogic(ad)
            // the grant that force close waits for (as MultiMediationDecisionMaker.onUserRewarded hands it on)
            AdmonMediation.instance.featureController.onUserRewarded()
        }
        // Properties follow the unit's type, independent of the placement check above.
        if (adUnit.mediationAdType == MediationConstants.AD_TYPE_REWARDED) rewardedVideosController.onUserRewardedProperties(ad)
    }

    fun onCreativeIdGenerated(creativeId: String, ad: MaxAdInfo) {
        // Creative ids for unknown units are dropped.
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) ?: return
        adUnit.setCreativeId(creativeId)
    }

    /**
     * Every paid impression goes to the feature controllers and, with its revenue, to the game.
     */
    fun onAdRevenuePaid(ad: MaxAdInfo) {
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) ?: return
        // Banners also go to their controller, then take the same tracking path as full-screen
        // units.
        if (adUnit.mediationAdType == MediationConstants.AD_TYPE_BANNER) {
            bannerController.onAdRevenuePaid(ad)
        }
        adUnit.setRevenueReceivedTimeStamp()
        // The unit's showMultiplier is sent along with the revenue to the feature controller.
        AdmonMediation.instance.featureController.onImpressionReceived(adUnit, ad.revenue, MediationConstants.AD_MEDIATION_SOURCE_MAX, adUnit.showMultiplier)
        maxFeatureControllerInstance.onImpressionReceived(adUnit.mediationAdType, ad.revenue)
        // Records the type and time of the last paid ad, for every type.
        AdmonMediation.instance.applicationData.lastAdViewName = MediationUtil.getTrackAdType(adUnit.mediationAdType)
        AdmonMediation.instance.applicationData.setLastAdViewTime()
        // Revenue is formatted with 12 decimals, e.g. 0.0000123 becomes 0.000012300000. The
        // listener is optional, so with none set nothing is sent to the game.
        AdmonMediation.instance.mediationListeners?.onAdRevenuePaid(
            adUnit.name,
            adUnit.adUnitId,
            ad.networkName,
            ad.networkPlacement,
            MediationUtil.formatStringDouble(ad.revenue, "%.12f"),
            ad.formatLabel ?: "",
            MediationConstants.AD_MEDIATION_SOURCE_MAX,
            MediationUtil.getNameForGamePlacement(adUnit.gamePlacement),
        )
    }
}
