/*
 * Loads external-network banners and serves one of them when a MAX custom-adapter banner load
 * arrives. loadAdForPlacement picks a network manager by name and tracks it in liveRequests once
 * its load has started. The managers' results come back through onAdViewAdLoaded and
 * onAdViewAdLoadFailed, which record timing and hand over to the base class. processMaxLoadRequest
 * compares the best loaded request's CPM with the expected CPM for the PS placement. When it
 * serves a banner, it gives the view to the caller's listener, destroys the previously shown
 * banner and makes the new one currentShownRequest, so later display, click and show calls act on
 * that banner.
 */
package `in`.mellavo.admon.feature.customAdapter.listener.external

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.feature.customAdapter.CustomAdapterController
import `in`.mellavo.admon.feature.customAdapter.config.ExternalFlowWCConfig
import `in`.mellavo.admon.feature.customAdapter.config.PlacementInfo
import `in`.mellavo.admon.feature.customAdapter.interfaces.EcaBannerAdListener
import `in`.mellavo.admon.feature.customAdapter.networks.BidMachineAdsManager
import `in`.mellavo.admon.feature.customAdapter.networks.ChartboostAdsManager
import `in`.mellavo.admon.feature.customAdapter.networks.ExternalCustomAdapterController
import `in`.mellavo.admon.feature.customAdapter.networks.FyberAdsManager
import `in`.mellavo.admon.feature.customAdapter.networks.GoogleAdsManager
import `in`.mellavo.admon.feature.customAdapter.networks.InMobiAdsManager
import `in`.mellavo.admon.feature.customAdapter.networks.IronSourceAdsManager
import `in`.mellavo.admon.feature.customAdapter.networks.NetworkInterface
import `in`.mellavo.admon.feature.customAdapter.networks.UnityAdsManager
import `in`.mellavo.admon.feature.customAdapter.networks.VerveAdsManager
import `in`.mellavo.admon.feature.customAdapter.networks.VungleAdsManager
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.AndroidDeviceUtil.getAvailableMemory

/**
 * The constructor is private, so instances come only from the companion's instance getter, and
 * only once an external-flow config exists.
 */
