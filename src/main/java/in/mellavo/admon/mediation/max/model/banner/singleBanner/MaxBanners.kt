/*
 * Runs the single "BANNER" placement on MAX, plus a Flutter-hosted banner that reuses the primary
 * unit's ad unit id. Each banner's load, show and hide state is kept in AdUnitBanner records,
 * which are looked up through the MAX platform maps. show and hide record the wanted visibility in
 * shouldShow or shouldShowFlutterBanner before they check isInitialized, so a load that finishes
 * later can act on a request made before or during loading. onAdLoaded tracks the load and either
 * shows the banner at once or, once initPrebidBannerHandler has run, passes the primary banner to
 * handleAdLoaded. handleAdLoaded and compareAndShow choose between the MAX and Prebid banners by
 * revenue, display the winner through showSource and schedule a refresh timer that repeats the
 * comparison. sourceInView, bannerShownAt and refreshTimerJob are shared by the load callbacks,
 * hide and that timer task.
 */
package `in`.mellavo.admon.mediation.max.model.banner.singleBanner

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.health.MediationHealth
import `in`.mellavo.admon.mediation.max.MaxAdInfo
import `in`.mellavo.admon.mediation.max.MaxController
import `in`.mellavo.admon.mediation.max.model.banner.BannerController
import `in`.mellavo.admon.mediation.max.model.banner.prebid.PrebidBannerHandler
import `in`.mellavo.admon.mediation.max.model.banner.prebid.PrebidBannerHost
import `in`.mellavo.admon.model.BannerAdModelInterface
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitBanner
import `in`.mellavo.admon.util.DeviceUtil
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.Job

// MaxBanners is used in single banner scenario

