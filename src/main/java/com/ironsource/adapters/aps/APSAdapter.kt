/*
 * Bridges bidding-only interstitial and banner ads from the Amazon APS SDK into IronSource
 * mediation. Host code pushes an APS bid through setAPSData, which stores it in per-ad-unit
 * companion maps together with a token built from the current second. The interstitial and banner
 * bidding-data calls hand that bid out once, keep a single token-to-bidInfo entry and clear the
 * stored bid. The matching bidding load receives the token as serverData, swaps it for the bidInfo
 * and, in a block posted with postOnUIThread, creates a DTBAdInterstitial or DTBAdView keyed by
 * placement ID and calls fetchAd. Rewarded video and the non-bidding init, load and reload methods
 * only log a warning.
 */
package com.ironsource.adapters.aps

import android.app.Activity
import android.view.Gravity
import android.widget.FrameLayout
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdInterstitial
import com.amazon.device.ads.DTBAdView
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.AbstractAdapter
import com.ironsource.mediationsdk.AdapterUtils
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IntegrationData
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.SetAPSInterface
import com.ironsource.mediationsdk.logger.IronLog
import com.ironsource.mediationsdk.sdk.BannerSmashListener
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener
import com.ironsource.mediationsdk.utils.ErrorBuilder
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * Each instance keeps its own placement-keyed maps of ads, listeners and availability, while
 * pending bid data lives in the companion and is shared by every instance.
 */
class APSAdapter(providerName: String) : AbstractAdapter(providerName), SetAPSInterface {

    /**
     * IronSource Mediation adapter which wraps Amazon's APS SDK
     */

    companion object {
        // The adapter version and git hash
        private const val VERSION: String = "4.3.6"
        private const val GitHash: String = "058a5387c"

        // Placement ID
        private const val PLACEMENT_ID = "placementId"

        /**
         * These keys are used both to read the incoming JSONObject in setAPSData and to build the
         * map returned by getBiddingData, so field names pass through unchanged.
         */
        private const val UUID = "uuid"
        private const val PRICE_POINT_ENCODED = "pricePointEncoded"
        private const val TOKEN = "token"
        private const val BID_INFO = "bidInfo"
        private const val WIDTH = "width"
        private const val HEIGHT = "height"

        /**
         * Guards mISAPSData and mIdToInterstitialBidInfo together so that storing a bid, handing
         * it out and redeeming its token do not interleave; mBNLock does the same for the banner
         * maps.
         */
        private val mISLock = Any()
        /**
         * Holds at most one pending interstitial bid: setAPSData replaces it and getBiddingData
         * empties it.
         */
        private var mISAPSData = ConcurrentHashMap<String, Any?>()
        /**
         * Maps the token handed out in bidding data to the bidInfo that fetchAd needs; it holds at
         * most one entry, since it is cleared before each insert and on each lookup.
         */
        private var mIdToInterstitialBidInfo = ConcurrentHashMap<String, String>()
        private val mBNLock = Any()
        /**
         * Banner counterpart of mISAPSData, which may also carry width and height.
         */
        private var mBNAPSData = ConcurrentHashMap<String, Any?>()
        private var mIdToBannerBidInfo = ConcurrentHashMap<String, String>()

        @JvmStatic
        fun getAdapterSDKVersion(): String {
            return AdRegistration.getVersion()
        }

        @JvmStatic
        fun getIntegrationData(activity: Activity?): IntegrationData {
            // The activity argument is not used; the name and version are constants.
            return IntegrationData("APS", VERSION)
        }

        @JvmStatic
        fun startAdapter(providerName: String): APSAdapter {
            return APSAdapter(providerName)
        }
    }

