/*
 * Manages AppLovin MAX banner views for an Android host: it creates one MaxAdView per ad unit id,
 * attaches it to the activity's content root at the top or bottom with an adaptive height, and
 * then loads, shows, hides, repositions and moves it between activities. Regular banners are keyed
 * by ad unit id, with separate id→name and name→unit maps for lookups, while a single Flutter
 * banner is held through weak references and tied to the Flutter activity. Public calls check for
 * a view and an activity on the calling thread, then post the view work to that activity's UI
 * thread. createAdView must run before load, show, hide or changePosition, which otherwise log and
 * return false or return early. An optional transparent clickable overlay shares the banner's
 * layout params and is shown or hidden on its own.
 */
package `in`.mellavo.admon.mediation.max.model

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout.LayoutParams
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.mbridge.msdk.dycreator.baseview.BaseViewHelper
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.mediation.max.AndroidMaxController
import `in`.mellavo.admon.mediation.max.AndroidMaxFlutterController
import `in`.mellavo.admon.mediation.max.network.AndroidMaxAmazon
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitBanner
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import java.lang.ref.WeakReference
import java.util.HashMap

object AndroidMaxBanners {

    /**
     * Maps ad unit id to placement name; together with nameToAdUnitMap it forms the id→name→unit
     * chain that getAdUnitForAdUnitId walks, so an id missing from either map resolves to null.
     */
    private val adUnitIdToNameMap: HashMap<String, String> = HashMap()
    /**
     * Values can be null when updateNameToAdUnitMap is passed null; getAdUnitWithNullAdView scans
     * this map's keys.
     */
    private val nameToAdUnitMap: HashMap<String, AdUnitBanner?> = HashMap()
    /**
     * Holds only regular (non-Flutter) banners, by strong reference, so they stay reachable across
     * activity switches; the Flutter view is kept in flutterAdUnitView instead.
     */
    private val adUnitIdToViewMap: HashMap<String, MaxAdView> = HashMap()
    /**
     * Weak so the overlay does not keep a view of an old activity alive; once it is cleared,
     * getBannerOverlay returns null and addViewToActivity builds a new overlay.
     */
    private var bannerOverlayRef: WeakReference<View>? = null
    /**
     * Shared by every banner: the window-insets listener and changePosition write it, and
     * changePosition reads it for top placement; it stays 0 until an insets pass or a configured
     * margin sets it.
     */
    private var topMargin = 0

    /**
     * Runs on the UI thread, posted by createAdView. Moves the banner into the content root and
     * optionally adds or moves the overlay; the banner is added before a new overlay, so the
     * overlay sits above it in child order.
     */
    private fun addViewToActivity(
            activity: Activity,
            view: MaxAdView,
            createOverlay: Boolean,
            isFlutterBanner: Boolean,
            params: LayoutParams,
    ) {
        // Take the parent view group
        val viewGroup = activity.findViewById<ViewGroup>(android.R.id.content)

        // Find existing parent (current view group)
        val currentViewGroup = view.parent as? ViewGroup
        // A View can have only one parent, and addView on a view that still has one throws
        // IllegalStateException, so it is detached first.
        currentViewGroup?.removeView(view)

        // Make the view invisible if the flag is set
        if (BaseViewHelper.getExperimentVariant2(AdmonMediation.Companion, "admon_banner_visible_on_create_v2") != 0
        ) {
            // When the experiment variant is anything other than 0, the banner starts GONE and
            // only appears after show sets it VISIBLE.
            view.visibility = View.GONE
        }

        // Throws if the activity has no content view.
        viewGroup!!.addView(view)

        // Explicitly requesting window insets to make sure for status bar inset.
        view.requestApplyInsets()

        // Adding a local banner 'cover' when `createOverlay` is true.
        if (createOverlay) {
            // Looks up the overlay of the same kind (Flutter or regular), so each kind keeps at
            // most one overlay.
            val bannerOverlay = getBannerOverlay(isFlutterBanner)

            if (bannerOverlay == null) {
                // The new overlay is clickable but starts GONE; once showOverlay makes it visible,
                // it takes touches over the banner's area instead of the banner.
                val newBannerOverlay = View(activity)
                // Set a transparent background
                newBannerOverlay.setBackgroundColor(activity.resources.getColor(android.R.color.transparent, activity.theme))
                newBannerOverlay.isClickable = true
                newBannerOverlay.visibility = View.GONE
                // Uses the same params object as the banner, so the overlay covers exactly the
                // banner's area and follows changePositionOfView.
                newBannerOverlay.layoutParams = params
                // Add to the root view after the AdView
                viewGroup!!.addView(newBannerOverlay)

                if (isFlutterBanner) {
                    flutterBannerOverlayRef = WeakReference(newBannerOverlay)
                } else {
                    bannerOverlayRef = WeakReference(newBannerOverlay)
                }
            } else {
                // the overlay view is already present.
                bannerOverlay.layoutParams = params
                // Removing and re-adding also puts the overlay last in the child order, above the
                // newly added banner; an overlay with no parent is not re-added here.
                if (bannerOverlay.parent != null) {
                    // The overlay already has a parent, so move it to this root view.
                    val parentViewGroup = bannerOverlay.parent
                    (parentViewGroup as ViewGroup).removeView(bannerOverlay)
                    viewGroup!!.addView(bannerOverlay)
                }
            }
        }
    }

