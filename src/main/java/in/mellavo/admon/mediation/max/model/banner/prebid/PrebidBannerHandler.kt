/*
 * Drives one banner slot through request, load, show and hide on PrebidPlatform, keeping its state
 * in an AdUnitBanner stored under PREBID_BANNER_KEY in the host's map. init builds the unit and
 * platform view, then requests the first ad; loadBannerAd resets the unit and requests a bid at
 * the resolved floor. Platform results come back through the listener callbacks, which update the
 * unit, write it back through the host, fire tracking events, and after a failure schedule a
 * backoff reload. Pause clears the load flags and hides the view so resume can request afresh;
 * every platform call resolves the ad unit id from prebidManager anew.
 */
package `in`.mellavo.admon.mediation.max.model.banner.prebid

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidBannerListener
import `in`.mellavo.admon.adSources.prebid.PrebidData
import `in`.mellavo.admon.adSources.prebid.PrebidPlatform
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnitBanner
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.tracking.TrackingManager
import kotlin.math.pow

/**
 * Prebid banner lifecycle: init, load/show, listener callbacks, tracking, and scheduled retry.
 * Mutates nameToAdUnitMap entries (kept on the host model).
 */
class PrebidBannerHandler(private val host: PrebidBannerHost) : PrebidBannerListener {

    /**
     * Keys and labels shared by every call: PREBID_BANNER_KEY names the unit in the host map, and
     * the default ad unit id is used whenever prebidManager or its resolved id is null.
     */
    private companion object {
        const val PREBID_BANNER_KEY = "prebid_banner_a"
        const val PREBID_BANNER_DEFAULT_AD_UNIT = "17-banner-320x50"
        const val ILRD_AD_FORMAT = "BANNER"
        const val PREBID_AD_TYPE = "banner"
    }

    /**
     * Set only by init and never cleared here; pause and resume do nothing until it is true.
     */
    private var isInitialised: Boolean = false

    /**
     * True only when init has run and prebidManager reports eligibility; a null manager yields
     * false because of the == true comparison.
     */
    fun getIsInitialised(): Boolean {
        val prebidManager =
            AdmonMediation.getInstance().featureController.prebidManager
        return prebidManager?.isPrebidEligible == true && isInitialised
    }

    /**
     * Initialize Prebid banner ad unit.
     */
    fun init(isMultipleBannersEnabled: Boolean) {
        Logger.d("Feature:", "PrebidBannerHandler: init")
        // The unit must be in the host map before loadBannerAd runs, otherwise that call logs a
        // null unit and returns false.
        createBannerAdView(isMultipleBannersEnabled)
        isInitialised = true
        Logger.d(
            "Feature:",
            "PrebidBannerHandler: init complete, firing initial loadBannerAd"
        )
        loadBannerAd()
    }

    /**
     * Create the Prebid adUnit and its banner view via PrebidPlatform.
     */
    private fun createBannerAdView(isMultipleBannersEnabled: Boolean) {
        val bannerAdUnit = AdUnitBanner(
            PREBID_BANNER_KEY, MediationConstants.AD_TYPE_BANNER, MediationConstants.AD_GAME_PLACEMENT_BANNER,
            getResolvedAdUnitId(), "banner", MediationConstants.AD_MEDIATION_SOURCE_PREBID
        )
        host.updateNameToAdUnitMap(PREBID_BANNER_KEY, bannerAdUnit)
        host.registerAdUnitIdToName(getResolvedAdUnitId(), PREBID_BANNER_KEY)
        // The refresh interval stays 0 when multiple banners are enabled or when prebidManager or
        // its prebidRuntimes is null; otherwise it takes reloadInterval.
        var bannerRefreshInterval = 0
        if (!isMultipleBannersEnabled) {
            val prebidBannerCFG =
                AdmonMediation.getInstance().featureController.prebidManager
            if (prebidBannerCFG != null) {
                bannerRefreshInterval =
                    prebidBannerCFG.prebidRuntimes?.reloadInterval ?: 0
            }
        }
        Logger.d(
            "Feature:",
            "PrebidBannerHandler: reload Interval set to: $bannerRefreshInterval, multipleBannerStatus: $isMultipleBannersEnabled"
        )
        // This handler is passed as the listener, so the platform's load, display, fail, click and
        // close events arrive in the overrides below.
        PrebidPlatform.createBannerView(
            getResolvedAdUnitId(),
            PREBID_BANNER_KEY, this, bannerRefreshInterval
        )
    }