    /**
     * Written inside the posted block of loadInterstitialForBidding and read by showInterstitial;
     * a later load for the same placement replaces the earlier interstitial.
     */
    private var mPlacementIDToDTBAdInterstitial = ConcurrentHashMap<String, DTBAdInterstitial>()
    /**
     * Set to false when a load starts and again when the ad is shown, and set to true only through
     * setInterstitialAdsAvailability; a placement with no entry reads as not ready.
     */
    private var mPlacementIdToInterstitialAvailability = ConcurrentHashMap<String, Boolean>()
    /**
     * Filled by initInterstitialForBidding and passed to each DTBAdInterstitial created for that
     * placement.
     */
    private var mPlacementIdToAPSInterstitialListener = ConcurrentHashMap<String, APSInterstitialListener>()
    private var mPlacementIdToDTBAdView = ConcurrentHashMap<String, DTBAdView>()
    /**
     * Filled per load by loadBannerForBidding, not at init, and replaced by each newer load for
     * the placement.
     */
    private var mPlacementIdToAPSBannerListener = ConcurrentHashMap<String, APSBannerListener>()

    /**
     * Turns the stored bid into the map returned to mediation and records which bidInfo its token
     * redeems, so the later load call only needs the token.
     */
    private fun getBiddingData(
        apsDataMap: ConcurrentHashMap<String, Any?>,
        lock: Any,
        bidInfoToIDMap: ConcurrentHashMap<String, String>
    ): Map<String, Any>? {
        IronLog.INTERNAL.verbose("")
        // no bidding data
        if (apsDataMap.isEmpty()) return null // no bidding data
        val ret: MutableMap<String, Any> = HashMap() // return object

        synchronized(lock) {
            apsDataMap[UUID]?.let { ret[UUID] = it }
            apsDataMap[PRICE_POINT_ENCODED]?.let { ret[PRICE_POINT_ENCODED] = it }
            // Width and height are copied only as a pair, and only banner bids can contain them.
            if (apsDataMap.containsKey(WIDTH) && apsDataMap.containsKey(HEIGHT)) {
                apsDataMap[WIDTH]?.let { ret[WIDTH] = it }
                apsDataMap[HEIGHT]?.let { ret[HEIGHT] = it }
            }
            val token = apsDataMap[TOKEN]
            if (token != null) {
                ret[TOKEN] = token
                if (apsDataMap.containsKey(BID_INFO)) {
                    // Clearing first means only the newest token can be redeemed; a token from an
                    // earlier call no longer matches in the load methods.
                    bidInfoToIDMap.clear()
                    // Both casts hold because setAPSData stores the token and bidInfo as Strings.
                    bidInfoToIDMap[token as String] = apsDataMap[BID_INFO] as String
                }
            }
            // After this a second call returns null until setAPSData stores a new bid.
            apsDataMap.clear() // tokens can be used only once
        }
        return ret
    }

    /*
     *****************************************
     * SetAPSInterface
     *****************************************
     */
    override fun setAPSData(adUnit: IronSource.AD_UNIT, apsData: JSONObject) {
        // Accepts a bid for the interstitial or banner ad unit only, and keeps it only when uuid,
        // pricePointEncoded and bidInfo are all present and non-empty; rejected input leaves the
        // previous stored bid untouched.
        IronLog.ADAPTER_API.verbose("")
        // Collect input
        val uuid = apsData.optString(UUID)
        // optString yields an empty string for an absent key, so the emptiness checks below also
        // reject missing fields.
        val pricePointEncoded = apsData.optString(PRICE_POINT_ENCODED)
        val bidInfo = apsData.optString(BID_INFO)
        // optInt would return 0 for absent keys, so hasSize, not the values, decides whether a
        // size is stored.
        val hasSize = apsData.has(WIDTH) && apsData.has(HEIGHT)
        val width = apsData.optInt(WIDTH)
        val height = apsData.optInt(HEIGHT)

        // validate input
        if (adUnit != IronSource.AD_UNIT.INTERSTITIAL && adUnit != IronSource.AD_UNIT.BANNER) {
            IronLog.INTERNAL.error("unknown aps adUnit")
            return
        }
        if (uuid.isEmpty()) {
            IronLog.INTERNAL.error("APSData is missing uuid")
            return
        }
        if (pricePointEncoded.isEmpty()) {
            IronLog.INTERNAL.error("APSData is missing pricePointEncoded")
            return
        }
        if (bidInfo.isEmpty()) {
            IronLog.INTERNAL.error("APSData is missing bidInfo")
            return
        }
        IronLog.INTERNAL.verbose("apsData = $apsData")
        // Seconds since the epoch as text, e.g. 12345678 ms gives "12345"; this token is what the
        // load methods later receive as serverData.
        val token = (System.currentTimeMillis() / 1000).toString()
        if (adUnit === IronSource.AD_UNIT.BANNER) {
            synchronized(mBNLock) {
                // Clearing first ensures a bid without size does not inherit width and height from
                // the previous banner bid.
                mBNAPSData.clear()
                mBNAPSData[UUID] = uuid
                mBNAPSData[PRICE_POINT_ENCODED] = pricePointEncoded
                mBNAPSData[BID_INFO] = bidInfo
                mBNAPSData[TOKEN] = token
                if (hasSize) {
                    mBNAPSData[WIDTH] = width
                    mBNAPSData[HEIGHT] = height
                }
            }
        } else if (adUnit === IronSource.AD_UNIT.INTERSTITIAL) {
            // Interstitial bids never store width or height, even if the JSON has them.
            synchronized(mISLock) {
                mISAPSData.clear()
                mISAPSData[UUID] = uuid
                mISAPSData[PRICE_POINT_ENCODED] = pricePointEncoded
                mISAPSData[BID_INFO] = bidInfo
                mISAPSData[TOKEN] = token
            }
        }
    }