class PSCustomAdapterBannerAdListener private constructor(externalFlowWCConfig: ExternalFlowWCConfig) :
    PSCustomAdapterAdListener(MediationConstants.AD_TYPE_BANNER) {
    /**
     * Holds the listener of the banner served most recently. It is set only when
     * processMaxLoadRequest succeeds and cleared on display failure, and display and click events
     * are forwarded only while it is set.
     */
    private var maxAdViewListener: EcaBannerAdListener? = null

    init {
        // toMutableList builds a separate list, so later changes to currentWFConfig leave the
        // config's own bannerConfig list untouched.
        this.currentWFConfig = externalFlowWCConfig.bannerConfig.toMutableList()
    }

    private fun setMaxAdViewListener(maxAdViewListener: EcaBannerAdListener?) {
        this.maxAdViewListener = maxAdViewListener
    }

    /**
     * Matches networkName exactly and case-sensitively, so "InMobi" falls to the else branch and
     * nothing is loaded. Each known branch builds a fresh manager with currentWFRid and keeps it
     * only if loadAdViewAd returns true.
     */
    override fun loadAdForPlacement(placementInfo: PlacementInfo) {
        try {
            val recentOrNull = when (placementInfo.networkName) {
                "inmobi" -> {
                    Logger.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: load request to inmobi"
                    )
                    val inMobiAdsManager = InMobiAdsManager(currentWFRid)
                    if (inMobiAdsManager.loadAdViewAd(placementInfo)) inMobiAdsManager else null
                }

                "ironsource" -> {
                    Logger.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: load request to IronSource"
                    )
                    val ironSourceAdsManager = IronSourceAdsManager(currentWFRid)
                    if (ironSourceAdsManager.loadAdViewAd(placementInfo)) ironSourceAdsManager else null
                }

                "vungle" -> {
                    Logger.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: load request to vungle"
                    )
                    val vungleAdsManager = VungleAdsManager(currentWFRid)
                    if (vungleAdsManager.loadAdViewAd(placementInfo)) vungleAdsManager else null
                }

                "gam" -> {
                    Logger.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: load request to GAM"
                    )
                    val googleAdsManager = GoogleAdsManager(currentWFRid)
                    if (googleAdsManager.loadAdViewAd(placementInfo)) googleAdsManager else null
                }

                "fyber" -> {
                    Logger.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: load request to Fyber"
                    )
                    val fyberAdsManager = FyberAdsManager(currentWFRid)
                    if (fyberAdsManager.loadAdViewAd(placementInfo)) fyberAdsManager else null
                }

                "unity" -> {
                    Logger.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: load request to unity"
                    )
                    val unityAdsManager = UnityAdsManager(currentWFRid)
                    if (unityAdsManager.loadAdViewAd(placementInfo)) unityAdsManager else null
                }

                "verve" -> {
                    Logger.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: load request to Verve"
                    )
                    val verveAdsManager = VerveAdsManager(currentWFRid)
                    if (verveAdsManager.loadAdViewAd(placementInfo)) verveAdsManager else null
                }

                "bidmachine" -> {
                    Logger.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: load request to BidMachine"
                    )
                    val bidMachineAdsManager = BidMachineAdsManager(currentWFRid)
                    if (bidMachineAdsManager.loadAdViewAd(placementInfo)) bidMachineAdsManager else null
                }

                "chartboost" -> {
                    Logger.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: load request to Chartboost"
                    )
                    val chartboostManger = ChartboostAdsManager(currentWFRid)
                    if (chartboostManger.loadAdViewAd(placementInfo)) chartboostManger else null
                }

                else -> {
                    Logger.d(
                        "customAdapter: ",
                        "mediation log: max: customAdapter: external: default request " + placementInfo.networkName
                    )
                    null
                }
            }
            // Only requests whose load actually started are tracked, and a manager whose
            // loadAdViewAd returned false is simply dropped.
            if (recentOrNull != null) {
                liveRequests.add(Pair(placementInfo, recentOrNull))
            }
        } catch (e: java.lang.Exception) {
            AdmonMediation.instance.admonConfig.logException(
                Exception(
                    "mediation log: max: customAdapter: external: banner: loadAdForPlacement: error: " + e.message
                )
            )
        }
    }

    /**
     * Tears down one request and returns true on success. It returns false if either half of the
     * pair is null or if any step throws.
     */
    override fun destroyRequest(
        requestInfo: Pair<PlacementInfo, NetworkInterface>,
        sendTracking: Boolean,
        destroyReason: String
    ): Boolean {
        return try {
            val first = requestInfo.first
            val second = requestInfo.second
            if ((first == null) || (second == null)) {
                false
            } else {
                Logger.d(
                    "customAdapter: ",
                    "mediation log: max: customAdapter: external: banner: Destroying request: " + first.placementId
                )
                // Stays -1 when tracking is off. Otherwise available memory is read before
                // destroyBanner and again afterwards, so the report pairs the two readings.
                var addedMemoryConsumption: Long = -1
                if (sendTracking) {
                    addedMemoryConsumption = getAvailableMemory()
                }
                // The banner is destroyed first, and only then is the pair dropped from
                // liveRequests, loadedRequests and adUnitsLoadAcknowledged and its scheduled
                // destroy cancelled. If destroyBanner throws, none of these removals happen.
                second.destroyBanner()
                liveRequests.remove(requestInfo)
                loadedRequests.remove(requestInfo)
                cancelScheduledDestroy(requestInfo)
                adUnitsLoadAcknowledged.remove(requestInfo)
                if (sendTracking) {
                    // Takes the form "before@after", for example "512@540", using whatever unit
                    // getAvailableMemory returns.
                    val memoryConsumption = addedMemoryConsumption.toString() + "@" + getAvailableMemory().toString()
                    val controller = CustomAdapterController.getInstance()
                    val currentFlowAdType = adTypeTrackingName
                    val networkName = first.networkName
                    val cpm = first.cpm.toString()
                    controller.sendPSCustomAdapterTracking(
                        "ps_custom_adapter_external",
                        currentFlowAdType,
                        "ad_flushed",
                        networkName,
                        cpm,
                        memoryConsumption,
                        destroyReason
                    )
                }
                true
            }
        } catch (e: Exception) {
            Logger.d(
                "customAdapter: ",
                "mediation log: max: customAdapter: external: Exception while destroying request: " + e.message
            )
            AdmonMediation.instance.admonConfig.logException(
                Exception(
                    "mediation log: max: customAdapter: external: banner: destroyRequest: error: " + e.message
                )
            )
            false
        }
    }

    /**
     * Records the time elapsed since loadRequestTime with the outcome "load_success", then lets
     * the base class mark the placement as loaded.
     */
    fun onAdViewAdLoaded(placementId: String, requestId: Int, loadRequestTime: Long) {
        createRequestTrackingDetails(
            placementId,
            requestId,
            MediationUtil.getTimeDifference(loadRequestTime),
            "load_success"
        )
        onAdLoaded(placementId)
    }

    /**
     * Records the time taken with the network's error text as the outcome, then reports the
     * failure to the base class for this placement.
     */
    fun onAdViewAdLoadFailed(placementId: String, requestId: Int, loadRequestTime: Long, error: String) {
        createRequestTrackingDetails(
            placementId,
            requestId,
            MediationUtil.getTimeDifference(loadRequestTime),
            error
        )
        onAdLoadFailed(placementId)
    }


    /**
     * The listener is notified before the base class, so if the listener throws, onAdDisplayed is
     * skipped and only the exception is logged.
     */
    fun onAdViewAdDisplayed() {
        try {
            maxAdViewListener?.onAdViewAdDisplayed()
            onAdDisplayed()
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(
                Exception(
                    "mediation log: max: customAdapter: external: banner: onAdViewAdDisplayed: error: " + e.message
                )
            )
        }
    }

    /**
     * Clears the listener after telling it about the failure, so later display or click callbacks
     * are not forwarded. The base class receives the code as text, so 3 becomes "3".
     */
    fun onAdViewAdDisplayFailed(errorCode: Int) {
        try {
            maxAdViewListener?.onAdViewAdDisplayFailed(errorCode)
            setMaxAdViewListener(null)
            onAdDisplayFailed(errorCode.toString())
        } catch (e: java.lang.Exception) {
            AdmonMediation.instance.admonConfig.logException(
                Exception(
                    "mediation log: max: customAdapter: external: banner: onAdViewAdDisplayFailed: error: " + e.message
                )
            )
        }
    }

    /**
     * Forwards the click to the served banner's listener first, then to the base class's click
     * handling.
     */
    fun onAdViewAdClicked() {
        try {
            maxAdViewListener?.onAdViewAdClicked()
            onAdClicked()
        } catch (e: java.lang.Exception) {
            AdmonMediation.instance.admonConfig.logException(
                Exception(
                    "mediation log: max: customAdapter: external: banner: onAdViewAdClicked: error: " + e.message
                )
            )
        }
    }

    /**
     * Returns true only when a banner view has been handed to the listener. Each false return is
     * preceded by an onAdViewAdLoadFailed call on the same listener.
     */
    fun processMaxLoadRequest(
        bannerEventListener: EcaBannerAdListener,
        psPlacementId: String,
        adUnitId: String
    ): Boolean {
        try {
            Logger.d(
                "customAdapter: ",
                "mediation log: CustomAdapter: External: received load request from max for ps placement id: $psPlacementId"
            )
            // The floor for this PS placement: a loaded banner is served only if its CPM is at
            // least this value.
            val expectedCPM =
                ExternalCustomAdapterController.getInstance().getCpmForPsPlacementId(psPlacementId)
            val loadedRequest = getMaxCpmLoadedRequest()
            if (loadedRequest == null || loadedRequest.first == null) {
                bannerEventListener.onAdViewAdLoadFailed(MediationConstants.MAX_ADAPTER_ERROR_NO_FILL)
                return false
            }
            val placementInfo = loadedRequest.first
            // For example, with an expected CPM of 2.0, a loaded CPM of 2.5 or 2.0 is served,
            // while 1.5 drops to the no-fill failure below and stays in loadedRequests.
            if (placementInfo.cpm >= expectedCPM) {
                Logger.d(
                    "customAdapter: ",
                    "mediation log: CustomAdapter: external: returning ad load success: " + placementInfo.cpm + " " + expectedCPM + " " + placementInfo.placementId + " " + placementInfo.networkName
                )
                val adView = loadedRequest.second.getBannerView()
                if (adView == null) {
                    // This code differs from the no-fill code and marks a loaded request whose
                    // manager returned no view. The request is not removed here.
                    bannerEventListener.onAdViewAdLoadFailed(-5603)
                    return false
                }
                // Only one banner is kept as shown: the previous one is destroyed without tracking
                // before the new one replaces it.
                currentShownRequest?.let {
                    destroyRequest(it, false, "")
                }
                // 2 is the banner ad type
                ExternalCustomAdapterController.getInstance().setNetworkShown(
                    2,
                    placementInfo.networkName
                )
                // The listener is stored before onAdViewAdLoaded is called, so display or click
                // events raised from then on reach it.
                setMaxAdViewListener(bannerEventListener)
                val extraInfo = loadedRequest.second.getExtraInfo()
                // An empty extra-info map is passed as null, so the listener sees either null or a
                // non-empty map.
                if (extraInfo.isNullOrEmpty()) {
                    bannerEventListener.onAdViewAdLoaded(adView, null)
                } else {
                    bannerEventListener.onAdViewAdLoaded(adView, extraInfo)
                }
                // Moves the request out of the loaded pool: its scheduled destroy is cancelled, it
                // is marked acknowledged and becomes currentShownRequest, and it leaves
                // loadedRequests.
                cancelScheduledDestroy(loadedRequest)
                adUnitsLoadAcknowledged.add(loadedRequest)
                currentShownRequest = loadedRequest
                loadedRequests.remove(loadedRequest)
                val encodedId = getEncodedRequestIdForAdUnit(adUnitId)
                reqTrackS =
                    "$adUnitId@$psPlacementId@$encodedId@${loadedRequest.first.placementId}"
                reqTrackF = "$expectedCPM@" + loadedRequest.first.cpm
                val controller2 = CustomAdapterController.getInstance()
                controller2.sendPSCustomAdapterTracking(
                    "ps_custom_adapter_external",
                    adTypeTrackingName,
                    "view_request",
                    loadedRequest.first.networkName,
                    "",
                    "",
                    reqTrackS
                )
                sendLoadMaxSuccessTracking(adUnitId, psPlacementId, loadedRequest)
                return true
            }
            Logger.d(
                "customAdapter: ",
                "mediation log: CustomAdapter: External: returning ad load fail: " + placementInfo.cpm + " " + expectedCPM
            )
            bannerEventListener.onAdViewAdLoadFailed(MediationConstants.MAX_ADAPTER_ERROR_NO_FILL)
            return false
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(
                Exception(
                    "mediation log: max: customAdapter: external: banner: processMaxLoadRequest: error: " + e.message
                )
            )
            bannerEventListener.onAdViewAdLoadFailed(MediationConstants.MAX_ADAPTER_ERROR_INTERNAL_ERROR)
            return false
        }
    }

    /**
     * Asks the manager of the currently served banner to send its show call. It does nothing when
     * no banner has been served.
     */
    fun sendBannerShowCall() {
        val showRequest = currentShownRequest
        showRequest?.second?.sendBannerShowCall()
    }

    companion object {
        @Volatile
        private var cachedInstance: PSCustomAdapterBannerAdListener? = null

        fun getInstance(): PSCustomAdapterBannerAdListener? = instance

        /**
         * Without the renamed getter, the property's JVM getter would be getInstance() and clash
         * with the function of the same name above.
         */
        @get:JvmName("instanceOf")
        val instance: PSCustomAdapterBannerAdListener?
            get() {
                try {
                    // The config is checked on every access, so this returns null while it is
                    // missing even if an instance was cached earlier. The cached instance keeps
                    // the banner config it was built with.
                    val externalFlow =
                        CustomAdapterController.getInstance().getCustomAdapterExternalFlowWCConfig()
                    return if (externalFlow == null) {
                        Logger.d(
                            "customAdapter: ",
                            "mediation log: max: customAdapter: external: Get Instance called on null"
                        )
                        null
                    } else {
                        // The first check skips locking once the instance exists, and the second
                        // check inside the lock stops two racing threads from both building one.
                        if (cachedInstance == null) {
                            synchronized(this) {
                                if (cachedInstance == null) {
                                    cachedInstance = PSCustomAdapterBannerAdListener(externalFlow)
                                }
                            }
                        }
                        cachedInstance
                    }
                } catch (e2: Exception) {
                    AdmonMediation.instance.admonConfig.logException(
                        Exception(
                            "mediation log: max: customAdapter: external: banner: getInstance: error: " + e2.message
                        )
                    )
                    return null
                }

            }
    }


}
