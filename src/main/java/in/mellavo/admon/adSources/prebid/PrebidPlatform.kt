/*
 * Wraps the Prebid Mobile SDK for the mediation layer: global SDK options, initialization with an
 * account ID built from the cached game ID, and one banner view per ad unit ID, kept in two
 * concurrent maps. createBannerView must finish before loadBannerAd, setBannerVisibility or the
 * bid accessors do anything, since those look the ad unit up in the maps and quietly do nothing
 * when it is missing. Each entry point that touches the SDK or views first gets the current
 * activity from the settings singleton, returns when it is null, and otherwise posts its work with
 * runOnUiThread. An analytics adapter turns chosen SDK events into strings for a PrebidMonitoring
 * instance, and getBidResponseData sums up the winning bid.
 */
package `in`.mellavo.admon.adSources.prebid

import android.app.Activity
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.util.AndroidDeviceUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import java.util.concurrent.ConcurrentHashMap
import org.prebid.mobile.AdSize
import org.prebid.mobile.LogUtil
import org.prebid.mobile.PrebidMobile
import org.prebid.mobile.TargetingParams
import org.prebid.mobile.analytics.AnalyticsAdapter
import org.prebid.mobile.analytics.PrebidAnalyticsManager
import org.prebid.mobile.analytics.events.AnalyticsEvent
import org.prebid.mobile.api.data.InitializationStatus
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.BannerView
import org.prebid.mobile.api.rendering.listeners.BannerViewListener
import org.prebid.mobile.rendering.errors.AdRenderingErrorHandler
import org.prebid.mobile.rendering.models.BrowserClickHandling

/**
 * PrebidPlatform — shared Prebid SDK operations routed through this singleton.
 *
 * Provides:
 *  - SDK configuration and initialization (configureSdk, initializeSdk)
 *  - Banner view lifecycle (create, load, show/hide)
 *  - Analytics adapter registration
 *  - Banner foreground/background callbacks
 *
 * Callers supply their own callback implementations; this object owns
 * the Prebid SDK interaction.
 */
object PrebidPlatform {

    /**
     * Maps each ad unit ID to its BannerView. Entries are written only at the end of
     * createBannerViewOnUi, and no method here removes them. Foreground and background
     * notifications, loads, visibility changes and bid lookups all read this map.
     */
    private val bannerViews = ConcurrentHashMap<String, BannerView>()
    /**
     * Holds the FrameLayout that wraps each banner, under the same key. applyBannerVisibility
     * needs an entry here before it will touch the banner.
     */
    private val bannerContainers = ConcurrentHashMap<String, FrameLayout>()

    fun configureSdk() {
        LogUtil.setLogLevel(Log.ERROR)

        BrowserClickHandling.setGlobalBrowserPreference(
            BrowserClickHandling.BrowserPreference.EXTERNAL_BROWSER
        )

        PrebidMobile.setCreativeFactoryTimeout(15000)
        // Asks for targeting keys for the winning bid only, not one set of keys per bidder.
        PrebidMobile.setIncludeWinnersFlag(true)
        PrebidMobile.setIncludeBidderKeysFlag(false)
        PrebidMobile.setCustomStatusEndpoint("https://ads.publisher.example/prebid/status")

        AdRenderingErrorHandler.registerErrorListener { info -> logRenderingError(info) }
    }

    /**
     * Suspends because setTargetingParams does. It returns once init has been posted to the UI
     * thread, before the SDK reports a result, so the outcome comes only through onSuccess or
     * onFailure.
     */
    suspend fun initializeSdk(
        serverUrl: String,
        sendWinNotifAtView: Boolean,
        useMediaNetRenderer: Boolean,
        onSuccess: () -> Unit,
        onFailure: (String) -> Unit,
    ) {
        // With no activity, neither callback is ever called, so a caller waiting for one gets no
        // answer.
        val activity = AdmonMediationSettings.getInstance().activity ?: return
        // Targeting params are set before init is posted, so the consent-gated IP and app details
        // are in place first.
        setTargetingParams()
        activity.runOnUiThread {
            initializeSdkWith(sendWinNotifAtView, activity, serverUrl, onSuccess, onFailure)
        }
    }