    /**
     * Load banner ad via PrebidPlatform.loadBannerAd flow.
     */
    fun loadBannerAd(): Boolean {
        // No request is made while the app is paused; onAppResume calls back in to restart
        // loading.
        if (AdmonMediation.getInstance().applicationData.appPause) {
            return false
        }
        Logger.d(
            "Feature:",
            "PrebidBannerHandler: loadBannerAd called"
        )
        val bannerAdUnit = host.getNameToAdUnitMap()[PREBID_BANNER_KEY]
        if (bannerAdUnit == null) {
            Logger.d(
                "Feature:",
                "PrebidBannerHandler: loadBannerAd adUnit is null"
            )
            return false
        }
        // Only one request at a time: a unit that is loading, already holds an ad, or has a load
        // scheduled is left alone, so repeated calls from init, resume or retry do not stack
        // requests.
        if (!(bannerAdUnit.loadInProgress || bannerAdUnit.loaded || bannerAdUnit.loadScheduled)) {
            val prebidMgr =
                AdmonMediation.getInstance().featureController.prebidManager
            // Falls back to a floor of 0.0005 when prebidManager or its resolvedBidFloor is null;
            // the same value is recorded as the cpm floor string and sent to the platform.
            val bidFloor = prebidMgr?.resolvedBidFloor
                ?: 0.0005f
            // Clears any earlier result before marking the load in progress, so the unit looks
            // empty to the host until onAdLoaded fills it.
            bannerAdUnit.setRevenue(0.0)
            bannerAdUnit.setLoaded(false)
            bannerAdUnit.setPrebidData(null)
            bannerAdUnit.setLoadInProgress(true)
            bannerAdUnit.incRequestCount()
            bannerAdUnit.setRequestTimeStamp()
            bannerAdUnit.setCpmFloor(bidFloor.toString())
            host.updateNameToAdUnitMap(bannerAdUnit.name, bannerAdUnit)
            // Tracking runs after incRequestCount, so the request event carries the new count.
            firePrebidBannerRequestTracking(bannerAdUnit)
            PrebidPlatform.loadBannerAd(getResolvedAdUnitId(), bidFloor)
            // True means a request was sent, not that an ad is available.
            return true
        }
        Logger.d(
            "Feature:",
            "PrebidBannerHandler: loadBannerAd skipped, loadInProgress=" + bannerAdUnit.loadInProgress +
                " loaded=" + bannerAdUnit.loaded + " loadScheduled=" + bannerAdUnit.loadScheduled
        )
        return false
    }

    /**
     * Show Prebid banner — uses PrebidPlatform.showBannerAd flow.
     *
     * @return true when showBannerAd wrapper is successful.
     */
    fun showPrebidView(): Boolean {
        Logger.d("Feature:", "PrebidBannerHandler: showPrebidView called")
        val result = PrebidPlatform.showBannerAd(getResolvedAdUnitId())
        Logger.d(
            "Feature:",
            "PrebidBannerHandler: showPrebidView result=$result"
        )
        // View-request tracking fires only when the platform reports a successful show.
        if (result) {
            firePrebidBannerViewRequestTracking()
        }
        return result
    }

    /**
     * Hides the prebid banner via PrebidPlatform.
     */
    fun hideBannerViewInWindow(fireTracking: Boolean = false) {
        // Tracking is opt-in; onAppPause hides the view without firing the hidden event.
        if (fireTracking) {
            firePrebidBannerHiddenTracking()
        }
        PrebidPlatform.setBannerVisibility(getResolvedAdUnitId(), false)
    }

    fun onAppPause() {
        if (isInitialised) {
            Logger.d(
                "Feature:",
                "PrebidBannerHandler: onAppPause"
            )
            val bannerAdUnit = host.getNameToAdUnitMap()[PREBID_BANNER_KEY]
            if (bannerAdUnit != null) {
                Logger.d(
                    "Feature:",
                    "PrebidBannerHandler: onAppPause state: loadInProgress=" + bannerAdUnit.loadInProgress +
                        " loaded=" + bannerAdUnit.loaded +
                        " loadScheduled=" + bannerAdUnit.loadScheduled +
                        " showScheduled=" + bannerAdUnit.showScheduled
                )
                // Clearing every flag that loadBannerAd checks lets the later resume call pass its
                // gate and send a new request; any ad that had loaded is dropped along with its
                // revenue.
                bannerAdUnit.setLoadInProgress(false)
                bannerAdUnit.setLoaded(false)
                bannerAdUnit.setRevenue(0.0)
                bannerAdUnit.loadScheduled = false
                bannerAdUnit.showScheduled = false
                host.updateNameToAdUnitMap(bannerAdUnit.name, bannerAdUnit)
                hideBannerViewInWindow()
            }
        }
    }

