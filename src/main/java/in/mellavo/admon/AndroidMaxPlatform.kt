/*
 * Implements MaxPlatform on Android by handing each call to one of four per-format objects (app
 * open, banners, interstitials, rewarded videos), to AndroidMaxController for consent,
 * initialization, user identifier and the mediation debugger, or to AndroidMaxAmazon. The class
 * has no fields, so all registry and ad state lives in those delegates and is shared by every
 * instance. Each format is registered through a pair of update calls, one keyed by ad unit id and
 * one by name, and is then looked up through matching getters. bannerAdjustHeight is the one
 * member with no delegate call.
 */
package `in`.mellavo.admon

import `in`.mellavo.admon.mediation.max.AndroidMaxController
import `in`.mellavo.admon.mediation.max.model.AndroidMaxAppOpen
import `in`.mellavo.admon.mediation.max.model.AndroidMaxBanners
import `in`.mellavo.admon.mediation.max.model.AndroidMaxInterstitials
import `in`.mellavo.admon.mediation.max.model.AndroidMaxRewardedVideos
import `in`.mellavo.admon.mediation.max.network.AndroidMaxAmazon
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitAo
import `in`.mellavo.admon.model.adUnitModel.AdUnitBanner
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.model.adUnitModel.AdUnitRv

/**
 * Results are returned exactly as the delegates produce them, with no extra checks, defaults or
 * caching added at this layer.
 */
class AndroidMaxPlatform: MaxPlatform {
    override fun showMediationDebugger() {
        AndroidMaxController.showMediationDebugger()
    }

    override fun updateAppOpenAdUnitIdToNameMap(adUnitId: String, name: String) {
        AndroidMaxAppOpen.updateAdUnitIdToNameMap(adUnitId, name)
    }

    /**
     * A null adUnit is passed straight through; what the delegate does with it decides whether the
     * name stays registered.
     */
    override fun updateAppOpenNameToAdUnitMap(name: String, adUnit: AdUnitAo?) {
        AndroidMaxAppOpen.updateNameToAdUnitMap(name, adUnit)
    }

    override fun updateBannerAdUnitIdToNameMap(adUnitId: String, name: String) {
        AndroidMaxBanners.updateAdUnitIdToNameMap(adUnitId, name)
    }

    override fun updateBannerNameToAdUnitMap(name: String, adUnit: AdUnitBanner?) {
        AndroidMaxBanners.updateNameToAdUnitMap(name, adUnit)
    }

    override fun updateInterstitialAdUnitIdToNameMap(adUnitId: String, name: String) {
        AndroidMaxInterstitials.updateAdUnitIdToNameMap(adUnitId, name)
    }

    override fun updateInterstitialNameToAdUnitMap(name: String, adUnit: AdUnitIt?) {
        AndroidMaxInterstitials.updateNameToAdUnitMap(name, adUnit)
    }

    /**
     * syncId goes to the controller unchanged and is not stored here.
     */
    override fun updateUserIdentifier(syncId: String) {
        AndroidMaxController.updateUserIdentifier(syncId)
    }

    override fun updateVideoAdUnitIdToNameMap(adUnitId: String, name: String) {
        AndroidMaxRewardedVideos.updateAdUnitIdToNameMap(adUnitId, name)
    }

    override fun updateVideoNameToAdUnitMap(name: String, adUnit: AdUnitRv?) {
        AndroidMaxRewardedVideos.updateNameToAdUnitMap(name, adUnit)
    }

    override fun videoCreateAdObj(adUnit: AdUnitRv) {
        AndroidMaxRewardedVideos.createAdObj(adUnit)
    }

    override fun videoDestroy(adUnit: AdUnitRv) {
        AndroidMaxRewardedVideos.destroy(adUnit)
    }

    /**
     * Readiness is asked of the delegate on every call, so the answer reflects the current ad
     * state rather than a stored flag.
     */
    override fun videoIsReady(adUnit: AdUnitRv): Boolean = AndroidMaxRewardedVideos.isReady(adUnit)