    private fun initializeSdkWith(
        updatePrebidNotifLoc: Boolean,
        activityNonNull: Activity,
        prebidConfigServer: String,
        onSuccess: () -> Unit,
        onFailure: (String) -> Unit,
    ) {
        // The cached game ID with "_0" appended, so a game ID of 1234 gives the account ID
        // "1234_0".
        val prebidAccountId: String = "${AdmonMediation.getInstance().applicationData.cachedGameId}_0"
        Logger.d("Feature:", "Prebid: Setting account ID: $prebidAccountId")
        PrebidMobile.setPrebidServerAccountId(prebidAccountId)
        // Passes the caller's sendWinNotifAtView flag through to choose whether the win URL is
        // sent when the ad is viewed.
        PrebidMobile.setSendWinUrlAtView(updatePrebidNotifLoc)
        PrebidMobile.initializeSdk(activityNonNull, prebidConfigServer) { status ->
            onInitStatus(onSuccess, onFailure, status)
        }
    }

    private fun onInitStatus(
        onSuccess: () -> Unit,
        onFailure: (String) -> Unit,
        status: InitializationStatus,
    ) {
        // Every status other than SUCCEEDED is reported as a failure, carrying the enum name as
        // its message.
        when (status) {
            InitializationStatus.SUCCEEDED -> onSuccess()
            else -> onFailure(status.name)
        }
    }

    /**
     * Foreground and background events are forwarded, on the UI thread, to each banner registered
     * so far. With no activity, nothing is forwarded.
     */
    fun onAppForeground() {
        val activity = AdmonMediationSettings.getInstance().activity ?: return
        activity.runOnUiThread { notifyBannersForeground() }
    }

    fun onAppBackground() {
        val activity = AdmonMediationSettings.getInstance().activity ?: return
        activity.runOnUiThread { notifyBannersBackground() }
    }

    private fun notifyBannersForeground() {
        bannerViews.values.forEach { it.onAppForeground() }
    }

    private fun notifyBannersBackground() {
        bannerViews.values.forEach { it.onAppBackground() }
    }

    fun createBannerView(
        adUnitId: String,
        placementName: String,
        listener: PrebidBannerListener,
        reloadInterval: Int,
    ) {
        // This fast check on the caller's thread only skips work. The real guard is the second
        // check inside the posted task.
        if (bannerViews.containsKey(adUnitId)) {
            Logger.d("Feature:", "Prebid: createBannerView skipped, view already exists for $adUnitId")
            return
        }

        val activity = AdmonMediationSettings.getInstance().activity ?: return

        activity.runOnUiThread {
            // Checked again because two calls can both pass the first check before either task
            // runs. UI tasks run one at a time, so this stops a second view for the same ad unit.
            if (bannerViews.containsKey(adUnitId)) return@runOnUiThread
            createBannerViewOnUi(activity, adUnitId, placementName, reloadInterval, listener)
        }
    }

