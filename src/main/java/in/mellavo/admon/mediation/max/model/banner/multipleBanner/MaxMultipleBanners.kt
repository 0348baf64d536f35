/*
 * Runs a rotating set of MAX banner ad units for one banner slot. It keeps several units loaded,
 * shows the loaded one with the highest revenue and swaps it on a refresh timer. Ad unit state
 * lives in the platform's name and id maps on maxController.maxPlatform, and most changes to an
 * AdUnitBanner are written back through updateNameToAdUnitMap. initialize creates banner_0 and,
 * through initialiseAdUnit, starts a timed chain that adds one ad view at a time until the session
 * allowance runs out. Loads go through checkAndLoad to Prebid or loadMaxBanner; onAdLoaded then
 * calls checkAndShowPlacement, which shows through showPlacement and schedules a reload and a
 * refresh of the shown unit.
 */
package `in`.mellavo.admon.mediation.max.model.banner.multipleBanner

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidManager
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.feature.customAdapter.networks.ExternalCustomAdapterController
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

import kotlin.math.min
import kotlin.math.pow

/**
 * Acts as the PrebidBannerHost given to its own prebidBannerHandler, so Prebid results come back
 * into the overrides here and share the same show logic as MAX fills.
 */
class MaxMultipleBanners(maxController: MaxController, val bannerController: BannerController) : BannerAdModelInterface, PrebidBannerHost {
    /**
     * Desired position; it is only applied to views when shouldChangeBannerPosition is set, at the
     * next show or position pass.
     */
    private var bannerPlacementAtTop = false
    /**
     * Set by changePosition and not cleared anywhere in this class, so once a position change is
     * requested every later show reapplies bannerPlacementAtTop.
     */
    private var shouldChangeBannerPosition = false
    /**
     * Show intent for Flutter banners, kept apart from shouldShow so that hiding or showing one
     * kind leaves the other's intent alone; loadMaxBanner and onAdLoaded read it.
     */
    private var shouldShowFlutterBanner = false
    /**
     * Number of extra ad views the initializer chain may still create. initialize sets it to the
     * configured maximum minus one for banner_0, and each successful step lowers it by one; a
     * maximum of 3 allows two extra views.
     */
    private var totalAdUnitsAllowedInSession = 0
    /**
     * Non-Flutter show intent. It becomes true when checkAndShowPlacement starts a show and false
     * after hide. While it is true, loadMaxBanner leaves a loading banner visible and onAdLoaded
     * shows straight away; once it is false, the refresh timer stops rotating.
     */
    override var shouldShow = false
    /**
     * Time the pending refresh is due (bannerShownAt plus the refresh interval). A refresh timer
     * from an earlier show does nothing once a later show has moved this value forward.
     */
    private var nextBannerAt = 0L
    /**
     * Backoff counter for the initializer chain; it returns to 0 after a step that creates a view.
     */
    private var initRetryCount = 0
    /**
     * Start time of the last show made by checkAndShowPlacement; the refresh-interval check
     * compares the current time with this value plus refreshInterval.
     */
    private var bannerShownAt = 0L
    /**
     * Set in initialize only after banner_0 exists. Until then load, isAvailable, hide,
     * showPlacement, checkAndShowPlacement and checkAndLoad all return false.
     */
    private var isInitialized = false
    /**
     * Loads and shows are routed to this handler only once getIsInitialised() is true, so
     * initPrebidBannerHandler must run first for any Prebid traffic.
     */
    val prebidBannerHandler = PrebidBannerHandler(this)
    /**
     * True while nothing is visibly shown. showPlacement fires the "show" event only on the change
     * from hidden to shown, so rotations during one visible stretch count once.
     */
    private var isHidden = true
    /**
     * Loads requested while the app was paused, stored as (adUnitId, forceSetCeil) pairs. The
     * linked set drops an identical repeat and keeps insertion order; handleBannerLoadResume
     * replays and empties it.
     */
    private val bannerRequestsPaused: MutableSet<Pair<String, Boolean>> = LinkedHashSet<Pair<String, Boolean>>()
    /**
     * Name of the non-Flutter unit on screen, or empty when none. hideBanners skips this name, and
     * checkAndShowPlacement uses its emptiness to tell a first show from a rotation.
     */
    private var placementNameInView = ""
    private var placementScreen = ""
    private var _maxController: MaxController = maxController

    /**
     * Evaluates to "banner_0". It is the fallback when an id or the best choice is blank, and the
     * unit through which Flutter lookups go.
     */
    private val firstBannerName: String
        get() = "banner".lowercase() + '_' + 0

    /**
     * Flutter banners are never written into the platform's name map and stay reachable only
     * through getFlutterBannerAdUnit. A null unit is ignored.
     */
    override fun updateNameToAdUnitMap(name: String, adUnit: AdUnitBanner?) {
        if (adUnit != null && !adUnit.isFlutterBanner) {
            _maxController.maxPlatform.updateBannerNameToAdUnitMap(name, adUnit)
        }
    }