    /**
     * Only stops refresh and leaves visibility unchanged, unlike hideView.
     */
    private fun stopAutoRefreshView(view: MaxAdView) {
        view.stopAutoRefresh()
    }

    /**
     * GONE also frees the banner's space in layout; show reverses this by setting VISIBLE and
     * starting or stopping refresh according to its flag.
     */
    private fun hideView(view: MaxAdView) {
        // hide the view and pause
        view.visibility = View.GONE
        view.stopAutoRefresh()
    }

    /**
     * Moves every regular banner and the regular overlay into the target activity's content root;
     * the Flutter banner and its overlay are not in these references and stay where they are. If
     * the activity has no content view, nothing moves.
     */
    private fun reattachViewsToActivity(activity: Activity) {
        val views = adUnitIdToViewMap.values

        // Grab the current root application view
        val targetRootViewGroup = activity.findViewById<ViewGroup>(android.R.id.content)
        if (targetRootViewGroup != null) {
            for (view in views) {
                // Attach to the requested activity
                attachViewToTargetRoot(view, targetRootViewGroup)
            }

            getBannerOverlay(false)?.let { attachViewToTargetRoot(it, targetRootViewGroup) }
        }
    }

    /**
     * Must run on the UI thread; assigning layoutParams triggers a new layout of the banner.
     */
    private fun changePositionOfView(view: MaxAdView, params: LayoutParams, isFlutterBanner: Boolean) {
        // The view and overlay should share the same layout params.
        view.layoutParams = params
        getBannerOverlay(isFlutterBanner)?.let { it.layoutParams = params }
    }

    /**
     * bringToFront keeps the overlay above a banner that was re-added after it.
     */
    private fun showBannerOverlay(isFlutterBanner: Boolean) {
        getBannerOverlay(isFlutterBanner)?.let {
            it.visibility = View.VISIBLE
            it.bringToFront()
        }
    }

    private fun hideBannerOverlay(isFlutterBanner: Boolean) {
        getBannerOverlay(isFlutterBanner)?.let { it.visibility = View.GONE }
    }

    //    =================================== private methods: ===========================

    private fun attachViewToTargetRoot(view: View, targetRootViewGroup: ViewGroup) {
        val currentRootViewGroup = view.parent as? ViewGroup

        // Skips when the view is already in the target, which avoids a needless detach and re-add.
        if (currentRootViewGroup == targetRootViewGroup) return

        currentRootViewGroup?.removeView(view)
        targetRootViewGroup.addView(view)
    }

    /**
     * Built once from the first adUnit passed to createAdView with isFlutterBanner set; later
     * calls do not replace it.
     */
    private var flutterAdUnit: AdUnitBanner? = null
    /**
     * Weak: if nothing else holds the Flutter view it can be collected, after which
     * getFlutterAdView returns null and createAdView will build a new one.
     */
    private var flutterAdUnitView: WeakReference<MaxAdView>? = null
    private var flutterBannerOverlayRef: WeakReference<View>? = null

    /**
     * Returns null both when no overlay was ever made and when the weak reference has been
     * cleared.
     */
    private fun getBannerOverlay(isFlutterBanner: Boolean): View? {
        return if (isFlutterBanner) {
            if (flutterBannerOverlayRef == null) return null
            flutterBannerOverlayRef!!.get()
        } else {
            if (bannerOverlayRef == null) return null
            bannerOverlayRef!!.get()
        }
    }

