/*
 * Manages a set of banner ad units through a MAX-backed platform and its feature controllers: it
 * creates and registers the units, requests loads with price ceilings or floors, shows and hides
 * them, and reacts to platform callbacks. Units are kept by name (banner_0, banner_1, …) and by ad
 * unit id in maps owned by maxController.maxPlatform, and nearly every method reads or updates
 * those maps. Start-up runs in two stages: initialiseAdUnits sets up banner_0 and banner_1 at
 * once, then a delayed chain in scheduleBannerAdUnitInitializer creates views for the remaining
 * units one at a time, with backoff. Load requests made while the app is paused are queued and
 * replayed by handleBannerLoadResume. The load, fail and revenue callbacks write loaded state,
 * revenue and retry counts back onto the units, and these values drive the next price choice.
 */
package `in`.mellavo.admon.mediation.max.model.banner.doubleBanner

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.feature.doubleBanners.DoubleBannersInterface
import `in`.mellavo.admon.health.MediationHealth
import `in`.mellavo.admon.mediation.max.MaxAdInfo
import `in`.mellavo.admon.mediation.max.MaxController
import `in`.mellavo.admon.mediation.max.model.banner.BannerController
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitBanner
import `in`.mellavo.admon.util.DeviceUtil
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.tracking.TrackingManager
import java.util.Locale
import java.util.Objects