    /**
     * Returns the base AdUnit type; the callers here cast the result to AdUnitBanner?.
     */
    override fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        return _maxController.maxPlatform.getBannerAdUnitForAdUnitId(adUnitId)
    }

    private fun getAdUnitForName(name: String): AdUnitBanner? {
        return _maxController.maxPlatform.getBannerAdUnitForName(name)
    }

    /**
     * Reuses the unit already stored under bannerName; otherwise it builds one and registers it in
     * both the name and the id map. Only when createView is true does it create the ad view, start
     * a load and queue scheduleBannerAdUnitInitializer 30 s later, so each created view triggers
     * the next step of the chain. updateAdUnit passes false, which leaves new units without a view
     * for the chain to pick up.
     */
    private fun initialiseAdUnit(bannerName: String, bannerAdUnitId: String, createView: Boolean) {
        Logger.d("Mediation: Max:", "MaxMultipleBanners: initialiseAdUnit: bannerName - $bannerName bannerAdUnitId - $bannerAdUnitId view - $createView")
        var adUnit: AdUnitBanner? = getAdUnitForName(bannerName)
        if (adUnit == null) {
            adUnit = createBannerAdUnit(bannerName, bannerAdUnitId)
            if (adUnit == null) {
                Logger.w("Mediation: Max:", "MaxMultipleBanners: Banner could not assign ad unit Id")
                return
            }
            // Registering both maps lets callbacks keyed by ad unit id find the unit again by
            // name.
            updateNameToAdUnitMap(bannerName, adUnit)
            updateAdUnitIdToNameMap(bannerAdUnitId, bannerName)
        }
        Logger.d("Mediation: Max:", "MaxMultipleBanners: init logic: initialiseAdUnit adUnit - ${adUnit.getJSONObject()} createView - $createView")

        if (createView) {
            createBannerAdView(adUnit)
            // With forceSetCeil false, loadMaxBanner chooses a ceiling or a floor from the number
            // of loaded units.
            checkAndLoad(bannerAdUnitId, false)
            Logger.d("Mediation: Max:", "MaxMultipleBanners: init logic: scheduleBannerAdUnitInitializer")
            ExecutorUtil.scheduleTask({
                scheduleBannerAdUnitInitializer()
            }, 30000, { e: Exception ->
                Logger.e("Mediation: Max:", "Could not schedule initialization", e)
            })
        }
    }

    /**
     * The limited-ad-types value wins when that feature is on, its phase is at least 2 and its
     * bannerRefreshRate is positive; otherwise the multiple-banner config value is used. Callers
     * multiply the result by 1000 for timer delays and add it to bannerShownAt directly.
     */
    private val refreshInterval: Int
        get() {
            val limitedAdTypesInitParams = AdmonMediation.instance.featureController.limitedAdTypesInit
            if (limitedAdTypesInitParams.isFeatureEnabled) {
                val phase = limitedAdTypesInitParams.currentPhase
                val refreshRate = limitedAdTypesInitParams.bannerRefreshRate
                if (phase >= 2 && refreshRate > 0)
                    return refreshRate
            }
            return _maxController.maxFeatureControllerInstance.getMultipleBanner().getRefreshInterval()
        }

    /**
     * Uses the same override rule as refreshInterval and reads the same bannerRefreshRate field,
     * so both intervals are equal while the override applies.
     */
    private val reloadInterval: Int
        get() {
            val limitedAdTypesInitParams = AdmonMediation.instance.featureController.limitedAdTypesInit
            if (limitedAdTypesInitParams.isFeatureEnabled) {
                val phase = limitedAdTypesInitParams.currentPhase
                val reloadRate = limitedAdTypesInitParams.bannerRefreshRate
                if (phase >= 2 && reloadRate > 0)
                    return reloadRate
            }
            return _maxController.maxFeatureControllerInstance.getMultipleBanner().getReloadInterval()
        }

    /**
     * Keeps the id whose revenue is strictly greater than the best so far. A unit is therefore
     * chosen only if its revenue is above 0.0, and a tie keeps the first unit met in HashMap
     * order. Returns an empty string when no unit qualifies. While a game runs on the Flutter
     * activity, Prebid-sourced units are left out. Example: revenues 0.4, 0.9 and 0.9 select
     * whichever 0.9 comes first.
     */
    private val adUnitIdWithBestLoadedCpm: String
        get() {
            var bestRevenue = 0.0
            var adUnitWithBestRevenue = ""
            for (entry in getNameToAdUnitMap().entries) {
                val adUnit = entry.value
                if (adUnit != null && adUnit.loaded &&
                    (!AdmonMediation.instance.admonConfig.getIsGameOnFlutterActivity() || adUnit.mediationSource != MediationConstants.AD_MEDIATION_SOURCE_PREBID)
                ) {
                    if (bestRevenue < adUnit.revenue) {
                        bestRevenue = adUnit.revenue
                        adUnitWithBestRevenue = adUnit.adUnitId
                    }
                    Logger.d("Mediation: Max:", "MaxMultipleBanners: getAdUnitIdWithBestLoadedCpm: ${adUnit.name} ${adUnit.revenue}")
                }
            }
            return adUnitWithBestRevenue
        }

    /**
     * Creates the platform view for the unit; with the confirmed-click feature on, the view is
     * created to consume CTA clicks. A null unit is ignored.
     */
    private fun createBannerAdView(adUnit: AdUnitBanner?) {
        Logger.d("Mediation: Max:", "MaxMultipleBanners: createBannerAdView: adUnit - $adUnit")
        if (adUnit == null)
            return
        val shouldConsumeCtaClick = _maxController.maxFeatureControllerInstance.getConfirmedClick().isFeatureEnabled
        _maxController.maxPlatform.bannerCreateAdView(adUnit, shouldConsumeCtaClick)
    }

    /**
     * Returns null for an invalid name, a name without "banner" or an invalid id. New placement
     * names sent through updateAdUnit therefore need "banner" in them to get a unit. Valid input
     * builds a MAX-sourced banner unit.
     */
    private fun createBannerAdUnit(name: String, adUnitIdentifier: String?): AdUnitBanner? {
        Logger.d("Mediation: Max:", "MaxMultipleBanners: createBannerAdUnit: name - $name adUnitId - $adUnitIdentifier")
        if (!MediationUtil.isValidString(name) || !name.contains("banner".lowercase()) || !MediationUtil.isValidString(adUnitIdentifier))
            return null
        return AdUnitBanner(name, MediationConstants.AD_TYPE_BANNER, MediationConstants.AD_GAME_PLACEMENT_BANNER, adUnitIdentifier!!, "banner", MediationConstants.AD_MEDIATION_SOURCE_MAX)
    }

    /**
     * Comes from the platform: a registered unit that has no ad view yet. When it is null, the
     * initializer chain ends.
     */
    private val adUnitWithNullAdView: AdUnitBanner?
        get() {
            return _maxController.maxPlatform.bannerAdUnitWithNullAdView
        }

    private val cPMDataForAllAdUnits: String
        get() {
            val cpmDataForAllAdUnits = StringBuilder()
            for (entry in getNameToAdUnitMap().entries) {
                val adUnit = entry.value
                if (adUnit != null && adUnit.loaded) {
                    cpmDataForAllAdUnits.append(adUnit.revenue).append("@")
                }
            }

            return if (cpmDataForAllAdUnits.isNotEmpty()) cpmDataForAllAdUnits.substring(0, cpmDataForAllAdUnits.length - 1)
            else ""
        }

    /**
     * Counts units with the loaded flag set. showPlacement clears that flag, so the banner just
     * shown is not counted until it loads again.
     */
    private val numberOfAdUnitsLoaded: Int
        get() {
            var loadedAdUnits = 0
            for (entry in getNameToAdUnitMap().entries) {
                val adUnit = entry.value
                if (adUnit != null && adUnit.loaded) {
                    ++loadedAdUnits
                }
            }
            return loadedAdUnits
        }

    /**
     * Marks the unit as requested and in progress before the network call, so showPlacement
     * refuses it while it loads. With price ceiling enabled, it sets either a ceiling or a floor,
     * never both. The ceiling applies while fewer units are loaded than the threshold, or when a
     * retry forces it; the floor applies once the threshold is reached. Example: threshold 2 with
     * 1 loaded sets the ceiling, and with 2 loaded sets the floor.
     */
    private fun loadMaxBanner(adUnit: AdUnitBanner, forceSetCeil: Boolean, isFlutterAd: Boolean): Boolean {
        val tag = if (isFlutterAd) {
            "MaxMultipleFlutterBanners"
        } else {
            "MaxMultipleBanners"
        }

        // load call for max
        adUnit.incRequestCount()
        adUnit.setRequestTimeStamp()
        adUnit.setLoadInProgress(true)
        updateNameToAdUnitMap(adUnit.name, adUnit)

        // These flags record that a value was passed on, not whether the platform accepted it;
        // they gate the pcf_set event below.
        var isCeilSet = false
        var isFloorSet = false
        if (_maxController.maxFeatureControllerInstance.getPriceCeilingBanner().isFeatureEnabled()) {
            val cpmCeil = _maxController.maxFeatureControllerInstance.getPriceCeilingBanner().cpmCeilToSet
            val cpmFloor = _maxController.maxFeatureControllerInstance.getPriceCeilingBanner().cpmFloorToSet
            val loadedAdUnits = numberOfAdUnitsLoaded
            val bannerThreshold = _maxController.maxFeatureControllerInstance.getMultipleBanner().getBannerThreshold()
            if (loadedAdUnits < bannerThreshold || forceSetCeil) {
                if (MediationUtil.isValidString(cpmCeil)) {
                    setDynamicBidForAdView(adUnit, cpmCeil, "", isFlutterAd)
                    isCeilSet = true
                }
            } else {
                if (MediationUtil.isValidString(cpmFloor)) {
                    setDynamicBidForAdView(adUnit, "", cpmFloor, isFlutterAd)
                    isFloorSet = true
                }
            }

            if (AdmonMediation.instance.isAutomationRunning) {
                Logger.d("Mediation: Max:", "MaxMultipleBanners: Call to set price data ${adUnit.name}: $loadedAdUnits $bannerThreshold $forceSetCeil $cpmFloor@$isFloorSet $cpmCeil@$isCeilSet")
            }
        }

        // tracking
        if (_maxController.maxFeatureControllerInstance.getMultipleBanner().shouldFireTrackingForFeature() && (isCeilSet || isFloorSet)) {
            // The pcf_set payload holds loaded@initialised counts, this unit's stored ceil@floor,
            // every loaded revenue, and id@name.
            val adUnitData = "$numberOfAdUnitsLoaded@${getNumberOfAdUnitsInitialised()}"
            val payload = "${adUnit.cpmCeil}@${adUnit.cpmFloor}"
            val cpmDataForAllAdUnits = cPMDataForAllAdUnits
            val successInfo = "${adUnit.adUnitId}@${adUnit.name}"
            AdmonMediation.instance.mediation.trackAd("banner", "pcf_set", adUnitData, payload, cpmDataForAllAdUnits, successInfo)
        }
        Logger.d("Mediation: Max:", "$tag: Request banner placement")
        val isLoadCallSuccessfull = _maxController.maxPlatform.bannerLoad(adUnit, _maxController.maxAmazon.isBannerEligible, true, isFlutterAd)
        // Checked after the load call. When no show is wanted for this kind of banner, the view is
        // hidden so a loading banner does not appear on its own.
        if ((isFlutterAd && shouldShowFlutterBanner) || (!isFlutterAd && shouldShow)) {
            // don't hide banner if it should be shown
        } else {
            // keep the banner hidden while it should not be shown
            _maxController.maxPlatform.bannerHide(adUnit, isFlutterAd)
        }

        return isLoadCallSuccessfull
    }

    /**
     * The caller passes an empty string for the side not in use. The values are stored on the unit
     * only when the platform accepts them, so storing a floor also clears any stored ceiling, and
     * the other way round.
     */
    private fun setDynamicBidForAdView(adUnit: AdUnitBanner, cpmCeil: String, cpmFloor: String, isFlutterBanner: Boolean) {
        if (_maxController.maxPlatform.bannerSetDynamicBids(adUnit, cpmCeil, cpmFloor, true, isFlutterBanner)) {
            adUnit.setCpmCeil(cpmCeil)
            adUnit.setCpmFloor(cpmFloor)
            updateNameToAdUnitMap(adUnit.name, adUnit)
        }
    }

    /**
     * Starts the Prebid handler with the flag true; until it reports itself initialised, all
     * routing in this class stays on MAX.
     */
    fun initPrebidBannerHandler() {
        Logger.d("Feature:", "MaxMultipleBanners: initPrebidBannerHandler")
        prebidBannerHandler.init(true)
    }

    /**
     * One step of the chain that adds ad views one at a time. It ends, tracking "completed", when
     * the allowance is used up or every unit has a view. Otherwise it waits for the backoff below
     * and creates the view only if free memory is above the configured minimum, where -1 turns the
     * check off. On success the allowance drops and the backoff resets, and initialiseAdUnit
     * queues the next step 30 s later. On low memory it retries with a longer wait.
     */
    private fun scheduleBannerAdUnitInitializer() {
        if (!_maxController.maxFeatureControllerInstance.getMultipleBanner().isFeatureEnabled) {
            return
        }

        Logger.d("Mediation: Max:", "MaxMultipleBanners: scheduleBannerAdUnitInitializer")

        // no delay on the first attempt, then 10s doubling on every retry, capped at 160s
        val delayMillis = (if (initRetryCount == 0) 0.0 else (1000 * min(160.0, 10 * 2.0.pow(initRetryCount - 1)))).toLong()
        Logger.d("Mediation: Max:", "MaxMultipleBanners: init logic: maxBannerAdUnitsAllowed: $totalAdUnitsAllowedInSession delayMillis: $delayMillis")

        // Captured now, so the delayed task works on this unit even if the maps change meanwhile.
        val adUnitWithNullAdView = this.adUnitWithNullAdView
        val sessionData = "${_maxController.maxFeatureControllerInstance.getMultipleBanner().getMaxBannerAdUnits()}@${getNumberOfAdUnitsInitialised()}"

        // Checked before the count is raised, so ending the chain leaves initRetryCount unchanged.
        if (totalAdUnitsAllowedInSession <= 0 || adUnitWithNullAdView == null) {
            // initialization completed for all adUnits
            Logger.d("Mediation: Max:", "MaxMultipleBanners: init logic: init completed for all adUnits")
            AdmonMediation.instance.mediation.trackAd("banner", "ad_unit_init", sessionData, "completed", "", "")
            return
        }

        // Raised before the task runs, so a low-memory retry computes its delay from the new
        // count.
        initRetryCount++
        ExecutorUtil.scheduleTask({
            val availableMemory = DeviceUtil.getAvailableMemory()
            val minAdUnitMemory = _maxController.maxFeatureControllerInstance.getMultipleBanner().getMinMemoryAvailable()
            val loggingData = "$initRetryCount@$delayMillis@$availableMemory"
            val successInfo = "${adUnitWithNullAdView.adUnitId}@${adUnitWithNullAdView.name}"

            Logger.d("Mediation: Max:", "MaxMultipleBanners: init logic: availableMemory: $availableMemory $minAdUnitMemory")

            // Memory values are compared exactly as DeviceUtil and the config return them; nothing
            // converts units here.
            if (minAdUnitMemory == -1 || availableMemory > minAdUnitMemory) {
                Logger.d("Mediation: Max:", "MaxMultipleBanners: init logic")
                initialiseAdUnit(adUnitWithNullAdView.name, adUnitWithNullAdView.adUnitId, true)
                AdmonMediation.instance.mediation.trackAd("banner", "ad_unit_init", sessionData, "success", loggingData, successInfo)
                // One fewer extra view may be created; at 0 the next step ends the chain.
                totalAdUnitsAllowedInSession--
                initRetryCount = 0
            } else {
                AdmonMediation.instance.mediation.trackAd("banner", "ad_unit_init", sessionData, "failed", loggingData, successInfo)
                // Re-enters with the raised count, so the next wait doubles; the allowance stays
                // the same.
                scheduleBannerAdUnitInitializer()
            }
        }, delayMillis, { e: Exception ->
            Logger.e("Mediation: Max:", "Could not schedule initialization", e)
        })
    }

    /**
     * Guards run in this order: initialised, unit found, no reload already scheduled, not already
     * loaded, app not paused. While the app is paused, non-Prebid requests are queued for resume
     * and Prebid ones are dropped; both cases return false. Otherwise the load goes to Prebid when
     * the handler is initialised and the unit is Prebid-sourced, and to loadMaxBanner in all other
     * cases. A failed call tracks request_fail; a successful one may fire a sampled request event.
     */
    private fun checkAndLoad(adUnitId: String, forceSetCeil: Boolean, isFlutterAd: Boolean = false): Boolean {
        val tag = if (isFlutterAd) {
            "MaxMultipleFlutterBanners"
        } else {
            "MaxMultipleBanners"
        }

        Logger.d("Mediation: Max:", "$tag: checkAndLoad: adUnitId - $adUnitId forceSetCeil - $forceSetCeil")

        if (!isInitialized) {
            return false
        }

        // load call for banner
        Logger.d("Mediation: Max:", "$tag: Calling to load banner $adUnitId")

        // A blank id falls back to banner_0, and Flutter ids are resolved through the separate
        // Flutter lookup.
        val adUnit = if (!MediationUtil.isValidString(adUnitId)) {
            this.getAdUnitForName(firstBannerName)
        } else if (isFlutterAd) {
            this.getFlutterBannerAdUnit(adUnitId)
        } else getAdUnitForAdUnitId(adUnitId) as AdUnitBanner?

        if (adUnit == null) {
            Logger.e("Mediation: Max:", "$tag: adUnit not present for multiple banner in load $adUnitId")
            return false
        }

        // loadScheduled is set by checkAndShowPlacement and cleared by its reload timer just
        // before that timer calls back here.
        if (adUnit.loadScheduled) {
            // reload already scheduled after a show
            Logger.d("Mediation: Max:", "$tag: Load is already scheduled $adUnitId")
            return false
        }

        // A unit already holding a fill is not reloaded. showPlacement clears loaded after
        // display, which lets the next load through.
        if (adUnit.loaded) {
            Logger.d("Mediation: Max:", "$tag: Banner load already in progress")
            return false
        }

        if (AdmonMediation.instance.applicationData.appPause) {
            if (!PrebidManager.isPrebidSource(adUnit.mediationSource)) {
                Logger.d("Mediation: Max:", "MaxMultipleBanners: Pausing the request since app in background $adUnitId")
                // Stored with the caller's id, which may be blank; the replay resolves it again
                // through this method.
                bannerRequestsPaused.add(Pair(adUnitId, forceSetCeil))
            }
            return false
        }
        // schedule new load
        Logger.d("Mediation: Max:", "MaxMultipleBanners: Load call for $adUnitId")

        // uid integration
        AdmonMediation.instance.featureController.getUIDIntegration().setUidTokenToNetworks()

        //////////////////////// PREBID BANNER CALL \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
        val isPrebidReady = this.prebidBannerHandler.getIsInitialised() && PrebidManager.isPrebidSource(adUnit.mediationSource)
        Logger.d("Mediation: Max:", "MaxMultipleBanners: checkAndLoad routing isPrebid=$isPrebidReady adUnitId=$adUnitId loadInProgress=${adUnit.loadInProgress}")
        // The Prebid path loads through the handler and does not use forceSetCeil or isFlutterAd.
        val isLoadSuccessfull = if (isPrebidReady) {
            this.prebidBannerHandler.loadBannerAd()
        } else { // without prebid
            // load call for max
            Logger.d("Mediation: Max:", "$tag: Load call for $adUnitId")
            loadMaxBanner(adUnit, forceSetCeil, isFlutterAd)
        }

        if (!isLoadSuccessfull) {
            AdmonMediation.instance.mediation.trackAdWithAdUnit(adUnit, "request_fail", "", "", "")
            return false
        }

        // Sampled by bannerRequestTrackingFraction; the status field is
        // ceil@floor@loaded@initialised.
        if (AdmonMediation.instance.featureController.bannerRequestTrackingFraction.shouldFireTracking()) {
            val loadedAdUnits = numberOfAdUnitsLoaded
            val adUnitStatus = "${adUnit.cpmCeil}@${adUnit.cpmFloor}@$loadedAdUnits@${getNumberOfAdUnitsInitialised()}"
            val successInfo = "${adUnit.adUnitId}@${adUnit.name}"
            AdmonMediation.instance.mediation.trackAd("banner", "request", AdmonMediation.instance.applicationData.screen, adUnit.requestCount.toString(), adUnitStatus, successInfo)
        }

        return isLoadSuccessfull
    }

    private fun updateAdUnitIdToNameMap(adUnitId: String, name: String) {
        _maxController.maxPlatform.updateBannerAdUnitIdToNameMap(adUnitId, name)
    }

    /**
     * Sets the allowance, makes sure banner_0 exists and marks the class initialised. It then
     * creates banner_0's view and load, which also starts the 30 s initializer chain.
     */
    override fun initialize() {
        Logger.d("Mediation: Max:", "MaxMultipleBanners: initialize")

        // Banner_0 counts toward the maximum. A maximum of 1 or less gives 0 or less, so the chain
        // stops at its first step.
        totalAdUnitsAllowedInSession = _maxController.maxFeatureControllerInstance.getMultipleBanner().getMaxBannerAdUnits() - 1
        val firstAdUnitName = firstBannerName
        var adUnit = getAdUnitForName(firstAdUnitName)
        if (adUnit == null) {
            Logger.w("Mediation: Max:", "MaxMultipleBanners: adUnit not created till initialize")
            adUnit = createBannerAdUnit(firstAdUnitName, null)
            if (adUnit == null) {
                Logger.w("Mediation: Max:", "MaxMultipleBanners: Banner initialization skipped")
                return
            }
            updateNameToAdUnitMap(adUnit.name, adUnit)
            updateAdUnitIdToNameMap(adUnit.adUnitId, adUnit.name)
        }

        MediationHealth.checkInitialization("BANNER")
        // Must come before initialiseAdUnit below, or the checkAndLoad inside it would return at
        // once.
        isInitialized = true

        initialiseAdUnit(adUnit.name, adUnit.adUnitId, true)
        val sessionData = "${_maxController.maxFeatureControllerInstance.getMultipleBanner().getMaxBannerAdUnits()}@${getNumberOfAdUnitsInitialised()}"
        val logData = "$initRetryCount@0@${DeviceUtil.getAvailableMemory()}"
        val successInfo = "${adUnit.adUnitId}@${adUnit.name}"
        // Tracks banner_0 as the first ad_unit_init success, with retry count and delay both 0.
        AdmonMediation.instance.mediation.trackAd("banner", "ad_unit_init", sessionData, "success", logData, successInfo)
    }

    /**
     * Maps each id, in list order, to the name lowercased placementName plus "_" plus index;
     * "Banner" with two ids gives banner_0 and banner_1. An existing unit gets the new id and an
     * immediate load. A new unit is created without a view and waits for the initializer chain. An
     * invalid name or list returns early after the health check.
     */
    override fun updateAdUnit(placementName: String, adUnitIds: List<String>) {
        Logger.d("Mediation: Max:", "MaxMultipleBanners: updateAdUnit $adUnitIds")

        MediationHealth.checkAdUnitsComputed(placementName, adUnitIds)
        if (!MediationUtil.isValidString(placementName) || !MediationUtil.isValidList(adUnitIds)) {
            Logger.e("Mediation: Max:", "MaxMultipleBanners: parameter name not valid for multiple banner in updateAdUnit")
            return
        }

        val adUnitIdsCount = adUnitIds.size
        for (index in 0 until adUnitIdsCount) {
            val bannerName = placementName.lowercase() + '_' + index
            val adUnitId = adUnitIds[index]
            var adUnit = getAdUnitForName(bannerName)
            if (adUnit != null) {
                adUnit.setAdUnitId(adUnitId)
                updateNameToAdUnitMap(bannerName, adUnit)
                checkAndLoad(adUnit.adUnitId, false)
            } else {
                // Created without a view; the initializer chain later creates it when this unit is
                // the one lacking a view.
                initialiseAdUnit(bannerName, adUnitId, false)
            }
        }
    }

    /**
     * Looks up placementName as a stored name as given, with no index suffix; a blank name uses
     * banner_0. It notifies the external custom adapter, then returns the result of checkAndLoad.
     */
    fun load(placementName: String, isFlutterAd: Boolean): Boolean {
        Logger.d("Mediation: Max:", "MaxMultipleBanners: load")
        if (!isInitialized) {
            return false
        }
        val bannerName = if (!MediationUtil.isValidString(placementName)) {
            firstBannerName
        } else {
            placementName
        }
        val adUnit: AdUnitBanner = getAdUnitForName(bannerName) ?: return false
        ExternalCustomAdapterController.getInstance().processLoadAdEvent(adUnit.adUnitId, 2)
        return checkAndLoad(adUnit.adUnitId, false)
    }

    fun reload(placementName: String) {
        // No-op: reloads are scheduled from checkAndShowPlacement
    }

    /**
     * Hides the non-Flutter banner through hide's default argument before pausing Prebid; loads
     * requested during the pause are then queued by checkAndLoad.
     */
    override fun appPause() {
        this.hide()
        prebidBannerHandler.onAppPause()
    }

    /**
     * Replays queued loads first, then resumes Prebid.
     */
    override fun appResume() {
        handleBannerLoadResume()
        prebidBannerHandler.onAppResume()
    }

    /**
     * Each queued request is retried through checkAndLoad and then removed whatever the result, so
     * a request that fails again is not kept.
     */
    override fun handleBannerLoadResume() {
        val bannerRequestsResumed = bannerRequestsPaused
        val iterator = bannerRequestsResumed.iterator()
        while (iterator.hasNext()) {
            val request = iterator.next()
            Logger.d("Mediation: Max:", "MaxMultipleBanners: Resuming paused request ${request.first}")
            checkAndLoad(request.first ,request.second)
            iterator.remove()
        }
    }

    /**
     * True only when the named unit holds a fill that has not been shown. It returns false before
     * initialisation, for an unknown name, and for the unit just shown, because showPlacement
     * clears loaded.
     */
    fun isAvailable(placementName: String): Boolean {
        Logger.d("Mediation: Max:", "MaxMultipleBanners: isAvailable: placement - $placementName")
        if (!this.isInitialized) {
            return false
        }
        val adUnit: AdUnitBanner? = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "MaxMultipleBanners: adUnit not present for banner in isAvailable")
            return false
        }
        return adUnit.loaded
    }

    /**
     * Applies bannerPlacementAtTop to every registered unit and lets the banner controller adjust
     * each one; it leaves shouldChangeBannerPosition set.
     */
    private fun changeBannersPosition(isFlutterAd: Boolean = false) {
        for (positionAdUnit in getNameToAdUnitMap().values) {
            if (positionAdUnit != null) {
                _maxController.maxPlatform.bannerChangePosition(positionAdUnit, this.bannerPlacementAtTop, isFlutterAd)
                bannerController.handleBannerPositionOnChange(_maxController.maxPlatform, positionAdUnit, isFlutterAd)
            }
        }
    }

    /**
     * Only records the request. The move happens at the next show or at
     * checkAndShowPlacement(null).
     */
    override fun changePosition(mediationBannerPlacementAtTop: Boolean, isFlutterBanner: Boolean) {
        this.shouldChangeBannerPosition = true
        this.bannerPlacementAtTop = mediationBannerPlacementAtTop
    }

    /**
     * A Flutter show goes straight to showPlacement with an empty id, which then uses banner_0. A
     * non-Flutter show passes null to checkAndShowPlacement, which either reapplies the position
     * or starts the rotation.
     */
    override fun show(isFlutterBanner: Boolean, isGameCall: Boolean): Boolean {
        if (isFlutterBanner) {
            return showPlacement(isFlutterAd = isFlutterBanner, bannerAdUnitId = "")
        }
        return this.checkAndShowPlacement(null)
    }

    /**
     * Hides every registered unit except the one named placementNameInView. For a Prebid-sourced
     * unit it calls the handler's hideBannerViewInWindow(true) instead of the platform hide.
     */
    private fun hideBanners() {
        for (positionAdUnit in getNameToAdUnitMap().values) {
            if (positionAdUnit != null && positionAdUnit.name != placementNameInView) {
                if (PrebidManager.isPrebidSource(positionAdUnit.mediationSource)) {
                    prebidBannerHandler.hideBannerViewInWindow(true)
                } else {
                    _maxController.maxPlatform.bannerHide(positionAdUnit)
                }
            }
        }
    }

    /**
     * Clears the matching show intent first, so later loads stay hidden even if this call returns
     * false. For non-Flutter, nothing in view returns true at once. Otherwise the name in view is
     * cleared before hideBanners, so every unit is hidden, including the one on screen. A Flutter
     * unit is found through banner_0's id. The banner is then marked hidden, the overlay is hidden
     * when confirmed click is on, and "hidden" is tracked.
     */
    override fun hide(isFlutterAd: Boolean): Boolean {
        val tag = if (isFlutterAd) {
            "MaxMultipleFlutterBanners"
        } else {
            "MaxMultipleBanners"
        }

        Logger.d("Mediation: Max:", "$tag: hide")

        if (!this.isInitialized) {
            return false
        }

        if (isFlutterAd) {
            shouldShowFlutterBanner = false
        } else {
            shouldShow = false
        }

        Logger.d("Mediation: Max:", "$tag: Coming here to hide banner ad $placementNameInView")

        if (!isFlutterAd && !MediationUtil.isValidString(placementNameInView)) {
            return true
        }
        // An empty string when banner_0 is missing, so the Flutter lookup receives "".
        val adUnit = getAdUnitForName(firstBannerName)?.adUnitId ?: ""
        val adUnitToShow: AdUnit? = if (isFlutterAd) {
                this.getFlutterBannerAdUnit(adUnit)
            } else {
                getAdUnitForName(placementNameInView)
            }
        if (adUnitToShow == null) {
            Logger.e("Mediation: Max:", "MaxMultipleBanners: adUnit not present for banner in hide $placementNameInView")
            return false
        }

        // A Flutter hide leaves placementNameInView and the non-Flutter banners as they are.
        if (!isFlutterAd) {
            placementNameInView = ""
            hideBanners()
        }

        isHidden = true

        if (_maxController.maxFeatureControllerInstance.getConfirmedClick().isFeatureEnabled) {
            _maxController.maxPlatform.bannerHideOverlay(isFlutterAd)
        }

        AdmonMediation.instance.mediation.trackAd("banner", "hidden", AdmonMediation.instance.applicationData.screen, "", "", adUnitToShow.adUnitId)
        return true
    }

    /**
     * Applies a pending position change first so the banner appears in place. It tells the
     * external adapter when the fill came from it, shows the view, then shows or hides the
     * confirmed-click overlay for this network and unit. Always returns true.
     */
    private fun showMaxPlacement(adUnit: AdUnitBanner, isFlutterAd: Boolean): Boolean {
        if (shouldChangeBannerPosition) {
            _maxController.maxPlatform.bannerChangePosition(adUnit, bannerPlacementAtTop, isFlutterAd)
            bannerController.handleBannerPositionOnChange(_maxController.maxPlatform, adUnit, isFlutterAd)
        }

        val loadedNetwork = adUnit.getLoadedNetwork().lowercase()
        // The network name is lowercased before the substring check.
        if (loadedNetwork.contains("psmaxcustomadapter")) {
            ExternalCustomAdapterController.getInstance().sendBannerShowCall()
        }

        _maxController.maxPlatform.bannerShow(adUnit, !isFlutterAd, isFlutterAd)

        // show overlay
        if (_maxController.maxFeatureControllerInstance.getConfirmedClick().isFeatureEnabled && _maxController.maxFeatureControllerInstance.getConfirmedClick().isBannerOverlayActive(adUnit.getLoadedNetwork(), adUnit.adUnitId)) {
            _maxController.maxPlatform.bannerShowOverlay(isFlutterAd)
        } else {
            _maxController.maxPlatform.bannerHideOverlay(isFlutterAd)
        }

        return true
    }

    private fun showPrebidPlacement(): Boolean {
        return prebidBannerHandler.showPrebidView()
    }

    /**
     * Shows one unit and uses up its fill. Every call needs banner_0. Flutter calls set the
     * Flutter intent, reposition if pending, create the view through banner_0 and look up by
     * banner_0's id, ignoring bannerAdUnitId. A unit still loading returns false. A unit not
     * loaded starts a load and returns false, and onAdLoaded shows it later if the intent is still
     * set. After a show it records the name in view (non-Flutter only), tracks, hides the others
     * and clears revenue and loaded.
     */
    fun showPlacement(bannerAdUnitId: String, isFlutterAd: Boolean = false): Boolean {
        val tag = if (isFlutterAd) {
            "MaxMultipleFlutterBanners"
        } else {
            "MaxMultipleBanners"
        }

        Logger.d("Mediation: Max:", "$tag: showPlacement: adUnitId - $bannerAdUnitId")

        if (!this.isInitialized) {
            return false
        }

        if (isFlutterAd) {
            shouldShowFlutterBanner = true
            // The Flutter path repositions all registered units, not only the Flutter one.
            if (shouldChangeBannerPosition) {
                changeBannersPosition(isFlutterAd = true)
            }
        }

        val shouldConsumeCtaClick = _maxController.maxFeatureControllerInstance.getConfirmedClick().isFeatureEnabled
        val placeholderAdUnit = getAdUnitForName(firstBannerName)
        placeholderAdUnit ?: return false

        if (isFlutterAd) {
            if (!_maxController.maxPlatform.bannerCreateAdView(placeholderAdUnit, shouldConsumeCtaClick, true)) {
                Logger.e("Mediation: Max:", "$tag: adUnit not present for banner in show")
                return false
            }
        }

        Logger.d("Mediation: Max:", "$tag: Coming here to show banner ad for $bannerAdUnitId")

        // flutter banners are looked up through the placeholder ad unit
        var requestedAdUnitId = bannerAdUnitId
        val adUnit: AdUnitBanner? =
            if (isFlutterAd) {
                requestedAdUnitId = placeholderAdUnit.adUnitId
                this.getFlutterBannerAdUnit(placeholderAdUnit.adUnitId)
            } else {
                getAdUnitForAdUnitId(bannerAdUnitId) as AdUnitBanner?
            }
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "$tag: adUnit not present for banner in show $requestedAdUnitId")
            return false
        }

        if (adUnit.loadInProgress) {
            Logger.d("Mediation: Max:", "$tag: Load already in progress $requestedAdUnitId")
            return false
        }

        if (!adUnit.loaded) {
            checkAndLoad(requestedAdUnitId, false, isFlutterAd)
            return false
        }

        // Uses the same routing rule as checkAndLoad: Prebid only when the handler is initialised
        // and the unit is Prebid-sourced.
        val isShown = if (prebidBannerHandler.getIsInitialised() && PrebidManager.isPrebidSource(adUnit.mediationSource)) {
            showPrebidPlacement()
        } else {
            showMaxPlacement(adUnit, isFlutterAd)
        }

        if (!isShown) {
            return false
        }

        // A Flutter show does not take the slot, so hideBanners and the rotation ignore it.
        if (!isFlutterAd) {
            placementNameInView = adUnit.name
        }

        // Only the change from hidden counts as a "show"; rotations while visible are tracked as
        // views only.
        if (isHidden) {
            AdmonMediation.instance.mediation.trackAd("banner", "show", AdmonMediation.instance.applicationData.screen, "", "", adUnit.adUnitId)
        }
        isHidden = false

        adUnit.incViewCount()
        // The view event carries screen@reloadInterval@requestCount, then
        // adTimeSinceLoad@adTimeSinceView@viewCount and the loaded network.
        val sessionData = "${AdmonMediation.instance.applicationData.screen}@${reloadInterval}@${adUnit.requestCount}"
        val numAdUnitsStatus = "${adUnit.adTimeSinceLoad}@${adUnit.adTimeSinceView}"
        val adUnitData = "$numAdUnitsStatus@${adUnit.viewCount}"
        val internalData = "${adUnit.adUnitId}@${adUnit.name}"
        AdmonMediation.instance.mediation.trackAd("banner", "view", sessionData, adUnitData, adUnit.getLoadedNetwork(), internalData)

        adUnit.setViewTimeStamp()
        updateNameToAdUnitMap(adUnit.name, adUnit)

        // A Flutter show leaves the non-Flutter banners visible.
        if (!isFlutterAd) {
            hideBanners()
        }
        // Clearing revenue and loaded removes the shown fill from best-revenue selection and the
        // loaded count. It also lets checkAndLoad fetch a new fill for this unit when the reload
        // timer fires.
        adUnit.setRevenue(0.0)
        adUnit.setLoaded(false)
        updateNameToAdUnitMap(adUnit.name, adUnit)

        return true
    }

    /** Called when a banner ad unit has finished loading. */
    override fun onAdLoaded(ad: MaxAdInfo) {
        // Flutter and non-Flutter fills are found through different lookups. The unit is marked
        // loaded, its ad size is stored, the banner controller positions it, and it is shown at
        // once when the matching show intent is set. The decision maker is then told that a banner
        // loaded.
        val isFlutterBanner = ad.isFlutterBanner
        val tag = if (isFlutterBanner) {
            "MaxMultipleFlutterBanners"
        } else {
            "MaxMultipleBanners"
        }

        val adUnitId: String = ad.adUnitId
        // Revenue is multiplied by 1000 and formatted to six decimals for logs and tracking.
        Logger.d("Mediation: Max:", "$tag: Banner loaded: id $adUnitId, network ${ad.networkName} revenue ${MediationUtil.formatStringDouble(ad.revenue*1000, "%.6f")}")
        val adUnit: AdUnitBanner? =
            if (isFlutterBanner) {
                this.getFlutterBannerAdUnit(adUnitId)
            } else {
                getAdUnitForAdUnitId(adUnitId) as AdUnitBanner?
            }
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "$tag: adUnit not present for banner in onAdLoaded $adUnitId")
            return
        }

        if (AdmonMediation.instance.isAutomationRunning) {
            val adUnitId1 = adUnit.adUnitId
            val loadedNetwork = adUnit.getLoadedNetwork()
            val cpm = adUnit.revenue
            Logger.d("Mediation: Max:", "MaxMultipleBanners: Banner loaded: id $adUnitId1, network $loadedNetwork revenue ${MediationUtil.formatStringDouble(cpm, "%.6f")}")
        }

        // tracking
        val sessionData = "${AdmonMediation.instance.applicationData.screen}@${numberOfAdUnitsLoaded}@${getNumberOfAdUnitsInitialised()}"
        // The sessionData above counts loaded units before this unit is marked loaded.
        val adUnitData = "${adUnit.adTimeSinceRequest}@${adUnit.adTimeSinceLoad}@${adUnit.requestCount}"
        val internalAdUnitName = ad.networkName
        val networkRevenueData = "$internalAdUnitName@${MediationUtil.formatStringDouble(ad.revenue * 1000, "%.6f")}"
        val successInfo = "${adUnit.adUnitId}@${adUnit.name}"
        AdmonMediation.instance.mediation.trackAd("banner", "load", sessionData, adUnitData, networkRevenueData, successInfo)

        // Must come before the show below, because showPlacement returns false for a unit that is
        // loading or not loaded.
        adUnit.setLoadInProgress(false)
        adUnit.setLoaded(true)
        adUnit.resetRetryCount()
        adUnit.lastLoadedAdHeight = ad.adHeight
        adUnit.lastLoadedAdWidth = ad.adWidth
        updateNameToAdUnitMap(adUnit.name, adUnit)

        // Runs before any show so the view is placed first.
        bannerController.handleBannerPositionOnAdLoad(_maxController.maxPlatform, adUnit, ad, isFlutterBanner)

        // call show placement from here after loading the ad
        if (!isFlutterBanner && shouldShow) {
            // Passing the unit lets checkAndShowPlacement decide whether to swap now or wait for
            // the refresh interval.
            checkAndShowPlacement(adUnit)
        } else if (isFlutterBanner && shouldShowFlutterBanner) {
            showPlacement(adUnit.adUnitId, true)
        }

        adUnit.setLoadTimeStamp()
        updateNameToAdUnitMap(adUnit.name, adUnit)

        val decisionMaker = AdmonMediation.instance.mediation.singleMediationDecisionMaker
        decisionMaker!!.onAdLoaded("BANNER")
    }

    /**
     * Resets the Flutter unit's state like onAdLoadFailed does, but does not write it to the name
     * map or schedule a retry.
     */
    override fun onFlutterAdLoadFailed(adUnitId: String, error: String) {
        Logger.d("Mediation: Max:", "MaxMultipleFlutterBanners: Banner load failed $adUnitId - $error")
        val adUnit = this.getFlutterBannerAdUnit(adUnitId)
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "MaxMultipleFlutterBanners: adUnit not present for banner in onAdLoadFailed $adUnitId")
            return
        }

        adUnit.setLoadInProgress(false)
        adUnit.setLoaded(false)
        adUnit.setRevenue(0.0)
        adUnit.incRetryCount()
    }

    /**
     * Clears the unit's fill state and retries with forceSetCeil true, so the retry sets the price
     * ceiling whatever the loaded count. The retry still passes through checkAndLoad's usual
     * guards.
     */
    override fun onAdLoadFailed(adUnitId: String, error: String) {
        Logger.d("Mediation: Max:", "MaxMultipleBanners: Banner load failed $adUnitId - $error")

        val adUnit = getAdUnitForAdUnitId(adUnitId) as AdUnitBanner?
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "MaxMultipleBanners: adUnit not present for banner in onAdLoadFailed $adUnitId")
            return
        }

        adUnit.setLoadInProgress(false)
        adUnit.setLoaded(false)
        adUnit.setRevenue(0.0)
        adUnit.incRetryCount()

        updateNameToAdUnitMap(adUnit.name, adUnit)

        // The delay is 2^retryCount seconds with the exponent capped at 6. Retry count 1 waits 2
        // s, 3 waits 8 s, and 6 or more waits 64 s.
        val delayMillis = (1000 * 2.0.pow(min(6.0, adUnit.retryCount.toDouble()))).toLong()

        ExecutorUtil.scheduleTask({ checkAndLoad(adUnitId, true) }, delayMillis, { e: Exception ->
            Logger.e("Mediation: Max:", "Could not schedule retrying load", e)
        })
    }

    /**
     * Clicks, and the collapse, display-failure and expand events below, are logged and forwarded
     * to the decision maker as BANNER.
     */
    override fun onAdClicked(ad: MaxAdInfo) {
        Logger.d("Mediation: Max:", "MaxMultipleBanners: Banner clicked ${ad.adUnitId}")
        val decisionMaker = AdmonMediation.instance.mediation.singleMediationDecisionMaker
        decisionMaker!!.onAdClicked("BANNER")
    }

    override fun onAdCollapsed(ad: MaxAdInfo) {
        Logger.d("Mediation: Max:", "MaxMultipleBanners: Banner collapsed ${ad.adUnitId}")
        val decisionMaker = AdmonMediation.instance.mediation.singleMediationDecisionMaker
        decisionMaker!!.onAdCollapsed("BANNER")
    }

    override fun onAdDisplayFailed(ad: MaxAdInfo, error: String) {
        Logger.d("Mediation: Max:", "MaxMultipleBanners: Banner view failed ${ad.adUnitId}")
        val decisionMaker = AdmonMediation.instance.mediation.singleMediationDecisionMaker
        decisionMaker!!.onAdDisplayFailed("BANNER", error)
    }

    override fun onAdExpanded(ad: MaxAdInfo) {
        Logger.d("Mediation: Max:", "MaxMultipleBanners: Banner expanded ${ad.adUnitId}")
        val decisionMaker = AdmonMediation.instance.mediation.singleMediationDecisionMaker
        decisionMaker!!.onAdExpanded("BANNER")
    }

    override fun onAdRevenuePaid(ad: MaxAdInfo) {
        val adUnitId = ad.adUnitId
        val adUnit = getAdUnitForAdUnitId(adUnitId) as AdUnitBanner?
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "MaxMultipleBanners: adUnit not present for banner in onAdRevenuePaid")
            return
        }
        // Records the ceiling configured at impression time; the revenue itself is not stored
        // here.
        adUnit.cpmCeilPostImpression = _maxController.maxFeatureControllerInstance.getPriceCeilingBanner().cpmCeilToSet
    }

    /**
     * Prebid fills enter the same show logic as MAX fills.
     */
    override fun onPrebidAdLoaded(adUnit: AdUnitBanner) {
        checkAndShowPlacement(adUnit)
    }

    /**
     * Show and rotation logic. A null argument while the intent is set only reapplies position.
     * Otherwise it sets the intent and picks the best loaded unit, or banner_0. With nothing in
     * view it shows that unit. With a banner in view and a fill before the refresh interval ends,
     * only a fill for the unit on screen proceeds: with Prebid initialised it hides and shows the
     * best, otherwise it shows the unit in view again. Once the interval has passed, it hides the
     * banner in view and shows the best. A successful show schedules a reload and a refresh.
     */
    internal fun checkAndShowPlacement(adUnitToShow: AdUnitBanner?): Boolean {
        Logger.d("Mediation: Max:", "MaxMultipleBanners: checkAndShowPlacement: adUnitToShow - $adUnitToShow")
        if (!isInitialized) {
            return false
        }
        if (AdmonMediation.instance.applicationData.appPause) {
            return false
        }
        // The refresh timer for the banner in view is already running, so nothing more is needed.
        if (adUnitToShow == null && shouldShow) { // basic change when the banner position is changed but no new adUnit to show
            if (shouldChangeBannerPosition && MediationUtil.isValidString(placementNameInView)) {
                changeBannersPosition(isFlutterAd = false)
            }
            return true
        }
        // Set before selection, so a fill that arrives later is also shown at once.
        shouldShow = true
        Logger.d("Mediation: Max:", "MaxMultipleBanners: show: $adUnitToShow")
        val bestAdUnitId = adUnitIdWithBestLoadedCpm
        Logger.d("Mediation: Max:", StringBuilder().append("").append("MaxMultipleBanners: show: ").append(adUnitToShow).append(" ").append(bestAdUnitId).append(" ").append(placementNameInView).toString())
        // A blank best id means no loaded unit has revenue above 0. It falls back to banner_0,
        // which showPlacement loads if it has no fill.
        var adUnitToLoad: AdUnitBanner? =
            if (!MediationUtil.isValidString(bestAdUnitId)) {
                getAdUnitForName(firstBannerName)
            } else getAdUnitForAdUnitId(bestAdUnitId) as AdUnitBanner?

        if (adUnitToLoad == null) {
            return false
        }

        val currentTime = MediationUtil.getCurrentTimestamp()
        val placementNameInView = this.placementNameInView
        val adUnitName = adUnitToLoad.name
        val adUnitLoaded = adUnitToLoad.loaded
        val adUnitLoadInProgress = adUnitToLoad.loadInProgress
        Logger.d("Mediation: Max:", "MaxMultipleBanners: checkAndShowPlacement: placementInView=$placementNameInView bestAdUnitId=$bestAdUnitId adUnitName=$adUnitName loaded=$adUnitLoaded loadInProgress=$adUnitLoadInProgress")

        val isShown = if (!MediationUtil.isValidString(placementNameInView)) {
            if (!shouldShow) {
                return false
            }
            bannerShownAt = currentTime
            showPlacement(adUnitToLoad.adUnitId)
        } else {
            // Example: bannerShownAt 100 and refreshInterval 30. A fill at 120 is before 130 and
            // waits unless it belongs to the unit on screen, while a fill at 135 goes to the swap
            // branch.
            if (adUnitToShow != null && currentTime < bannerShownAt + this.refreshInterval) {
                if (placementNameInView == adUnitToShow.name) {
                    // With Prebid initialised, the unit in view is hidden and the best unit is
                    // shown, which may be a different unit.
                    if (prebidBannerHandler.getIsInitialised()) {
                        Logger.d("Mediation: Max:", "MaxMultipleBanners: hiding current shown adUnit post same adUnit reloaded: $adUnitToShow $placementNameInView $adUnitName")
                        val preAdUnit = getAdUnitForName(placementNameInView)
                        if (PrebidManager.isPrebidSource(preAdUnit?.mediationSource ?: 0)) {
                            prebidBannerHandler.hideBannerViewInWindow()
                        } else {
                            val prebidAdUnit = getAdUnitForName(placementNameInView)
                            if (prebidAdUnit != null) {
                                _maxController.maxPlatform.bannerHide(prebidAdUnit)
                            }
                        }
                    } else {
                        // Without Prebid, the unit in view is shown again, and its showScheduled
                        // is cleared so a new refresh timer is set below.
                        val adUnit = getAdUnitForName(placementNameInView)
                        adUnit ?: return false

                        adUnit.showScheduled = false
                        updateNameToAdUnitMap(adUnit.name, adUnit)
                        // the banner already in view is shown again
                        adUnitToLoad = adUnit

                        Logger.d("Mediation: Max:", "MaxMultipleBanners: same adUnit load before refresh interval: $adUnitToShow $placementNameInView")
                    }
                } else {
                    // A fill for another unit waits; the refresh timer picks it as the best later.
                    return false
                }
            } else {
                Logger.d("Mediation: Max:", "MaxMultipleBanners: hiding current shown adUnit post refresh interval: $adUnitToShow $placementNameInView")

                val preAdUnit = getAdUnitForName(placementNameInView)
                if (PrebidManager.isPrebidSource(preAdUnit?.mediationSource ?: 0)) {
                    prebidBannerHandler.hideBannerViewInWindow()
                } else {
                    val maxAdUnit = getAdUnitForName(placementNameInView)
                    // The MAX view is hidden only when at least one unit is loaded, so there is
                    // something to replace it.
                    if (maxAdUnit != null && numberOfAdUnitsLoaded > 0) {
                        _maxController.maxPlatform.bannerHide(maxAdUnit)
                    }
                }
            }

            if (_maxController.maxFeatureControllerInstance.getConfirmedClick().isFeatureEnabled) {
                _maxController.maxPlatform.bannerHideOverlay()
            }

            // Updated before showPlacement, even if that show then fails.
            bannerShownAt = currentTime
            showPlacement(adUnitToLoad.adUnitId)
        }

        Logger.d("Mediation: Max:", "MaxMultipleBanners: checkAndShowPlacement: isShown=$isShown for ${adUnitToLoad.name}")
        if (!isShown) {
            return false
        }

        // The timers act on the unit actually shown, which may differ from the argument.
        val preAdUnit: AdUnitBanner = adUnitToLoad
        val isPrebidAdUnit = PrebidManager.isPrebidSource(preAdUnit.mediationSource)

        // Schedule reload of the shown ad unit
        if (!preAdUnit.loadScheduled) {
            // The flag blocks checkAndLoad for this unit until the timer clears it, and stops a
            // second reload timer being set.
            preAdUnit.loadScheduled = true
            updateNameToAdUnitMap(preAdUnit.name, preAdUnit)

            val prebidRuntimes = AdmonMediation.instance.featureController.prebidManager?.prebidRuntimes
            val prebidReloadRaw = prebidRuntimes?.reloadInterval ?: -1
            // For a Prebid unit, the Prebid runtime interval overrides unless it is missing or -1.
            val reloadInterval = if (isPrebidAdUnit && prebidReloadRaw != -1) {
                prebidReloadRaw
            } else {
                this.reloadInterval
            }

            // Intervals are in seconds; 15 becomes 15000 ms.
            val reloadDelayMillis = 1000L * reloadInterval
            Logger.d("Mediation: Max:", "MaxMultipleBanners: Scheduling reload for ${preAdUnit.name} in ${reloadDelayMillis / 1000}s isPrebid=$isPrebidAdUnit")

            ExecutorUtil.scheduleTask({
                preAdUnit.loadScheduled = false
                updateNameToAdUnitMap(preAdUnit.name, preAdUnit)

                Logger.d("Mediation: Max:", "MaxMultipleBanners: Reload time elapsed for ${preAdUnit.name}: ${reloadDelayMillis / 1000} loadInProgress=${preAdUnit.loadInProgress} loaded=${preAdUnit.loaded}")
                // showPlacement cleared loaded, so this load goes ahead unless the app is paused
                // or the unit was filled again meanwhile.
                checkAndLoad(preAdUnit.adUnitId, false)
            }, reloadDelayMillis, { e: Exception ->
                Logger.e("Mediation: Max:", "Could not schedule banner load", e)
            })
        } else {
            Logger.d("Mediation: Max:", "MaxMultipleBanners: Reload already scheduled for ${preAdUnit.name}, skipping")
        }

        // Schedule the next refresh of the shown banner
        if (!preAdUnit.showScheduled) {
            // One refresh timer per unit at a time; clearing the flag in the callback allows the
            // next one.
            preAdUnit.showScheduled = true
            updateNameToAdUnitMap(preAdUnit.name, preAdUnit)

            val prebidRuntimes = AdmonMediation.instance.featureController.prebidManager?.prebidRuntimes
            val prebidRefreshRaw = prebidRuntimes?.refreshInterval ?: -1
            val refreshInterval = if (isPrebidAdUnit && prebidRefreshRaw != -1) {
                prebidRefreshRaw
            } else {
                this.refreshInterval
            }
            // Each show moves nextBannerAt forward, so an older timer that fires before it returns
            // without rotating.
            nextBannerAt = bannerShownAt + refreshInterval
            val delayMillis = 1000L * refreshInterval
            Logger.d("Mediation: Max:", "MaxMultipleBanners: Scheduling refresh for ${preAdUnit.name} in ${delayMillis / 1000}s isPrebid=$isPrebidAdUnit")

            // same for max and prebid here
            ExecutorUtil.scheduleTask({
                // Cleared before the checks, so a skipped refresh still frees the unit for a new
                // timer.
                preAdUnit.showScheduled = false
                updateNameToAdUnitMap(preAdUnit.name, preAdUnit)

                // Also stops rotating once hide has cleared shouldShow, or when no unit has a fill
                // to rotate to.
                if (nextBannerAt > MediationUtil.getCurrentTimestamp() || !shouldShow || numberOfAdUnitsLoaded == 0) {
                    return@scheduleTask
                }

                Logger.d("Mediation: Max:", "MaxMultipleBanners: Refresh time elapsed for ${preAdUnit.name}: ${delayMillis / 1000}")
                // Passing the shown unit reaches the interval-elapsed branch, which hides it and
                // shows the best loaded unit.
                checkAndShowPlacement(preAdUnit)
            }, delayMillis, { e: Exception ->
                Logger.e("Mediation: Max:", "Could not schedule banner show", e)
            })
        }
        return true
    }

    /**
     * Adds one for the Prebid handler once it is initialised, so the counts used in tracking
     * include it.
     */
    override fun getNumberOfAdUnitsInitialised(): Int {
        val initialisedAdUnits = _maxController.maxPlatform.bannerNumberOfAdUnitsInitialised
        return if (prebidBannerHandler.getIsInitialised()) initialisedAdUnits + 1
        else initialisedAdUnits
    }

    override fun registerAdUnitIdToName(adUnitId: String, name: String) {
        _maxController.maxPlatform.updateBannerAdUnitIdToNameMap(adUnitId, name)
    }

    override fun getNameForAdUnitId(adUnitId: String): String? {
        return _maxController.maxPlatform.getBannerNameForAdUnitId(adUnitId)
    }

    /**
     * The platform's map, read by every scan in this class.
     */
    override fun getNameToAdUnitMap(): HashMap<String, AdUnitBanner> {
        return _maxController.maxPlatform.bannerNameToAdUnitMap
    }

    /**
     * Ignores its argument and returns the smallest adTimeSinceLoad over all registered units; for
     * example, 12 and 40 give 12. Returns Long.MAX_VALUE when the map is empty.
     */
    override fun getAdTimeSinceLoad(adUnit: AdUnit?): Long {
        // min value of adTimeSinceLoad
        var minTimeSinceLoad = Long.MAX_VALUE
        val nameMap = getNameToAdUnitMap()
        for (entry in nameMap.entries) {
            val adUnitBanner: AdUnitBanner? = entry.value
            if (adUnitBanner != null && minTimeSinceLoad > adUnitBanner.adTimeSinceLoad) {
                minTimeSinceLoad = adUnitBanner.adTimeSinceLoad
            }
        }
        return minTimeSinceLoad
    }

    /**
     * Flutter units come from a separate platform lookup, not from the name map.
     */
    override fun getFlutterBannerAdUnit(adUnitId: String): AdUnitBanner? {
        return _maxController.maxPlatform.getFlutterAdUnit(adUnitId)
    }
}
