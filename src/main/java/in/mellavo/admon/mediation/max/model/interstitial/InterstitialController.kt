/*
 * Routes every interstitial request and ad callback to one of three implementations. The choice is
 * made again on each call, from two feature flags: the ad-type controller's flag and the
 * ITCachingV3 flag on MaxController. A second, independent flag, the placement controller's,
 * decides the placement-level queries: reload routing, cross-ad-type eligibility, multipliers and
 * destroy eligibility. The expected call order is initAdTypesAndPlacements, then initialize. Until
 * initialize succeeds, show, isAvailable and reload refuse to act. The class also serves as the
 * callback target for back-to-back sequences, which call its override methods.
 */
package `in`.mellavo.admon.mediation.max.model.interstitial

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adTypes.AdTypeController
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.health.MediationHealth
import `in`.mellavo.admon.mediation.max.MaxAdInfo
import `in`.mellavo.admon.mediation.max.MaxController
import `in`.mellavo.admon.mediation.max.model.backToBackAds.BackToBackAdInterface
import `in`.mellavo.admon.mediation.max.model.backToBackAds.BackToBackController
import `in`.mellavo.admon.mediation.max.model.interstitial.multipleInterstitial.InterstitialAdTypeRuntime
import `in`.mellavo.admon.mediation.max.model.interstitial.multipleInterstitial.InterstitialPlacementRuntime
import `in`.mellavo.admon.mediation.max.model.interstitial.multipleInterstitial.MaxMultipleInterstitials
import `in`.mellavo.admon.mediation.max.model.interstitial.multipleInterstitial.MaxMultipleInterstitialsV3
import `in`.mellavo.admon.mediation.max.model.interstitial.singleInterstitial.MaxInterstitials
import `in`.mellavo.admon.model.FullScreenAdModelInterface
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.placements.PlacementController
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger

/**
 * Facade for all interstitial ad variants.
 *
 * Routes [FullScreenAdModelInterface] calls to the active implementation:
 * - [AdTypeController] when the interstitial ad type feature is enabled
 *   (backed by [MaxMultipleInterstitialsV3])
 * - [MaxMultipleInterstitials] when ITCachingV3 is enabled
 * - [MaxInterstitials] (single interstitial) otherwise
 *
 * Also hosts the [PlacementController] for interstitial placements, and
 * implements [BackToBackAdInterface] to drive back-to-back sequences.
 */
internal class InterstitialController(maxController: MaxController) : BackToBackAdInterface {
  private val _maxController: MaxController = maxController
  val interstitialAdType: AdTypeController = AdTypeController()
  val interstitialPlacement: PlacementController = PlacementController()
  private val maxInterstitials: MaxInterstitials = MaxInterstitials(maxController)
  private val maxMultipleInterstitials: MaxMultipleInterstitials = MaxMultipleInterstitials(maxController)
  private val maxMultipleInterstitialsV3: MaxMultipleInterstitialsV3 = MaxMultipleInterstitialsV3(maxController)
  /**
   * Receives this controller as its BackToBackAdInterface, so the display, hidden and
   * display-failed callbacks of a sequence come back through the override methods here.
   */
  internal val backToBackController: BackToBackController = BackToBackController(this, 1, 8)

  /**
   * Priority is ad-type feature first, then ITCachingV3, then single interstitial. Nothing is
   * cached, so if a flag flips at runtime, the next call goes to a different implementation.
   */
  private fun getActiveITFunctionality(): FullScreenAdModelInterface {
    return if (interstitialAdType.isFeatureEnabled) {
      interstitialAdType
    } else if (_maxController.maxFeatureControllerInstance.getItCachingV3().isFeatureEnabled) {
      maxMultipleInterstitials
    } else {
      maxInterstitials
    }
  }

  /**
   * The placement flag decides here, not the ad-type flag. Without placements, the reload falls
   * back to MaxController's own check.
   */
  suspend fun checkAndReload() {
    if (interstitialPlacement.isFeatureEnabled) {
      interstitialPlacement.checkAndReload()
    } else {
      _maxController.checkAndReload()
    }
  }

  fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
    return getActiveITFunctionality().getAdUnitForAdUnitId(adUnitId)
  }

  /**
   * Always returns exactly one name, whose form depends on the path: "interstitial_0" for ad
   * types, the first multiple-interstitial name for ITCachingV3, and "INTERSTITIAL" for the single
   * path.
   */
  fun getAppOpenPlacementNames(): List<String> {
    val list = mutableListOf<String>()

    if (interstitialAdType.isFeatureEnabled) {
      list.add("INTERSTITIAL".lowercase() + "_0")
    } else if (_maxController.maxFeatureControllerInstance.getItCachingV3().isFeatureEnabled) {
      list.add(maxMultipleInterstitials.firstInterstitialName)
    } else {
      list.add("interstitial".uppercase())
    }
    return list
  }

  fun getCPMDataForAllAdUnits(): String {
    return if (interstitialAdType.isFeatureEnabled) {
      interstitialAdType.getCPMDataForAllAdUnits()
    } else if (_maxController.maxFeatureControllerInstance.getItCachingV3().isFeatureEnabled) {
      maxMultipleInterstitials.getCPMDataForAllAdUnits()
    } else {
      maxInterstitials.getCPMDataForAllAdUnits()
    }
  }

  /**
   * In the ITCachingV3 path, this is null when no ad-loaded bucket data exists. The single path
   * always reports the string "0.0".
   */
  fun getCpmFloor(): String? {
    return if (interstitialAdType.isFeatureEnabled) {
      interstitialAdType.getCpmFloor()
    } else if (_maxController.maxFeatureControllerInstance.getItCachingV3().isFeatureEnabled) {
      val adLoadedBucketData = _maxController.maxFeatureControllerInstance.getItCachingV3().getAdLoadedBucketData()
      adLoadedBucketData?.cpmFloor
    } else {
      "0.0"
    }
  }

  /**
   * With placements enabled, eligibility comes from the placement controller. Under ITCachingV3,
   * only "RV_BACKFILL" and "REWARDED" can return true, each read from its own switch. Every other
   * ad type, and every case with both features off, returns false.
   */
  fun getCrossAdTypeShowEligibility(adType: String): Boolean {
    if (interstitialPlacement.isFeatureEnabled) {
      return interstitialPlacement.getCrossAdTypeEligibility(adType)
    }
    if (_maxController.maxFeatureControllerInstance.getItCachingV3().isFeatureEnabled) {
      if (adType == "RV_BACKFILL") {
        return _maxController.maxFeatureControllerInstance.getItCachingV3().isRewardedVideoBackfillInclusionEnabled
      } else {
        if (adType == "REWARDED") {
          return _maxController.maxFeatureControllerInstance.getItCachingV3().isRewardedVideoInclusionEnabled
        }
      }
    }
    return false
  }

  fun getInterstitialPlacementNames(): List<String> {
    val list = mutableListOf<String>()

    if (interstitialAdType.isFeatureEnabled) {
      list.addAll(interstitialAdType.getInitializedPlacementNames())
    } else if (_maxController.maxFeatureControllerInstance.getItCachingV3().isFeatureEnabled) {
      list.addAll(maxMultipleInterstitials.initializedPlacementNames)
    } else {
      list.add("interstitial".uppercase())
    }
    return list
  }

  /**
   * The single path has one ad slot, so the count is 1 when the "INTERSTITIAL" placement is
   * available and 0 otherwise.
   */
  fun getLoadedAdUnitCount(): Int {
    return if (interstitialAdType.isFeatureEnabled) {
      interstitialAdType.getLoadedAdUnitCount()
    } else if (_maxController.maxFeatureControllerInstance.getItCachingV3().isFeatureEnabled) {
      maxMultipleInterstitials.getLoadedAdUnitCount()
    } else if (maxInterstitials.isAvailable("interstitial".uppercase())) {
      1
    } else {
      0
    }
  }

  fun getMaxApplicableAdUnits(): Int {
    return getActiveITFunctionality().getMaxApplicableAdUnits()
  }

  /**
   * The two older paths multiply revenue by 1000; for example, 0.0025 becomes 2.5. The ad-type
   * path's value is returned without scaling here.
   */
  fun getMaxLoadedCpmCount(): Double {
    return if (interstitialAdType.isFeatureEnabled) {
      interstitialAdType.getMaxLoadedRevenue()
    } else if (_maxController.maxFeatureControllerInstance.getItCachingV3().isFeatureEnabled) {
      maxMultipleInterstitials.maxLoadedRevenue * 1000
    } else {
      maxInterstitials.getMaxLoadedRevenue() * 1000
    }
  }

  fun getMinFloorSwitchForRv(): Boolean {
    return if (interstitialPlacement.isFeatureEnabled) {
      interstitialPlacement.getMinFloorSwitchForRv()
    } else if (_maxController.maxFeatureControllerInstance.getItCachingV3().isFeatureEnabled) {
      _maxController.maxFeatureControllerInstance.getItCachingV3().minFloorSwitchForRv
    } else {
      false
    }
  }

  fun getNameForAdUnitId(adUnitId: String): String? {
    return getActiveITFunctionality().getNameForAdUnitId(adUnitId)
  }

  fun getNameToAdUnitMap(): Map<String, AdUnitIt?> {
    return if (interstitialAdType.isFeatureEnabled) {
      // Values that are not AdUnitIt become null through the safe cast, but their keys stay in the
      // map. The result is a fresh HashMap built from the converted pairs.
      var typeSafeMap = HashMap<String, AdUnitIt?>(interstitialAdType.getNameToAdUnitMap().map { (k, v) -> k to v as? AdUnitIt }.toMap())
      typeSafeMap
    } else if (_maxController.maxFeatureControllerInstance.getItCachingV3().isFeatureEnabled) {
      maxMultipleInterstitials.nameToAdUnitMap
    } else {
      maxInterstitials.getNameToAdUnitMap()
    }
  }

  fun getNumberOfAdUnitsInitialised(): Int {
    return getActiveITFunctionality().getNumberOfAdUnitsInitialised()
  }

  /**
   * Without the placement feature, every ad unit may be destroyed.
   */
  fun getPlacementDestroyEligibility(adUnit: AdUnit): Boolean {
    return if (interstitialPlacement.isFeatureEnabled) {
      interstitialPlacement.canDestroyAdForPlacement(adUnit)
    } else {
      true
    }
  }

  /**
   * 1.0 is the neutral multiplier used when neither the placement nor the ITCachingV3 feature is
   * on.
   */
  fun getRewardedVideoMultiplier(): Double {
    return if (interstitialPlacement.isFeatureEnabled) {
      interstitialPlacement.getCrossAdTypeMultiplier(MediationConstants.AD_TYPE_REWARDED)
    } else if (_maxController.maxFeatureControllerInstance.getItCachingV3().isFeatureEnabled) {
      _maxController.maxFeatureControllerInstance.getItCachingV3().rewardedVideoInclusionMultipliers
    } else {
      1.0
    }
  }

  /**
   * Always starts with the primary interstitial name. Each entry equal to 1 in itInclusionSwitch
   * adds "interstitial_(index+1)", provided an ad unit exists under that name. For example, a
   * switch of [1,0,1] checks interstitial_1 and interstitial_3 only.
   */
  fun getRewardedVideoPlacementNames(): List<String> {
    val list = mutableListOf<String>()
    if (interstitialAdType.isFeatureEnabled) {
      list.add("INTERSTITIAL".lowercase() + "_0")
      val itInclusionSwitch = AdmonMediation.instance.featureController.rvCaching.itInclusionSwitch

      itInclusionSwitch.forEachIndexed { index, it ->
        val mIndex = index + 1
        val key = "INTERSTITIAL".lowercase() + "_$mIndex"
        // In the ad-type path, the ad unit is looked up through MaxController. The ITCachingV3
        // branch below looks it up in maxMultipleInterstitials instead.
        if (it == 1 && _maxController.getAdUnitForName(key) != null) {
          list.add(key)
        }
      }
    } else if (_maxController.maxFeatureControllerInstance.getItCachingV3().isFeatureEnabled) {
      list.add(maxMultipleInterstitials.firstInterstitialName)
      // Extra names are added under ITCachingV3 only when multiple interstitials are enabled.
      // Otherwise, just the first name is returned.
      if (_maxController.maxFeatureControllerInstance.getItCachingV3().isMultipleInterstitialsEnabled) {
        val itInclusionSwitch = AdmonMediation.instance.featureController.rvCaching.itInclusionSwitch

        itInclusionSwitch.forEachIndexed { index, it ->
          val mIndex = index + 1
          val key = "INTERSTITIAL".lowercase() + "_$mIndex"
          if (it == 1 && maxMultipleInterstitials.getAdUnitForName(key) != null) {
            list.add(key)
          }
        }
      }
    } else {
      list.add("interstitial".uppercase())
    }
    return list
  }

  /**
   * Set only by initialize, and only when interstitial mediation is enabled in config. It gates
   * show, isAvailable and reload.
   */
  private var isInitialized: Boolean = false

  /**
   * The ad type is initialized first with the V3 implementation. Placements are set up only if the
   * ad-type feature is enabled after that call, because the placement path depends on it.
   */
  suspend fun initAdTypesAndPlacements() {
    interstitialAdType.initialize(1, maxMultipleInterstitialsV3, InterstitialAdTypeRuntime())
    if (!interstitialAdType.isFeatureEnabled) {
      Logger.d("Mediation:", "interstitialController: IT adType not initialized, aborting IT placement init")
      return
    }
    interstitialPlacement.initialize(1, InterstitialPlacementRuntime())
  }

  /**
   * The integration health check runs even when interstitials are disabled. The early return then
   * leaves isInitialized false.
   */
  suspend fun initialize() {
    MediationHealth.checkIntegration("INTERSTITIAL", AdmonMediation.instance.admonConfig.mediationInterstitialEnabled())

    if (!AdmonMediation.instance.admonConfig.mediationInterstitialEnabled()) {
      return
    }

    isInitialized = true

    // initializeAdUnits goes to whichever path is active right now. The ad-type flag must
    // therefore already hold its final value, or a different implementation is set up than the one
    // later calls reach.
    getActiveITFunctionality().initializeAdUnits()
  }

  /**
   * Before initialize succeeds, this reports false and logs an error.
   */
  fun isAvailable(placement: String): Boolean {
    if (!isInitialized) {
      Logger.e("Mediation: Max:", "InterstitialController: isAvailable: Interstitial not initialized")
      return false
    }
    return getActiveITFunctionality().isAvailable(placement)
  }

  /**
   * The ad callbacks below forward only the ad's placement to the active implementation. The same
   * path choice applies as for every other call.
   */
  fun onAdClickedLogic(ad: MaxAdInfo) {
    getActiveITFunctionality().onAdClickedLogic(ad.placement)
  }

  fun onAdClickedProperties(ad: MaxAdInfo) {
    getActiveITFunctionality().onAdClickedProperties(ad.placement)
  }

  override fun onAdDisplayFailedLogic(ad: MaxAdInfo, error: String) {
    getActiveITFunctionality().onAdDisplayFailedLogic(ad.placement, error)
  }

  fun onAdDisplayFailedProperties(ad: MaxAdInfo) {
    getActiveITFunctionality().onAdDisplayFailedProperties(ad.placement)
  }

  override fun onAdDisplayedLogic(ad: MaxAdInfo) {
    getActiveITFunctionality().onAdDisplayedLogic(ad.placement)
  }

  fun onAdDisplayedProperties(ad: MaxAdInfo) {
    getActiveITFunctionality().onAdDisplayedProperties(ad.placement)
  }

  /**
   * A missing waterfall name is passed on as an empty string, because the implementation takes a
   * non-null value.
   */
  override fun onAdHiddenLogic(ad: MaxAdInfo) {
    getActiveITFunctionality().onAdHiddenLogic(ad.placement, ad.waterfallName ?: "")
  }

  fun onAdHiddenProperties(ad: MaxAdInfo) {
    getActiveITFunctionality().onAdHiddenProperties(ad.placement)
  }

  /**
   * A load failure is identified by ad unit id and waterfall, not by placement, since no ad info
   * is passed in.
   */
  fun onAdLoadFailed(adUnitId: String, error: String, waterfallName: String?) {
    getActiveITFunctionality().onAdLoadFailed(adUnitId, error, waterfallName)
  }

  fun onAdLoaded(ad: MaxAdInfo) {
    getActiveITFunctionality().onAdLoaded(ad.placement)
  }

  /**
   * Launched on the default executor because checkAndReload suspends and this callback does not.
   * It calls MaxController directly, so the placement-based routing of this class's checkAndReload
   * is not used here.
   */
  override fun onBackToBackSequenceComplete(ad: MaxAdInfo) {
    ExecutorUtil.launchDefault({
      _maxController.checkAndReload()
    })
  }

  /**
   * Silently returns, after logging, when called before initialize.
   */
  fun reload(placement: String, gamePlacement: Int, reason: String) {
    if (!isInitialized) {
      Logger.e("Mediation: Max:", "InterstitialController: reload: Interstitial not initialized")
      return
    }
    getActiveITFunctionality().reload(placement, gamePlacement, reason)
  }

  fun resetInterpretedAdType() {
    getActiveITFunctionality().resetInterpretedAdType()
  }

  override fun setInterpretedAdType(placementName: String, gamePlacement: Int) {
    getActiveITFunctionality().setInterpretedAdType(placementName, gamePlacement)
  }

  /**
   * The request is logged even when the not-initialized guard then refuses it.
   */
  fun show(placement: String): Boolean {
    Logger.d("Feature:", "InterstitialController: backtoback: show: call for show intersitial gameplacement = $placement")
    if (!isInitialized) {
      Logger.e("Mediation: Max:", "InterstitialController: show: Interstitial not initialized")
      return false
    }
    return getActiveITFunctionality().show(placement)
  }

  /**
   * Only the config switch is checked here, not isInitialized, so ad unit updates can reach an
   * implementation before initialize has run.
   */
  fun updateAdUnit(placementName: String, adUnitIds: List<String>) {
    if (AdmonMediation.instance.admonConfig.mediationInterstitialEnabled() == false) {
      return
    }
    getActiveITFunctionality().updateAdUnit(placementName, adUnitIds)
  }

  /**
   * Only the ad-type path tracks dynamic-bid eligibility. The update runs only while the unit is
   * not yet eligible, so repeated calls do nothing once it is.
   */
  fun updateDynamicBidsEligibility() {
    if (interstitialAdType.isFeatureEnabled) {
      if (!interstitialAdType.getIsDynamicBidsEligible()) {
        interstitialAdType.updateDynamicBidsEligibility()
      }
    }
  }

  /**
   * Writes go to the same implementation that getNameToAdUnitMap reads from under the current
   * flags.
   */
  fun updateNameToAdUnitMap(name: String, adUnit: AdUnitIt) {
    if (interstitialAdType.isFeatureEnabled) {
      interstitialAdType.updateNameToAdUnitMap(name, adUnit)
    } else if (_maxController.maxFeatureControllerInstance.getItCachingV3().isFeatureEnabled) {
      maxMultipleInterstitials.updateNameToAdUnitMap(name, adUnit)
    } else {
      maxInterstitials.updateNameToAdUnitMap(name, adUnit)
    }
  }

}
