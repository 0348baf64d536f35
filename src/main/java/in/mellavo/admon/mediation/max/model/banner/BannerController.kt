/*
 * Routes banner ad calls from the MAX mediation layer to one of three banner implementations, and
 * adjusts banner height on iOS. The implementation in use is picked again on every access from
 * feature flags, with double banners first, then multiple banners, then plain banners. Most
 * lifecycle and ad-event methods just forward to it. show, hide, showOrHideFlutterBanners and
 * getAdTimeSinceLoad refuse to run until initialize has completed with banners enabled in config.
 * show also compares the cached top-placement flag with the current config and asks the
 * implementation to move the banner when the two differ.
 */
package `in`.mellavo.admon.mediation.max.model.banner

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.MaxPlatform
import `in`.mellavo.admon.feature.banner.bannerPosition.BannerPosition
import `in`.mellavo.admon.health.MediationHealth
import `in`.mellavo.admon.mediation.max.MaxAdInfo
import `in`.mellavo.admon.mediation.max.MaxController
import `in`.mellavo.admon.mediation.max.model.banner.doubleBanner.DoubleBannerAdapter
import `in`.mellavo.admon.mediation.max.model.banner.doubleBanner.MaxDoubleBanners
import `in`.mellavo.admon.mediation.max.model.banner.multipleBanner.MaxMultipleBanners
import `in`.mellavo.admon.mediation.max.model.banner.singleBanner.MaxBanners
import `in`.mellavo.admon.model.BannerAdModelInterface
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitBanner
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

import java.util.HashMap

class BannerController(private val maxController: MaxController) {
    /*******************************************************/
    /**************** Interface Decisions ******************/
    /*******************************************************/
    private val maxBanners: MaxBanners = MaxBanners(maxController, this)
    /**
     * All three implementations are built eagerly, each with a back-reference to this controller,
     * whatever the feature flags say; only this one is public.
     */
    val maxMultipleBanners: MaxMultipleBanners = MaxMultipleBanners(maxController, this)
    private val maxDoubleBanners: MaxDoubleBanners = MaxDoubleBanners(maxController, this)
    /**
     * Wraps the double-banner feature settings and maxDoubleBanners so they can be used through
     * the same BannerAdModelInterface as the other two.
     */
    private val doubleBannerAdapter: BannerAdModelInterface = DoubleBannerAdapter(
        maxController.maxFeatureControllerInstance.getDoubleBanners(),
        maxDoubleBanners
    )

    /**
     * Evaluated on every access, so changing a flag at runtime sends later calls to another
     * implementation; initialize only initializes whichever one is active at that moment.
     */
    private val activeBannerFunctionality: BannerAdModelInterface
        get() {
            /**
             * Prioritise Banners with DoubleBanners > MultipleBanners > MaxBanners
             */
            return if (maxController.maxFeatureControllerInstance.getDoubleBanners().isFeatureEnabled) {
                doubleBannerAdapter
            } else {
                if (maxController.maxFeatureControllerInstance.getMultipleBanner().isFeatureEnabled) {
                    maxMultipleBanners
                } else {
                    maxBanners
                }
            }
        }

    /*******************************************************/
    /******************* Interface Methods *****************/
    /*******************************************************/
    fun appPause() {
        activeBannerFunctionality.appPause()
    }

    /**
     * A real resume resumes the active banners. Any other resume under the Flutter V2 flow
     * detaches the banner from the attached activity by passing false.
     */
    fun appResume(onActualResume: Boolean) {
        if (onActualResume) {
            activeBannerFunctionality.appResume()
        }

        if (!onActualResume && AdmonMediation.instance.featureController.bannerFeatureController.flutterBannerFlowV2.shouldUseV2Flow()) {
            maxController.maxPlatform.bannerSwitchAttachedActivity(false)
        }
    }

    /**
     * Returning the largest Long makes an uninitialized banner report the oldest possible load age
     * rather than zero.
     */
    fun getAdTimeSinceLoad(adUnit: AdUnit): Long {
        if (!isInitialized) {
            Logger.e("Mediation: Max:", "BannerController: getAdTimeSinceLoad: Banner not initialized")
            return Long.MAX_VALUE
        }

        return activeBannerFunctionality.getAdTimeSinceLoad(adUnit)
    }

    fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        return activeBannerFunctionality.getAdUnitForAdUnitId(adUnitId)
    }

    /**
     * Builds a comma-terminated list of values, each formatted with the %.6f pattern: ceiling,
     * then floor, then post-impression ceiling. For example, ceil "1.5", floor "0.2" and post
     * "0.8" with multiple banners on give "1.500000,0.200000,0.800000,". With the flag off, the
     * floor is dropped and the result is "1.500000,0.800000,". The cast throws if adUnit is not an
     * AdUnitBanner.
     */
    fun getDynamicBidTrackValues(adUnit: AdUnit): String {
        val adUnitBanner = adUnit as AdUnitBanner
        val cpmCeil = adUnitBanner.cpmCeil
        val cpmFloor = adUnitBanner.cpmFloor
        val cpmCeilPostImpression = adUnitBanner.cpmCeilPostImpression

        if (MediationUtil.isValidString(cpmCeil) && MediationUtil.isValidString(cpmCeilPostImpression)) {
            var dynamicBidTrackValues = ""
            dynamicBidTrackValues += MediationUtil.formatStringDouble(
                cpmCeil!!.toDouble(),
                "%.6f",
            ) + ","

            // The floor is included only when multiple banners are enabled, so the list has two or
            // three entries depending on that flag.
            dynamicBidTrackValues += if (maxController.maxFeatureControllerInstance.getMultipleBanner().isFeatureEnabled && MediationUtil.isValidString(cpmFloor)) {
                MediationUtil.formatStringDouble(cpmFloor!!.toDouble(), "%.6f") + ","
            } else {
                ""
            }

            dynamicBidTrackValues += MediationUtil.formatStringDouble(
                cpmCeilPostImpression!!.toDouble(),
                "%.6f",
            ) + ","

            return dynamicBidTrackValues
        }

        // An invalid ceiling or post-impression ceiling yields an empty string, even when the
        // floor is valid.
        return ""
    }

    fun getFlutterBannerAdUnit(adUnitId: String): AdUnitBanner? {
        return activeBannerFunctionality.getFlutterBannerAdUnit(adUnitId)
    }

    fun getNameForAdUnitId(adUnitId: String): String? {
        return activeBannerFunctionality.getNameForAdUnitId(adUnitId)
    }

    fun getNameToAdUnitMap(): HashMap<String, AdUnitBanner> {
        return activeBannerFunctionality.getNameToAdUnitMap()
    }

    fun getNumberOfAdUnitsInitialised(): Int {
        return activeBannerFunctionality.getNumberOfAdUnitsInitialised()
    }

    /**
     * Runs only on iOS, only for bottom placement, and only when the loaded ad reports a positive
     * height.
     */
    fun handleBannerPositionOnAdLoad(maxPlatform: MaxPlatform, adUnit: AdUnitBanner, ad: MaxAdInfo, isFlutterBanner: Boolean) {
        if (!MediationUtil.isIOS()) {
            return
        }
        if (AdmonMediation.instance.admonConfig.mediationBannerPlacementAtTop()) {
            return
        }

        if (ad.adHeight <= 0) {
            return
        }

        val bannerPosition: BannerPosition = AdmonMediation.instance.featureController.bannerPosition
        var shouldTrack = true

        // Control variant tracks once and resets; otherwise track only when the feature is on and tracking is due
        if (bannerPosition.isControlVariant() && bannerPosition.shouldSendControlTracking()) {
            bannerPosition.resetControlTracking()
        } else if (!bannerPosition.isFeatureEnabled || !bannerPosition.shouldSendTracking()) {
            shouldTrack = false
        }

        // A control-variant user owed a tracking event still reaches bannerAdjustHeight with the
        // feature disabled, and shouldTrack is true in that case. A disabled non-control user
        // makes no call at all.
        if (bannerPosition.isFeatureEnabled || shouldTrack) {
            maxPlatform.bannerAdjustHeight(
                adUnit,
                ad.adHeight,
                bannerPosition.userVariant,
                bannerPosition.flexiBottomPadding,
                ad.networkName,
                ad.waterfallName ?: "",
                shouldTrack,
                isFlutterBanner
            )
        }
    }

    /**
     * Repeats the height adjustment using the stored lastLoadedAdHeight and loaded network, with
     * an empty waterfall name and tracking off. It does nothing until some ad has loaded with a
     * positive height.
     */
    fun handleBannerPositionOnChange(maxPlatform: MaxPlatform, adUnit: AdUnitBanner, isFlutterBanner: Boolean) {
        if (!MediationUtil.isIOS()) {
            return
        }
        if (AdmonMediation.instance.admonConfig.mediationBannerPlacementAtTop()) {
            return
        }

        val bannerPosition = AdmonMediation.instance.featureController.bannerPosition
        if (bannerPosition.isFeatureEnabled && adUnit.lastLoadedAdHeight > 0) {
            maxPlatform.bannerAdjustHeight(
                adUnit,
                adUnit.lastLoadedAdHeight,
                bannerPosition.userVariant,
                bannerPosition.flexiBottomPadding,
                adUnit.getLoadedNetwork(),
                "",
                false,
                isFlutterBanner
            )
        }
    }

    fun hide(isFlutterBanner: Boolean = false): Boolean {
        if (!isInitialized) {
            Logger.e("Mediation: Max:", "BannerController: hide: Banner not initialized")
            return false
        }

        return activeBannerFunctionality.hide(isFlutterBanner)
    }

    /**
     * Picks between multiple and single banners by the multiple-banner flag only; the
     * double-banner flag is not consulted here.
     */
    fun initPrebidBannerHandler() {
        if (maxController.maxFeatureControllerInstance.getMultipleBanner().isFeatureEnabled) {
            maxMultipleBanners.initPrebidBannerHandler()
        } else {
            maxBanners.initPrebidBannerHandler()
        }
    }

    fun initialize() {
        // The integration health check runs before the enabled check, so a disabled banner config
        // is still reported.
        MediationHealth.checkIntegration("BANNER", AdmonMediation.instance.admonConfig.mediationBannerEnabled())
        if (!AdmonMediation.instance.admonConfig.mediationBannerEnabled()) return

        // isInitialized turns true only after the active implementation has initialized. The
        // cached placement becomes the baseline that show compares against.
        activeBannerFunctionality.initialize()

        bannerPlacementAtTop = AdmonMediation.instance.admonConfig.mediationBannerPlacementAtTop()
        isInitialized = true
    }

    /*******************************************************/
    /************ Private Common Local Variable ************/
    /*******************************************************/
    private var isInitialized: Boolean = false
    private var bannerPlacementAtTop: Boolean = false

    fun isBannerPlacementAtTop(): Boolean {
        return bannerPlacementAtTop
    }

    fun onAdClicked(ad: MaxAdInfo) {
        activeBannerFunctionality.onAdClicked(ad)
        // The click is forwarded first, then recorded under the name banner_click through
        // setScreenAfterAppPause.
        AdmonMediation.instance.mediation.mediationData.setScreenAfterAppPause("banner_click")
    }

    fun onAdCollapsed(ad: MaxAdInfo) {
        activeBannerFunctionality.onAdCollapsed(ad)
    }

    fun onAdDisplayFailed(ad: MaxAdInfo, error: String) {
        activeBannerFunctionality.onAdDisplayFailed(ad, error)
    }

    fun onAdExpanded(ad: MaxAdInfo) {
        activeBannerFunctionality.onAdExpanded(ad)
    }

    fun onAdLoadFailed(adUnitId: String, error: String) {
        activeBannerFunctionality.onAdLoadFailed(adUnitId, error)
    }

    fun onAdLoaded(ad: MaxAdInfo) {
        activeBannerFunctionality.onAdLoaded(ad)
    }

    fun onAdRevenuePaid(ad: MaxAdInfo) {
        activeBannerFunctionality.onAdRevenuePaid(ad)
    }

    fun onFlutterAdLoadFailed(adUnitId: String, error: String) {
        activeBannerFunctionality.onFlutterAdLoadFailed(adUnitId, error)
    }

    fun show(isFlutterBanner: Boolean = false): Boolean {
        if (!isInitialized) {
            Logger.e("Mediation: Max:", "BannerController: show: Banner not initialized")
            return false
        }

        // Config is read afresh on each show. For example, if the cache holds false and config now
        // says true, the banner gets changePosition(true, ...) and the cache becomes true. The
        // next show with unchanged config skips the move.
        val bannerPlacementAtTop = AdmonMediation.instance.admonConfig.mediationBannerPlacementAtTop()
        if (this.bannerPlacementAtTop != bannerPlacementAtTop) {
            activeBannerFunctionality.changePosition(bannerPlacementAtTop, isFlutterBanner)
            this.bannerPlacementAtTop = bannerPlacementAtTop
        }

        // The banner is always shown through the active implementation, with true as the second
        // argument, whether or not the position changed.
        return activeBannerFunctionality.show(isFlutterBanner, true)
    }

    fun showOrHideFlutterBanners(showBanners: Boolean): Boolean {
        if (!isInitialized) {
            Logger.e("Mediation: Max:", "BannerController: showOrHideFlutterBanners: Banner not initialized")
            return false
        }
        val shouldUseV2Flow = AdmonMediation.instance.featureController.bannerFeatureController.flutterBannerFlowV2.shouldUseV2Flow()
        // Under the V2 flow the banner must first switch its attached activity; if that fails,
        // nothing is shown or hidden and false is returned.
        if (shouldUseV2Flow && !maxController.maxPlatform.bannerSwitchAttachedActivity(showBanners)) {
            Logger.d("Mediation: Max:", "BannerController: showOrHideFlutterBanners: could not switch banner activity")
            return false
        }
        return if (showBanners) {
            // The flag is inverted: V2 passes isFlutterBanner=false to use the regular banner
            // path, while the older flow passes true.
            show(!shouldUseV2Flow)
        } else {
            hide(!shouldUseV2Flow)
        }
    }

    fun updateAdUnit(placementName: String, adUnitIds: List<String>) {
        // Gated only on the config flag, not on isInitialized, so ad units can be updated before
        // initialize runs.
        if (!AdmonMediation.instance.admonConfig.mediationBannerEnabled()) return

        activeBannerFunctionality.updateAdUnit(placementName, adUnitIds)
    }

    fun updateNameToAdUnitMap(name: String, adUnit: AdUnitBanner) {
        activeBannerFunctionality.updateNameToAdUnitMap(name, adUnit)
    }
}
