/*
 * Routes rewarded-video work between two implementations: the AdTypeController path when that ad
 * type's feature is enabled, and the single MaxRewardedVideos path otherwise. Most queries and MAX
 * callbacks are forwarded to whichever implementation getActiveRVFunctionality picks at call time,
 * so the route follows the current feature state and is not fixed. Calls are expected in order:
 * initAdTypesAndPlacements sets up the ad type, and the placements only if the ad type came up
 * enabled. Then initialize sets up ad units and sets isInitialized, which isAvailable, show and
 * reload check first. The placement controller is used only for reload checks and destroy
 * eligibility.
 */
package `in`.mellavo.admon.mediation.max.model.video

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adTypes.AdTypeController
import `in`.mellavo.admon.health.MediationHealth
import `in`.mellavo.admon.mediation.max.MaxAdInfo
import `in`.mellavo.admon.mediation.max.MaxController
import `in`.mellavo.admon.mediation.max.model.backToBackAds.BackToBackAdInterface
import `in`.mellavo.admon.mediation.max.model.backToBackAds.BackToBackController
import `in`.mellavo.admon.mediation.max.model.video.multipleVideo.MaxMultipleRewardedVideos
import `in`.mellavo.admon.mediation.max.model.video.multipleVideo.RewardedVideoAdTypeRuntime
import `in`.mellavo.admon.mediation.max.model.video.multipleVideo.RewardedVideosPlacementRuntime
import `in`.mellavo.admon.mediation.max.model.video.singleVideo.MaxRewardedVideos
import `in`.mellavo.admon.model.FullScreenAdModelInterface
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitRv
import `in`.mellavo.admon.placements.PlacementController
import `in`.mellavo.admon.util.Logger

class RewardedVideosController(maxController: MaxController) : BackToBackAdInterface {

    /**
     * The controller is built with this instance as its BackToBackAdInterface, whose callbacks are
     * overridden below.
     */
    internal var backToBackController = BackToBackController(this, 3, 9)

    val rewardedVideoAdType: AdTypeController = AdTypeController()
    val rewardedVideoPlacement: PlacementController =
        PlacementController()
    private val _maxController: MaxController = maxController
    /**
     * This is the fallback implementation, used whenever the rewarded-video ad type feature is
     * disabled.
     */
    private val maxRewardedVideos: MaxRewardedVideos = MaxRewardedVideos(maxController)
    val maxMultipleRewardedVideos: MaxMultipleRewardedVideos
    /**
     * This flag becomes true only after initialize runs with rewarded video enabled in config.
     * Until then, isAvailable and show return false and reload does nothing.
     */
    private var isInitialized = false

    init {
        maxMultipleRewardedVideos = MaxMultipleRewardedVideos(maxController)
    }

    /**
     * The choice is made again on every call, so every delegating method follows the ad type's
     * current enabled state.
     */
    private fun getActiveRVFunctionality(): FullScreenAdModelInterface {
        return if (rewardedVideoAdType.isFeatureEnabled()) {
            rewardedVideoAdType
        } else {
            maxRewardedVideos
        }
    }

    /**
     * This does nothing when the placement feature is off, so it is safe to call from a periodic
     * check.
     */
    suspend fun checkAndReload() {
        if (rewardedVideoPlacement.isFeatureEnabled()) {
            rewardedVideoPlacement.checkAndReload()
        }
    }

    fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        return getActiveRVFunctionality().getAdUnitForAdUnitId(adUnitId)
    }

    fun getCPMDataForAllAdUnits(): String {
        return getActiveRVFunctionality().getCPMDataForAllAdUnits()
    }

    fun getLoadedAdUnitCount(): Int {
        return getActiveRVFunctionality().getLoadedAdUnitCount()
    }

    fun getMaxApplicableAdUnits(): Int {
        return getActiveRVFunctionality().getMaxApplicableAdUnits()
    }

    fun getMaxLoadedRevenue(): Double {
        // This follows the same selection as getActiveRVFunctionality, but calls each
        // implementation directly.
        return if (rewardedVideoAdType.isFeatureEnabled()) {
            rewardedVideoAdType.getMaxLoadedRevenue()
        } else {
            maxRewardedVideos.getMaxLoadedRevenue()
        }
    }

    fun getNameToAdUnitMap(): Map<String, AdUnitRv?> {
        return if (rewardedVideoAdType.isFeatureEnabled()) {
            // The ad type's map holds general AdUnit values, and "as?" turns any non-AdUnitRv
            // value into null while keeping its key. For example, {"VIDEO_1": rvUnit, "X":
            // otherUnit} becomes {"VIDEO_1": rvUnit, "X": null}, copied into a new HashMap.
            HashMap(rewardedVideoAdType.getNameToAdUnitMap().mapValues { it.value as? AdUnitRv })
        } else {
            maxRewardedVideos.getNameToAdUnitMap()
        }
    }

    fun getNameForAdUnitId(adUnitId: String): String? {
        return getActiveRVFunctionality().getNameForAdUnitId(adUnitId)
    }

    fun getNumberOfAdUnitsInitialised(): Int {
        return getActiveRVFunctionality().getNumberOfAdUnitsInitialised()
    }

    fun getPlacementDestroyEligibility(adUnit: AdUnit): Boolean {
        // When the placement feature is off, every ad unit counts as destroyable.
        return if (rewardedVideoPlacement.isFeatureEnabled()) {
            rewardedVideoPlacement.canDestroyAdForPlacement(adUnit)
        } else {
            true
        }
    }

    fun getVideoPlacementNames(): List<String> {
        val names = mutableListOf<String>()
        if (rewardedVideoAdType.isFeatureEnabled()) {
            names.addAll(rewardedVideoAdType.getInitializedPlacementNames())
        } else {
            // The fallback always reports both fixed names. It does so even when
            // reducedRewardedVideo stopped updateAdUnit from filling VIDEO_2.
            names.addAll(listOf("VIDEO_1", "VIDEO_2"))
        }
        return names
    }

    suspend fun initAdTypesAndPlacements() {
        // The ad type receives the multiple-video implementation and a fresh runtime. Whether it
        // ends up enabled decides which path every later delegating call takes.
        rewardedVideoAdType.initialize(3, maxMultipleRewardedVideos, RewardedVideoAdTypeRuntime())

        // Placements are built on top of the ad type, so placement setup is skipped whenever the
        // ad type did not enable.
        if (!rewardedVideoAdType.isFeatureEnabled()) {
            Logger.d("Mediation:", "rewardedController: RV adType not initialized, aborting RV placement init")
            return
        }

        rewardedVideoPlacement.initialize(3, RewardedVideosPlacementRuntime())
    }

    suspend fun initialize() {
        // The integration health check always reports the config flag, even when rewarded video is
        // disabled and the method returns right after.
        MediationHealth.checkIntegration("REWARDED", AdmonMediation.instance.admonConfig.mediationRewardedVideoEnabled())
        if (!AdmonMediation.instance.admonConfig.mediationRewardedVideoEnabled()) {
            return
        }

        // Only the implementation active at this moment gets its ad units initialized. The ad type
        // state at this point decides which path is set up.
        getActiveRVFunctionality().initializeAdUnits()

        isInitialized = true
    }

    fun isAvailable(placement: String): Boolean {
        if (!isInitialized) {
            Logger.e("Mediation: Max:", "RewardedVideosController: isAvailable: Rewarded video not initialized")
            return false
        }
        return getActiveRVFunctionality().isAvailable(placement)
    }

    fun onAdClickedLogic(ad: MaxAdInfo) {
        getActiveRVFunctionality().onAdClickedLogic(ad.placement)
    }

    fun onAdClickedProperties(ad: MaxAdInfo) {
        getActiveRVFunctionality().onAdClickedProperties(ad.placement)
    }

    override fun onAdDisplayFailedLogic(ad: MaxAdInfo, error: String) {
        getActiveRVFunctionality().onAdDisplayFailedLogic(ad.placement, error)
    }

    fun onAdDisplayFailedProperties(ad: MaxAdInfo) {
        getActiveRVFunctionality().onAdDisplayFailedProperties(ad.placement)
    }

    override fun onAdDisplayedLogic(ad: MaxAdInfo) {
        getActiveRVFunctionality().onAdDisplayedLogic(ad.placement)
    }

    fun onAdDisplayedProperties(ad: MaxAdInfo) {
        getActiveRVFunctionality().onAdDisplayedProperties(ad.placement)
    }

    override fun onAdHiddenLogic(ad: MaxAdInfo) {
        // A null waterfall name is passed on as an empty string.
        getActiveRVFunctionality().onAdHiddenLogic(ad.placement, ad.waterfallName ?: "")
    }

    fun onAdHiddenProperties(ad: MaxAdInfo) {
        getActiveRVFunctionality().onAdHiddenProperties(ad.placement)
    }

    fun onAdLoadFailed(adUnitId: String, error: String, waterfallName: String?) {
        // Unlike show and reload, load failures are forwarded without checking isInitialized.
        getActiveRVFunctionality().onAdLoadFailed(adUnitId, error, waterfallName)
    }

    fun onAdLoaded(ad: MaxAdInfo) {
        getActiveRVFunctionality().onAdLoaded(ad.placement)
    }

    override fun onBackToBackSequenceComplete(info: MaxAdInfo) {
        super.onBackToBackSequenceComplete(info)
    }

    override fun onUserRewardedLogic(ad: MaxAdInfo) {
        getActiveRVFunctionality().onUserRewardedLogic(ad.placement)
    }

    fun onUserRewardedProperties(ad: MaxAdInfo) {
        getActiveRVFunctionality().onUserRewardedProperties(ad.placement)
    }

    fun reload(placement: String, gamePlacement: Int, reason: String) {
        if (!isInitialized) {
            Logger.e("Mediation: Max:", "RewardedVideosController: reload: Rewarded video not initialized")
            return
        }
        getActiveRVFunctionality().reload(placement, gamePlacement, reason)
    }

    fun resetInterpretedAdType() {
        getActiveRVFunctionality().resetInterpretedAdType()
    }

    override fun setInterpretedAdType(placementName: String, gamePlacement: Int) {
        getActiveRVFunctionality().setInterpretedAdType(placementName, gamePlacement)
    }

    fun show(placement: String): Boolean {
        if (!isInitialized) {
            Logger.e("Mediation: Max:", "RewardedVideosController: show: Rewarded video not initialized")
            return false
        }
        return getActiveRVFunctionality().show(placement)
    }

    /**
     * Updates are ignored entirely while rewarded video is disabled in config.
     */
    fun updateAdUnit(placementName: String, adUnitIds: List<String>) {
        if (!AdmonMediation.instance.admonConfig.mediationRewardedVideoEnabled()) {
            return
        }

        if (rewardedVideoAdType.isFeatureEnabled()) {
            rewardedVideoAdType.updateAdUnit(placementName, adUnitIds)
        } else {
            // On the single-video path, placementName is ignored. The same ad unit ids go to
            // VIDEO_1, and also to VIDEO_2 unless reducedRewardedVideo is enabled.
            maxRewardedVideos.updateAdUnit("VIDEO_1", adUnitIds)
            if (!AdmonMediation.instance.featureController.reducedRewardedVideo.isFeatureEnabled) {
                maxRewardedVideos.updateAdUnit("VIDEO_2", adUnitIds)
            }
        }
    }

    fun updateDynamicBidsEligibility() {
        // The update runs only when the ad type is active and not yet eligible, so calls after
        // eligibility is set do nothing.
        if (rewardedVideoAdType.isFeatureEnabled() && !rewardedVideoAdType.getIsDynamicBidsEligible()) {
            rewardedVideoAdType.updateDynamicBidsEligibility()
        }
    }

    fun updateNameToAdUnitMap(name: String, adUnit: AdUnitRv?) {
        // The entry goes to whichever implementation is active now, so a later switch in feature
        // state will read a different map.
        if (rewardedVideoAdType.isFeatureEnabled()) {
            rewardedVideoAdType.updateNameToAdUnitMap(name, adUnit)
        } else {
            maxRewardedVideos.updateNameToAdUnitMap(name, adUnit)
        }
    }
}