class MaxDoubleBanners(
    val maxController: MaxController,
    val bannerController: BannerController
) : DoubleBannersInterface {

    /**
     * Number of extra units, beyond the first two, still waiting for an ad view; set by
     * initialiseAdUnits and counted down by the background initializer task.
     */
    @Volatile
    private var additionalAdUnits = 0

    /**
     * Retry counter for the background initializer. It sets the backoff delay and goes back to 0
     * after each unit is set up. It is volatile because scheduled tasks read and write it.
     */
    @Volatile
    private var initRetryCount = 0

    /**
     * Holds the arguments of a loadBanner call that was deferred while the app was paused. As a
     * data class it has value equality, so identical deferred requests are stored once in the set.
     */
    data class PausedBannerRequest(
        val adUnitId: String?,
        val forceSetCeil: Boolean,
        val requestReason: String,
        val isFlutterAd: Boolean
    )

    /**
     * Queue of deferred load requests, filled by loadBanner and drained by handleBannerLoadResume.
     */
    private val bannerRequestsPaused: MutableSet<PausedBannerRequest> = mutableSetOf()

    init {
        /**
         * Registers this instance as the double-banners interface, so the feature controller can
         * call back into it (for example createBannerAdView and loadBanner).
         */
        maxController.maxFeatureControllerInstance.getDoubleBanners().setDoubleBannersInterface(this)

    }

    /**
     * @param name Banner name like banner_0, banner_1
     * @param adUnitId The unique id of the Ad unit
     */
    private fun createBannerAdUnit(name: String, adUnitId: String?): AdUnitBanner? {
        // Returns a new MAX banner unit only when the name starts with "banner" and the id is a
        // valid string; otherwise returns null, and initialiseAdUnit treats that as a failed
        // assignment.
        Logger.d("Feature:", "doubleBanners: createBannerAdUnit: name - $name adUnitId - $adUnitId")
        return if (MediationUtil.isValidString(name) && name.startsWith("BANNER".lowercase(Locale.ROOT)) && MediationUtil.isValidString(adUnitId)) {
            AdUnitBanner(name, MediationConstants.AD_TYPE_BANNER, MediationConstants.AD_GAME_PLACEMENT_BANNER, adUnitId!!, "banner", MediationConstants.AD_MEDIATION_SOURCE_MAX)
        } else null
    }

    /**
     * Flutter banners are looked up by ad unit id alone, because updateNameToAdUnitMap never
     * stores them in the name map.
     */
    override fun getFlutterBannerAdUnit(adUnitId: String): AdUnitBanner? {
        return maxController.maxPlatform.getFlutterAdUnit(adUnitId)
    }

    /**
     * @param name Name not in CAPS - banner_0, banner_1
     */
    fun getAdUnitForName(name: String): AdUnitBanner? {
        // Looks first in the platform's name map, then falls back to the mediation decision maker.
        // The fallback result is used only if it is an AdUnitBanner, so any other unit type gives
        // null.
        val adUnitBanner = getAdUnitForNameInternal(name)
        if (adUnitBanner != null) {
            return adUnitBanner
        }

        val decisionMaker = AdmonMediation.getInstance().mediation.decisionMaker
        if (decisionMaker != null) {
            val adUnit = decisionMaker.getAdUnitForAdUnitName(name)
            if (adUnit is AdUnitBanner) {
                return adUnit
            }
        }
        return null
    }

    private fun getAdUnitForNameInternal(name: String): AdUnitBanner? {
        return maxController.maxPlatform.getBannerAdUnitForName(name)
    }

    fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        return  maxController.maxPlatform.getBannerAdUnitForAdUnitId(adUnitId)
    }

    fun getNameForAdUnitId(adUnitId: String): String? {
        return maxController.maxPlatform.getBannerNameForAdUnitId(adUnitId)
    }

    private fun getAdUnitWithNullAdView(): AdUnitBanner? {
        return  maxController.maxPlatform.bannerAdUnitWithNullAdView
    }

    /**
     * Live map from the platform, not a copy. The loaded count, minimum load age, price data and
     * position changes all iterate it.
     */
    val nameToAdUnitMap: HashMap<String, AdUnitBanner>
        get() = maxController.maxPlatform.bannerNameToAdUnitMap

    fun updateNameToAdUnitMap(name: String, adUnit: AdUnitBanner?) {
        // Null units and Flutter banners are skipped, so the name map holds only native banners.
        if (adUnit == null || adUnit.isFlutterBanner) {
            return
        }
        maxController.maxPlatform.updateBannerNameToAdUnitMap(name,adUnit)
    }

    fun updateAdUnitIdToNameMap(adUnitId: String, name:String){
        maxController.maxPlatform.updateBannerAdUnitIdToNameMap(adUnitId,name)
    }

    /**
     * The reload and refresh intervals come from the multiple-banner feature, not from the
     * double-banners feature.
     */
    override fun getBannerReloadInterval(): Int = maxController.maxFeatureControllerInstance.getMultipleBanner().getReloadInterval()

    override fun getBannerRefreshInterval(): Int = maxController.maxFeatureControllerInstance.getMultipleBanner().getRefreshInterval()

    override fun getIsUserEligibleForMultipleBanners(): Boolean {
        // The user counts as eligible only when the double-banners eligibility flag and the
        // multiple-banner feature are both on. This gate controls pausing, background
        // initialization and stopping auto-refresh.
        return maxController.maxFeatureControllerInstance.getDoubleBanners().getIsMultipleBannersEligible() &&
                maxController.maxFeatureControllerInstance.getMultipleBanner().isFeatureEnabled
    }


    /**
     * Get total number of AdUnits that are initialised
     */
    val numberOfAdUnitsInitialised: Int
        get() =  maxController.maxPlatform.bannerNumberOfAdUnitsInitialised


    /**
     * Get total number of AdUnits that are loaded
     */
    private val numberOfAdUnitsLoaded: Int
        get() {
            // Counts units in the name map whose loaded flag is set; loadBanner compares this
            // count with the banner threshold.
            var numberOfAdUnits = 0
            for ((_, adUnit) in nameToAdUnitMap) {
                if (adUnit == null) continue
                if (adUnit.loaded) {
                    numberOfAdUnits++
                }
            }
            return numberOfAdUnits
        }

    val adTimeSinceLoad: Long
        get() {
            // Smallest adTimeSinceLoad over all named units, so the newest load wins. With an
            // empty map the result stays Long.MAX_VALUE.
            var minAdTimeSinceLoad = Long.MAX_VALUE
            for ((_, adUnit) in nameToAdUnitMap) {
                if (adUnit == null) continue
                if (minAdTimeSinceLoad > adUnit.adTimeSinceLoad) {
                    minAdTimeSinceLoad = adUnit.adTimeSinceLoad
                }
            }
            return minAdTimeSinceLoad
        }

    override fun initialiseAdUnits() {

        // Starts at 2 for banner_0 and banner_1. If the multiple-banner feature is on, it becomes
        // the configured maximum, but it is used only in the tracking string.
        var numberOfAdUnitsToInit = 2
        val adUnitsToInit = getFirst2BannerAdUnits()
        // Units still to set up after the first two. Example: a maximum of 5 gives 3 extra units,
        // which are handled later by scheduleBannerAdUnitInitializer; with the feature off it is
        // 0.
        additionalAdUnits = if (maxController.maxFeatureControllerInstance.getMultipleBanner().isFeatureEnabled) {
            (maxController.maxFeatureControllerInstance.getMultipleBanner().getMaxBannerAdUnits()
                    - numberOfAdUnitsToInit)
        } else {
            0
        }
        if (maxController.maxFeatureControllerInstance.getMultipleBanner().isFeatureEnabled) {
            numberOfAdUnitsToInit = maxController.maxFeatureControllerInstance.getMultipleBanner().getMaxBannerAdUnits()
        }

        MediationHealth.checkInitialization("BANNER")

        // Only banner_0 and banner_1 get views and load requests here. A name that does not
        // resolve to a unit is simply absent from the list.
        for (adUnitToInit in adUnitsToInit) {
            initialiseAdUnit(adUnitToInit.name, adUnitToInit.adUnitId, true)

            // Tracking
            val screen = "$numberOfAdUnitsToInit@$numberOfAdUnitsInitialised"
            // The tracking details join the retry count, a fixed 0 delay and the available memory
            // with "@".
            val details = "$initRetryCount@0@${DeviceUtil.getAvailableMemory()}"
            val adDetails = "${adUnitToInit.adUnitId}@${adUnitToInit.name}"
            AdmonMediation.getInstance().mediation.trackAd(
                "banner",
                "ad_unit_init",
                screen,
                "success",
                details,
                adDetails
            )
        }

        // Try to complete the Ad Unit initialisation
        ExecutorUtil.scheduleTask(
            { scheduleBannerAdUnitInitializer() },
            30000L
        ) { e: Exception -> logInitialiseAdUnitsError(e) }
    }

    override fun updateAdUnit(placementName: String, adUnitIds: List<String>) {
        // Reports the computed ids to MediationHealth before validation, so invalid input is also
        // reported.
        MediationHealth.checkAdUnitsComputed(placementName, adUnitIds)

        if (!MediationUtil.isValidString(placementName) || !MediationUtil.isValidList(adUnitIds)) {
            Logger.e("Feature:", "doubleBanners: parameter name not valid for multiple banner in updateAdUnit")
            return
        }
        Logger.d("Feature:", "doubleBanners: updateAdUnit $adUnitIds")
        // Fewer than two ids are rejected without registering any of them.
        if (adUnitIds.size < 2) {
            Logger.w("Feature:", "doubleBanners: less than 2 adUnits in config")
            return
        }

        // Names are the lowercased placement plus the index, for example "BANNER" with three ids
        // gives banner_0, banner_1 and banner_2. Passing false only assigns the ids; no view is
        // created and no load is requested.
        for (i in adUnitIds.indices) {
            initialiseAdUnit("${placementName.lowercase(Locale.ROOT)}_$i", adUnitIds[i], false)
        }
    }

    override fun showBanner(
        adUnit: AdUnitBanner,
        isFlutterAd: Boolean,
        position: String,
        sendTracking: Boolean
    ) {
        if (sendTracking) {
            AdmonMediation.getInstance().mediation.trackAd(
                "banner",
                "show",
                AdmonMediation.getInstance().applicationData.screen,
                "",
                "",
                adUnit.adUnitId
            )
        }

        // -1 in the tracking string marks a user who is not eligible for multiple banners.
        val reloadInterval = if (getIsUserEligibleForMultipleBanners()) {
            maxController.maxFeatureControllerInstance.getDoubleBanners().getReloadInterval()
        } else {
            -1
        }

        val trackingScreen = AdmonMediation.getInstance().applicationData.screen +
                "@$reloadInterval@${adUnit.requestCount}" + "@$position"

        // The "view" event is sent on every show, whatever sendTracking says. Its fields carry
        // view count, time since load and time since last view.
        AdmonMediation.getInstance().mediation.trackAd(
            "banner",
            "view",
            trackingScreen,
            "${adUnit.viewCount}" +
                    "@${adUnit.adTimeSinceLoad}" +
                    "@${adUnit.adTimeSinceView}"
            , adUnit.getLoadedNetwork(),
            "${adUnit.adUnitId}@${adUnit.name}"
        )


        maxController.maxPlatform.bannerShow(adUnit, getIsUserEligibleForMultipleBanners(), isFlutterAd, position)

        // After the banner is shown, the confirmed-click overlay is shown only if that feature is
        // on and reports an active overlay for this network and ad unit; otherwise the overlay is
        // hidden, so no overlay from an earlier banner stays visible.
        if (maxController.maxFeatureControllerInstance.getConfirmedClick().isFeatureEnabled &&
            maxController.maxFeatureControllerInstance.getConfirmedClick().isBannerOverlayActive(
                adUnit.getLoadedNetwork(),
                adUnit.adUnitId
            )
        ) {
            maxController.maxPlatform.bannerShowOverlay(isFlutterAd, position)
        } else {
            maxController.maxPlatform.bannerHideOverlay(isFlutterAd, position)
        }
    }

    private fun getFirst2BannerAdUnits(): MutableList<AdUnitBanner> {
        // Uses getAdUnitForName, so a unit known only to the decision maker can also be returned.
        val banner0 = getAdUnitForName("${"BANNER".lowercase(Locale.ROOT)}_0")
        val banner1 = getAdUnitForName("${"BANNER".lowercase(Locale.ROOT)}_1")

        val adUnitsList = ArrayList<AdUnitBanner>();
        banner0?.let {adUnitsList.add(it)}
        banner1?.let {adUnitsList.add(it)}
        return adUnitsList
    }

    /**
     * @param name Name not in CAPS - banner_0, banner_1
     * @param adUnitId ad Unit id to assign
     * @param loadBanner Whether to create the ad view and request a load
     */
    private fun initialiseAdUnit(name: String, adUnitId: String, loadBanner: Boolean) {
        Logger.d("Feature:", "doubleBanners: initialiseAdUnit: bannerName - $name bannerAdUnitId - $adUnitId view - $loadBanner")
        // An existing unit is given the new id in place and registered again by name. Only a newly
        // created unit is also added to the id-to-name map.
        var adUnit = getAdUnitForName(name)
        if (adUnit == null) {
            adUnit = createBannerAdUnit(name, adUnitId)
            if (adUnit == null) {
                Logger.w(
                    "Feature:",
                    "doubleBanners: Banner could not assign ad unit Id"
                )
                return
            }
            updateNameToAdUnitMap(name, adUnit)
            updateAdUnitIdToNameMap(adUnitId, name)
        } else {
            adUnit.setAdUnitId(adUnitId)
            updateNameToAdUnitMap(name, adUnit)
        }
        Logger.d("Feature:", "doubleBanners: init logic: initialiseAdUnit adUnit - " + adUnit.getJSONObject() + " createView - " + loadBanner)
        if (loadBanner) {
            // The view must exist before checkAndLoad asks the double-banners feature to request a
            // load for this id.
            createBannerAdView(adUnit,false)
            maxController.maxFeatureControllerInstance.getDoubleBanners().checkAndLoad(adUnitId, false, "")
            Logger.d("Feature:", "doubleBanners: init logic: scheduleBannerAdUnitInitializer")
        }
    }

    override fun createBannerAdView(adUnit: AdUnitBanner, isFlutterBanner: Boolean) {
        // The view is built with confirmed-click support whenever that feature is on.
        val confirmedClickActive = maxController.maxFeatureControllerInstance.getConfirmedClick().isFeatureEnabled
        maxController.maxPlatform.bannerCreateAdView(adUnit, confirmedClickActive,isFlutterBanner, true)

    }

    private fun scheduleBannerAdUnitInitializer() {
        // If the user is not eligible, the chain stops at once and "completed" is tracked with the
        // maximum@initialised unit counts.
        if (!getIsUserEligibleForMultipleBanners()) {
            val numberOfAdUnits = maxController.maxFeatureControllerInstance.getMultipleBanner().getMaxBannerAdUnits().toString() + "@" + numberOfAdUnitsInitialised
            TrackingManager.getInstance().track(
                "ad_tracking_max",
                "banner",
                "ad_unit_init",
                numberOfAdUnits,
                "completed",
                "",
                ""
            )
            return
        }
        Logger.d("Feature:", "doubleBanners: scheduleBannerAdUnitInitializer")
        // Backoff in milliseconds from initRetryCount: 0 gives 0, 1 gives 10000, 2 gives 20000, 3
        // gives 40000, 4 gives 80000, and 5 or more stays at 160000. The value is computed before
        // the counter is increased below.
        val retryDelayMillis: Long = if (initRetryCount == 0) {
            // If this is the first scheduling attempt, set delay to zero to start immediately
            0
        } else {
            val maxDelay: Long = 160 // Maximum delay in seconds
            val initialDelay: Long = 10 // Starting delay in seconds
            // Exponential backoff from the initial delay, capped at the maximum delay

            (Math.min(maxDelay.toDouble(), initialDelay * Math.pow(2.0, (initRetryCount - 1).toDouble())) * 1000).toLong()
        }
        Logger.d(
            "Feature:",
            "doubleBanners: init logic: maxBannerAdUnitsAllowed: $additionalAdUnits delayMillis: $retryDelayMillis"
        )
        // The next unit that still has no ad view. When none is left, or additionalAdUnits reaches
        // 0, the chain ends with "completed".
        val adUnitWithNullAdView = getAdUnitWithNullAdView()
        val numberOfAdUnits = maxController.maxFeatureControllerInstance.getMultipleBanner().getMaxBannerAdUnits().toString() + "@" + numberOfAdUnitsInitialised
        if (additionalAdUnits > 0 && adUnitWithNullAdView != null) {
            // Increase the retry count each time this method is called
            initRetryCount++
            ExecutorUtil.scheduleTask({
                // A minimum of -1 turns the memory check off.
                val minMemoryAvailable = maxController.maxFeatureControllerInstance.getMultipleBanner().getMinMemoryAvailable()

                val availableMemory = DeviceUtil.getAvailableMemory()
                val details = "$initRetryCount@$retryDelayMillis@$availableMemory"
                val adDetails = adUnitWithNullAdView.adUnitId + "@" + adUnitWithNullAdView.name
                Logger.d("Feature:", "doubleBanners: init logic: availableMemory: $availableMemory $minMemoryAvailable")
                // Low memory: tracks "fail" and skips the unit. additionalAdUnits is left
                // unchanged, so the same unit is tried again after a longer backoff.
                if (minMemoryAvailable != -1 && availableMemory <= minMemoryAvailable) {
                    TrackingManager.getInstance().track(
                        "ad_tracking_max",
                        "banner",
                        "ad_unit_init",
                        numberOfAdUnits,
                        "fail",
                        details,
                        adDetails
                    )
                } else {
                    Logger.d("Feature:", "doubleBanners: init logic")
                    // On success a view is created and a load is requested. additionalAdUnits is
                    // then decremented and the retry count reset, so the next unit is scheduled
                    // with no delay.
                    initialiseAdUnit(adUnitWithNullAdView.name, adUnitWithNullAdView.adUnitId, true)
                    TrackingManager.getInstance().track(
                        "ad_tracking_max",
                        "banner",
                        "ad_unit_init",
                        numberOfAdUnits,
                        "success",
                        details,
                        adDetails
                    )
                    additionalAdUnits--
                    // Reset the retry count and reschedule the task with the default delay
                    initRetryCount = 0
                }
                // The task schedules itself again after every attempt. The chain ends only through
                // the else branch or the eligibility check.
                scheduleBannerAdUnitInitializer()
            }, retryDelayMillis) { e: Exception ->
                logScheduleBannerError(
                    e
                )
            }
        } else {
            Logger.d("Feature:", "doubleBanners: init logic: init completed for all adUnits")
            TrackingManager.getInstance().track(
                "ad_tracking_max",
                "banner",
                "ad_unit_init",
                numberOfAdUnits,
                "completed",
                "",
                ""
            )
        }
    }

    override fun hideBanner(adUnit: AdUnitBanner, isFlutterAd: Boolean) {
        // The platform hide is told whether the banner is in multiple-banner mode.
        var isConsoleConfiguredBanner = getIsUserEligibleForMultipleBanners()
        maxController.maxPlatform.bannerHide(adUnit, isFlutterAd, isConsoleConfiguredBanner)

        AdmonMediation.getInstance().mediation.trackAd(
            "banner",
            "hidden",
            AdmonMediation.getInstance().applicationData.screen,
            "",
            "",
            adUnit.adUnitId
        )
        // The overlay is hidden only when confirmed click is on, matching where showBanner can
        // show it.
        if (maxController.maxFeatureControllerInstance.getConfirmedClick().isFeatureEnabled) {
            maxController.maxPlatform.bannerHideOverlay(isFlutterAd, adUnit.position)
        }
    }

    override fun changeBannersPosition(bannerPlacementAtTop : Boolean, isFlutterBanner : Boolean) {
        // Every unit in the name map is moved, and the banner controller then updates its position
        // state for each.
        for ((_, adUnit) in nameToAdUnitMap) {
            if (adUnit == null) continue
            maxController.maxPlatform.bannerChangePosition(adUnit, bannerPlacementAtTop, isFlutterBanner)
            bannerController.handleBannerPositionOnChange(this.maxController.maxPlatform,adUnit,isFlutterBanner)
        }
    }

    fun handleBannerLoadResume(){
        // If the user is not eligible, the method returns without touching the queue, so deferred
        // requests stay until a later call.
        if (!getIsUserEligibleForMultipleBanners()) return
        val iterator = bannerRequestsPaused.iterator()
        while (iterator.hasNext()) {
            val request = iterator.next()
            val adUnitId = request.adUnitId
            val forceSetCeil = request.forceSetCeil
            val requestReason = request.requestReason
            val isFlutterAd = request.isFlutterAd

            Logger.d("Feature:","doubleBanners: Resuming paused request $adUnitId")
            // Each request is removed after it is handled, even when its id is null or no longer
            // resolves to a unit. The replayed loadBanner can queue it again if the app is still
            // paused.
            if (adUnitId != null) {
                val adUnitBanner = if (isFlutterAd) {
                    getFlutterBannerAdUnit(adUnitId)
                } else {
                    getAdUnitForAdUnitId(adUnitId) as? AdUnitBanner
                }
                adUnitBanner?.let { banner ->
                    loadBanner(banner, forceSetCeil, requestReason,isFlutterAd)
                }
            }
            iterator.remove()
        }
    }

    /**
     * Sets the price ceiling/floor when enabled and requests a banner load.
     * Requests made while the app is in background are paused and resumed later.
     */
    override fun loadBanner(
        adUnit: AdUnitBanner,
        forceSetCeil: Boolean,
        requestReason: String,
        isFlutterAd: Boolean
    ): Boolean {
        var logKey = if (isFlutterAd) "MaxDoubleFlutterBanners" else "MaxDoubleBanners"
        // Defer the request while the app is in background
        if (AdmonMediation.getInstance().applicationData.appPause &&
            getIsUserEligibleForMultipleBanners()
        ) {
            Logger.d(
                "Feature:",
                "$logKey: Pausing the request since app in background ${adUnit.adUnitId}"
            )
            bannerRequestsPaused.add(PausedBannerRequest(adUnit.adUnitId, forceSetCeil, requestReason,isFlutterAd))
            return false
        }
        // Change the price ceil each time before making an ad request
        if (maxController.maxFeatureControllerInstance.getPriceCeilingBanner().isFeatureEnabled()) {
            val cpmCeilToSet = maxController.maxFeatureControllerInstance.getPriceCeilingBanner().cpmCeilToSet
            val cpmFloorToSet = maxController.maxFeatureControllerInstance.getPriceCeilingBanner().cpmFloorToSet
            var isCeilSet = false
            var isFloorSet = false
            val numberOfAdUnitsLoaded = numberOfAdUnitsLoaded
            val threshold = maxController.maxFeatureControllerInstance.getMultipleBanner().getBannerThreshold()
            if (maxController.maxFeatureControllerInstance.getMultipleBanner().isFeatureEnabled) {
                Logger.d("Feature:", "$logKey: Call to set price data for multiple banners: $numberOfAdUnitsLoaded $threshold $forceSetCeil $cpmCeilToSet $cpmFloorToSet")
                if (numberOfAdUnitsLoaded >= threshold && forceSetCeil == false) {
                    if (MediationUtil.isValidString(cpmFloorToSet)) {
                        setDynamicBidForAdView(adUnit, "", cpmFloorToSet,isFlutterAd)
                        isFloorSet = true
                    }
                } else {
                    if (MediationUtil.isValidString(cpmCeilToSet)) {
                        setDynamicBidForAdView(adUnit, cpmCeilToSet, "",isFlutterAd)
                        isCeilSet = true
                    }
                }
                // pcf_set tracking fires only when the platform accepted the price. It includes
                // the ceiling and floor stored on the unit and the revenue of every loaded unit.
                if (isCeilSet || isFloorSet) {
                    val screen = "${this.numberOfAdUnitsLoaded}" +
                            "@${numberOfAdUnitsInitialised}"
                    val details = "${adUnit.cpmCeil}@${adUnit.cpmFloor}"
                    val adDetails = adUnit.adUnitId + "@" + adUnit.name
                    AdmonMediation.getInstance().mediation.trackAd(
                        "banner",
                        "pcf_set",
                        screen,
                        details,
                        cpmDataForAllAdUnits,
                        adDetails
                    )
                }
            } else {
                Logger.d("Feature:","$logKey: Call to set price data for normal banners: $cpmCeilToSet")
                if (MediationUtil.isValidString(cpmCeilToSet)) {
                    // For normal banners a ceiling is sent with a floor of "-1".
                    setDynamicBidForAdView(adUnit, cpmCeilToSet, "-1",isFlutterAd)
                }
            }
        }

        // UID tokens are pushed to the networks just before each load request.
        AdmonMediation.getInstance().featureController.getUIDIntegration().setUidTokenToNetworks()
        val loadRequestSent = maxController.maxPlatform.bannerLoad(adUnit, maxController.maxAmazon.isBannerEligible, true, isFlutterAd)

        // If the platform does not send the request, request_fail is tracked and false is returned
        // without the sampled request tracking.
        if (loadRequestSent == false) {
            AdmonMediation.getInstance().mediation.trackAdWithAdUnit(adUnit, "request_fail", "", "", "")
            return false
        }

        // Request tracking is sampled; shouldFireTracking decides whether this request is
        // recorded.
        if (AdmonMediation.getInstance().featureController.bannerRequestTrackingFraction.shouldFireTracking()) {
            val cpmCeil = adUnit.cpmCeil
            val cpmFloor = adUnit.cpmFloor
            val numberOfAdUnitsLoaded = numberOfAdUnitsLoaded
            val abTestScreen = StringBuilder()
                .append("$numberOfAdUnitsInitialised")
                .append("@")
                .append(cpmCeil)
                .append("@").append(cpmFloor)
                .append("@").append(numberOfAdUnitsLoaded)
                .toString()
            val sent_to_main = StringBuilder()
                .append(adUnit.requestCount)
                .toString()

            val adDetails = adUnit.adUnitId + "@" + adUnit.name
            AdmonMediation.getInstance().mediation.trackAd(
                "banner",
                "request",
                AdmonMediation.getInstance().applicationData.screen,
                sent_to_main,
                abTestScreen,
                adDetails
            )
        }
        return loadRequestSent
    }

    fun onAdLoaded(ad: MaxAdInfo){
        val isFlutterAd = ad.isFlutterBanner
        val logKey = if (isFlutterAd) "MaxDoubleFlutterBanners" else "MaxDoubleBanners"
        Logger.d("Feature:",
            "$logKey: didLoadAd: " + ad.adUnitId +
                    " " + ad.placement + " " + ad.revenue
        )
        val adUnit: AdUnitBanner?
        adUnit = if (isFlutterAd) {
            // Flutter banners are resolved by ad unit id, native ones by the placement, which is
            // expected to be the banner name.
            getFlutterBannerAdUnit(ad.adUnitId);
        } else {
            getAdUnitForName(ad.placement);
        }

        if (adUnit == null) return
        // Marks the unit as loaded, stores revenue and network details, stamps the load time and
        // clears the retry count before tracking reads them.
        adUnit.setLoaded(true)
        adUnit.setLoadInProgress(false)
        adUnit.setRevenue(ad.revenue)
        adUnit.setLoadedNetwork(ad.networkName)
        adUnit.setNetworkPlacement(ad.networkPlacement)
        adUnit.setWaterFallName(ad.waterfallName ?: "")
        adUnit.setCreativeId(ad.adReviewCreativeId ?: "")
        adUnit.setLoadTimeStamp()
        adUnit.resetRetryCount()
        updateNameToAdUnitMap(adUnit.name, adUnit)
        val screen = AdmonMediation.getInstance().applicationData.screen + "@" +
                "$numberOfAdUnitsLoaded" + "@" +
                "$numberOfAdUnitsInitialised"
        val adTimeSinceRequest = adUnit.adTimeSinceRequest
        val adTimeSinceLoad = adUnit.adTimeSinceLoad
        val details = StringBuilder()
            .append(adUnit.requestCount).append("@")
            .append(adTimeSinceRequest).append("@")
            .append(adTimeSinceLoad).toString()
        val adDetails = adUnit.adUnitId + "@" + adUnit.name
        // Revenue per impression times 1000 gives a CPM. Example: revenue 0.0025 becomes 2.5,
        // formatted as "2.500000".
        val cpmFloorComputed = ad.revenue * 1000

        val floorString = MediationUtil.formatStringDouble(cpmFloorComputed, "%.6f")

        val sent_to_main = ad.networkName + "@" + floorString

        AdmonMediation.getInstance().mediation.trackAd("banner",
            "load",
            screen,
            details,
            sent_to_main,
            adDetails)

        bannerController.handleBannerPositionOnAdLoad(maxController.maxPlatform,adUnit,ad,isFlutterAd)
        // A native banner is hidden straight after loading and waits for an explicit showBanner.
        // With multiple banners, auto-refresh is also stopped.
        if (isFlutterAd == false) {
            maxController.maxPlatform.bannerHide(adUnit)
            if (getIsUserEligibleForMultipleBanners()){
                maxController.maxPlatform.bannerStopAutoRefresh(adUnit)
            }
        }
        // Needs a non-null singleMediationDecisionMaker; the display-failed callback has the same
        // requirement.
        AdmonMediation.getInstance().mediation.singleMediationDecisionMaker!!.onAdLoaded("BANNER")
    }

    fun onAdDisplayFailed(ad: MaxAdInfo, error: String) {
        Logger.d("Mediation: Max: Feature:","mediation log: max: double banners: didFailToDisplayAd: " + ad.adUnitId)
        val decisionMaker = AdmonMediation.getInstance().mediation.singleMediationDecisionMaker
        decisionMaker!!.onAdDisplayFailed("BANNER",error)
    }

    fun onAdShown(ad: MaxAdInfo) {
        Logger.d("Feature:","doubleBanners: didDisplayAd: " + ad.adUnitId)
    }

    fun onFlutterAdLoadFailed(adUnitId: String, error: String) {
        Logger.d("Feature:","MaxDoubleFlutterBanners: Banner load failed $adUnitId - $error")
        val adUnit = getFlutterBannerAdUnit(adUnitId)
        if (adUnit == null) {
            Logger.e(
                "Feature:",
                "MaxDoubleFlutterBanners: adUnit not present for flutter banner in onAdLoadFailed $adUnitId"
            )
            return
        }
        // A failed Flutter load clears the loaded and in-progress flags, sets revenue to zero and
        // counts a retry. The name map is not updated, because Flutter units are not stored there.
        adUnit.setLoadInProgress(false)
        adUnit.setLoaded(false)
        adUnit.setRevenue(0.0)
        adUnit.incRetryCount()
    }

    fun onAdLoadFailed(adUnitIdentifier: String, error: String) {
        val bannerAdUnit = getAdUnitForAdUnitId(adUnitIdentifier)

        // An id that does not resolve to a banner unit is ignored.
        val adUnit = if(bannerAdUnit is AdUnitBanner) bannerAdUnit else null

        if (adUnit == null) return;
        Logger.d("Feature:","doubleBanners: didFailToLoadAd: $adUnitIdentifier $error")
        adUnit.setRevenue(0.0)
        adUnit.setLoadInProgress(false)
        adUnit.setLoaded(false)
        adUnit.incRetryCount()
        // Stores the unit again under its name after the failure fields are reset.
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    fun onAdClicked(ad: MaxAdInfo) {
        Logger.d("Feature:","doubleBanners: didClickAd: " + ad.adUnitId)
        AdmonMediation.getInstance().mediation.singleMediationDecisionMaker?.onAdClicked("BANNER")
    }

    fun onAdExpanded(ad: MaxAdInfo) {
        Logger.d("Feature:","doubleBanners: didExpandAd: " + ad.adUnitId)
        AdmonMediation.getInstance().mediation.singleMediationDecisionMaker?.onAdExpanded("BANNER")
    }

    fun onAdCollapsed(ad: MaxAdInfo) {
        Logger.d("Feature:","doubleBanners: didCollapseAd: " + ad.adUnitId)
        AdmonMediation.getInstance().mediation.singleMediationDecisionMaker?.onAdCollapsed("BANNER")
    }

    fun onAdRevenuePaid(ad: MaxAdInfo) {
        val adUnit = getAdUnitForAdUnitId(ad.adUnitId) as AdUnitBanner?
        if (adUnit == null) {
            Logger.e(
                "Feature:",
                "doubleBanners: adUnit not present for banner in onAdRevenuePaid"
            )
            return
        }
        // Keeps the ceiling that was in force when revenue was paid, so later changes to the
        // ceiling do not affect this record.
        adUnit.cpmCeilPostImpression =
            maxController.maxFeatureControllerInstance.getPriceCeilingBanner().cpmCeilToSet
    }

    /************************************* - Start - Helper Methods - Start - ***********************************/

    private fun setDynamicBidForAdView(adUnit: AdUnitBanner, cpmCeil: String, cpmFloor: String, isFlutterBanner : Boolean = false) {
        // Ceiling and floor are written to the unit only if the platform accepted them, so the
        // unit's values match what was really sent.
        if (maxController.maxPlatform.bannerSetDynamicBids(adUnit, cpmCeil, cpmFloor, true,isFlutterBanner)) {
            adUnit.setCpmCeil(cpmCeil)
            adUnit.setCpmFloor(cpmFloor)
            updateNameToAdUnitMap(adUnit.name, adUnit)
        }
    }

    /**
     * Revenue of all loaded ad units joined by "@"
     */
    private val cpmDataForAllAdUnits: String
        get() {
            val cpm = StringBuilder()

            for ((_, adUnit) in nameToAdUnitMap) {
                if (adUnit == null) continue
                if (adUnit.loaded) {
                    cpm.append(adUnit.revenue)
                    cpm.append("@")
                }
            }

            return if (cpm.isNotEmpty()) {
                cpm.substring(0, cpm.length - 1)
            } else {
                ""
            }
        }

    /************************************* - End - Helper Methods - End - ***********************************/

    companion object {
        /**
         * Failure handler for the self-rescheduling initializer task.
         */
        private fun logScheduleBannerError(e: Exception) {
            Logger.d("Feature:","doubleBanners: exception while scheduling banner init retry $e")
        }

        /**
         * Failure handler for the 30-second task scheduled by initialiseAdUnits.
         */
        private fun logInitialiseAdUnitsError(e: Exception) {
            Logger.e(
                "Mediation: Max:",
                "Could not schedule initialization",
                e
            )
        }
    }

}