    /**
     * The Boolean result comes from the delegate as is, and isAmazonEnabled only selects behaviour
     * inside it.
     */
    override fun videoLoad(adUnit: AdUnitRv, isAmazonEnabled: Boolean): Boolean = AndroidMaxRewardedVideos.load(adUnit, isAmazonEnabled)


    /**
     * The ceiling and floor arrive as nullable strings and are forwarded without parsing. The
     * rewarded delegate names this method videoSetDynamicBids, while the interstitial and banner
     * delegates use setDynamicBids.
     */
    override fun videoSetDynamicBids(
        adUnit: AdUnitRv,
        cpmCeil: String?,
        cpmFloor: String?,
        disablePrecache: Boolean
    ): Boolean = AndroidMaxRewardedVideos.videoSetDynamicBids(adUnit, cpmCeil, cpmFloor, disablePrecache)


    override fun videoShow(adUnit: AdUnitRv): Boolean = AndroidMaxRewardedVideos.show(adUnit)


    /**
     * The getter has no backing field, so each read asks the delegate again. Interstitials expose
     * a property here, while rewarded videos below are read through getter functions.
     */
    override val interstitialInitializedPlacementNames: List<String>
        get() = AndroidMaxInterstitials.initializedPlacementNames


    override val videoInitializedPlacementNames: List<String>
        get() = AndroidMaxRewardedVideos.getInitializedPlacementNames()


    /**
     * Recomputed by the delegate on every read and never cached by this class.
     */
    override val interstitialNumberOfAdUnitsInitialised: Int
        get() = AndroidMaxInterstitials.numberOfAdUnitsInitialised

    override val videoNumberOfAdUnitsInitialised: Int
        get() = AndroidMaxRewardedVideos.getVideoNumberOfAdUnitsInitialised()


    override fun initializeAmazon(appId: String) {
        AndroidMaxAmazon.initializeAmazon(appId)
    }

    /**
     * Exposed as a property, but each read calls the controller function again.
     */
    override val isDoNotSell: Boolean
        get() = AndroidMaxController.isDoNotSell()


    override fun hasUserConsent(): Boolean = AndroidMaxController.hasUserConsent()


    override fun grantConsent() {
        AndroidMaxController.grantConsent()
    }

    override fun revokeConsent() {
        AndroidMaxController.revokeConsent()
    }

    /**
     * A null list is forwarded unchanged, so any handling of a missing session list happens in the
     * controller.
     */
    override fun initialize(sessionAdUnitIds: List<String>?) {
        AndroidMaxController.initialize(sessionAdUnitIds)
    }

    override fun interstitialCreateAdObj(adUnit: AdUnitIt) {
        AndroidMaxInterstitials.createAdObj(adUnit)
    }

    override fun interstitialDestroy(adUnit: AdUnitIt) {
        AndroidMaxInterstitials.destroy(adUnit)
    }

    override fun interstitialIsReady(adUnit: AdUnitIt): Boolean  = AndroidMaxInterstitials.isReady(adUnit)


    override fun interstitialLoad(adUnit: AdUnitIt, isAmazonEnabled: Boolean): Boolean = AndroidMaxInterstitials.load(adUnit, isAmazonEnabled)


    /**
     * cpmCeil and cpmFloor may each be null and are passed unparsed, together with
     * disablePrecache, to the interstitial delegate.
     */
    override fun interstitialSetDynamicBids(
        adUnit: AdUnitIt,
        cpmCeil: String?,
        cpmFloor: String?,
        disablePrecache: Boolean
    ): Boolean =
        AndroidMaxInterstitials.setDynamicBids(adUnit, cpmCeil, cpmFloor, disablePrecache)


    override fun interstitialShow(adUnit: AdUnitIt): Boolean = AndroidMaxInterstitials.show(adUnit)