    /*
     *****************************************
     * AbstractAdapter
     *****************************************
     */
    override fun getCoreSDKVersion(): String {
        return AdRegistration.getVersion()
    }

    override fun getVersion(): String {
        return VERSION
    }

    /*
     *****************************************
     * Rewarded Video API
     *****************************************
     */
    override fun initRewardedVideoWithCallback(
        appKey: String?,
        userId: String?,
        config: JSONObject?,
        listener: RewardedVideoSmashListener?
    ) { // Not supported
        // Rewarded video is not offered: each rewarded call only logs, and
        // isRewardedVideoAvailable always answers false.
        IronLog.INTERNAL.warning("Unsupported method")
    }

    override fun initAndLoadRewardedVideo(
        appKey: String?,
        userId: String?,
        config: JSONObject?,
        listener: RewardedVideoSmashListener?
    ) {
        IronLog.INTERNAL.warning("Unsupported method")
    }

    override fun showRewardedVideo(config: JSONObject?, listener: RewardedVideoSmashListener?) { // Not supported
        IronLog.INTERNAL.warning("Unsupported method")
    }

    override fun isRewardedVideoAvailable(config: JSONObject?): Boolean {
        return false
    }

    override fun fetchRewardedVideoForAutomaticLoad(config: JSONObject?, listener: RewardedVideoSmashListener?) { // Not supported
        IronLog.INTERNAL.warning("Unsupported method")
    }

    /*
     *****************************************
     * Interstitial API
     *****************************************
     */
    override fun initInterstitial(
        appKey: String?,
        userId: String?,
        config: JSONObject?,
        listener: InterstitialSmashListener?
    ) { // Supports only bidding
        // The non-bidding path neither registers a listener nor reports init success or failure.
        IronLog.INTERNAL.warning("Unsupported method")
    }

    override fun initInterstitialForBidding(
        appKey: String?,
        userId: String?,
        config: JSONObject?,
        listener: InterstitialSmashListener?
    ) {
        IronLog.ADAPTER_API.verbose("")
        // get placement ID
        val placementID = config?.optString(PLACEMENT_ID)
        // A null config gives null and a missing key gives an empty string; both fail init.
        if (placementID.isNullOrEmpty()) { // validate placement ID
            IronLog.INTERNAL.error("Missing placementId")
            listener?.onInterstitialInitFailed(ErrorBuilder.buildInitFailedError("Missing params: placementId", "Interstitial"))
            return
        }
        IronLog.INTERNAL.verbose("placementID = $placementID")
        // This listener must be registered before loadInterstitialForBidding, which looks it up by
        // placement; the adapter is passed as a WeakReference.
        mPlacementIdToAPSInterstitialListener[placementID] = APSInterstitialListener(listener, WeakReference(this), placementID)
        listener?.onInterstitialInitSuccess()
    }

