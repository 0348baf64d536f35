/*
 * Resolves ad units by name across the Max controller and the rewarded and skippable audio models,
 * shows and requests audio ads through the Oblatec and EvtaVio SDK objects, and turns SDK
 * callbacks into AdUnit state changes, unified tracking and listener events. Show requests look up
 * the AdUnit, record its game placement, call the source's show method and reset the loaded flag
 * and revenue. Source callbacks (load, display, click, hide, revenue) then update the same AdUnit,
 * and a hide re-requests it. Callbacks keyed by placement strings such as "REWARDED" fan out to
 * AdmonMediation's mediationListeners. The gamePlacement set on a successful show is what
 * onRevenuePaid later reports, until onAdHidden resets it.
 */
package `in`.mellavo.admon.mediation

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.mediation.max.MaxController
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.adTypeModels.AudioAdRewardedModel
import `in`.mellavo.admon.multiMediation.adTypeModels.AudioAdSkippableModel
import `in`.mellavo.admon.multiMediation.audio.evtaVioAds.EvtaVioAds
import `in`.mellavo.admon.multiMediation.audio.oblatec.OblatecAds
import `in`.mellavo.admon.multiMediation.placementController.audioController.AudioCachingController
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

/**
 * Routes Max work to maxController and handles the audio sources (2 = Oblatec, 7 = EvtaVio)
 * directly. Every Max path is guarded by maxMediationRunning(), so with no controller those calls
 * return false, an empty list, "" or 0.0.
 */
class SingleMediationDecisionMaker : MediationDecisionMaker {

    /**
     * Created lazily by getAudioCachingController, which passes this decision maker in so the
     * controller can call back into it.
     */
    private var audioCachingController: AudioCachingController? = null
    /**
     * Created lazily under the lock on this by getAudioAdSkippableModel; read that getter rather
     * than the field.
     */
    private var audioAdSkippableModel: AudioAdSkippableModel? = null
    /**
     * Created lazily under the lock on this by getAudioAdRewardedModel; read that getter rather
     * than the field.
     */
    private var audioAdRewardedModel: AudioAdRewardedModel? = null
    /**
     * Public and mutable: if it is set to null, maxMediationRunning turns false and every
     * Max-backed method below takes its fallback return.
     */
    var maxController: MaxController? = null

    init {
        // maxMediationEnabled() returns true, so construction always builds a MaxController.
        if (maxMediationEnabled()) {
            maxController = MaxController()
        }
    }

    private fun maxMediationEnabled(): Boolean = true
    /**
     * Checks both the enabled flag and the controller, because maxController is a public var that
     * can be cleared after init.
     */
    private fun maxMediationRunning(): Boolean {
        return maxMediationEnabled() && maxController != null
    }

    /**
     * Only Oblatec and EvtaVio units can be shown here, and restAdUnitNames is not read. The
     * result is true only when the source's showAnyAdUnitAvailable call reports a show.
     */
    override fun checkAndShowAd(
        adUnitName: String,
        gamePlacement: Int,
        restAdUnitNames: List<String>
    ): Boolean {
        Logger.d("Audio: Caching", "SingleMediationDecisionMaker: checkAndShowAd: $adUnitName gamePlacement: $gamePlacement");
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return false
        // Clears any stale placement before stamping the caller's one, so the unit carries the new
        // placement while the source SDK shows it.
        adUnit.resetGamePlacement()
        adUnit.setGamePlacement(gamePlacement)

        // 2 = Oblatec, 7 = EvtaVio
        val didShow: Boolean = when (adUnit.mediationSource) {
            MediationConstants.AD_MEDIATION_SOURCE_OBLATEC -> OblatecAds.showAnyAdUnitAvailable(adUnit)
            MediationConstants.AD_MEDIATION_SOURCE_EVTAVIO -> EvtaVioAds.showAnyAdUnitAvailable(adUnit)
            else -> false
        }
        // After a show the unit counts as consumed: loaded is false and revenue is 0.0 until a new
        // load callback sets them. The placement is written again so that later revenue callbacks
        // report it.
        if (didShow) {
            AdmonMediation.getInstance().featureController.unifiedTracking.viewRequest(adUnit)
            adUnit.setRevenue(0.0)
            adUnit.setLoaded(false);
            adUnit.setGamePlacement(gamePlacement)
        } else {
            // A failed show leaves no placement on the unit, so it is not attributed to this
            // placement.
            adUnit.resetGamePlacement()
        }
        return didShow
    }