    private fun createBannerViewOnUi(
        activity: Activity,
        adUnitId: String,
        placementName: String,
        refreshIntervalSeconds: Int,
        adListener: PrebidBannerListener,
    ) {
        // Tablets request a leaderboard; phones also accept two extra banner sizes
        val additionalSizes = ArrayList<AdSize>()
        // Tablets get 728x90 with no extra sizes. Phones get 320x50 as the main size plus 300x50
        // and 320x60.
        val (adWidth, adHeight) = if (AndroidDeviceUtil.isTablet) {
            728 to 90
        } else {
            additionalSizes.add(AdSize(300, 50))
            additionalSizes.add(AdSize(320, 60))
            320 to 50
        }

        // Extra container height on top of the ad height
        val extraHeightPx = dpToPx(30)

        val placementAtTop = AdmonMediation.getInstance()
            .admonConfig.mediationBannerPlacementAtTop()

        val width = FrameLayout.LayoutParams.MATCH_PARENT
        // Container height is the ad height plus 30dp, in pixels. On a phone at density 2.0 that
        // is 100px + 60px = 160px.
        val height = dpToPx(adHeight) + extraHeightPx
        val container = FrameLayout(activity)
        val params = FrameLayout.LayoutParams(width, height)
        params.gravity = if (placementAtTop) Gravity.TOP else Gravity.BOTTOM
        container.layoutParams = params

        if (placementAtTop) {
            // A one-shot insets listener. On the first insets dispatch it sets the top margin to
            // the configured bannerTopMargin, or to the status bar height when that setting is -1,
            // and then removes itself.
            activity.window.decorView.setOnApplyWindowInsetsListener { _, insets ->
                val statusBarHeight = insets.systemWindowInsetTop
                val effectiveTop = if (AdmonMediation.getInstance()
                        .admonConfig.bannerTopMargin() != -1
                ) {
                    AdmonMediation.getInstance().admonConfig.bannerTopMargin()
                } else {
                    statusBarHeight
                }
                params.topMargin = effectiveTop
                activity.window.decorView.setOnApplyWindowInsetsListener(null)
                insets
            }
        }

        // The container and the banner both start GONE. Only applyBannerVisibility makes them
        // visible.
        container.visibility = View.GONE
        container.setBackgroundColor(0x00000000)

        val bannerView = BannerView(
            activity, adUnitId,
            AdSize(adWidth, adHeight),
            placementName
        )

        // The banner is sized in pixels from the main dp size. At the bottom it is centered in the
        // taller container, so the 30dp of extra height is split above and below it.
        val w = dpToPx(adWidth)
        val h = dpToPx(adHeight)
        val p = FrameLayout.LayoutParams(w, h)
        p.gravity =
            if (placementAtTop)
                Gravity.TOP else Gravity.CENTER
        bannerView.layoutParams = p
        bannerView.setBackgroundColor(0x00000000)
        bannerView.visibility = View.GONE
        bannerView.setAutoRefreshDelay(refreshIntervalSeconds)
        bannerView.setFloorsEnforcement(true, true)

        if (!additionalSizes.isEmpty()) {
            bannerView.addAdditionalSizes(*additionalSizes.toTypedArray())
        }

        // Adapts the SDK callbacks to PrebidBannerListener by adding the captured adUnitId, plus
        // the winning price on load and display. A null error message becomes "unknown".
        bannerView.setBannerListener(object : BannerViewListener {
            override fun onAdLoaded(bv: BannerView) {
                adListener.onAdLoaded(adUnitId, bv.winningBidPrice)
            }

            override fun onAdDisplayed(bv: BannerView) {
                adListener.onAdDisplayed(adUnitId, bv.winningBidPrice)
            }

            override fun onAdFailed(bv: BannerView, error: AdException) {
                adListener.onAdFailed(adUnitId, error.message ?: "unknown")
            }

            override fun onAdClicked(bv: BannerView) {
                adListener.onAdClicked(adUnitId)
            }

            override fun onAdClosed(bv: BannerView) {
                adListener.onAdClosed(adUnitId)
            }
        })

        // Without a content view, the method returns before attaching the views or adding them to
        // the maps, so a later createBannerView call tries again.
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        content.addView(container)
        container.addView(bannerView)

        // The maps are filled only after both views are in the hierarchy, so any view found by a
        // lookup is already attached.
        bannerViews[adUnitId] = bannerView
        bannerContainers[adUnitId] = container
    }

    fun loadBannerAd(adUnitId: String, bidFloor: Float) {
        val activity = AdmonMediationSettings.getInstance().activity ?: return

        activity.runOnUiThread {
            // appPause is read when the task runs on the UI thread, not when loadBannerAd is
            // called. Requests made while paused are dropped, not queued.
            if (AdmonMediation.getInstance().applicationData.appPause) {
                return@runOnUiThread
            }

            val bannerView = bannerViews[adUnitId] ?: return@runOnUiThread
            // The floor is set before loadAd so that this request uses it. An unknown ad unit is
            // ignored.
            bannerView.setBidFloor(bidFloor)
            bannerView.loadAd()
        }
    }

