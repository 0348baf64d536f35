/*
 * Declares the mediation operations for four ad formats: interstitial (AdUnitIt), video
 * (AdUnitRv), banner (AdUnitBanner) and app open (AdUnitAo). Each format keeps two lookups, one
 * from name to ad unit and one from ad unit id to name, and each has its own update methods and
 * getters. Ads are driven through per-format create, load, ready-check, show and destroy calls,
 * alongside consent and initialization. Default arguments declared here apply to every
 * implementation, because Kotlin overrides cannot redeclare them.
 */
package `in`.mellavo.admon

import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitAo
import `in`.mellavo.admon.model.adUnitModel.AdUnitBanner
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.model.adUnitModel.AdUnitRv

/**
 * Silences the long-parameter-list and too-many-functions lint rules that this interface would
 * otherwise trip.
 */
@SuppressWarnings("LongParameterList", "TooManyFunctions")
interface MaxPlatform {
    // Initialization
    fun initialize(sessionAdUnitIds: List<String>? = null)

    val isDoNotSell: Boolean

    fun grantConsent()

    fun revokeConsent()

    fun showMediationDebugger()

    fun hasUserConsent(): Boolean

    val interstitialNumberOfAdUnitsInitialised: Int

    val videoNumberOfAdUnitsInitialised: Int

    fun updateInterstitialNameToAdUnitMap(name: String, adUnit: AdUnitIt?)

    fun updateVideoNameToAdUnitMap(name: String, adUnit: AdUnitRv?)

    /**
     * The declared type is a mutable HashMap, so anyone holding this reference can change entries
     * without going through updateVideoNameToAdUnitMap.
     */
    val videoNameToAdUnitMap: HashMap<String, AdUnitRv>

    fun getVideoAdUnitForName(name: String): AdUnitRv?

    fun getVideoAdUnitForAdUnitId(adUnitId: String): AdUnit?

    val interstitialNameToAdUnitMap: HashMap<String, AdUnitIt>

    fun getInterstitialAdUnitForName(name: String): AdUnitIt?

    fun getVideoNameForAdUnitId(adUnitId: String): String?

    fun getInterstitialNameForAdUnitId(adUnitId: String): String?

    fun getInterstitialAdUnitForAdUnitId(adUnitId: String): AdUnit?

    fun updateVideoAdUnitIdToNameMap(adUnitId: String, name: String)

    /**
     * Pairs with updateInterstitialNameToAdUnitMap: that method is keyed by name, while this one
     * is keyed by ad unit id.
     */
    fun updateInterstitialAdUnitIdToNameMap(adUnitId: String, name: String)

    fun updateBannerNameToAdUnitMap(name: String, adUnit: AdUnitBanner?)

    /**
     * Nullable, so callers must handle the case where no banner unit matches.
     */
    val bannerAdUnitWithNullAdView: AdUnitBanner?

    val bannerNameToAdUnitMap: HashMap<String, AdUnitBanner>

    fun getBannerAdUnitForName(name: String): AdUnitBanner?

    fun getBannerNameForAdUnitId(adUnitId: String): String?

    fun updateBannerAdUnitIdToNameMap(adUnitId: String, name: String)

    /**
     * Like the other ForAdUnitId lookups, this returns the base AdUnit rather than AdUnitBanner,
     * so banner-specific members need a cast. getBannerAdUnitForName returns the typed unit.
     */
    fun getBannerAdUnitForAdUnitId(adUnitId: String): AdUnit?

    val bannerNumberOfAdUnitsInitialised: Int

    fun updateAppOpenNameToAdUnitMap(name: String, adUnit: AdUnitAo?)

    val appOpenNameToAdUnitMap: HashMap<String, AdUnitAo>

    fun getAppOpenAdUnitForName(name: String): AdUnitAo?

    fun updateAppOpenAdUnitIdToNameMap(adUnitId: String, name: String)

    fun getAppOpenNameForAdUnitId(adUnitId: String): String?

    fun getAppOpenAdUnitForAdUnitId(adUnitId: String): AdUnit?

    fun updateUserIdentifier(syncId: String)

    /**
     * Both this and interstitialAdUnitWithLastInitializedAdObj are nullable, so callers must
     * handle the case where no unit matches.
     */
    val interstitialAdUnitWithNullAdObj: AdUnitIt?

    val interstitialAdUnitWithLastInitializedAdObj: AdUnitIt?

    val interstitialInitializedPlacementNames: List<String>