    /**
     * Without a running Max controller nothing is reported as eligible for destroy.
     */
    fun getAdTypeDestroyEligibility(adType: Int): Boolean {
        if (maxMediationRunning()) return maxController!!.getAdTypeDestroyEligibility(adType)
        return false
    }

    override fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        if (maxMediationRunning()) {
            return maxController!!.getAdUnitForAdUnitId(adUnitId)
        }
        return null
    }

    /**
     * Searches Max first, then the rewarded audio model, then the skippable one; the first
     * non-null match wins, so a name present in several sources resolves to the earliest. Calling
     * it also creates both audio models if they do not exist yet.
     */
    override fun getAdUnitForAdUnitName(name: String): AdUnit? {
        var adUnit: AdUnit? = null
        if (maxMediationRunning()) {
            adUnit = maxController!!.getAdUnitForName(name)
        }
        if (adUnit == null) {
            adUnit = getAudioAdRewardedModel().getAdUnitForName(name)
        }
        if (adUnit == null) {
            adUnit = getAudioAdSkippableModel().getAdUnitForName(name)
        }
        return adUnit
    }

    /**
     * Returns the id of the loaded Max unit with the highest stored revenue for the ad type, or ""
     * when Max is not running, nothing qualifies or an exception is thrown.
     */
    override fun getAdUnitIdWithBestLoadedCpm(adType: Int): String {
        if (!maxMediationRunning()) {
            return ""
        }
        try {
            val adUnits: List<AdUnit?> = maxController!!.getAdUnitsForAdType(adType)
            var bestId: String = ""
            var bestRevenue: Double = 0.0
            // Example: A loaded at 0.5, B loaded at 1.2 and C not loaded at 3.0 gives B's id. Null
            // and unloaded entries are skipped, so C is ignored.
            for (adUnit in adUnits) {
                if (adUnit == null || !adUnit.loaded) continue
                val revenue: Double = adUnit.revenue
                // Strict comparison: on equal revenue the earlier unit is kept, and units with
                // revenue 0.0 or below are never picked because bestRevenue starts at 0.0.
                if (revenue > bestRevenue) {
                    bestId = adUnit.adUnitId
                    bestRevenue = revenue
                }
            }
            return bestId
        } catch (e: Exception) {
            Logger.e("Mediation: Max:", "Exception while calculating best cpm adUnit", e)
            return ""
        }
    }

    override fun getAdUnitNamesForAdType(adType: String): List<String> {
        if (maxMediationRunning()) {
            return maxController!!.getAdUnitNamesForAdType(adType)
        }
        return emptyList()
    }

    /**
     * Both audio model getters lock on this, so concurrent first calls from background tasks
     * create a single instance of each.
     */
    override fun getAudioAdRewardedModel(): AudioAdRewardedModel {
        synchronized(this) {
            if (audioAdRewardedModel == null) {
                audioAdRewardedModel = AudioAdRewardedModel()
            }
            return audioAdRewardedModel!!
        }
    }

    override fun getAudioAdSkippableModel(): AudioAdSkippableModel {
        synchronized(this) {
            if (audioAdSkippableModel == null) {
                audioAdSkippableModel = AudioAdSkippableModel()
            }
            return audioAdSkippableModel!!
        }
    }

    /**
     * Creates the controller on first use with this instance as its owner; later calls return the
     * same object.
     */
    override fun getAudioCachingController(): AudioCachingController? {
        if (audioCachingController == null) {
            audioCachingController = AudioCachingController(this)
        }
        return audioCachingController
    }

    /**
     * Reports per-source SDK readiness; an unknown source id returns false.
     */
    override fun getInitStatusOfSource(adSource: Int): Boolean {
        // 1 = Max, 2 = Oblatec, 7 = EvtaVio
        when (adSource) {
            MediationConstants.AD_MEDIATION_SOURCE_MAX -> {
                // The comparison with true is null-safe, so a missing controller or an unset flag
                // both give false.
                return maxMediationRunning() && maxController?.isSdkInitialized == true
            }
            MediationConstants.AD_MEDIATION_SOURCE_OBLATEC -> {
                return OblatecAds.getIsSdkInitialized()
            }
            MediationConstants.AD_MEDIATION_SOURCE_EVTAVIO -> {
                return EvtaVioAds.getIsSdkInitialized()
            }
            else -> { return false }
        }
    }

    /**
     * Builds a new list on each call, so callers can modify the result without touching the
     * controller's data; the list is empty when Max is not running.
     */
    suspend fun getInterstitialPlacementNames(): MutableList<String?> {
        val placementNames: MutableList<String?> = mutableListOf()
        if (maxMediationRunning()) {
            placementNames.addAll(maxController!!.getInterstitialPlacementNames())
        }
        return placementNames
    }

    /**
     * Queries only the interstitial and rewarded placements, passing true as the second argument;
     * any other placement returns 0.0.
     */
    override fun getMaxLoadedAdjustedRevenueForGamePlacement(gamePlacement: Int): Double {
        if (!maxMediationRunning()) return 0.0
        return when (gamePlacement) {
            MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL -> maxController!!.getMaxLoadedRevenueForPlacement(
                MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL,
                true,
            )
            MediationConstants.AD_GAME_PLACEMENT_REWARDED -> maxController!!.getMaxLoadedRevenueForPlacement(
                MediationConstants.AD_GAME_PLACEMENT_REWARDED,
                true,
            )
            else -> 0.0
        }
    }

    fun getMidPuzzleAdsPlacementNames(): MutableList<String?> {
        val placementNames: MutableList<String?> = mutableListOf()
        if (maxMediationRunning()) {
            placementNames.addAll(maxController!!.getMidPuzzlePlacementNames())
        }
        return placementNames
    }

    /**
     * Without a running Max controller no unit is eligible for destroy.
     */
    fun getPlacementDestroyEligibility(adUnit: AdUnit): Boolean {
        if (maxMediationRunning()) return maxController!!.getPlacementDestroyEligibility(adUnit)
       return false
    }

    fun getRewardedVideoPlacementNames(): MutableList<String?> {
        val placementNames: MutableList<String?> = mutableListOf()
        if (maxMediationRunning()) {
            placementNames.addAll(maxController!!.getRewardedVideoPlacementNames())
        }
        return placementNames
    }

    fun grantConsent() {
        if (maxMediationRunning()) {
            maxController!!.grantConsent()
        }
    }

    fun hideBanner(): Boolean {
        if (!maxMediationRunning()) return false
        return maxController!!.hideBanner()
    }

    suspend fun initAdTypesAndPlacements() {
        if (maxMediationRunning()) {
            maxController!!.initAdTypesAndPlacements()
        }
    }

    override fun initAudioCachingController() {
        // Returns at once: initialization runs later on the default executor, so callers must not
        // assume the controller is ready when this call returns.
        ExecutorUtil.launchDefault({ getAudioCachingController()?.initialize() })
    }

    /**
     * Only the two audio SDKs start here; Max is started through initializeMediation(consent), and
     * an unknown source returns false.
     */
    override fun initMediation(mediationSource: Int): Boolean {
        return when (mediationSource) {
            MediationConstants.AD_MEDIATION_SOURCE_OBLATEC -> OblatecAds.initialize()
            MediationConstants.AD_MEDIATION_SOURCE_EVTAVIO -> EvtaVioAds.initialize()
            else -> return false
        }
    }
    /**
     * Passes the consent flag straight to the Max controller and does nothing when Max is not
     * running.
     */
    fun initializeMediation( consent: Boolean) {
        if (maxMediationRunning()) {
            maxController!!.mediationInitialize(consent)
        }
    }

    suspend fun initializeMediationFeatures() {
        if (maxMediationRunning()) {
            maxController!!.featureInitialize()
        }
    }

    override fun isAdAvailable(adUnit: AdUnit): Boolean {
        if (maxMediationRunning()) {
            return maxController!!.isAdAvailable(adUnit)
        }
        return false
    }

    fun isAdsOnInactivityAvailable(): Boolean {
        if (maxMediationRunning()) {
            return maxController!!.isAdsOnInactivityAvailable()
        }
        return false
    }

    fun isAnyFullScreenAdPlaying(): Boolean {
        if (maxMediationRunning()) {
            return maxController!!.isAnyFullScreenAdPlaying()
        }
        return false
    }

    fun isInterstitialAvailable(): Boolean {
        if (maxMediationRunning()) {
            return maxController!!.isInterstitialPlacementAvailable()
        }
        return false
    }

    fun isMidPuzzleAdAvailable(): Boolean {
        val isMidPuzzleAdAvailable =
            if (maxMediationRunning()) maxController!!.isMidPuzzlePlacementAvailable() else false
        Logger.d(
            "Mediation: Max:",
            "MidPuzzle: isMidPuzzleAdAvailable returning: $isMidPuzzleAdAvailable"
        )
        return isMidPuzzleAdAvailable
    }

    fun isRewardedVideoAvailable(): Boolean {
        if (maxMediationRunning()) {
            return maxController!!.isRewardedVideoPlacementAvailable()
        }
        return false
    }

    fun isScreenTransitionAdsAvailable(): Boolean {
        if (maxMediationRunning()) {
            return maxController!!.isScreenTransitionAdsPlacementAvailable()
        }
        return false
    }

    /**
     * Maps placement strings to listener callbacks. Unknown strings are ignored, and the safe call
     * makes everything a no-op while no listeners are set.
     */
    fun onAdClicked(adPlacement: String) {
        when (adPlacement) {
            "MID_INTERSTITIAL" -> {
                AdmonMediation.getInstance().mediationListeners?.onMidPuzzleAdClicked()
            }

            "INTERSTITIAL" -> {
                AdmonMediation.getInstance().mediationListeners?.onInterstitialAdClicked()
            }

            "AD_ON_INACTIVITY" -> {
                AdmonMediation.getInstance().mediationListeners?.onAdOnInactivityClicked()
            }

            "REWARDED" -> {
                AdmonMediation.getInstance().mediationListeners?.onRewardedVideoAdClicked()
            }

            "SCREEN_TRANSITION" -> {
                AdmonMediation.getInstance().mediationListeners?.onScreenTransitionAdClicked()
            }

            "BANNER" -> {
                AdmonMediation.getInstance().mediationListeners?.onBannerAdClicked()
            }
            "APP_OPEN" -> {
                AdmonMediation.getInstance().mediationListeners?.onAppOpenAdClicked()
            }
        }
    }

    /**
     * Only banners collapse; any other placement string is ignored.
     */
    fun onAdCollapsed(adPlacement: String) {
        when (adPlacement) {
            "BANNER" -> {
                AdmonMediation.getInstance().mediationListeners?.onBannerAdCollapsed()
            }
        }
    }

    /**
     * Same placement mapping as onAdClicked, with the SDK's error text forwarded unchanged.
     */
    fun onAdDisplayFailed(adPlacement: String, error: String) {
        when (adPlacement) {
            "MID_INTERSTITIAL" -> {
                AdmonMediation.getInstance().mediationListeners?.onMidPuzzleAdDisplayFailed(error)
            }

            "INTERSTITIAL" -> {
                AdmonMediation.getInstance().mediationListeners?.onInterstitialAdDisplayFailed(error)
            }

            "AD_ON_INACTIVITY" -> {
                AdmonMediation.getInstance().mediationListeners?.onAdOnInactivityDisplayFailed(error)
            }

            "REWARDED" -> {
                AdmonMediation.getInstance().mediationListeners?.onRewardedVideoAdDisplayFailed(error)
            }

            "SCREEN_TRANSITION" -> {
                AdmonMediation.getInstance().mediationListeners?.onScreenTransitionAdDisplayFailed(error)
            }

            "BANNER" -> {
                AdmonMediation.getInstance().mediationListeners?.onBannerAdDisplayFailed(error)
            }

            "APP_OPEN" -> {
                AdmonMediation.getInstance().mediationListeners?.onAppOpenAdDisplayFailed(error)
            }
        }
    }

    /**
     * There is no BANNER branch here, so banner displays are not forwarded to listeners.
     */
    fun onAdDisplayed(adPlacement: String) {
        when (adPlacement) {
            "MID_INTERSTITIAL" -> {
                AdmonMediation.getInstance().mediationListeners?.onMidPuzzleAdDisplayed()
            }

            "INTERSTITIAL" -> {
                AdmonMediation.getInstance().mediationListeners?.onInterstitialAdDisplayed()
            }

            "AD_ON_INACTIVITY" -> {
                AdmonMediation.getInstance().mediationListeners?.onAdOnInactivityDisplayed()
            }

            "REWARDED" -> {
                AdmonMediation.getInstance().mediationListeners?.onRewardedVideoAdDisplayed()
            }

            "SCREEN_TRANSITION" -> {
                AdmonMediation.getInstance().mediationListeners?.onScreenTransitionAdDisplayed()
            }

            "APP_OPEN" -> {
                AdmonMediation.getInstance().mediationListeners?.onAppOpenAdDisplayed()
            }
        }
        // On iOS every non-banner full-screen display sets the app-pause parameters; onAdHidden
        // applies the matching resume step.
        if (adPlacement != "BANNER" && MediationUtil.isIOS()) {
            AdmonMediation.getInstance().checkAndSetAppPauseParams()
        }
    }

    fun onAdExpanded(adPlacement: String) {
        when (adPlacement) {
            "BANNER" -> {
                AdmonMediation.getInstance().mediationListeners?.onBannerAdExpanded()
            }
        }
    }

    /**
     * grantApproved defaults to false and is used only for the rewarded placement.
     */
    fun onAdHidden(adPlacement: String, grantApproved: Boolean = false) {
        when (adPlacement) {
            "MID_INTERSTITIAL" -> {
                AdmonMediation.getInstance().mediationListeners?.onMidPuzzleAdHidden()
            }

            "INTERSTITIAL" -> {
                AdmonMediation.getInstance().mediationListeners?.onInterstitialAdHidden()
            }

            "AD_ON_INACTIVITY" -> {
                AdmonMediation.getInstance().mediationListeners?.onAdOnInactivityHidden()
            }

            "REWARDED" -> {
                // The value returned by the rewarded feature controller's completion step, called
                // with false, is passed to listeners as maxReward together with grantApproved.
                val maxReward = AdmonMediation.getInstance()
                    .featureController.rewardedVideoFeatureController
                    .onRewardedVideoCompleted(false)
                AdmonMediation.getInstance().mediationListeners?.onRewardedVideoAdHidden(grantApproved, maxReward)
            }

            "SCREEN_TRANSITION" -> {
                val screenTransitionAdsFeature = AdmonMediation.getInstance().featureController.screenTransitionAds
                // Pays a reward only when the feature is eligible, the reward flow switch is on
                // and the value is positive. Example: a value of 50 with both flags true gives 50,
                // while a switched-off flow or a value of 0 gives 0.
                val reward = if (screenTransitionAdsFeature.featureEligibility && screenTransitionAdsFeature.getRewardFlowSwitch() && screenTransitionAdsFeature.getRewardValue() > 0) screenTransitionAdsFeature.getRewardValue() else 0
                AdmonMediation.getInstance().mediationListeners?.onScreenTransitionAdHidden(reward)
            }

            "APP_OPEN" -> {
                AdmonMediation.getInstance().mediationListeners?.onAppOpenAdHidden()
            }
        }
        // Mirrors the pause handling in onAdDisplayed, so on iOS every non-banner display is
        // paired with a resume when the ad hides.
        if (adPlacement != "BANNER" && MediationUtil.isIOS()) {
            AdmonMediation.getInstance().checkAndSetAppResumeParams()
        }
    }

    /**
     * Clears both the in-progress and loaded flags and increments the request count, so the unit
     * can be requested again. An unknown name is ignored.
     */
    override fun onAdLoadFailed(mediationSource: Int, adUnitName: String, error: String) {
        Logger.d("Audio: Caching", "SingleMediationDecisionMaker: onAdLoadFailed. mediationSource: $mediationSource adUnitName: $adUnitName error: $error")
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return
        AdmonMediation.getInstance().featureController.unifiedTracking.loadFail(adUnit, error)
        adUnit.setLoadInProgress(false)
        adUnit.setLoaded(false)
        adUnit.incRequestCount()
    }

    /**
     * This overload takes a placement string; the overload further down takes a source id and
     * updates AdUnit state.
     */
    fun onAdLoaded(adPlacement: String) {
        when (adPlacement) {
            "BANNER" -> {
                AdmonMediation.getInstance().mediationListeners?.onBannerAdLoaded()
            }
            "INTERSTITIAL", "REWARDED" -> {
                // A load of either type reports both availabilities together, each queried with
                // false, so listeners always get the full pair.
                val isInterstitialAvailable =
                    AdmonMediation.getInstance().mediation.isInterstitialAvailable(false)
                val isRewardedAvailable =
                    AdmonMediation.getInstance().mediation.isRewardedVideoAvailable(false)
                AdmonMediation.getInstance().mediationListeners?.onAdAvailabilityChanged(
                    isInterstitialAvailable,
                    isRewardedAvailable,
                )
            }
        }
    }

    override fun onAppPause() {
        if (maxMediationRunning()) {
            maxController!!.onAppPause()
        }
    }

    override fun onAppResume(onActualResume :Boolean) {
        if (maxMediationRunning()) {
            maxController!!.onAppResume(onActualResume)
        }
    }

    /**
     * Tracks the init callback at once, then tells both audio models on the default executor, so
     * the models learn of it after this method returns.
     */
    override fun onMediationSdkInitialized(mediationSource: Int) {
        Logger.d("Audio: Caching", "SingleMediationDecisionMaker: onMediationSdkInitialized. mediationSource: $mediationSource")
        AdmonMediation.getInstance().featureController.unifiedTracking.initCallback(mediationSource)
        ExecutorUtil.launchDefault({
            getAudioAdRewardedModel().onSdkInitialized(mediationSource)
            getAudioAdSkippableModel().onSdkInitialized(mediationSource)
        })
    }

    fun onPuzzleClear() {
        if (maxMediationRunning()) {
            maxController!!.onPuzzleClear()
        }
    }

    /**
     * Only mediationSource, adUnitName, adRevenue, isRevenueNonEncrypted and adLabel are read; the
     * other parameters are accepted but not used here.
     */
    override fun onRevenuePaid(
        mediationSource: Int,
        adUnitName: String,
        adRevenue: Double,
        isRevenueNonEncrypted: Boolean,
        revenueData: String,
        customAdapterNetwork: String,
        adLabel: String,
        networkName: String,
        precision: MediationConstants.Companion.REVENUE_PRECISION,
    ) {
        try {
            Logger.d("Audio: Caching", "SingleMediationDecisionMaker: onRevenuePaid. mediationSource: $mediationSource adUnitName: $adUnitName adRevenue: $adRevenue")
            val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return
            // The timestamp is recorded even when the revenue is not forwarded to listeners.
            adUnit.setRevenueReceivedTimeStamp()
            // Listeners get the revenue only when it arrives as a plain value; it is sent as text
            // via toString, with the placement name taken from whatever gamePlacement the unit
            // holds at this point.
            if (isRevenueNonEncrypted) {
                AdmonMediation.getInstance().mediationListeners?.onAdRevenuePaid(
                    adUnit.name,
                    adUnit.adUnitId,
                    adUnit.getLoadedNetwork(),
                    adUnit.networkPlacement,
                    adRevenue.toString(),
                    adLabel,
                    mediationSource,
                    MediationUtil.getNameForGamePlacement(
                        adUnit.gamePlacement,
                    ),
                )
            }
        } catch (e: Exception) {
            // Exceptions are logged and not rethrown, so a failure here does not reach the SDK
            // callback that called this.
            Logger.e("Audio: Caching", "SingleMediationDecisionMaker: Exception occurred in onRevenuePaid:", e)
        }
    }

    /**
     * reason defaults to null and is passed on unchanged; the call does nothing when Max is not
     * running.
     */
    fun reloadAdUnit(adType: Int, adUnitName: String, gamePlacement: Int, reason: String? = null) {
        if (!maxMediationRunning()) return
        maxController!!.reloadAdUnit(adType, adUnitName, gamePlacement, reason)
    }

    fun revokeConsent() {
        if (maxMediationRunning()) {
            maxController!!.revokeConsent()
        }
    }

    /**
     * Returns true without a new request when the unit is already loaded, and false for unknown
     * names or for sources other than Oblatec and EvtaVio.
     */
    override suspend fun sendRequestForAdUnit(adUnitName: String, requestReason: String): Boolean {
        Logger.d("Mediation:", "sending load call to adUnit $adUnitName")
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return false
        if (adUnit.loaded) {
            Logger.d("Mediation:", "$adUnitName adUnit already loaded, returning ")
            return true
        }
        val didLoad:Boolean = when (adUnit.mediationSource)  {
            MediationConstants.AD_MEDIATION_SOURCE_OBLATEC -> OblatecAds.requestAdUnit(adUnit)
            MediationConstants.AD_MEDIATION_SOURCE_EVTAVIO -> EvtaVioAds.requestAdUnit(adUnit)
            else -> false
        }

        // Bookkeeping runs only after the SDK accepted the request: loaded and revenue are cleared
        // until onAdLoaded fills them again.
        if (didLoad) {
            adUnit.updateDataBeforeRequest(requestReason)
            AdmonMediation.getInstance().featureController.unifiedTracking.requestTracking(adUnit, requestReason)
            adUnit.setLoaded(false)
            adUnit.setRevenue(0.0)
            // A request with the reason "retry_request" keeps the earlier request timestamp
            // instead of overwriting it.
            if (requestReason != "retry_request") {
                adUnit.setRequestTimeStamp()
            }
        }
        return didLoad
    }

    fun showAdsOnInactivity(): Boolean {
        if (!maxMediationRunning()) return false
        return maxController!!.showAdsOnInactivity()
    }

    /**
     * Only the audio game placement is handled, through the caching controller; every other
     * placement returns false.
     */
    override fun showAnyAdAvailable(gamePlacement: Int): Boolean {
        Logger.d("Audio: Caching", "SingleMediationDecisionMaker: showAnyAdAvailable: $gamePlacement")
        if (gamePlacement == MediationConstants.AD_GAME_PLACEMENT_AUDIO) {
            return getAudioCachingController()?.showAnyAdAvailable() ?: false
        }
        return false
    }

    fun showBanner(): Boolean {
        if (!maxMediationRunning()) return false
        return maxController!!.showBanner()
    }

    fun showInterstitial(): Boolean {
        if (!maxMediationRunning()) return false
        return maxController!!.showInterstitialPlacement()
    }

    fun showMediationDebugger() {
        if (maxMediationRunning()) {
            maxController!!.showMediationDebugger()
        }
    }

    fun showMidPuzzleAd(): Boolean {
        // The result is logged before it is returned, whether or not Max is running.
        val isMidPuzzleAdShown =
            if (maxMediationRunning()) maxController!!.showMidPuzzlePlacement() else false
        Logger.d(
            "Mediation: Max:",
            "MidPuzzle: showMidPuzzleAd returning: $isMidPuzzleAdShown",
        )
        return isMidPuzzleAdShown
    }

    /**
     * Returns false when Max is not running; otherwise the controller's result for showBanner is
     * returned.
     */
    fun showOrHideFlutterBanner(showBanner: Boolean): Boolean {
        if (maxMediationRunning()) return maxController!!.showOrHideFlutterBanner(showBanner)
        return false
    }

    fun showRewardedVideo(): Boolean {
        if (!maxMediationRunning()) return false
        return maxController!!.showRewardedVideoPlacement()
    }

    suspend fun showScreenTransitionAds(): Boolean {
        if (!maxMediationRunning()) return false
        return maxController!!.showScreenTransitionAdsPlacement()
    }

    fun updateNameToAdUnitMap(adUnit: AdUnit) {
        if (!maxMediationRunning()) return
        maxController!!.updateNameToAdUnitMap(adUnit)
    }

    /**
     * Sends a prebid impression to the feature controller under the prebid source id with the
     * unit's show multiplier, to the Max feature controller by ad type, then updates the last-view
     * data and notifies listeners.
     */
    fun updatePrebidImpressionData(adUnit: AdUnit, revenue: Double) {
        try {
            // Tests the controller directly rather than maxMediationRunning, so it runs whenever a
            // controller exists.
            if (maxController != null) {
                AdmonMediation.getInstance().featureController
                    .onImpressionReceived(adUnit, revenue, MediationConstants.AD_MEDIATION_SOURCE_PREBID, adUnit.showMultiplier)
                maxController!!.maxFeatureControllerInstance.onImpressionReceived(
                    adUnit.mediationAdType,
                    revenue,
                )
                val adType = adUnit.mediationAdType
                if (adType == MediationConstants.AD_TYPE_BANNER) {
                    // After 30000 ms, track "no_ad" unless the banner was loaded less than 30 time units ago
                    ExecutorUtil.scheduleTask(
                        {
                            // The check runs when the 30000 ms task fires, not when it is
                            // scheduled, so it sees the banner's state at that later moment.
                            if (maxController!!.bannerController.getAdTimeSinceLoad(adUnit) < 30L) return@scheduleTask
                            AdmonMediation.getInstance().mediation.trackAdWithAdUnit(
                                adUnit,
                                "no_ad",
                                adUnit.adTimeSinceLoad.toString(),
                                "",
                                "",
                            )
                        }, 30000L) { e ->
                            Logger.e("Mediation: Max:", "Could not schedule no ad tracking", e)
                        }
                }
                // The last ad view name and time are updated for every ad type, banners included.
                AdmonMediation.getInstance().applicationData
                    .lastAdViewName = MediationUtil.getTrackAdType(adUnit.mediationAdType)
                AdmonMediation.getInstance().applicationData.setLastAdViewTime()
                AdmonMediation.getInstance().mediationListeners?.onAdRevenuePaid(
                    adUnit.name,
                    adUnit.adUnitId,
                    adUnit.getLoadedNetwork(),
                    adUnit.networkPlacement,
                    MediationUtil.formatStringDouble(revenue, "%.12f"),
                    "",
                    adUnit.mediationSource,
                    MediationUtil
                        .getNameForGamePlacement(adUnit.gamePlacement),
                )
            }
        } catch (e: Exception) {
            // Exceptions are logged and swallowed, so a failure partway through can leave later
            // steps, such as the listener call, undone.
            Logger.e("Feature:", "Prebid: Exception in updatePrebidImpressionData: $e", e)
        }
    }

    fun updateUserIdentifier(userId: String) {
        if (!maxMediationRunning()) return
        maxController!!.updateUserIdentifier(userId)
    }

    /**
     * Runs on the default executor and returns at once. Revenue, the flags, load tracking, the
     * load timestamp and the retry reset are applied in that order, and an unknown name is
     * dropped.
     */
    override fun onAdLoaded(mediationSource: Int, adUnitName: String, revenue: Double) {
        ExecutorUtil.launchDefault({
            Logger.d("Audio: Caching", "SingleMediationDecisionMaker: onAdLoaded. mediationSource: $mediationSource adUnitName: $adUnitName revenue: $revenue")
            val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return@launchDefault
            adUnit.setRevenue(revenue)
            adUnit.setLoadInProgress(false)
            adUnit.setLoaded(true)
            AdmonMediation.getInstance().featureController.unifiedTracking.loadTracking(adUnit)
            adUnit.setLoadTimeStamp()
            adUnit.resetRetryCount()
        })
    }

    /**
     * Records the click time before click tracking; an unknown name is ignored.
     */
    override fun onAdClicked(mediationSource: Int, adUnitName: String) {
        Logger.d("Audio: Caching", "SingleMediationDecisionMaker: onAdClicked. mediationSource: $mediationSource adUnitName: $adUnitName")
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return
        adUnit.setClickTimeStamp()
        AdmonMediation.getInstance().featureController.unifiedTracking.clickTracking(adUnit)
    }

    override fun onAdDisplayed(mediationSource: Int, adUnitName: String, revenue: Double) {
        Logger.d("Audio: Caching", "SingleMediationDecisionMaker: onAdDisplayed. mediationSource: $mediationSource adUnitName: $adUnitName revenue: $revenue")
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return

        AdmonMediation.getInstance().featureController
            .unifiedTracking.viewTracking(adUnit, revenue, -1L)
        adUnit.setViewTimeStamp()
        adUnit.incViewCount()
    }

    /**
     * Only tracks the failure; the unit's loaded flag and placement stay as they are.
     */
    override fun onAdDisplayFailed(
        mediationSource: Int,
        adUnitName: String,
        reason: String,
    ) {
        Logger.d("Audio: Caching", "SingleMediationDecisionMaker: onAdDisplayFailed. mediationSource: $mediationSource adUnitName: $adUnitName reason: $reason")
        val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return
        AdmonMediation.getInstance().featureController.unifiedTracking.viewFailTracking(adUnit, reason)
    }

    /**
     * Runs in a coroutine on the default executor, which is what allows the suspend call to
     * sendRequestForAdUnit at the end.
     */
    override fun onAdHidden(mediationSource: Int, adUnitName: String) {
        ExecutorUtil.launchDefault({
            Logger.d("Audio: Caching", "SingleMediationDecisionMaker: onAdHidden. mediationSource: $mediationSource adUnitName: $adUnitName")
            val adUnit = getAdUnitForAdUnitName(adUnitName) ?: return@launchDefault
            adUnit.setCloseTimeStamp()
            val isForceClosed = AdmonMediation.getInstance().featureController.forceClose.didForceCloseAd()
            AdmonMediation.getInstance().featureController.unifiedTracking.closeTracking(adUnit, isForceClosed)
            // Clearing the placement before the re-request means later revenue for this unit is no
            // longer tied to the placement it was shown on.
            adUnit.resetGamePlacement()
            // Each close starts a new load with the reason "view". Since checkAndShowAd cleared
            // loaded after the show, the request goes to the SDK instead of returning early.
            sendRequestForAdUnit(adUnit.name, "view")
        })
    }
}