    override fun bannerAdjustHeight(
        adUnit: AdUnitBanner,
        adHeight: Double,
        userVariant: Int,
        flexiPadding: Double,
        networkName: String,
        waterfallName: String,
        shouldSendTracking: Boolean,
        isFlutterBanner: Boolean
    ) {
        // Nothing to do on Android
    }

    override fun bannerChangePosition(
        adUnit: AdUnitBanner,
        mediationBannerPlacementAtTop: Boolean,
        isFlutterBanner: Boolean
    ) {
        // The top or bottom choice and the Flutter flag are both left to the delegate to apply.
        AndroidMaxBanners.changePosition(adUnit, mediationBannerPlacementAtTop, isFlutterBanner)
    }

    override fun bannerCreateAdView(
        adUnit: AdUnitBanner,
        createOverlay: Boolean,
        isFlutterBanner: Boolean,
        isDoubleBanner: Boolean
    ): Boolean = AndroidMaxBanners.createAdView(adUnit, createOverlay, isFlutterBanner)


    override fun bannerHide(
        adUnit: AdUnitBanner,
        isFlutterBanner: Boolean,
        stopAutoRefresh: Boolean
    ): Boolean = AndroidMaxBanners.hide(adUnit, isFlutterBanner)


    override fun bannerHideOverlay(isFlutterBanner: Boolean, position: String) {
        AndroidMaxBanners.hideOverlay(isFlutterBanner, position)
    }

    override fun bannerLoad(
        adUnit: AdUnitBanner,
        isAmazonEnabled: Boolean,
        disableAutoRefresh: Boolean,
        isFlutterBanner: Boolean
    ): Boolean =
        AndroidMaxBanners.load(adUnit, isAmazonEnabled, disableAutoRefresh, isFlutterBanner)


    override fun bannerSetDynamicBids(
        adUnit: AdUnitBanner,
        cpmCeil: String?,
        cpmFloor: String?,
        disablePrecache: Boolean,
        isFlutterBanner: Boolean
    ): Boolean =
        AndroidMaxBanners.setDynamicBids(adUnit, cpmCeil, cpmFloor, disablePrecache, isFlutterBanner)


    override fun bannerShow(
        adUnit: AdUnitBanner,
        disableAutoRefresh: Boolean,
        isFlutterBanner: Boolean,
        position: String
    ): Boolean =
        AndroidMaxBanners.show(adUnit, disableAutoRefresh, isFlutterBanner)


    override fun bannerShowOverlay(isFlutterBanner: Boolean, position: String) {
        AndroidMaxBanners.showOverlay(isFlutterBanner, position)
    }

    override fun bannerStopAutoRefresh(adUnit: AdUnitBanner) {
        AndroidMaxBanners.stopAutoRefresh(adUnit)
    }

    /**
     * Returns whatever the delegate reports for moving banners to or from the Flutter activity.
     */
    override fun bannerSwitchAttachedActivity(useFlutterActivity: Boolean): Boolean = AndroidMaxBanners.switchAttachedActivity(useFlutterActivity)


    override fun appOpenCreateAdObj(adUnit: AdUnitAo) {
        AndroidMaxAppOpen.createAdObj(adUnit)
    }

    override fun appOpenIsReady(adUnit: AdUnitAo): Boolean = AndroidMaxAppOpen.isReady(adUnit)


    override fun appOpenLoad(adUnit: AdUnitAo): Boolean = AndroidMaxAppOpen.load(adUnit)


    override fun appOpenShow(adUnit: AdUnitAo): Boolean = AndroidMaxAppOpen.show(adUnit)


    /**
     * Lookup by id returns the base AdUnit type, whereas lookup by name returns AdUnitAo, so
     * callers of this method must cast to reach members specific to app open.
     */
    override fun getAppOpenAdUnitForAdUnitId(adUnitId: String): AdUnit? = AndroidMaxAppOpen.getAdUnitForAdUnitId(adUnitId)


    override fun getAppOpenAdUnitForName(name: String): AdUnitAo? = AndroidMaxAppOpen.getAdUnitForName(name)