class MaxBanners(
    maxController: MaxController,
    val bannerController: BannerController
) : BannerAdModelInterface, PrebidBannerHost {
    /**
     * Every platform, feature-flag and Amazon call in this class goes through this controller.
     */
    private var _maxController: MaxController = maxController
    /**
     * Set only as the last step of a successful initialize; until then show and hide only record
     * intent, and changePosition does nothing.
     */
    private var isInitialized: Boolean = false
    /**
     * Wanted visibility of the primary banner. It is read by the refresh task scheduled through
     * ExecutorUtil, and it can be changed only from inside this class.
     */
    @Volatile override var shouldShow: Boolean = false
        private set
    /**
     * Starts true, unlike shouldShow, so load does not hide a freshly requested Flutter banner
     * unless hide(true) has been called.
     */
    private var shouldShowFlutterBanner: Boolean = true
    /**
     * Starts true so the first successful show fires a "show" event; show sets it false after each
     * bannerShow attempt, and hide sets it true.
     */
    private var isHidden: Boolean = true
    private var placementScreen: String = ""

    /**
     * Set only by initPrebidBannerHandler and never cleared here; once true, the primary banner's
     * show, onAdLoaded and hide go through the Prebid comparison path.
     */
    private var isPrebidSourceActive = false
    /**
     * The handler gets this object as its PrebidBannerHost; its loads come back through
     * onPrebidAdLoaded.
     */
    internal val prebidBannerHandler = PrebidBannerHandler(this)
    /**
     * Holds SOURCE_NONE, SOURCE_MAX or SOURCE_PREBID; it changes only in showSource (when a source
     * becomes visible) and in hide.
     */
    @Volatile private var sourceInView: Int = -1 // 1 = MAX, 6 = Prebid
    /**
     * The two position flags record which banner had its position set last;
     * shouldSyncBannerPosition compares them.
     */
    private var isPrimaryBannerPositionChanged: Boolean = false
    private var isSecondaryBannerPositionChanged: Boolean = false
    /**
     * Pending refresh task from startRefreshTimer, or null; cancelRefreshTimer clears it.
     */
    private var refreshTimerJob: Job? = null
    /**
     * Set in showSource when a source becomes visible; handleAdLoaded measures the refresh
     * interval from it.
     */
    private var bannerShownAt: Long = 0

    /**
     * Creates the view and issues the first load for the primary unit, which updateAdUnit may
     * already have registered.
     */
    override fun initialize() {
        Logger.d("Mediation: Max:", "MaxBanners: initialize")

        // If updateAdUnit has not registered the unit yet, a fallback is tried with no ad unit id.
        // If it yields nothing, isInitialized stays false and show, hide and changePosition keep
        // returning early.
        var adUnitBanner: AdUnitBanner? = getAdUnitForName("BANNER")
        if (adUnitBanner == null) {
            Logger.w("Mediation: Max:", "MaxBanners: adUnit not created till initialize")
            adUnitBanner = createBannerAdUnit("BANNER", null)
            if (adUnitBanner == null) {
                Logger.w("Mediation: Max:", "MaxBanners: Could not initialize banners")
                return
            }
            // Both maps are filled so that name lookups (show, load) and id lookups (load
            // callbacks) find the same unit.
            updateNameToAdUnitMap(adUnitBanner.name, adUnitBanner)
            updateAdUnitIdToNameMap(adUnitBanner.adUnitId, adUnitBanner.name)
        }

        // The ad view must exist on the platform before load hands the unit to bannerLoad.
        createBannerAdView(adUnitBanner)
        // The initial load is for the primary banner; load hides it again right away unless show
        // has already set shouldShow.
        load("BANNER", false)

        // Example: with 512 reported by DeviceUtil the string is "0@0@512".
        val adUnitMemoryString = "0@0@" + DeviceUtil.getAvailableMemory()
        val source = adUnitBanner.adUnitId + "@" + adUnitBanner.name
        val admon = AdmonMediation.getInstance()
        val mediation = admon.mediation
        // Two init events are sent in a row: "success" carries memory and source details, and
        // "completed" carries empty fields.
        mediation.trackAd("banner", "ad_unit_init", "1@1", "success", adUnitMemoryString, source)
        mediation.trackAd("banner", "ad_unit_init", "1@1", "completed", "", "")

        MediationHealth.checkInitialization("BANNER")
        isInitialized = true
    }

    /**
     * Makes the primary banner compete with the Prebid banner from now on; the init call passes
     * false.
     */
    fun initPrebidBannerHandler() {
        Logger.d("Mediation: Max:", "MaxBanners: initPrebidBannerHandler")
        isPrebidSourceActive = true
        prebidBannerHandler.init(false)
    }

    override fun getFlutterBannerAdUnit(adUnitId: String): AdUnitBanner? {
        return _maxController.maxPlatform.getFlutterAdUnit(adUnitId)
    }

    private fun getAdUnitForName(name: String): AdUnitBanner? {
        return _maxController.maxPlatform.getBannerAdUnitForName(name)
    }

    override fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        return _maxController.maxPlatform.getBannerAdUnitForAdUnitId(adUnitId)
    }

    /**
     * Returns -1 when no unit is given, so callers can tell "no unit" apart from a real elapsed
     * time.
     */
    override fun getAdTimeSinceLoad(adUnit: AdUnit?): Long {
        return adUnit?.adTimeSinceLoad ?: -1L
    }

    /**
     * onAdLoaded uses this overload so that Flutter loads resolve through the Flutter map; the
     * one-argument version only searches the banner map.
     */
    fun getAdUnitForAdUnitId(adUnitId: String, isFlutterBanner: Boolean): AdUnit? {
        return if (isFlutterBanner) {
            _maxController.maxPlatform.getFlutterAdUnit(adUnitId)
        } else {
            _maxController.maxPlatform.getBannerAdUnitForAdUnitId(adUnitId)
        }
    }

    override fun getNameForAdUnitId(adUnitId: String): String? {
        return _maxController.maxPlatform.getBannerNameForAdUnitId(adUnitId)
    }

    override fun getNameToAdUnitMap(): HashMap<String, AdUnitBanner> {
        return _maxController.maxPlatform.bannerNameToAdUnitMap
    }

    /**
     * Called after most changes to a unit. For Flutter units it does nothing, so their changes
     * stay only on the object that getFlutterAdUnit returned.
     */
    override fun updateNameToAdUnitMap(name: String, adUnitBanner: AdUnitBanner?) {
        // Only non-Flutter banner units are stored in the platform's name map.
        if (adUnitBanner != null && !adUnitBanner.isFlutterBanner) {
            _maxController.maxPlatform.updateBannerNameToAdUnitMap(name, adUnitBanner)
        }
    }

    private fun updateAdUnitIdToNameMap(adUnitId: String, name: String) {
        _maxController.maxPlatform.updateBannerAdUnitIdToNameMap(adUnitId, name)
    }

    /**
     * Fixed at 1, because this class serves exactly one placement.
     */
    override fun getNumberOfAdUnitsInitialised(): Int {
        return 1
    }

    /**
     * Pause and resume are passed only to the Prebid handler; the MAX banner is not touched here.
     */
    override fun appPause() {
        prebidBannerHandler.onAppPause()
    }

    override fun appResume() {
        prebidBannerHandler.onAppResume()
    }

    /**
     * Reports the loaded flag of the named unit, and false when no unit is registered under that
     * name.
     */
    fun isAvailable(placementName: String): Boolean {
        Logger.d("Mediation: Max:", "MaxBanners: isAvailable: placement - $placementName")
        val adUnit = getAdUnitForName(placementName)
        if (adUnit != null) {
            return adUnit.loaded
        }
        Logger.e("Mediation: Max:", "MaxBanners: adUnit not present for banner in show")
        return false
    }

    /**
     * Only the first id is used, so ("BANNER", ["a","b"]) registers "a". An empty list gives "",
     * which fails the validity check and logs an error.
     */
    override fun updateAdUnit(placementName: String, adUnitIds: List<String>) {
        val adUnitId: String = if (adUnitIds.isNotEmpty()) adUnitIds[0] else ""

        // The health check receives the computed id even when it is "" or is later rejected.
        MediationHealth.checkAdUnitsComputed(placementName, adUnitId)
        Logger.d("Mediation: Max:", "MaxBanners: updateAdUnit $adUnitId")
        if (MediationUtil.isValidString(placementName) && MediationUtil.isValidString(adUnitId)) {
            // Any placement other than "BANNER" makes createBannerAdUnit return null, and only a
            // warning is logged.
            val adUnit = createBannerAdUnit(placementName, adUnitId)
            if (adUnit == null) {
                Logger.w("Mediation: Max:", "MaxBanners: Banner could not assign ad unit Id")
                return
            }
            updateNameToAdUnitMap(adUnit.name, adUnit)
            updateAdUnitIdToNameMap(adUnit.adUnitId, adUnit.name)
        } else {
            Logger.e("Mediation: Max:", "MaxBanners: parameter name not valid for banner in updateAdUnit")
        }
    }

    /**
     * Returns null unless the placement is exactly "BANNER" and the id passes
     * MediationUtil.isValidString.
     */
    private fun createBannerAdUnit(placement: String, adUnitId: String?): AdUnitBanner? {
        Logger.d(
            "Mediation: Max:",
            "MaxBanners: createBannerAdUnit: name - $placement adUnitId - $adUnitId"
        )
        if (!MediationUtil.isValidString(placement) || placement != "BANNER") {
            return null
        }
        if (!MediationUtil.isValidString(adUnitId)) {
            return null
        }
        // The !! relies on the check just above having rejected a null id.
        return AdUnitBanner(placement, MediationConstants.AD_TYPE_BANNER, MediationConstants.AD_GAME_PLACEMENT_BANNER, adUnitId!!, "banner", MediationConstants.AD_MEDIATION_SOURCE_MAX)
    }

    private fun createBannerAdView(adUnit: AdUnitBanner?) {
        Logger.d("Mediation: Max:", "MaxBanners: createBannerAdView: adUnit - $adUnit")
        if (adUnit == null) return
        // The confirmed-click flag is read when the view is created and passed into the platform
        // view.
        val confirmedClickEnabled = _maxController.maxFeatureControllerInstance.getConfirmedClick().isFeatureEnabled
        _maxController.maxPlatform.bannerCreateAdView(adUnit, confirmedClickEnabled)
    }

    /**
     * Returns whether the banner is showing, or whether a load that will show it was started. The
     * wanted-visibility flag is set first so that onAdLoaded can finish a show that fails here for
     * lack of a loaded ad.
     */
    override fun show(isFlutterBanner: Boolean, isFromGame: Boolean): Boolean {
        val tag = if (isFlutterBanner) "MaxFlutterBanners" else "MaxBanners"
        Logger.d("Mediation: Max:", "$tag: show: placement - BANNER")

        // A repeat show from the game while the primary banner is already wanted (Prebid active)
        // returns true and leaves the sources and the timer as they are.
        if (isPrebidSourceActive && isFromGame && shouldShow && !isFlutterBanner) {
            return true // already showing for game, no-op
        }

        if (isFlutterBanner) {
            shouldShowFlutterBanner = true
        } else {
            shouldShow = true
        }
        if (!isInitialized) {
            return false
        }

        // compareAndShow displays whichever source is loaded and better. If nothing is in view
        // afterwards, a MAX load is started and its result returned; when that ad arrives,
        // onAdLoaded goes through handleAdLoaded again.
        if (isPrebidSourceActive && !isFlutterBanner) {
            compareAndShow(isFlutterBanner)
            if (sourceInView == SOURCE_NONE) {
                return load("BANNER", isFlutterBanner)
            }
            return true
        }

        if (!MediationUtil.isValidString("BANNER")) {
            Logger.e("Mediation: Max:", "$tag: placement name not valid for banner in show")
            return false
        }

        val confirmedClickEnabled = _maxController.maxFeatureControllerInstance.getConfirmedClick().isFeatureEnabled
        // Returns false for both banner kinds when the primary unit is missing, because the
        // Flutter unit is found through the primary unit's id.
        val maxAdUnit = getAdUnitForName("BANNER") ?: return false

        if (isFlutterBanner) {
            // The Flutter view is created again on every Flutter show, with the extra flag set to
            // true.
            val adViewCreated = _maxController.maxPlatform.bannerCreateAdView(maxAdUnit, confirmedClickEnabled, true)
            if (!adViewCreated) {
                Logger.e("Mediation: Max:", "$tag: adUnit not present for banner in show")
                return false
            }
        }
        var adUnitBanner: AdUnitBanner? = getAdUnitForName("BANNER")
        if (isFlutterBanner) {
            // The Flutter unit is keyed by the primary unit's ad unit id; "" is used when the
            // primary unit is missing.
            adUnitBanner = getFlutterBannerAdUnit(adUnitBanner?.adUnitId ?: "")
        }

        if (adUnitBanner == null) {
            Logger.e("Mediation: Max:", "$tag: adUnit not present for banner in show")
            return false
        }

        // Returns true without showing; the pending load's onAdLoaded calls show, because the flag
        // was set above.
        if (adUnitBanner.loadInProgress) {
            Logger.d("Mediation: Max:", "$tag: Banner load already in progress")
            return true
        }

        // Starts a load and returns whether it was requested; when the ad arrives, onAdLoaded
        // shows it.
        if (!adUnitBanner.loaded) {
            Logger.d("Mediation: Max:", "$tag: Banner not loaded yet")
            return load("BANNER", isFlutterBanner)
        }

        // A "show" event is tracked only when the banner goes from hidden to visible, not on
        // repeat shows.
        if (isHidden) {
            val adUnitId = adUnitBanner.adUnitId
            val admon = AdmonMediation.getInstance()
            val mediation = admon.mediation
            mediation.trackAd("banner", "show", admon.applicationData.screen, "", "", adUnitId)
        }

        // Moves this banner if only the other banner was repositioned since the last change.
        if (shouldSyncBannerPosition(isFlutterBanner)) {
            changePosition(bannerController.isBannerPlacementAtTop(), isFlutterBanner)
        }
        val isShown = _maxController.maxPlatform.bannerShow(adUnitBanner, false, isFlutterBanner)
        // isHidden is cleared even when the platform reports failure.
        isHidden = false
        if (!isShown) {
            return false
        }

        // View count and view timestamp change only after a successful show, and they feed the
        // "view" event in onAdLoaded.
        adUnitBanner.incViewCount()
        adUnitBanner.setViewTimeStamp()
        updateNameToAdUnitMap(adUnitBanner.name, adUnitBanner)

        // The overlay is shown only when confirmed click is enabled and active for the loaded
        // network and this ad unit; otherwise any overlay is removed.
        if (_maxController.maxFeatureControllerInstance.getConfirmedClick().isFeatureEnabled
            && _maxController.maxFeatureControllerInstance.getConfirmedClick()
                .isBannerOverlayActive(adUnitBanner.getLoadedNetwork(), adUnitBanner.adUnitId)
        ) {
            _maxController.maxPlatform.bannerShowOverlay(isFlutterBanner)
        } else {
            _maxController.maxPlatform.bannerHideOverlay(isFlutterBanner)
        }

        return true
    }

    /**
     * placementName is used only in the log; the unit is always found through "BANNER", or through
     * its Flutter twin.
     */
    fun load(placementName: String, isFlutterAd: Boolean): Boolean {
        val tag = if (isFlutterAd) "MaxFlutterBanners" else "MaxBanners"
        Logger.d("Mediation: Max:", "$tag: load")

        var adUnit: AdUnitBanner? = getAdUnitForName("BANNER")
        if (isFlutterAd) {
            adUnit = getFlutterBannerAdUnit(adUnit?.adUnitId ?: "")
        }

        if (adUnit == null) {
            Logger.e("Mediation: Max:", "$tag: adUnit not present for banner in load $placementName")
            return false
        }

        // A second load while one is pending returns true without a new request; onAdLoaded,
        // onAdLoadFailed or onFlutterAdLoadFailed clears the flag.
        if (adUnit.loadInProgress) {
            Logger.d("Mediation: Max:", "$tag: Banner load already in progress")
            return true
        }

        Logger.d("Mediation: Max:", "$tag: Calling to load banner")

        // Request count, the in-progress flag and the request timestamp are set before the
        // platform call. The "load" event in onAdLoaded later reports the time since this request.
        adUnit.incRequestCount()
        adUnit.setLoadInProgress(true)
        adUnit.setRequestTimeStamp()
        val admon = AdmonMediation.getInstance()

        updateNameToAdUnitMap(adUnit.name, adUnit)
        // With the price ceiling on, the ceiling is stored on the unit only if the platform
        // accepted the dynamic bids.
        if (_maxController.maxFeatureControllerInstance.getPriceCeilingBanner().isFeatureEnabled()) {
            val cpmToSet = _maxController.maxFeatureControllerInstance.getPriceCeilingBanner().cpmCeilToSet
            val setDynamicBids = _maxController.maxPlatform.bannerSetDynamicBids(adUnit, cpmToSet, null, false, isFlutterAd)
            if (setDynamicBids) {
                adUnit.setCpmCeil(cpmToSet)
                updateNameToAdUnitMap(adUnit.name, adUnit)
            }
        }
        // UID tokens are pushed to the networks just before each banner request.
        admon.featureController.getUIDIntegration().setUidTokenToNetworks()
        // Amazon banner eligibility is passed with every request.
        val isLoadRequest = _maxController.maxPlatform.bannerLoad(adUnit, _maxController.maxAmazon.isBannerEligible, false, isFlutterAd)
        if (!isLoadRequest) {
            admon.mediation.trackAdWithAdUnit(adUnit, "request_fail", "", "", "")
            return false
        } else {
            if (admon.featureController.bannerRequestTrackingFraction.shouldFireTracking()) {
                val cpWindow = adUnit.cpmCeil.toString() + "@" + adUnit.cpmFloor + "@0@1"
                val src = adUnit.adUnitId + "@" + adUnit.name
                val mediation = admon.mediation
                mediation.trackAd("banner", "request", admon.applicationData.screen, adUnit.requestCount.toString(), cpWindow, src)
            }

            // Both flags are checked whatever isFlutterAd is, so a banner that nobody wants
            // visible is hidden as soon as its request starts.
            if (!shouldShow) {
                _maxController.maxPlatform.bannerHide(adUnit)
            }
            if (!shouldShowFlutterBanner) {
                _maxController.maxPlatform.bannerHide(adUnit, true)
            }
            return true
        }
    }

    fun reload(placementName: String) {}

    override fun handleBannerLoadResume() {
    }

    /**
     * Does nothing before initialize. It moves the banner and lets bannerController adjust the
     * layout, and it marks only the given banner as repositioned.
     */
    override fun changePosition(mediationBannerPlacementAtTop: Boolean, isFlutterBanner: Boolean) {
        Logger.d(
            "Mediation: Max:",
            "MaxBanners: show: changePosition - BANNER"
        )
        if (!isInitialized) {
            return
        }
        if (!MediationUtil.isValidString("BANNER")) {
            Logger.e(
                "Mediation: Max:",
                "MaxBanners: placement name not valid for banner in show"
            )
            return
        }
        val adUnit = getAdUnitForName("BANNER")
        if (adUnit == null) {
            Logger.e(
                "Mediation: Max:",
                "MaxBanners: adUnit not present for banner in show"
            )
            return
        }
        // Example: moving the primary banner leaves (primary true, secondary false). A later
        // Flutter show then sees the flags differ, syncs, and calls changePosition(true), which
        // flips them to (false, true).
        isPrimaryBannerPositionChanged = !isFlutterBanner
        isSecondaryBannerPositionChanged = isFlutterBanner
        _maxController.maxPlatform.bannerChangePosition(adUnit, mediationBannerPlacementAtTop, isFlutterBanner)
        bannerController.handleBannerPositionOnChange(_maxController.maxPlatform, adUnit, isFlutterBanner)
    }

    // When the position was last changed for the other banner only, this one has to be moved as well.
    private fun shouldSyncBannerPosition(isFlutterBanner: Boolean): Boolean {
        val primaryChanged = isPrimaryBannerPositionChanged
        val secondaryChanged = isSecondaryBannerPositionChanged
        if (primaryChanged != secondaryChanged) {
            if (isFlutterBanner && !secondaryChanged) {
                isSecondaryBannerPositionChanged = true
                return true
            }
            if (!isFlutterBanner && !primaryChanged) {
                isPrimaryBannerPositionChanged = true
                return true
            }
        }
        return false
    }

    /**
     * Clears the wanted-visibility flag before the init check, so a banner that loads afterwards
     * stays hidden. Returns true only when the platform hid the view.
     */
    override fun hide(isFlutterAd: Boolean): Boolean {
        val tag = if (isFlutterAd) "MaxFlutterBanners" else "MaxBanners"
        Logger.d("Mediation: Max:", "$tag: hide")

        val prevShouldShowFlutterBanner = shouldShowFlutterBanner
        if (isFlutterAd) {
            shouldShowFlutterBanner = false
        } else {
            shouldShow = false
        }
        if (!isInitialized) {
            return false
        }

        // For the primary banner with Prebid active, the refresh timer is cancelled and the Prebid
        // view is hidden, so nothing is in view until the next comparison.
        if (!isFlutterAd && isPrebidSourceActive) {
            cancelRefreshTimer()
            prebidBannerHandler.hideBannerViewInWindow(true)
            sourceInView = SOURCE_NONE
        }

        var adUnit: AdUnitBanner? = getAdUnitForName("BANNER")
        if (isFlutterAd) {
            adUnit = getFlutterBannerAdUnit(adUnit?.adUnitId ?: "")
        }

        // A Flutter hide that finds no unit, while the Flutter banner was already unwanted,
        // returns false without logging an error.
        if (adUnit == null) {
            val hideIgnored = isFlutterAd && !prevShouldShowFlutterBanner
            if (hideIgnored) return false
            Logger.e("Mediation: Max:", "$tag: adUnit not present for banner in hide")
            return false
        }

        // This local value shadows the field, which is why the field is written through
        // this.isHidden; the field is set true even when the platform hide fails.
        val isHidden = _maxController.maxPlatform.bannerHide(adUnit, isFlutterAd)
        this.isHidden = true
        if (!isHidden) {
            return false
        }

        if (_maxController.maxFeatureControllerInstance.getConfirmedClick().isFeatureEnabled) {
            _maxController.maxPlatform.bannerHideOverlay(isFlutterAd)
        }

        val adUnitId = adUnit.adUnitId
        val admon = AdmonMediation.getInstance()
        val mediation = admon.mediation
        mediation.trackAd("banner", "hidden", admon.applicationData.screen, "", "", adUnitId)
        return true
    }

    /**
     * Tracks the load and view events and marks the unit loaded. It then either shows the banner,
     * passes it to the Prebid comparison, or stops auto-refresh.
     */
    override fun onAdLoaded(ad: MaxAdInfo) {
        val isFlutterBanner = ad.isFlutterBanner
        val tag = if (isFlutterBanner) "MaxFlutterBanners" else "MaxBanners"
        Logger.d("Mediation: Max:", "$tag: Banner loaded - " + ad.placement + " - cpm - "
                + ad.revenue * 1000)

        // The Flutter flag on the ad chooses the Flutter map or the banner map.
        val adUnitBanner = getAdUnitForAdUnitId(ad.adUnitId, isFlutterBanner) as AdUnitBanner?
        if (adUnitBanner == null) {
            Logger.e("Mediation: Max:", "$tag: adUnit not present for banner in onAdLoaded")
            return
        }

        if (AdmonMediation.getInstance().isAutomationRunning) {
            Logger.d(
                "Mediation: Max:",
                "MaxBanners: Banner loaded - " + adUnitBanner.adUnitId + " - cpm - "
                        + adUnitBanner.cpm
            )
        }

        val admon = AdmonMediation.getInstance()
        val screen = admon.applicationData.screen + "@1@1"
        // The timings are read before setLoadTimeStamp below, so adTimeSinceLoad measures from the
        // previous load. Example: 3 requests, 1200 since request and 50000 since the last load
        // give "3@1200@50000".
        val lastReqTime = adUnitBanner.adTimeSinceRequest
        val viewTime = adUnitBanner.adTimeSinceLoad
        val extras = adUnitBanner.requestCount.toString() + "@" + lastReqTime + "@" + viewTime
        // Revenue is multiplied by 1000 and formatted to six decimals. Example: 0.0025 becomes
        // "2.500000".
        val source = ad.networkName + "@" + MediationUtil.formatStringDouble(ad.revenue * 1000, "%.6f")
        val adUnitSource = adUnitBanner.adUnitId + "@" + adUnitBanner.name

        val mediation = admon.mediation
        mediation.trackAd("banner", "load", screen, extras, source, adUnitSource)
        // A "view" event is tracked for every load, with the screen suffixed "@0@<requestCount>".
        val paidScreen = admon.applicationData.screen + "@0@" + adUnitBanner.requestCount
        val sessionUsage = adUnitBanner.adTimeSinceLoad
        val lastViewTime = adUnitBanner.adTimeSinceView
        val viewExtras = adUnitBanner.viewCount.toString() + "@" + sessionUsage + "@" + lastViewTime
        mediation.trackAd("banner", "view", paidScreen, viewExtras, ad.networkName, adUnitSource)
        adUnitBanner.setLoadInProgress(false)
        adUnitBanner.setLoaded(true)
        adUnitBanner.setLoadTimeStamp()
        adUnitBanner.lastLoadedAdHeight = ad.adHeight
        adUnitBanner.lastLoadedAdWidth = ad.adWidth
        updateNameToAdUnitMap(adUnitBanner.name, adUnitBanner)

        // bannerController positions the view using the loaded ad's size and the banner kind.
        bannerController.handleBannerPositionOnAdLoad(_maxController.maxPlatform, adUnitBanner, ad, isFlutterBanner)

        if (isPrebidSourceActive && !isFlutterBanner) {
            // With Prebid active, the MAX banner competes with the Prebid banner before it is shown.
            handleAdLoaded(SOURCE_MAX, isFlutterBanner)
        } else {
            // When the flag is true, show runs with isFromGame false. Otherwise auto-refresh is
            // stopped so a hidden banner does not keep loading.
            val skipShowDecision = if (isFlutterBanner) shouldShowFlutterBanner else shouldShow
            if (skipShowDecision) {
                show(isFlutterBanner, false)
            } else {
                _maxController.maxPlatform.bannerStopAutoRefresh(adUnitBanner)
            }
        }

        val singleMediationDecisionMaker = admon.mediation.singleMediationDecisionMaker
        // The decision maker is notified after every load that found its unit; the !! throws if no
        // decision maker has been set.
        singleMediationDecisionMaker!!.onAdLoaded("BANNER")
    }

    /**
     * The unit argument is not used; Prebid loads always count as primary (non-Flutter) banners.
     */
    override fun onPrebidAdLoaded(adUnit: AdUnitBanner) {
        handleAdLoaded(SOURCE_PREBID, false)
    }

    /**
     * Does nothing while the primary banner is unwanted. Otherwise it compares at once when the
     * loaded source is the one in view or the interval has passed since bannerShownAt.
     */
    private fun handleAdLoaded(source: Int, isFlutterBanner: Boolean) {
        Logger.d(
            "Mediation: Max:",
            "MaxBanners: Prebid: onAdLoaded source=$source sourceInView=$sourceInView shouldShow=$shouldShow"
        )
        if (!shouldShow) return

        val admon = AdmonMediation.getInstance()
        val runtimes = admon.featureController.prebidManager?.prebidRuntimes
        // With no Prebid runtimes the interval is 0, which makes every load due for comparison
        // immediately.
        val refreshInterval = runtimes?.refreshInterval ?: 0
        val sourceVisible = sourceInView == source
        val now = MediationUtil.getCurrentTimestamp()
        // Example: interval 30 and bannerShownAt 1000. A load of the source not in view at now
        // 1020 is left to the timer; at 1030 it is compared immediately.
        val isRefreshTimerDue = refreshInterval <= 0 || now >= bannerShownAt + refreshInterval

        // Re-evaluate when the loaded source is the one in view or the refresh interval has passed;
        // otherwise the refresh timer decides when to swap.
        if (sourceVisible || isRefreshTimerDue) {
            if (sourceVisible) {
                // compareAndShow restarts the timer after showing.
                cancelRefreshTimer()
            }
            compareAndShow(isFlutterBanner)
        }
    }

    private fun cancelRefreshTimer() {
        refreshTimerJob?.cancel()
        refreshTimerJob = null
    }

    // Shows the loaded source (MAX or Prebid) with the higher revenue; ties go to Prebid,
    // and MAX always wins while the game runs on the Flutter activity.
    private fun compareAndShow(isFlutterBanner: Boolean) {
        try {
            // Also guards the refresh task: a run that starts after hide returns without showing
            // anything.
            if (!shouldShow) return

            val maxAdUnit = getAdUnitForName("BANNER")
            val prebidAdUnit = getAdUnitForName("prebid_banner_a")

            val maxLoaded = maxAdUnit != null && maxAdUnit.loaded
            val prebidLoaded = prebidAdUnit != null && prebidAdUnit.loaded

            // With neither source loaded, no new timer is scheduled. Comparing resumes only when a
            // later load or show calls compareAndShow.
            if (!maxLoaded && !prebidLoaded) return

            // -1.0 marks an unloaded source, so a loaded one wins even at revenue 0.0. Example:
            // MAX loaded at 0.0 and Prebid not loaded means MAX wins; 0.004 against 0.004 means
            // Prebid wins.
            val maxRevenue = if (maxLoaded && maxAdUnit != null) maxAdUnit.revenue else -1.0
            val prebidRevenue = if (prebidLoaded && prebidAdUnit != null) prebidAdUnit.revenue else -1.0

            val winner: Int = if (AdmonMediation.getInstance().admonConfig.getIsGameOnFlutterActivity()) {
                SOURCE_MAX
            } else {
                if (prebidRevenue >= maxRevenue) SOURCE_PREBID else SOURCE_MAX
            }

            Logger.d(
                "Mediation: Max:",
                "MaxBanners: compareAndShow winner=${if (winner == SOURCE_PREBID) "prebid" else "max"} maxRev=$maxRevenue prebidRev=$prebidRevenue"
            )
            showSource(winner, isFlutterBanner)
            // The timer is restarted after every comparison that reaches showSource, whether or
            // not the winner became visible.
            startRefreshTimer(isFlutterBanner)
        } catch (t: Exception) {
            Logger.e("Mediation: Max:", "maxBanners: prebid: Error in compare and show: $t ", t)
        }
    }

    /**
     * Hides the source in view if it differs from the winner and requests a new ad for it so that
     * it can compete again. It then shows the winner and records it as in view on success.
     */
    private fun showSource(source: Int, isFlutterBanner: Boolean) {
        try {
            // When the winner is already in view, nothing is hidden and the same source is shown
            // again.
            if (sourceInView != SOURCE_NONE && sourceInView != source) {
                if (sourceInView == SOURCE_PREBID) {
                    prebidBannerHandler.hideBannerViewInWindow()
                    prebidBannerHandler.loadBannerAd()
                } else {
                    val maxAdUnit = getAdUnitForName("BANNER")
                    if (maxAdUnit != null) {
                        _maxController.maxPlatform.bannerHide(maxAdUnit)
                        load("BANNER", isFlutterBanner)
                    }
                }
            }

            val isVisible: Boolean
            if (source == SOURCE_PREBID) {
                isVisible = prebidBannerHandler.showPrebidView()
                if (isVisible) {
                    val prebidAdUnit = getAdUnitForName("prebid_banner_a")
                    // A shown Prebid ad is marked unloaded with revenue 0, so it cannot win again
                    // until the handler loads a new one.
                    if (prebidAdUnit != null) prebidAdUnit.setLoaded(false)
                    if (prebidAdUnit != null) prebidAdUnit.setRevenue(0.0)
                    if (prebidAdUnit != null) updateNameToAdUnitMap(prebidAdUnit.name, prebidAdUnit)
                }
            } else {
                // The same position sync as in show applies before the MAX banner is displayed.
                if (shouldSyncBannerPosition(isFlutterBanner)) {
                    changePosition(bannerController.isBannerPlacementAtTop(), isFlutterBanner)
                }
                val maxAdUnit = getAdUnitForName("BANNER") ?: return
                isVisible = _maxController.maxPlatform.bannerShow(maxAdUnit)
                if (isVisible) {
                    // MAX keeps loaded=true but its revenue drops to 0.0. A later tie against a
                    // loaded Prebid ad worth 0.0 or more therefore goes to Prebid.
                    maxAdUnit.setRevenue(0.0)
                    updateNameToAdUnitMap(maxAdUnit.name, maxAdUnit)
                    maxAdUnit.incViewCount()
                    maxAdUnit.setViewTimeStamp()
                    updateNameToAdUnitMap(maxAdUnit.name, maxAdUnit)
                }
            }

            // Only a visible result updates sourceInView, bannerShownAt and isHidden; a failed
            // show leaves the previous source recorded.
            if (isVisible) {
                sourceInView = source
                bannerShownAt = MediationUtil.getCurrentTimestamp()
                isHidden = false
                val sourceName = if (source == SOURCE_PREBID) "prebid" else "max"
                Logger.d("Mediation: Max:", "MaxBanners: showSource source=$sourceName")
            }
        } catch (t: Exception) {
            Logger.e("Mediation: Max:", "Exception in show function for Prebid: $t", t)
        }
    }

    /**
     * Schedules one comparison after refreshInterval seconds, converted to milliseconds (30 gives
     * 30000). No timer is set without Prebid runtimes or with an interval of 0 or less.
     */
    private fun startRefreshTimer(isFlutterBanner: Boolean) {
        try {
            cancelRefreshTimer()
            val admon = AdmonMediation.getInstance()
            val runtimes = admon.featureController.prebidManager?.prebidRuntimes ?: return
            val refreshInterval = runtimes.refreshInterval
            if (refreshInterval <= 0) return

            Logger.d("Mediation: Max:", "MaxBanners: startRefreshTimer ${refreshInterval}s")
            refreshTimerJob = ExecutorUtil.scheduleTask(
                {
                    Logger.d("Mediation: Max:", "MaxBanners: executing refresh")
                    // shouldShow is checked again when the task runs, because hide may have run
                    // since it was scheduled.
                    if (shouldShow) {
                        compareAndShow(isFlutterBanner)
                    }
                },
                (refreshInterval * 1000L),
                { e: Exception ->
                    Logger.e("Mediation: Max:", "MaxBanners: refresh timer error", e)
                }
            )
        } catch (t: Exception) {
            Logger.e("Mediation: Max:", "Error scheduling refresh timer: $t ", t)
        }
    }

    /**
     * Looks only in the banner map; Flutter failures arrive through onFlutterAdLoadFailed.
     */
    override fun onAdLoadFailed(adUnitId: String, error: String) {
        Logger.d("Mediation: Max:", "MaxBanners: Banner load failed")

        val adUnitBanner = getAdUnitForAdUnitId(adUnitId) as AdUnitBanner?
        if (adUnitBanner == null) {
            Logger.e("Mediation: Max:", "MaxBanners: adUnit not present for banner in onAdLoadFailed")
            return
        }
        // Clearing loadInProgress allows the next load call to send a request. Resetting loaded
        // and revenue makes compareAndShow treat MAX as unavailable.
        adUnitBanner.setLoadInProgress(false)
        adUnitBanner.setLoaded(false)
        adUnitBanner.setRevenue(0.0)
        updateNameToAdUnitMap(adUnitBanner.name, adUnitBanner)
    }

    /**
     * The display failure is passed on under the fixed "BANNER" name; the !! throws if no decision
     * maker has been set.
     */
    override fun onAdDisplayFailed(ad: MaxAdInfo, error: String) {
        Logger.d("Mediation: Max:", "MaxBanners: Banner view failed")

        val singleMediationDecisionMaker = AdmonMediation.getInstance().mediation.singleMediationDecisionMaker
        singleMediationDecisionMaker!!.onAdDisplayFailed("BANNER", error)
    }

    /**
     * Clicks, expansions and collapses are all passed on under "BANNER" in the same way.
     */
    override fun onAdClicked(ad: MaxAdInfo) {
        Logger.d("Mediation: Max:", "MaxBanners: Banner clicked")
        val singleMediationDecisionMaker = AdmonMediation.getInstance().mediation.singleMediationDecisionMaker
        singleMediationDecisionMaker!!.onAdClicked("BANNER")
    }

    override fun onAdExpanded(ad: MaxAdInfo) {
        Logger.d("Mediation: Max:", "MaxBanners: Banner expanded")
        val singleMediationDecisionMaker = AdmonMediation.getInstance().mediation.singleMediationDecisionMaker
        singleMediationDecisionMaker!!.onAdExpanded("BANNER")
    }

    /**
     * Saves the price ceiling in effect when revenue is paid; only units in the banner map are
     * updated.
     */
    override fun onAdRevenuePaid(ad: MaxAdInfo) {
        val adUnitBanner = getAdUnitForAdUnitId(ad.adUnitId) as AdUnitBanner?
        if (adUnitBanner == null) {
            Logger.e("Mediation: Max:", "MaxBanners: adUnit not present for banner in onAdRevenuePaid")
            return
        }
        adUnitBanner.cpmCeilPostImpression = _maxController.maxFeatureControllerInstance.getPriceCeilingBanner().cpmCeilToSet
    }

    override fun onAdCollapsed(ad: MaxAdInfo) {
        Logger.d("Mediation: Max:", "MaxBanners: Banner collapsed")
        val singleMediationDecisionMaker = AdmonMediation.getInstance().mediation.singleMediationDecisionMaker
        singleMediationDecisionMaker!!.onAdCollapsed("BANNER")
    }

    /**
     * Does the same as the private updateAdUnitIdToNameMap, but is available through the
     * interface.
     */
    override fun registerAdUnitIdToName(adUnitId: String, name: String) {
        _maxController.maxPlatform.updateBannerAdUnitIdToNameMap(adUnitId, name)
    }

    /**
     * The name map is not updated, because Flutter units are never stored in it (see
     * updateNameToAdUnitMap).
     */
    override fun onFlutterAdLoadFailed(adUnitId: String, error: String) {
        Logger.d("Mediation: Max:", "MaxBanners: Banner load failed")
        val adUnitBanner = getFlutterBannerAdUnit(adUnitId)
        if (adUnitBanner == null) {
            Logger.e("Mediation: Max:", "MaxFlutterBanners: adUnit not present for banner in onAdLoadFailed")
            return
        }
        adUnitBanner.setLoadInProgress(false)
        adUnitBanner.setLoaded(false)
        adUnitBanner.setRevenue(0.0)
    }

    /**
     * Source codes held in sourceInView; SOURCE_NONE is also the field's initial value.
     */
    companion object {
        private const val SOURCE_NONE = -1
        private const val SOURCE_PREBID = 6
        private const val SOURCE_MAX = 1
    }
}