    override fun getInterstitialBiddingData(config: JSONObject?): Map<String, Any>? {
        // get interstitial bidding data
        IronLog.ADAPTER_API.verbose("")
        // Reads the shared interstitial bid, so only the first caller after setAPSData gets data.
        return getBiddingData(mISAPSData, mISLock, mIdToInterstitialBidInfo)
    }

    override fun loadInterstitial(config: JSONObject?, listener: InterstitialSmashListener?) { // Not supported
        IronLog.INTERNAL.warning("Unsupported method")
    }

    override fun loadInterstitialForBidding(
        config: JSONObject?,
        listener: InterstitialSmashListener?,
        serverData: String?
    ) {
        IronLog.ADAPTER_API.verbose("")
        // get placement ID
        val placementID = config?.optString(PLACEMENT_ID)
        if (placementID.isNullOrEmpty()) { // validate placement ID
            IronLog.INTERNAL.error("Missing placementId")
            listener?.onInterstitialAdLoadFailed(ErrorBuilder.buildLoadFailedError("Missing params: placementId"))
            return
        }
        // serverData is expected to be the token returned by getInterstitialBiddingData.
        if (serverData.isNullOrEmpty()) { // validate serverData
            IronLog.INTERNAL.error("serverData is empty")
            listener?.onInterstitialAdLoadFailed(ErrorBuilder.buildLoadFailedError("serverData is empty"))
            return
        }
        // Lookup and clear happen together, so a token loads once: if bidding data returned
        // "12345", the first load with "12345" finds its bidInfo, and a second finds an empty map
        // and fails as invalid.
        val bidInfo = synchronized(mISLock) {
            val info = mIdToInterstitialBidInfo[serverData]
            mIdToInterstitialBidInfo.clear()
            info
        }
        if (bidInfo.isNullOrEmpty()) { // validate bid info from serverData
            IronLog.INTERNAL.error("serverData is invalid")
            listener?.onInterstitialAdLoadFailed(ErrorBuilder.buildLoadFailedError("serverData is invalid"))
            return
        }

        // The same placement ID is used for DTBAdInterstitial and APSInterstitialListener
        mPlacementIdToInterstitialAvailability[placementID] = false
        // Read before posting; it is null when initInterstitialForBidding was not called for this
        // placement.
        val apsListener = mPlacementIdToAPSInterstitialListener[placementID]
        // APS APIs must run on the main thread
        postOnUIThread {
            IronLog.ADAPTER_API.verbose("placementID = $placementID serverData = $serverData bidInfo = $bidInfo")
            // The ad is created with the activity that ContextProvider reports as active when the
            // block runs.
            val dtbAdInterstitial = DTBAdInterstitial(
                ContextProvider.getInstance().currentActiveActivity,
                apsListener
            )
            mPlacementIDToDTBAdInterstitial[placementID] = dtbAdInterstitial
            dtbAdInterstitial.fetchAd(bidInfo) //loads ad, Note: this method must be called from a UI thread
        }
    }

    override fun isInterstitialReady(config: JSONObject?): Boolean {
        IronLog.INTERNAL.verbose("")
        val placementID = config?.optString(PLACEMENT_ID)
        // validate placement ID
        if (!placementID.isNullOrEmpty() && mPlacementIdToInterstitialAvailability.containsKey(placementID)) {
            IronLog.INTERNAL.verbose("placementID = $placementID")
            return mPlacementIdToInterstitialAvailability[placementID] == true
        }
        return false
    }

    override fun showInterstitial(config: JSONObject?, listener: InterstitialSmashListener?) {
        IronLog.ADAPTER_API.verbose("")
        // get placement ID
        val placementID = config?.optString(PLACEMENT_ID) ?: return // validate placement ID
        // A null config returns here without any listener callback, while an empty placement ID
        // falls through and fails in isInterstitialReady.
        IronLog.ADAPTER_API.verbose("placementID = $placementID")
        // Availability is cleared before show() so a repeated call reports no ads until a new load
        // marks the placement available.
        if (isInterstitialReady(config) && mPlacementIDToDTBAdInterstitial.containsKey(placementID)) {
            mPlacementIdToInterstitialAvailability[placementID] = false
            mPlacementIDToDTBAdInterstitial[placementID]?.show()
        } else listener?.onInterstitialAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Interstitial"))
    }