    /**
     * The container and the banner always get the same visibility. showAd is called only when
     * showing; hiding just sets both to GONE.
     */
    private fun applyBannerVisibility(adUnitId: String, isVisible: Boolean) {
        val container = bannerContainers[adUnitId] ?: return
        container.visibility = if (isVisible) View.VISIBLE else View.GONE
        bannerViews[adUnitId]?.visibility = if (isVisible) View.VISIBLE else View.GONE

        if (isVisible) {
            bannerViews[adUnitId]?.showAd()
        }
    }

    suspend fun setTargetingParams() {
        // A failure here returns early, so the bundle, domain, publisher and store values in the
        // second block are skipped as well.
        try {
            // The device IP is sent only when consent is given and the lookup returns a non-empty
            // address.
            if (AdmonMediation.getInstance().mediation.getConsentStatus()) {
                val ip = MediationUtil.getUserIpAddress()
                if (ip != null && !ip.isEmpty()) {
                    TargetingParams.setDeviceIpAddress(ip)
                }
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "Exception setting targeting params: $e", e)
            return
        }

        try {
            val activity = AdmonMediationSettings.getInstance().activity ?: return
            TargetingParams.setBundleName(activity.packageName)
            TargetingParams.setDomain("https://publisher.example/")
            TargetingParams.setPublisherName("Example Publisher")
            // The store URL is built by putting the activity's package name in the id query
            // parameter.
            TargetingParams.setStoreUrl("https://play.google.com/store/apps/details?id=${activity.packageName}")
        } catch (e: Exception) {
            Logger.e("Feature:", "Exception setting targeting params: $e", e)
        }
    }

    private fun logRenderingError(info: AdRenderingErrorHandler.ErrorInfo) {
        val category = info.category
        val msg = info.message
        // Rendering errors are only logged, with their category and message. Nothing is passed
        // back to banner listeners.
        Logger.e("Feature:", "Prebid: AdRenderingErrorHandler: $category: $msg")
    }

    fun registerAnalyticsAdapter() {
        // Each call creates a new PrebidMonitoring and a new adapter and adds them to the shared
        // analytics manager.
        val monitoring = PrebidMonitoring()

        PrebidAnalyticsManager.getInstance().addAdapter(object : AnalyticsAdapter {
            override fun getName(): String {
                return "PrebidMonitoring"
            }

            // The enabled flag is ignored, and isEnabled always reports true.
            override fun setEnabled(isEnabled: Boolean) {}

            override fun isEnabled(): Boolean {
                return true
            }

            override fun track(event: AnalyticsEvent) {
                try {
                    // The event is turned into a map once. Each field the event lacks becomes an
                    // empty string, so PrebidMonitoring gets "" instead of null.
                    val params = event.toMap()

                    if (event.getEventType() === AnalyticsEvent.EventType.AD_REQUEST) {
                        val configId = params.get("config_id")?.toString() ?: ""
                        val extras = params.get("extras")?.toString() ?: ""
                        monitoring.onCreativeRequest(configId, extras)
                    }

                    if (event.getEventType() === AnalyticsEvent.EventType.BID_RESPONSE) {
                        val bidder = params.get("bidder")?.toString() ?: ""
                        val bidPrice = params.get("bid_price")?.toString() ?: ""
                        val currency = params.get("currency")?.toString() ?: ""
                        val latency = params.get("latency_ms")?.toString() ?: ""
                        val isWinning = params.get("is_winning")?.toString() ?: ""
                        monitoring.onCreativeBidResponse(bidder, bidPrice, currency, latency, isWinning)
                    }

                    if (event.getEventType() === AnalyticsEvent.EventType.AD_LOADED) {
                        val loadTimeMs = params.get("load_time_ms")?.toString() ?: ""
                        val creativeId = params.get("creative_id")?.toString() ?: ""
                        monitoring.onCreativeLoad(loadTimeMs, creativeId)
                    }

                    if (event.getEventType() === AnalyticsEvent.EventType.WIN_NOTIFICATION) {
                        val bidder = params.get("bidder")?.toString() ?: ""
                        val nurl = params.get("nurl")?.toString() ?: ""
                        val sent = params.get("sent")?.toString() ?: ""
                        monitoring.onWinNotification(bidder, nurl, sent)
                    }

                    if (event.getEventType() === AnalyticsEvent.EventType.IMPRESSION) {
                        // Impressions read the "ad_unit_id" key that toMap writes for every
                        // event.
                        val impParams = event.toMap()
                        val adId = impParams["ad_unit_id"]?.toString() ?: ""
                        monitoring.onCreativeImpression(adId)
                    }

                    if (event.getEventType() === AnalyticsEvent.EventType.CLICK) {
                        val loadTimeMs = params.get("load_time_ms")?.toString() ?: ""
                        val browserType = params.get("browser_type")?.toString() ?: ""
                        val failed = params.get("failed")?.toString() ?: ""
                        monitoring.onCreativeClick(loadTimeMs, browserType, failed)
                    }
                } catch (e: Exception) {
                    Logger.e("Prebid: ", e.message ?: "", e)
                }
            }

            override fun flush() {}
        })
    }