    fun onAppResume() {
        // loadBannerAd does the rest: it still returns early if appPause is set and skips when a
        // load is already running or scheduled.
        if (!isInitialised) return
        Logger.d("Feature:", "PrebidBannerHandler: onAppResume")
        val bannerAdUnit = host.getNameToAdUnitMap()[PREBID_BANNER_KEY]
        Logger.d(
            "Feature:", "PrebidBannerHandler: onAppResume state: loadInProgress=" +
                bannerAdUnit?.loadInProgress +
                " loaded=" + bannerAdUnit?.loaded +
                " loadScheduled=" + bannerAdUnit?.loadScheduled
        )
        loadBannerAd()
    }

    // PrebidBannerListener

    override fun onAdDisplayed(adUnitId: String, winningBidPrice: Double) {
        Logger.d("Mediation:", "PrebidBannerHandler: banner displayed $adUnitId")
        // A display fires both the view event and the impression-level revenue event.
        firePrebidBannerViewTracking()
        firePrebidILRDTracking(winningBidPrice)
    }

    override fun onAdLoaded(adUnitId: String, cpm: Double) {
        Logger.d(
            "Feature:",
            "PrebidBannerHandler: onAdLoaded adUnitId=$adUnitId cpm=$cpm"
        )
        val bannerAdUnit = host.getNameToAdUnitMap()[PREBID_BANNER_KEY]
        if (bannerAdUnit != null) {
            // Bid data is stored before load tracking so the tracking snapshot sees the winning
            // bid instead of PrebidData.EMPTY.
            bannerAdUnit.setPrebidData(
                PrebidPlatform.getBidResponseData(adUnitId))
            // This runs before setLoadTimeStamp below, so inside the tracking call loadTimeStamp
            // still holds whatever an earlier load set.
            firePrebidBannerLoadTracking(bannerAdUnit)
            bannerAdUnit.setLoadInProgress(false)
            bannerAdUnit.setLoaded(true)
            // cpm is per thousand impressions, so revenue is per impression: a cpm of 2.5 stores
            // 0.0025.
            bannerAdUnit.setRevenue(cpm / 1000.0)
            bannerAdUnit.resetRetryCount()
            bannerAdUnit.setLoadTimeStamp()
            // Winner and creative are copied onto the unit so ILRD tracking can fall back to them
            // when a later snapshot has empty fields.
            val bidSnap = prebidSnapshot(bannerAdUnit)
            bannerAdUnit.setLoadedNetwork(bidSnap.winningBidder)
            bannerAdUnit.setCreativeId(bidSnap.creativeId)
            host.updateNameToAdUnitMap(bannerAdUnit.name, bannerAdUnit)
            // The host is told about the load only when it wants the banner shown; the unit stays
            // loaded either way, which keeps later loadBannerAd calls from requesting again.
            if (host.shouldShow) {
                host.onPrebidAdLoaded(bannerAdUnit)
            }
            BaseViewHelper.getSingleMediationDecisionMaker2(AdmonMediation.Companion)
                ?.onAdLoaded(ILRD_AD_FORMAT)
        }
    }

    override fun onAdFailed(adUnitId: String, error: String) {
        Logger.d(
            "Feature:",
            "PrebidBannerHandler: onAdFailed adUnitId=$adUnitId error=$error"
        )
        // A failure with no unit in the map schedules no retry.
        val bannerAdUnit =
            host.getNameToAdUnitMap()[PREBID_BANNER_KEY] ?: return
        bannerAdUnit.setLoadInProgress(false)
        bannerAdUnit.setLoaded(false)
        bannerAdUnit.setPrebidData(null)
        // The retry count rises before the delay is computed, and onAdLoaded resets it, so
        // consecutive failures lengthen the wait.
        bannerAdUnit.incRetryCount()
        bannerAdUnit.setRevenue(0.0)
        host.updateNameToAdUnitMap(bannerAdUnit.name, bannerAdUnit)
        firePrebidBannerLoadFailTracking(bannerAdUnit, error)
        // Exponential backoff in seconds, capped at 2^6
        val waitTime = 2.0.pow(
            minOf(
                6,
                bannerAdUnit.retryCount
            ).toDouble()
        ).toLong()
        // Example: a retryCount of 3 gives 2^3 = 8 seconds, 8000 ms; any count of 6 or more gives
        // 64 seconds, 64000 ms.
        val retryTimeInMs = waitTime * 1000
        // The task checks appPause again when it runs, since the app may pause during the wait;
        // because this failure cleared loadInProgress and loaded, the retried loadBannerAd passes
        // its gate unless another load started meanwhile. Scheduling errors are only logged,
        // leaving no retry pending.
        ExecutorUtil.scheduleTask(
            { if (!AdmonMediation.getInstance().applicationData.appPause) loadBannerAd() },
            retryTimeInMs
        ) { ex: Exception ->
            Logger.e(
                "Feature:",
                "PrebidBannerHandler: could not schedule retry",
                ex
            )
        }
    }