    private fun getFlutterAdView(): MaxAdView? {
        return if (flutterAdUnitView == null) null else flutterAdUnitView!!.get()
    }

    /**
     * Returns null for unknown ids; stored entries are never null because the map's value type is
     * non-null.
     */
    private fun getViewForAdUnitId(adUnitId: String): MaxAdView? {
        if (!adUnitIdToViewMap.containsKey(adUnitId)) return null
        return adUnitIdToViewMap[adUnitId]
    }

    /**
     * Writes, then reads back and compares by identity; an error is logged only when the read-back
     * value is not the view just written.
     */
    private fun updateAdUnitIdToViewMap(adUnitId: String, value: MaxAdView) {
        adUnitIdToViewMap[adUnitId] = value

        // Read the cached value and check if it is same as the value set
        val cacheValue = adUnitIdToViewMap[adUnitId]
        if (cacheValue != null && cacheValue === value) return
        Logger.e(
                "Mediation: Max:",
                "MaxBanners: Banner updateAdUnitIdToViewMap could not write to map",
        )
    }

    /**
     * Builds fresh layout params at the adaptive height, so earlier margins are dropped and bottom
     * placement gets a top margin of 0. Example: an adaptive height of 50 dp on a density-2 screen
     * gives MATCH_PARENT × 100 px.
     */
    fun changePosition(
            adUnit: AdUnitBanner,
            mediationBannerPlacementAtTop: Boolean,
            isFlutterBanner: Boolean
    ) {
        val tag =
                (if (isFlutterBanner) "MaxFlutterBanners"
                else "MaxBanners")

        var adView: MaxAdView? = null
        // Flutter banners ignore adUnit and use the single stored Flutter view.
        adView = if (isFlutterBanner) getFlutterAdView() else getViewForAdUnitId(adUnit.adUnitId)

        if (adView == null) {
            Logger.w(
                    "Mediation: Max:",
                    tag + ": adView not present for banner in changePosition",
            )
            return
        }

        // Take activity object
        val activity =
                if (isFlutterBanner) AdmonMediationSettings.instance.flutterActivity
                else AdmonMediationSettings.instance.activity
        if (activity == null) {
            Logger.w(
                    "Mediation: Max:",
                    tag + ": " + "activity not present to changePosition"
            )
            return
        }

        val heightDp = MaxAdFormat.BANNER.getAdaptiveSize(activity).height
        val adaptiveHeight = AppLovinSdkUtils.dpToPx(activity, heightDp)

        val params = LayoutParams(LayoutParams.MATCH_PARENT, adaptiveHeight)

        if (mediationBannerPlacementAtTop) {
            params.gravity = Gravity.TOP

            // check if the banner top margin is set (explicitly) anywhere
            if (AdmonMediation.instance.admonConfig.bannerTopMargin() != -1) {
                // A configured margin other than -1 overrides the last inset value and is saved
                // into the shared topMargin; -1 keeps whatever the insets listener last stored.
                topMargin = AdmonMediation.instance.admonConfig.bannerTopMargin()
            }
            // set the top margin.
            params.topMargin = topMargin
        } else {
            params.gravity = Gravity.BOTTOM
        }

        // Capture parameters for closure
        val banner = adView
        // The UI update is posted, so the method returns before the view moves.
        activity.runOnUiThread { changePositionOfView(banner, params, isFlutterBanner) }
    }