    /*
     *****************************************
     * Banner API
     *****************************************
     */
    override fun initBanners(
        appKey: String?,
        userId: String?,
        config: JSONObject?,
        listener: BannerSmashListener?
    ) { // Supports only bidding
        // The non-bidding banner init neither reports success nor failure.
        IronLog.INTERNAL.warning("Unsupported method")
    }

    override fun initBannerForBidding(
        appKey: String?,
        userId: String?,
        config: JSONObject?,
        listener: BannerSmashListener?
    ) {
        IronLog.ADAPTER_API.verbose("")
        // get placement ID
        val placementID = config?.optString(PLACEMENT_ID)
        if (placementID.isNullOrEmpty()) { // validate placement ID
            IronLog.INTERNAL.error("Missing placementId")
            listener?.onBannerInitFailed(ErrorBuilder.buildInitFailedError("Missing params: placementId", "Banner"))
            return
        }
        IronLog.ADAPTER_API.verbose("placementID = $placementID")

        // Unlike the interstitial init, no listener is stored here; one is created for each load.
        listener?.onBannerInitSuccess()
    }

    override fun getBannerBiddingData(config: JSONObject?): Map<String, Any>? {
        // get banner bidding data
        IronLog.ADAPTER_API.verbose("")
        return getBiddingData(mBNAPSData, mBNLock, mIdToBannerBidInfo)
    }

    override fun loadBanner(
        banner: IronSourceBannerLayout?,
        config: JSONObject?,
        listener: BannerSmashListener?
    ) { // Not supported
        IronLog.INTERNAL.warning("Unsupported method")
    }

    override fun loadBannerForBidding(
        banner: IronSourceBannerLayout?,
        config: JSONObject?,
        listener: BannerSmashListener?,
        serverData: String?
    ) {
        IronLog.ADAPTER_API.verbose("")
        // The banner layout is required because its size and activity set the view's layout
        // parameters.
        if (banner == null) {
            IronLog.INTERNAL.error("banner is null")
            listener?.onBannerAdLoadFailed(ErrorBuilder.buildLoadFailedError("banner is null "))
            return
        }
        // get placement ID
        val placementID = config?.optString(PLACEMENT_ID)
        if (placementID.isNullOrEmpty()) { // validate placement ID
            IronLog.INTERNAL.error("Missing placementId")
            listener?.onBannerAdLoadFailed(ErrorBuilder.buildLoadFailedError("Missing params: placementId"))
            return
        }
        if (serverData.isNullOrEmpty()) { // validate serverData
            IronLog.INTERNAL.error("serverData is empty")
            listener?.onBannerAdLoadFailed(ErrorBuilder.buildLoadFailedError("serverData is empty"))
            return
        }
        // Same one-time token redemption as the interstitial load, under the banner lock.
        val bidInfo = synchronized(mBNLock) {
            val info = mIdToBannerBidInfo[serverData]
            mIdToBannerBidInfo.clear()
            info
        }
        if (bidInfo.isNullOrEmpty()) { // validate bid info from serverData
            IronLog.INTERNAL.error("serverData is invalid")
            listener?.onBannerAdLoadFailed(ErrorBuilder.buildLoadFailedError("serverData is invalid"))
            return
        }

        // APS APIs must run on the main thread
        postOnUIThread {
            IronLog.ADAPTER_API.verbose("placementID = $placementID serverData = $serverData bidInfo = $bidInfo")
            // Size and activity are read inside the posted block; layout parameters use the
            // banner's activity, while the DTBAdView below uses the current active activity.
            val size = banner.size
            val activity = banner.activity
            val layoutParams = calcLayoutParams(size, activity)

            // The listener receives the computed layout parameters and a weak reference to the
            // adapter, and replaces any earlier listener for the placement.
            val apsListener = APSBannerListener(
                listener,
                layoutParams,
                placementID,
                WeakReference(this)
            ).apply {
                mPlacementIdToAPSBannerListener[placementID] = this
            }
            // The view is stored before fetchAd, so getBannerView can find it while the fetch is
            // under way.
            DTBAdView(ContextProvider.getInstance().currentActiveActivity, apsListener).apply {
                mPlacementIdToDTBAdView[placementID] = this
                fetchAd(bidInfo) //loads ad, Note: this method must be called from a UI thread
            }
        }
    }