    override fun onAdClicked(adUnitId: String) {
        Logger.d(
            "Feature:",
            "PrebidBannerHandler: onAdClicked adUnitId=$adUnitId"
        )
        // The unit may be absent; prebidSnapshot then supplies PrebidData.EMPTY, so the click
        // event still fires.
        firePrebidBannerClickTracking(host.getNameToAdUnitMap()[PREBID_BANNER_KEY])
        BaseViewHelper.getSingleMediationDecisionMaker2(AdmonMediation.Companion)
            ?.onAdClicked(ILRD_AD_FORMAT)
    }

    override fun onAdClosed(adUnitId: String) {
        Logger.d("Mediation:", "PrebidBannerHandler: banner closed $adUnitId")
    }

    /**
     * Get Resolved Prebid Ad Unit Id.
     */
    private fun getResolvedAdUnitId(): String =
        AdmonMediation.getInstance().featureController.prebidManager
            ?.resolvedAdUnitId
            ?: PREBID_BANNER_DEFAULT_AD_UNIT


    /**
     * Every tracking method reads bid fields through this, so a missing unit or missing bid data
     * yields PrebidData.EMPTY instead of null.
     */
    private fun prebidSnapshot(adUnit: AdUnitBanner?): PrebidData =
        adUnit?.prebidData ?: PrebidData.EMPTY

    // ==================== TRACKING ====================

    private fun firePrebidBannerRequestTracking(bannerAdUnit: AdUnitBanner) {
        // The fifth field joins request count and session, e.g. the 4th request in session 2 gives
        // 4@2.
        TrackingManager.getInstance().track(
            "ad_tracking_admon_prebid", PREBID_AD_TYPE, "request", getScreen(),
            bannerAdUnit.requestCount
                .toString() + "@" + getSessionCount(), "", getResolvedAdUnitId(), "", ""
        )
    }

    private fun firePrebidBannerViewRequestTracking() {
        val bannerAdUnit = host.getNameToAdUnitMap()[PREBID_BANNER_KEY]
        val bidSnap = prebidSnapshot(bannerAdUnit)
        // Bid fields are joined with @ in the order bidder, domain, creative id, category,
        // dimensions, cpm; firePrebidBannerViewTracking uses the same layout.
        TrackingManager.getInstance().track(
            "ad_tracking_admon_prebid", PREBID_AD_TYPE, "view_request", getScreen(),
            "", bidSnap.winningBidder + "@" + bidSnap.adDomain + "@" +
                bidSnap.creativeId + "@" + bidSnap.cat + "@" +
                bidSnap.dimensions + "@" + bidSnap.cpm, getResolvedAdUnitId(), "", ""
        )
    }

    private fun firePrebidBannerLoadFailTracking(bannerAdUnit: AdUnitBanner, errorText: String) {
        val currentTime = MediationUtil.getCurrentTimestamp()
        // Elapsed time runs from the stamp set in loadBannerAd to now.
        val timeTaken = currentTime - bannerAdUnit.requestTimeStamp
        val am = AdmonMediation.getInstance()
        val session = am.applicationData.sessionNumOfTheDay
        TrackingManager.getInstance().track(
            "ad_tracking_admon_prebid", PREBID_AD_TYPE, "load_fail", getScreen(),
            "$timeTaken@$session", errorText, getResolvedAdUnitId(), "", ""
        )
    }