    val videoInitializedPlacementNames: List<String>

    fun getFlutterAdUnit(adUnitId: String = ""): AdUnitBanner?

    fun bannerLoad(
        adUnit: AdUnitBanner,
        isAmazonEnabled: Boolean,
        disableAutoRefresh: Boolean = false,
        isFlutterBanner: Boolean = false
    ): Boolean

    /**
     * stopAutoRefresh defaults to true, so a plain bannerHide(adUnit) asks for refreshing to stop.
     * bannerLoad and bannerShow, by contrast, default disableAutoRefresh to false.
     */
    fun bannerHide(
        adUnit: AdUnitBanner,
        isFlutterBanner: Boolean = false,
        stopAutoRefresh: Boolean = true
    ): Boolean

    /**
     * position defaults to "left" here, in bannerShowOverlay and in bannerShow. A change to one
     * default should be matched in the others so that omitted positions stay consistent.
     */
    fun bannerHideOverlay(isFlutterBanner: Boolean = false, position: String = "left")

    fun bannerShow(
        adUnit: AdUnitBanner,
        disableAutoRefresh: Boolean = false,
        isFlutterBanner: Boolean = false,
        position: String = "left"
    ): Boolean

    fun bannerStopAutoRefresh(adUnit: AdUnitBanner)

    fun initializeAmazon(appId: String)

    fun videoLoad(
        adUnit: AdUnitRv,
        isAmazonEnabled: Boolean
    ): Boolean

    fun interstitialLoad(
        adUnit: AdUnitIt,
        isAmazonEnabled: Boolean
    ): Boolean

    /**
     * Beyond the new height and flexiPadding, callers must pass userVariant, networkName,
     * waterfallName and shouldSendTracking on every call. Only isFlutterBanner has a default.
     */
    fun bannerAdjustHeight(
        adUnit: AdUnitBanner,
        adHeight: Double,
        userVariant: Int,
        flexiPadding: Double,
        networkName: String,
        waterfallName: String,
        shouldSendTracking: Boolean,
        isFlutterBanner: Boolean = false
    )

    fun bannerShowOverlay(isFlutterBanner: Boolean = false, position: String = "left")

    /**
     * All three flags default to false, so bannerCreateAdView(adUnit) requests a single,
     * non-overlay, non-Flutter view.
     */
    fun bannerCreateAdView(
        adUnit: AdUnitBanner,
        createOverlay: Boolean = false,
        isFlutterBanner: Boolean = false,
        isDoubleBanner: Boolean = false
    ): Boolean

    fun bannerChangePosition(
        adUnit: AdUnitBanner,
        mediationBannerPlacementAtTop: Boolean,
        isFlutterBanner: Boolean = false
    )

    fun bannerSwitchAttachedActivity(useFlutterActivity: Boolean): Boolean

    /**
     * cpmCeil and cpmFloor are nullable strings rather than numbers, so any parsing falls to the
     * implementation. disablePrecache defaults to false in all three SetDynamicBids methods.
     */
    fun interstitialSetDynamicBids(
        adUnit: AdUnitIt,
        cpmCeil: String?,
        cpmFloor: String?,
        disablePrecache: Boolean = false
    ): Boolean

    fun videoSetDynamicBids(
        adUnit: AdUnitRv,
        cpmCeil: String?,
        cpmFloor: String?,
        disablePrecache: Boolean = false
    ): Boolean

    fun bannerSetDynamicBids(
        adUnit: AdUnitBanner,
        cpmCeil: String?,
        cpmFloor: String?,
        disablePrecache: Boolean = false,
        isFlutterBanner: Boolean = false
    ): Boolean

    fun appOpenLoad(adUnit: AdUnitAo): Boolean

    fun interstitialIsReady(adUnit: AdUnitIt): Boolean

    fun videoIsReady(adUnit: AdUnitRv): Boolean

    fun appOpenIsReady(adUnit: AdUnitAo): Boolean

    fun interstitialShow(adUnit: AdUnitIt): Boolean

    fun videoShow(adUnit: AdUnitRv): Boolean

    fun appOpenShow(adUnit: AdUnitAo): Boolean

    fun interstitialCreateAdObj(adUnit: AdUnitIt)

    fun interstitialDestroy(adUnit: AdUnitIt)

    fun videoCreateAdObj(adUnit: AdUnitRv)

    fun videoDestroy(adUnit: AdUnitRv)

    fun appOpenCreateAdObj(adUnit: AdUnitAo)
}