    fun showBannerAd(adUnitId: String): Boolean {
        return setBannerVisibility(adUnitId, true)
    }

    /**
     * Returns true as soon as the change is posted, even when no banner exists for the ad unit. It
     * returns false only when there is no activity.
     */
    fun setBannerVisibility(adUnitId: String, visible: Boolean): Boolean {
        val activity = AdmonMediationSettings.getInstance().activity ?: return false
        activity.runOnUiThread {
            applyBannerVisibility(adUnitId, visible)
        }
        return true
    }

    fun getWinningBidPrice(adUnitId: String): Double {
        // Gives 0.0 when no banner is registered for the ad unit.
        return bannerViews[adUnitId]?.winningBidPrice ?: 0.0
    }

    fun getBidResponseData(adUnitId: String): PrebidData? {
        // Returns null at the first missing link: the banner view, its bid response, or the
        // winning bid.
        val bannerView = bannerViews[adUnitId] ?: return null
        val bidResponse = bannerView.getBidResponse() ?: return null
        val winner = bidResponse.getWinningBid() ?: return null

        val dspName = bidResponse.getWinningBidder() ?: ""
        // List fields are joined with commas, so ["x","y"] becomes "x,y", and a null list becomes
        // "".
        val domain = winner.getAdomain()?.joinToString(",") ?: ""
        val adId = winner.getCrid() ?: ""
        val tagid = winner.getCat()?.joinToString(",") ?: ""
        // Built from the winning bid's width and height, for example "320x50".
        val adSize = "${winner.getWidth()}x${winner.getHeight()}"
        // The price comes from the banner view's winningBidPrice, not from the bid object.
        val price = bannerView.getWinningBidPrice().toString()
        // Each URL flag is true only when that URL is non-null and non-empty.
        val hasNurl = winner.getNurl()?.isNotEmpty() == true
        val hasBurl = winner.getBurl()?.isNotEmpty() == true
        val hasLurl = winner.getLurl()?.isNotEmpty() == true

        return PrebidData.validated(
            dspName, domain, adId, tagid, adSize, price,
            hasNurl, hasBurl, hasLurl,
        )
    }

    private fun dpToPx(dp: Int): Int {
        // With no activity, the dp value is returned as-is. Otherwise the result is truncated, so
        // 50dp at density 2.625 gives 131.25, then 131.
        val activity = AdmonMediationSettings.getInstance().activity ?: return dp
        return (dp * activity.resources.displayMetrics.density).toInt()
    }
}