    override fun destroyBanner(config: JSONObject?) {
        IronLog.ADAPTER_API.verbose("")
        // get placement ID
        val placementID = config?.optString(PLACEMENT_ID)
        // validate placement ID
        if (!placementID.isNullOrEmpty() && mPlacementIdToDTBAdView.containsKey(placementID)) {
            // Lookup, removal and destroy all run inside the posted block; for an unknown
            // placement nothing is posted.
            postOnUIThread {
                IronLog.ADAPTER_API.verbose("placementID = $placementID")
                val banner = mPlacementIdToDTBAdView[placementID]
                mPlacementIdToDTBAdView.remove(placementID)
                banner?.destroy()
            }
        }
    }

    override fun reloadBanner(
        banner: IronSourceBannerLayout?,
        config: JSONObject?,
        listener: BannerSmashListener?
    ) { // Not supported
        IronLog.INTERNAL.warning("Unsupported method")
    }

    /**
     * Maps the banner size description to fixed dp dimensions and converts them to pixels, e.g.
     * "RECTANGLE" gives 300 by 250 dp.
     */
    private fun calcLayoutParams(size: ISBannerSize, activity: Activity): FrameLayout.LayoutParams {
        var dpWidth = 0
        var dpHeight = 0

        // Any description not listed leaves both dimensions at 0.
        when (size.description) {
            "BANNER" -> {
                dpWidth = 320
                dpHeight = 50
            }
            "SMART" -> {
                // SMART picks 728 by 90 dp on a large screen and 320 by 50 dp otherwise, the same
                // as BANNER.
                val largeScreen = AdapterUtils.isLargeScreen(activity)
                dpWidth = if (largeScreen) 728 else 320
                dpHeight = if (largeScreen) 90 else 50
            }
            "RECTANGLE" -> {
                dpWidth = 300
                dpHeight = 250
            }
        }
        val widthPixel = AdapterUtils.dpToPixels(activity, dpWidth)
        val heightPixel = AdapterUtils.dpToPixels(activity, dpHeight)
        // The centered gravity applies when the params are used in a FrameLayout.
        return FrameLayout.LayoutParams(widthPixel, heightPixel)
                .apply { gravity = Gravity.CENTER }
    }

    /**
     * Returns the view stored by the latest loadBannerForBidding for this placement, or null once
     * destroyBanner or releaseMemory has removed it.
     */
    fun getBannerView(placementID: String?): DTBAdView? {
        return mPlacementIdToDTBAdView[placementID]
    }

    /**
     * Public setter for the flag that isInterstitialReady and showInterstitial read; it replaces
     * any earlier value for the placement.
     */
    fun setInterstitialAdsAvailability(isAvailable: Boolean, placementID: String) {
        mPlacementIdToInterstitialAvailability[placementID] = isAvailable
    }

    //**** Release Memory *****///
    override fun releaseMemory(adUnit: IronSource.AD_UNIT?, config: JSONObject?) {
        IronLog.INTERNAL.verbose("adUnit = $adUnit")
        // Only interstitial and banner are handled; other ad units and null do nothing, and
        // interstitial objects are dropped from the maps without a destroy call.
        if (adUnit == IronSource.AD_UNIT.INTERSTITIAL) {
            mPlacementIdToAPSInterstitialListener.clear()
            mPlacementIDToDTBAdInterstitial.clear()
            mPlacementIdToInterstitialAvailability.clear()
        } else if (adUnit == IronSource.AD_UNIT.BANNER) {
            // The views are copied to a list first because the maps are cleared right away, before
            // the posted destroy loop runs.
            val bannerViews = mPlacementIdToDTBAdView.values.toList()
            postOnUIThread {
                for (banner in bannerViews) {
                    banner.destroy()
                }
            }
            mPlacementIdToDTBAdView.clear()
            mPlacementIdToAPSBannerListener.clear()
        }
    }
}