    private fun firePrebidBannerLoadTracking(bannerAdUnit: AdUnitBanner) {
        val currentTime = MediationUtil.getCurrentTimestamp()
        val timeTaken = currentTime - bannerAdUnit.requestTimeStamp
        var viewTime: Long = 0
        if (bannerAdUnit.loadTimeStamp > 0) {
            viewTime = MediationUtil.getCurrentTimestamp() - bannerAdUnit.loadTimeStamp
        }
        val bidSnap = prebidSnapshot(bannerAdUnit)
        val am = AdmonMediation.getInstance()
        val session = am.applicationData.sessionNumOfTheDay
        // Timings end with a trailing @, e.g. timeTaken 1200, viewTime 0, request 3 and session 1
        // give 1200@0@3@1@.
        val timings = StringBuilder()
        timings.append(timeTaken).append("@").append(viewTime).append("@")
            .append(bannerAdUnit.requestCount).append("@").append(session).append("@")
        val data = StringBuilder()
        // The nurl, burl and lurl presence flags appear only in this load event, between
        // dimensions and cpm.
        data.append(bidSnap.winningBidder).append("@").append(bidSnap.adDomain).append("@")
            .append(bidSnap.creativeId).append("@").append(bidSnap.cat).append("@")
            .append(bidSnap.dimensions).append("@").append(bidSnap.nurlPresent).append("@")
            .append(bidSnap.burlPresent).append("@").append(bidSnap.lurlPresent)
            .append("@").append(bidSnap.cpm)
        TrackingManager.getInstance().track(
            "ad_tracking_admon_prebid", PREBID_AD_TYPE, "load", getScreen(),
            timings.toString(), data.toString(), getResolvedAdUnitId(), bidSnap.cpm, ""
        )
    }

    private fun firePrebidBannerClickTracking(bannerAdUnit: AdUnitBanner?) {
        val bidSnap = prebidSnapshot(bannerAdUnit)
        TrackingManager.getInstance().track(
            "ad_tracking_admon_prebid", PREBID_AD_TYPE, "click", getScreen(),
            bidSnap.creativeId, bidSnap.winningBidder, getResolvedAdUnitId(), "", ""
        )
    }

    private fun firePrebidBannerViewTracking() {
        val bannerAdUnit = host.getNameToAdUnitMap()[PREBID_BANNER_KEY]
        val bidSnap = prebidSnapshot(bannerAdUnit)
        TrackingManager.getInstance().track(
            "ad_tracking_admon_prebid", PREBID_AD_TYPE, "view", getScreen(),
            "", bidSnap.winningBidder + "@" + bidSnap.adDomain + "@" +
                bidSnap.creativeId + "@" + bidSnap.cat + "@" +
                bidSnap.dimensions + "@" + bidSnap.cpm, getResolvedAdUnitId(), "", ""
        )
    }

    private fun firePrebidBannerHiddenTracking() {
        TrackingManager.getInstance().track(
            "ad_tracking_admon_prebid", PREBID_AD_TYPE, "hidden", getScreen(),
            "", "", getResolvedAdUnitId(), "", ""
        )
    }

    private fun firePrebidILRDTracking(winningBidPrice: Double) {
        val bannerAdUnit = host.getNameToAdUnitMap()[PREBID_BANNER_KEY]
        if (bannerAdUnit == null) {
            Logger.e("Feature:", "Prebid adUnit is Null")
            return
        }
        val bidSnap = prebidSnapshot(bannerAdUnit)
        // Price source order: the snapshot cpm when it parses as a number, else the platform's
        // winning bid price, then divided by 1000; a zero result falls back to the revenue stored
        // by onAdLoaded. Example: cpm "1.8" gives 0.0018.
        var price = bidSnap.cpm.toDoubleOrNull() ?: winningBidPrice
        price /= 1000.0
        if (price == 0.0) {
            price = bannerAdUnit.revenue
        }
        var network = bidSnap.winningBidder
        // An empty bidder or creative id in the snapshot falls back to the values copied onto the
        // unit in onAdLoaded.
        if (network.isEmpty()) {
            network = bannerAdUnit.getLoadedNetwork()
        }
        var creativeId = bidSnap.creativeId
        if (creativeId.isEmpty()) {
            creativeId = bannerAdUnit.creativeId
        }
        // The fifth field joins network and screen with a dot.
        TrackingManager.getInstance().track(
            "prebid_ilrd", "",
            "banner", getResolvedAdUnitId(), "$network.${getScreen()}", creativeId,
            MediationUtil.toNonScientificString(price), "", ""
        )
        // The same per-impression price goes to the decision maker when
        // getSingleMediationDecisionMaker2 returns one; a null result skips it.
        BaseViewHelper.getSingleMediationDecisionMaker2(AdmonMediation.Companion)
            ?.updatePrebidImpressionData(bannerAdUnit, price)
    }

    private fun getScreen(): String =
        BaseViewHelper.getScreen2(AdmonMediation.Companion)

    private fun getSessionCount(): String =
        AdmonMediation.getInstance().applicationData.sessionNumOfTheDay.toString()
}