    /**
     * Returns false when no activity is available. When a view of this kind already exists, it
     * returns isFlutterBanner, so a repeat call yields true for Flutter and false for a regular
     * banner. Otherwise it builds and configures a new view, posts its attachment and returns
     * true.
     */
    fun createAdView(
            adUnit: AdUnitBanner,
            createOverlay: Boolean,
            isFlutterBanner: Boolean
    ): Boolean {

        val isBanner: Boolean =
                if (isFlutterBanner) {
                    getFlutterAdView() == null
                } else {
                    getViewForAdUnitId(adUnit.adUnitId) == null
                }
        // Example: a second createAdView for a regular id already in adUnitIdToViewMap returns
        // false without creating anything.
        if (!isBanner) return isFlutterBanner

        // This runs before the activity check, so flutterAdUnit can be set even when the call then
        // returns false.
        if (isFlutterBanner && flutterAdUnit == null) {
            flutterAdUnit =
                    AdUnitBanner(
                            adUnit.name,
                            MediationConstants.AD_TYPE_BANNER,
                            MediationConstants.AD_GAME_PLACEMENT_BANNER,
                            adUnit.adUnitId,
                            "banner",
                            MediationConstants.AD_MEDIATION_SOURCE_MAX
                    )
            flutterAdUnit!!.isFlutterBanner = true
        }

        val activity =
                (if (isFlutterBanner) AdmonMediationSettings.instance.flutterActivity
                else AdmonMediationSettings.instance.activity)
                        ?: return false

        val multipleAdUnit =
                MaxAdView(
                        adUnit.adUnitId,
                        activity
                )

        multipleAdUnit.setPlacement(adUnit.name)

        // Set refresh rate if available from feature controller
        if (AdmonMediation.instance
                        .featureController
                        .limitedAdTypesInit.isFeatureEnabled
        ) {
            val phase =
                    AdmonMediation.instance
                            .featureController
                            .limitedAdTypesInit.currentPhase
            val bannerRefreshRate =
                    AdmonMediation.instance
                            .featureController
                            .limitedAdTypesInit.bannerRefreshRate
            // Example: phase 2 with a rate of 30 sets ad_refresh_seconds to "30"; phase 1 or a
            // rate of 0 leaves the parameter unset.
            if (phase >= 2 && bannerRefreshRate > 0) {
                multipleAdUnit.setExtraParameter(
                        "ad_refresh_seconds",
                        bannerRefreshRate.toString()
                )
            }
        }

        // A transparent background is set by default.
        multipleAdUnit.setBackgroundColor(activity.resources.getColor(android.R.color.transparent, activity.theme))

        // Matches the adaptive height computed just below for the layout params.
        multipleAdUnit.setExtraParameter("adaptive_banner", "true")

        val heightDp = MaxAdFormat.BANNER.getAdaptiveSize(activity).height
        val adaptiveHeight = AppLovinSdkUtils.dpToPx(activity, heightDp)

        val params = LayoutParams(LayoutParams.MATCH_PARENT, adaptiveHeight)

        // Read once at creation; the listener below captures this value, so later config changes
        // do not alter whether insets move this banner.
        val allowRootContentView = AdmonMediation.instance.admonConfig.mediationBannerPlacementAtTop()

        // Runs on every insets dispatch and records the top system inset into the shared
        // topMargin, even for bottom banners. Example: an inset of 63 px with a margin config of
        // -1 gives topMargin 63; with a config of 10 it becomes 10.
        multipleAdUnit.setOnApplyWindowInsetsListener { v, insets ->
            topMargin = insets.systemWindowInsetTop

            // a configured banner top margin value takes priority.
            if (AdmonMediation.instance.admonConfig.bannerTopMargin() != -1) {
                topMargin = AdmonMediation.instance.admonConfig.bannerTopMargin()
            }
            if (allowRootContentView) {
                // Only apply the top margin when the banner is placed at the top

                // a configured banner top margin value takes priority.
                if (AdmonMediation.instance.admonConfig.bannerTopMargin() != -1) {
                    topMargin = AdmonMediation.instance.admonConfig.bannerTopMargin()
                }

                // Requests layout only when the margin actually changed, so repeated insets do not
                // cause repeated layout passes; params is the object assigned to the view, so
                // mutating it changes the banner directly.
                if (params.topMargin != topMargin) {
                    params.topMargin = topMargin
                    v.requestLayout()
                }
            }
            insets
        }

        if (allowRootContentView) {
            params.gravity = Gravity.TOP
        } else {
            params.gravity = Gravity.BOTTOM
        }

        // Set layout params on the view before use
        multipleAdUnit.layoutParams = params

        // Attach the view on the UI thread
        activity.runOnUiThread {
            // Attachment is posted and happens after createAdView returns, but the listeners and
            // the map entry below are set at once, so a following load can already find the view.
            addViewToActivity(
                    activity,
                    multipleAdUnit,
                    createOverlay,
                    isFlutterBanner,
                    params
            )
        }

        // The Flutter view is not stored in adUnitIdToViewMap; a new one replaces the weak
        // reference to the previous one.
        if (isFlutterBanner) {
            // Only one flutter banner view is kept at a time.
            multipleAdUnit.setRevenueListener(AndroidMaxFlutterController)
            multipleAdUnit.setListener(AndroidMaxFlutterController)
            multipleAdUnit.setAdReviewListener(AndroidMaxFlutterController)
            multipleAdUnit.setRequestListener(AndroidMaxFlutterController)
            flutterAdUnitView = WeakReference(multipleAdUnit)
            return true
        }

        multipleAdUnit.setRevenueListener(AndroidMaxController)
        multipleAdUnit.setListener(AndroidMaxController)
        multipleAdUnit.setAdReviewListener(AndroidMaxController)
        multipleAdUnit.setRequestListener(AndroidMaxController)
        // Registers the view so later calls keyed by adUnit.adUnitId find it.
        updateAdUnitIdToViewMap(adUnit.adUnitId, multipleAdUnit)
        return true
    }