    /**
     * The cast is unchecked because generic types are erased at run time. Only the HashMap class
     * itself is verified here, so a value of another type would fail later, with
     * ClassCastException at the point where a caller reads it.
     */
    override val appOpenNameToAdUnitMap: HashMap<String, AdUnitAo>
        @Suppress("UNCHECKED_CAST") get() = AndroidMaxAppOpen.nameToAdUnitMap as HashMap<String, AdUnitAo>


    override fun getAppOpenNameForAdUnitId(adUnitId: String): String?  = AndroidMaxAppOpen.getNameForAdUnitId(adUnitId)


    /**
     * May be null, for example when the delegate has no banner unit without an ad view.
     */
    override val bannerAdUnitWithNullAdView: AdUnitBanner?
        get() = AndroidMaxBanners.getAdUnitWithNullAdView()


    override val bannerNameToAdUnitMap: HashMap<String, AdUnitBanner>
        /**
         * Same unchecked cast as the app open map: the element types are not verified when the
         * getter runs.
         */
        @Suppress("UNCHECKED_CAST") get() = AndroidMaxBanners.getNameToAdUnitMap() as HashMap<String, AdUnitBanner>


    override fun getBannerAdUnitForAdUnitId(adUnitId: String): AdUnit? =
        AndroidMaxBanners.getAdUnitForAdUnitId(adUnitId)


    override fun getBannerAdUnitForName(name: String): AdUnitBanner? =  AndroidMaxBanners.getAdUnitForName(name)


    override fun getBannerNameForAdUnitId(adUnitId: String): String?  =  AndroidMaxBanners.getNameForAdUnitId(adUnitId)




    override val bannerNumberOfAdUnitsInitialised: Int
        get() = AndroidMaxBanners.getNumberOfAdUnitsInitialised()


    /**
     * Taken directly from the interstitial delegate on each read and may be null.
     */
    override val interstitialAdUnitWithLastInitializedAdObj: AdUnitIt?
        get() = AndroidMaxInterstitials.adUnitWithLastInitializedAdObj


    override fun getInterstitialAdUnitForAdUnitId(adUnitId: String): AdUnit?  =  AndroidMaxInterstitials.getAdUnitForAdUnitId(adUnitId)


    override fun getInterstitialAdUnitForName(name: String): AdUnitIt?  =  AndroidMaxInterstitials.getAdUnitForName(name)


    override val interstitialAdUnitWithNullAdObj: AdUnitIt?
        get() = AndroidMaxInterstitials.adUnitWithNullAdObj


    override fun getInterstitialNameForAdUnitId(adUnitId: String): String? =  AndroidMaxInterstitials.getNameForAdUnitId(adUnitId)


    override val interstitialNameToAdUnitMap: HashMap<String, AdUnitIt>
        /**
         * Unchecked cast, so a wrongly typed entry surfaces only when a caller reads that entry.
         */
        @Suppress("UNCHECKED_CAST") get() = AndroidMaxInterstitials.nameToAdUnitMap as HashMap<String, AdUnitIt>


    override fun getVideoAdUnitForAdUnitId(adUnitId: String): AdUnit? = AndroidMaxRewardedVideos.getAdUnitForAdUnitId(adUnitId)


    override fun getVideoAdUnitForName(name: String): AdUnitRv? = AndroidMaxRewardedVideos.getAdUnitForName(name)


    override fun getVideoNameForAdUnitId(adUnitId: String): String? = AndroidMaxRewardedVideos.getNameForAdUnitId(adUnitId)


    override val videoNameToAdUnitMap: HashMap<String, AdUnitRv>
        /**
         * Unchecked cast of the rewarded delegate's map, with the same late failure as the other
         * maps.
         */
        @Suppress("UNCHECKED_CAST") get() = AndroidMaxRewardedVideos.getNameToAdUnitMap() as HashMap<String, AdUnitRv>


    override fun getFlutterAdUnit(adUnitId: String): AdUnitBanner?  = AndroidMaxBanners.getFlutterAdUnit()


}