    /**
     * Two-step lookup that yields null if the id has no name or the name has no unit.
     */
    fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        val name = getNameForAdUnitId(adUnitId) ?: return null

        return getAdUnitForName(name)
    }

    fun getAdUnitForName(name: String): AdUnitBanner? {
        if (!nameToAdUnitMap.containsKey(name)) return null
        return nameToAdUnitMap[name]
    }

    /**
     * Sorting makes the choice deterministic: the alphabetically first unit without a view wins.
     * For example, with "a" (has a view) and "b" (no view), "b" is chosen. The chosen id is
     * resolved back through the id→name map, so a unit whose id was never registered there yields
     * null.
     */
    fun getAdUnitWithNullAdView(): AdUnitBanner? {
        val adUnitNames = nameToAdUnitMap.keys
        val adUnitNamesList = ArrayList<String>(adUnitNames)

        // Sort for a consistent order
        adUnitNamesList.sort()

        var adUnitId: String? = null

        for (name in adUnitNamesList) {
            val adUnit = getAdUnitForName(name)

            if (adUnit != null && getViewForAdUnitId(adUnit.adUnitId) == null) {
                adUnitId = adUnit.adUnitId
                break
            }
        }
        return getAdUnitForAdUnitId(adUnitId ?: "") as AdUnitBanner?
    }

    fun getFlutterAdUnit(): AdUnitBanner? {
        return flutterAdUnit
    }

    fun getNameForAdUnitId(adUnitId: String): String? {
        if (!adUnitIdToNameMap.containsKey(adUnitId)) return null
        return adUnitIdToNameMap[adUnitId]
    }

    /**
     * Returns the live map, so changes the caller makes change this object's state.
     */
    fun getNameToAdUnitMap(): HashMap<String, AdUnitBanner?> {
        return nameToAdUnitMap
    }

    /**
     * Counts the view map's entries, so only regular banners created through createAdView are
     * included.
     */
    fun getNumberOfAdUnitsInitialised(): Int {
        var numberOfAdUnitsInitialised = 0
        try {
            for (entry in adUnitIdToViewMap.entries) {
                ++numberOfAdUnitsInitialised
            }
        } catch (e: Exception) {
            Logger.e(
                    "Mediation: Max:",
                    "MaxMultipleBanners: Exception in calculating number of adUnits initialized",
                    e
            )
        }
        return numberOfAdUnitsInitialised
    }

    /**
     * Returns true once hiding is posted, and false if there is no view or no activity.
     */
    fun hide(adUnit: AdUnitBanner, isFlutterBanner: Boolean): Boolean {
        val tag =
                (if (isFlutterBanner) "MaxFlutterBanners"
                else "MaxBanners")
        var adView: MaxAdView?
        adView = if (isFlutterBanner) getFlutterAdView() else getViewForAdUnitId(adUnit.adUnitId)

        if (adView == null) {
            Logger.w(
                    "Mediation: Max:",
                    tag + ": adView not present for banner in hide"
            )
            return false
        }

        // Get activity for thread task binding
        val activity =
                if (isFlutterBanner) AdmonMediationSettings.instance.flutterActivity
                else AdmonMediationSettings.instance.activity

        // Checking activity before attempting to hide the ad
        if (activity == null) return false

        activity.runOnUiThread { hideView(adView) }
        return true
    }

    fun hideOverlay(isFlutterBanner: Boolean, position: String = "left") {
        val activity =
                if (isFlutterBanner) AdmonMediationSettings.instance.flutterActivity
                else AdmonMediationSettings.instance.activity

        // Checking activity before attempting to hide
        if (activity == null) return

        activity.runOnUiThread { hideBannerOverlay(isFlutterBanner) }
    }

    /**
     * Returns true as soon as the work is posted; the load result arrives through the listeners
     * set in createAdView.
     */
    fun load(
            adUnit: AdUnitBanner,
            isAmazonEnabled: Boolean,
            disableAutoRefresh: Boolean,
            isFlutterBanner: Boolean,
    ): Boolean {
        val tag =
                if (isFlutterBanner) "MaxFlutterBanners"
                else "MaxBanners"

        var adView: MaxAdView? = null
        adView = if (isFlutterBanner) getFlutterAdView() else getViewForAdUnitId(adUnit.adUnitId)

        if (adView == null) {
            Logger.e(
                    "Mediation: Max:",
                    tag + ": adView not present for banner in load " + adUnit.name
            )
            return false
        }

        val activity =
                if (isFlutterBanner) AdmonMediationSettings.instance.flutterActivity
                else AdmonMediationSettings.instance.activity

        // Checking activity before attempting to load the ad
        if (activity == null) return false

        val flutterActivity = activity

        // Capture for closure
        val banner = adView
        flutterActivity.runOnUiThread {
            if (isAmazonEnabled) {
                // The Amazon path hands the view to AndroidMaxAmazon instead of calling loadAd
                // here.
                AndroidMaxAmazon.getAmazonBannerBids(banner)
            } else {
                // Refresh is stopped before loadAd and then restarted or kept stopped just below.
                banner.stopAutoRefresh()
                banner.loadAd()
            }

            // Flutter banners restart refresh here even when disableAutoRefresh is true. Example:
            // with disableAutoRefresh true, a regular banner stays stopped while a Flutter banner
            // refreshes.
            if (disableAutoRefresh && !isFlutterBanner) {
                banner.stopAutoRefresh()
            } else {
                banner.startAutoRefresh()
            }
        }

        return true
    }

    /**
     * Only sets extra parameters on an existing view and loads nothing; returns false when no view
     * exists.
     */
    fun setDynamicBids(
            adUnit: AdUnitBanner,
            cpmCeil: String?,
            cpmFloor: String?,
            disablePrecache: Boolean,
            isFlutterBanner: Boolean,
    ): Boolean {
        val tag =
                (if (isFlutterBanner) "MaxFlutterBanners"
                else "MaxBanners")

        var adView: MaxAdView?
        adView = if (isFlutterBanner) getFlutterAdView() else getViewForAdUnitId(adUnit.adUnitId)

        if (adView == null) {
            Logger.e(
                    "Mediation: Max:",
                    tag + ": adView not present for banner in set dynamic bids " + adUnit.name
            )
            return false
        }

        var cpmCeil = cpmCeil
        var cpmFloor = cpmFloor

        // Empty strings become defaults: a "" ceiling becomes "1000.0" and a "" floor becomes
        // "0.0"; null stays null.
        if (cpmCeil == "") cpmCeil = "1000.0"

        if (cpmFloor == "") cpmFloor = "0.0"

        // Values that MediationUtil.isValidString rejects are not set on the view.
        if (MediationUtil.isValidString(cpmCeil)) adView.setExtraParameter("mCv4b", cpmCeil)

        if (MediationUtil.isValidString(cpmFloor)) adView.setExtraParameter("jC7Fp", cpmFloor)

        if (disablePrecache) adView.setExtraParameter("disable_precache", "true")

        // Stores the same view again; the entry already exists because adView was found by this
        // id.
        if (!isFlutterBanner) updateAdUnitIdToViewMap(adUnit.adUnitId, adView)
        return true
    }

    /**
     * Returns true once the work is posted; false when no view or no activity exists.
     */
    fun show(
            adUnit: AdUnitBanner,
            disableAutoRefresh: Boolean,
            isFlutterBanner: Boolean,
    ): Boolean {
        val tag =
                (if (isFlutterBanner) "MaxFlutterBanners"
                else "MaxBanners")
        var adView: MaxAdView?
        adView = if (isFlutterBanner) getFlutterAdView() else getViewForAdUnitId(adUnit.adUnitId)

        if (adView == null) {
            Logger.e(
                    "Mediation: Max:",
                    tag + ": adView not present for banner in show"
            )
            return false
        }

        val activity =
                if (isFlutterBanner) AdmonMediationSettings.instance.flutterActivity
                else AdmonMediationSettings.instance.activity

        if (activity == null) {
            Logger.d(
                    "Mediation: Max:",
                    tag + ": activity is null"
            )
            return false
        }

        // Capture for closure
        val banner = adView
        val flutterActivity = activity
        flutterActivity.runOnUiThread {
            if (isFlutterBanner) {
                // A Flutter banner that is not attached to any window is re-added to the Flutter
                // activity's content root before it is made visible.
                if (!banner.isAttachedToWindow) {
                    Logger.d(
                            "Mediation: Max:",
                            "MaxFlutterBanners: ad view not attached"
                    )
                    val currParent = banner.parent as? ViewGroup
                    currParent?.removeView(banner)

                    // Now add to the application's root view.
                    val applicationViewGroup =
                            flutterActivity.findViewById<ViewGroup>(android.R.id.content)
                    // Throws if the Flutter activity has no content view.
                    applicationViewGroup!!.addView(banner)
                }
            }
            banner.visibility = View.VISIBLE

            // Auto refresh is stopped if requested, for both
            // `MaxFlutterBanners` and `MaxBanners`.
            if (disableAutoRefresh) banner.stopAutoRefresh() else banner.startAutoRefresh()
        }

        return true
    }

    /**
     * Posted to the UI thread; does nothing when no overlay of that kind exists.
     */
    fun showOverlay(isFlutterBanner: Boolean, position: String = "left") {
        val activity =
                if (isFlutterBanner) AdmonMediationSettings.instance.flutterActivity
                else AdmonMediationSettings.instance.activity

        // Checking activity before attempting to show
        if (activity == null) return

        activity.runOnUiThread { showBannerOverlay(isFlutterBanner) }
    }

    /**
     * Handles regular banners only, and returns silently when there is no activity.
     */
    fun stopAutoRefresh(adUnit: AdUnitBanner) {
        val adView = getViewForAdUnitId(adUnit.adUnitId)
        if (adView == null) {
            Logger.e(
                    "Mediation: Max:",
                    "MaxBanners: adView not present for banner in stopAutoRefresh"
            )
            return
        }

        val activity = AdmonMediationSettings.instance.activity ?: return

        activity.runOnUiThread { stopAutoRefreshView(adView) }
    }

    /**
     * Returns true once the move is posted, before the views actually change parent.
     */
    fun switchAttachedActivity(useFlutterActivity: Boolean): Boolean {
        val tag =
                (if (useFlutterActivity) "MaxFlutterBanners"
                else "MaxBanners")
        val targetActivity =
                if (useFlutterActivity) AdmonMediationSettings.instance.flutterActivity
                else AdmonMediationSettings.instance.activity

        if (targetActivity == null) {
            Logger.w(
                    "Mediation: Max:",
                    tag + ": " + "switchAttachedActivity target activity is null"
            )
            return false
        }

        targetActivity.runOnUiThread { reattachViewsToActivity(targetActivity) }
        return true
    }

    /**
     * Logs an error when the read-back value fails isValidString or differs; a name that
     * isValidString rejects is still stored.
     */
    fun updateAdUnitIdToNameMap(adUnitId: String, name: String) {
        adUnitIdToNameMap[adUnitId] = name

        // Read the cached value and check if it is same as the value set
        val cacheValue = adUnitIdToNameMap[adUnitId]
        if (MediationUtil.isValidString(cacheValue)) {
            if (cacheValue == name) return
        }
        Logger.e(
                "Mediation: Max:",
                "MaxBanners: Banner updateAdUnitIdToNameMap could not write to map"
        )
    }

    /**
     * Passing null stores a null entry and takes the error path; getAdUnitForName then returns
     * null for that name.
     */
    fun updateNameToAdUnitMap(name: String, adUnit: AdUnitBanner?) {
        nameToAdUnitMap[name] = adUnit

        // Read the cached value and check if it is same as the value set
        val cacheValue = nameToAdUnitMap[name]
        if (cacheValue != null) {
            if (cacheValue === adUnit) return
        }
        Logger.e(
                "Mediation: Max:",
                "MaxBanners: Banner updateNameToAdUnitMap could not write to map"
        )
    }
}
