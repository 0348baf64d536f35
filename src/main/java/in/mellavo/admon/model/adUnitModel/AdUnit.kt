/*
 * Holds the mutable, serializable state of one ad unit across its request, load, view, click and
 * close cycle: identity values set at construction, counters and timestamps updated by the
 * lifecycle methods, and the floor and ceiling pricing values kept for tracking. Callers change it
 * through the setters and the inc and reset methods, and read it back through read-only properties
 * that mostly return the private backing fields unchanged. updateDataBeforeRequest is the
 * per-request step: it snapshots the retry counters and reports the request to the prebid
 * historical client, whose day data then supplies the request IDs. While AdmonMediation reports
 * automation running, the loaded network, revenue and cpm come from AutomationData first and fall
 * back to the stored values. Prebid data and prebid info are left out of serialization.
 */
package `in`.mellavo.admon.model.adUnitModel

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidData
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.automation.AutomationData
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.MediationUtil.getCurrentTimestamp

import java.util.Locale

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
abstract class AdUnit {
    // Declaration order defines the serialized element order.
    private var _name: String = ""
    private var _mediationAdType = 0
    private var _gamePlacement = 0
    private var _adUnitId: String = ""
    private var _trackAdType: String = ""
    /**
     * Stays at AD_MEDIATION_SOURCE_MAX unless the six-argument constructor supplies a source;
     * there is no setter.
     */
    private var _mediationSource: Int = MediationConstants.AD_MEDIATION_SOURCE_MAX

    /**
     * A timestamp of 0 means the event was never recorded; the matching adTimeSince getters return
     * -1 for it.
     */
    private var _requestTimeStamp: Long = 0
    private var _retryTimeStamp: Long = 0
    private var _loadTimeStamp: Long = 0
    private var _viewTimeStamp: Long = 0
    private var _gameViewRequestTimeStamp: Long = 0
    private var _revenueReceivedTimeStamp: Long = 0
    private var _clickTimeStamp: Long = 0
    private var _closeTimeStamp: Long = 0
    /**
     * _retryCount and _retryCountTracking are separate counters with separate reset methods;
     * updateDataBeforeRequest copies each into its AtRequest field, so those fields hold the value
     * from the latest request.
     */
    private var _retryCount = 0
    private var _requestCount = 0
    private var _retryCountAtRequest = 0
    private var _viewCount = 0
    private var _gameViewRequestCount = 0
    /**
     * Stays -1 until setLoadBucketIndex is called; it is read back through loadBucketIndex.
     */
    private var _reloadBucketCapIndex = -1
    private var _reloadBucketRetryCount = 0
    /**
     * Stays -1 until setPreloadAdCountAtRequest is called; it is read back through
     * preloadAdCountAtRequest.
     */
    private var _admobPreloadedAdAtRequest = -1
    private var _retryCountTracking = 0
    private var _retryCountTrackingAtRequest = 0

    /**
     * Both IDs are written only by setRequestIDs and become 0 when the historical client has no
     * day data.
     */
    private var _adTypeRequestId: Int = 0
    private var _adUnitRequestId: Int = 0
    private var _loadInProgress: Boolean = false
    private var _loaded: Boolean = false
    private var _revenue: Double = 0.0

    /**
     * Prices and multipliers are kept as strings; the ceiling starts at "0.0" here, while
     * setNoCeil writes "1000.0".
     */
    private var _cpmCeil: String = "0.0"
    private var _cpmFloor: String = "0.0"
    private var _creativeId :String = ""
    private var _adReviewCreativeId :String = ""
    private var _loadedNetwork :String = ""
    private var _waterFallName :String = ""
    private var _networkPlacement :String = ""
    @Transient
    private var _prebidData: PrebidData? = null
    @Transient
    private var _prebidInfo: String = ""
    private var _dynamicBidTrackingData = "";
    private var _userAvgCpm = "0.0"
    private var _cpmCeilMultiplier = "0.0"
    private var _cpmFloorMultiplier = "0.0"
    private var _multiplierType = "other_multiplier"
    private var _ceilType = "no_ceil"
    private var _floorType = "no_floor"
    private var _showMultiplier = 1.0
    private var _requestBucket = -1
    private var _fallingFloorStatus: Boolean = false
    private var _localTimeFloorMultiplier: String = "1.0"
    private var _cpmBucketFloorMultiplier: String = "1.0"
    private var _minimumFloorValueMultiplier: String = "-1.0"
    private var _countryFloorUsedStatus: Boolean = false
    private var _minimumFloorValueUsedStatus: Boolean = false

    private var isAutomationLoad = false

    /**
     * Sets only the six identity values; every other field keeps its declared default.
     */
    constructor(
        name: String,
        mediationAdType: Int,
        gamePlacement: Int,
        adUnitId: String,
        trackAdType: String,
        mediationSource: Int
    ) {
        this._name = name
        this._mediationAdType = mediationAdType
        this._gamePlacement = gamePlacement
        this._adUnitId = adUnitId
        this._trackAdType = trackAdType
        this._mediationSource = mediationSource
    }

    /**
     * Leaves all fields at their declared defaults, including an empty name and the maximum
     * mediation source.
     */
    constructor()

    /**
     * Reassigns the placement from the ad type. Interstitial units take the interstitial placement
     * when the name equals "INTERSTITIAL" or contains the lowercase "interstitial", so
     * "level_interstitial" matches; "RV_BACKFILL" takes the rewarded placement. Any other
     * interstitial name, and any ad type other than interstitial, rewarded or app open, keeps its
     * current placement.
     */
    fun resetGamePlacement() {
        if (_mediationAdType == MediationConstants.AD_TYPE_INTERSTITIAL) {
            if (_name == "INTERSTITIAL" || _name.contains("INTERSTITIAL".lowercase(Locale.ROOT))) {
                setGamePlacement(MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL)
            } else if (_name == "RV_BACKFILL") {
                setGamePlacement(MediationConstants.AD_GAME_PLACEMENT_REWARDED)
            }
        } else if (_mediationAdType == MediationConstants.AD_TYPE_REWARDED) {
            setGamePlacement(MediationConstants.AD_GAME_PLACEMENT_REWARDED)
        } else if (_mediationAdType == MediationConstants.AD_TYPE_APP_OPEN) {
            setGamePlacement(MediationConstants.AD_GAME_PLACEMENT_APP_OPEN)
        }
    }

    fun setWaterFallName(waterFallName: String){
        _waterFallName = waterFallName
    }
    fun setNetworkPlacement(networkPlacement: String){
        _networkPlacement = networkPlacement
    }
    fun setCreativeId(creativeId: String){
        _creativeId = creativeId
    }
    fun setAdReviewCreativeId(adReviewCreativeId: String){
        _adReviewCreativeId = adReviewCreativeId
    }

    /**
     * Puts every floor field back to its neutral value in one call and records the user's historic
     * cpm through toNonScientificString, so the stored text is not in exponent form.
     */
    fun setNoFloor(userHistoricCpm: Double){
        _floorType = "no_floor"
        _cpmFloorMultiplier = "0.0"
        _cpmFloor = "0.0"
        _userAvgCpm = MediationUtil.toNonScientificString(userHistoricCpm)
        setFallingFloorStatus(false)
        _localTimeFloorMultiplier = "1.0"
        _cpmBucketFloorMultiplier = "1.0"
        _minimumFloorValueMultiplier = "-1.0"
        setMinimumFloorValueUsedStatus(false)
        setCountryFloorUsedStatus(false)
    }
    /**
     * Marks the unit as uncapped by writing a ceiling of "1000.0" together with the "no_ceil"
     * type.
     */
    fun setNoCeil(){
        _ceilType = "no_ceil"
        _cpmCeilMultiplier = "0.0"
        _cpmCeil = "1000.0"
    }
    fun setLoadedNetwork(loadedNetwork: String){
        _loadedNetwork = loadedNetwork
    }
    /**
     * While automation runs, a non-empty network name from AutomationData replaces the stored one;
     * an empty name falls back to _loadedNetwork.
     */
    fun getLoadedNetwork(): String {
        if (AdmonMediation.instance.isAutomationRunning()) {
            val networkName: String = AutomationData.instance.getNetworkName(this)
            if (networkName.isNotEmpty()) {
                return networkName
            }
        }
        return _loadedNetwork
    }
    val loadedNetwork: String
        @JvmName("loadedNetworkOf") get() = getLoadedNetwork()
    fun setAdUnitId(adUnitId: String) {
        _adUnitId = adUnitId
    }

    fun setUserAvgCpmAtRequest(avgCpm: String) {
        _userAvgCpm = avgCpm
    }

    // Expected layout: avgCpm@floorType@floorMultiplier@ceilType@ceilMultiplier
    fun setDynamicBidTrackingData(datapoint: String) {
        // The raw string is stored even when it cannot be parsed, so dynamicBidTrackingData always
        // returns exactly what was passed in.
        _dynamicBidTrackingData = datapoint
        val rawDataArray =_dynamicBidTrackingData.split("@")
        if(rawDataArray.size >= 5){
            setUserAvgCpmAtRequest(rawDataArray[0])
            setFloorType(rawDataArray[1])
            setCpmFloorMultiplier(rawDataArray[2])
            setCeilType(rawDataArray[3])
            setCpmCeilMultiplier(rawDataArray[4])
        }
    }

    fun setCpmCeil(cpmCeil: String) {
        _cpmCeil = cpmCeil
    }

    fun setPrebidData(prebidData: PrebidData?) {
        _prebidData = prebidData
    }

    fun setFallingFloorStatus(fallingFloorStatus: Boolean) {
        _fallingFloorStatus = fallingFloorStatus
    }
    fun setCountryFloorUsedStatus(floorUsedStatus: Boolean){
        _countryFloorUsedStatus = floorUsedStatus
    }

    fun setMinimumFloorValueUsedStatus(minimumFloorValueUsedStatus: Boolean) {
        _minimumFloorValueUsedStatus = minimumFloorValueUsedStatus
    }

    fun setCpmCeilMultiplier(cpmCeilMultiplier: String) {
        _cpmCeilMultiplier = cpmCeilMultiplier
    }
    fun setCeilType(ceilType: String){
        _ceilType = ceilType
    }
    fun setMultiplierType(multiplierType: String) {
        _multiplierType = multiplierType
    }

    fun setFloorType(floorType: String){
        _floorType = floorType
    }
    fun setPreloadAdCountAtRequest(preloadedAdCountAtRequest: Int) {
        _admobPreloadedAdAtRequest = preloadedAdCountAtRequest
    }

    fun setCpmFloor(cpmFloor: String) {
        _cpmFloor = cpmFloor
    }

    fun setCpmFloorMultiplier(cpmFloorMultiplier: String) {
        _cpmFloorMultiplier = cpmFloorMultiplier
    }

    fun setLocalTimeFloorMultiplier(multiplier: String) {
        _localTimeFloorMultiplier = multiplier
    }

    fun setCpmBucketFloorMultiplier(multiplier: String) {
        _cpmBucketFloorMultiplier = multiplier
    }

    fun setMinimumFloorValueMultiplier(multiplier: String) {
        _minimumFloorValueMultiplier = multiplier
    }

    fun setGamePlacement(gamePlacement: Int) {
        _gamePlacement = gamePlacement
    }

    fun setLoadBucketIndex(loadBucketIndex: Int) {
        _reloadBucketCapIndex = loadBucketIndex
    }
    fun setRequestBucket(bucket: Int) {
        _requestBucket = bucket
    }

    fun isAutomationLoad(): Boolean {
        return isAutomationLoad
    }

    fun setAutomationLoad(automationLoad: Boolean) {
        isAutomationLoad = automationLoad
    }

    /**
     * Must be called before each request so the counters and snapshots refer to that request.
     */
    fun updateDataBeforeRequest(
        requestReason: String,
        updateRequestIDDetails: Boolean = false
    ) {
        // Increments the same counter as incRequestCount, so every call adds one request whatever
        // the reason.
        _requestCount++
        _retryCountAtRequest = _retryCount
        _retryCountTrackingAtRequest = _retryCountTracking

        // onAdRequest is reported for every request, including retries.
        PrebidUtils.historicalClient(AdmonMediation.Companion)
            .onAdRequest(_name)
        // A retry counts toward the historical request total and refreshes the IDs only when
        // updateRequestIDDetails is true. incRequestCount runs first, so setRequestIDs reads the
        // day data after the count has been updated.
        if (updateRequestIDDetails || requestReason != "retry_request") {
            PrebidUtils.historicalClient(AdmonMediation.Companion)
                .incRequestCount(_name, _gamePlacement)
            setRequestIDs()
        }
        // Only retries move the retry timestamp; a first request leaves it as it was.
        if (requestReason == "retry_request") {
            _retryTimeStamp = getCurrentTimestamp()
        }
    }

    /**
     * Reads the ad-unit count by name and the ad-type count by game placement, so the placement
     * should be settled, for example by resetGamePlacement, before this runs.
     */
    fun setRequestIDs() {
        val adInfoUnit = PrebidUtils.historicalClient(AdmonMediation.Companion)
            .getAdUnitDayData(_name)
        _adUnitRequestId = adInfoUnit?.requestCount ?: 0
        val adInfoAdType = PrebidUtils.historicalClient(AdmonMediation.Companion)
            .getAdTypeDayData(_gamePlacement)
        _adTypeRequestId = adInfoAdType?.requestCount ?: 0
    }

    fun incReloadBucketRetryCount() {
        _reloadBucketRetryCount++
    }

    fun incRetryCount() {
        _retryCount++
    }

    /**
     * Also clears the retry timestamp, so adTimeSinceRetry returns -1 until the next retry
     * request.
     */
    fun resetRetryCount() {
        _retryCount = 0
        _retryTimeStamp = 0
    }

    fun resetReloadBucketRetryCount() {
        _reloadBucketRetryCount = 0
    }

    fun incRetryCountTracking() {
        _retryCountTracking++
    }

    fun resetRetryCountTracking() {
        _retryCountTracking = 0
    }

    fun incRequestCount() {
        _requestCount++
    }

    fun incViewCount() {
        _viewCount++
    }

    fun incGameViewRequestCount() {
        _gameViewRequestCount++
    }

    fun setRequestTimeStamp() {
        _requestTimeStamp = getCurrentTimestamp()
    }

    fun setLoadInProgress(loadInProgress: Boolean) {
        _loadInProgress = loadInProgress
    }

    /**
     * Unloading also clears the prebid info, so stale info never stays attached to an unloaded
     * unit.
     */
    fun setLoaded(loaded: Boolean) {
        Logger.d("MultiMediation:", "adUnitLoaded: $_name:: $loaded")
        _loaded = loaded
        if (!loaded) {
            _prebidInfo = ""
        }
    }

    fun setRevenue(revenue: Double) {
        _revenue = revenue
    }

    fun setGameViewRequestTimeStamp() {
        _gameViewRequestTimeStamp = getCurrentTimestamp()
    }

    fun setLoadTimeStamp() {
        _loadTimeStamp = getCurrentTimestamp()
    }

    fun setViewTimeStamp() {
        _viewTimeStamp = getCurrentTimestamp()
    }

    fun setClickTimeStamp() {
        _clickTimeStamp = getCurrentTimestamp()
    }

    fun setCloseTimeStamp() {
        _closeTimeStamp = getCurrentTimestamp()
    }

    fun setShowMultiplier(multiplierValue: Double) {
        _showMultiplier = multiplierValue
    }

    fun setPrebidInfo(prebidInfo: String) {
        _prebidInfo = prebidInfo
    }

    /**
     * Elapsed time uses the same clock as the stored stamp. For example, a stamp of 1000 read at
     * 4000 gives 3000, and a stamp of 0 gives -1.
     */
    val adTimeSinceRequest: Long
        get() {
            if (_requestTimeStamp == 0L) {
                return -1
            }
            return getCurrentTimestamp() - _requestTimeStamp
        }

    val adTimeSinceRetry: Long
        get() {
            if (_retryTimeStamp == 0L) {
                return -1
            }
            return getCurrentTimestamp() - _retryTimeStamp
        }

    val adTimeSinceLoad: Long
        get() {
            if (_loadTimeStamp == 0L) {
                return -1
            }
            return getCurrentTimestamp() - _loadTimeStamp
        }

    val adTimeSinceView: Long
        get() {
            if (_viewTimeStamp == 0L) {
                return -1
            }
            return getCurrentTimestamp() - _viewTimeStamp
        }

    val adTimeSinceGameViewRequest: Long
        get() {
            if (_gameViewRequestTimeStamp == 0L) {
                return -1
            }
            return getCurrentTimestamp() - _gameViewRequestTimeStamp
        }

    fun setRevenueReceivedTimeStamp() {
        _revenueReceivedTimeStamp = getCurrentTimestamp()
    }

    /**
     * Name, ad unit id and the other identity values are read-only here; only the constructors and
     * the few matching setters change them.
     */
    val name: String
        get() = _name
    val adUnitId: String
        get() = _adUnitId

    val prebidInfo: String
        get() = _prebidInfo

    val cpmCeilMultiplier: String
        get() = _cpmCeilMultiplier
    val creativeId: String
        get() = _creativeId

    val adReviewCreativeId: String
        get() = _adReviewCreativeId

    val cpmFloorMultiplier: String
        get() = _cpmFloorMultiplier
    val cpmCeil: String
        get() = _cpmCeil
    val cpmFloor: String
        get() = _cpmFloor
    val ceilType: String
        get() = _ceilType
    val floorType: String
        get() = _floorType
    val multiplierType: String
        get() = _multiplierType

    val showMultiplier: Double
        get() = _showMultiplier
    val loaded: Boolean
        get() = _loaded
    val loadInProgress: Boolean
        get() = _loadInProgress
    val revenue: Double
        get() {
            if(AdmonMediation.instance.isAutomationRunning()){
                val cpm: String = AutomationData.instance.getAdUnitCpm(this)
                if (cpm.isNotEmpty()) {
                    return cpm.toDouble() / 1000
                }
            }
            return _revenue
        }
    /**
     * The reverse of revenue: the automation cpm string is returned as is, otherwise the stored
     * revenue is scaled up, so 0.004 gives a cpm of 4.0.
     */
    val cpm: Double
        get() {
            if(AdmonMediation.instance.isAutomationRunning()){
                val cpm: String = AutomationData.instance.getAdUnitCpm(this)
                if (cpm.isNotEmpty()) {
                    return cpm.toDouble()
                }
            }
            return _revenue*1000
        }

    val prebidData: PrebidData?
        get() = _prebidData
    val fallingFloorStatus: Boolean
        get() = _fallingFloorStatus
    val countryFloorUsedStatus: Boolean
        get() = _countryFloorUsedStatus
    val minimumFloorValueUsedStatus: Boolean
        get() = _minimumFloorValueUsedStatus

    /**
     * Backed by _userAvgCpm, which setUserAvgCpmAtRequest, setNoFloor and
     * setDynamicBidTrackingData all write, so the value reflects whichever of them ran last.
     */
    val userAvgCpmAtRequest: String
        get() = _userAvgCpm
    val requestBucket: Int
        get() = _requestBucket
    val trackAdType: String
        get() = _trackAdType
    val localTimeFloorMultiplier: String
        get() = _localTimeFloorMultiplier
    val cpmBucketFloorMultiplier: String
        get() = _cpmBucketFloorMultiplier
    val minimumFloorValueMultiplier: String
        get() = _minimumFloorValueMultiplier

    val mediationSource: Int
        get() = _mediationSource

    val waterFallName: String
        get() = _waterFallName

    val networkPlacement: String
        get() = _networkPlacement
    val preloadAdCountAtRequest: Int
        get() = _admobPreloadedAdAtRequest

    val gamePlacement: Int
        get() = _gamePlacement

    val dynamicBidTrackingData: String
        get() = _dynamicBidTrackingData
    val mediationAdType: Int
        get() = _mediationAdType

    val requestTimeStamp: Long
        get() = _requestTimeStamp

    val loadTimeStamp: Long
        get() = _loadTimeStamp

    val viewTimeStamp: Long
        get() = _viewTimeStamp

    val retryCount: Int
        get() = _retryCount

    val loadBucketIndex : Int
        get() = _reloadBucketCapIndex
    val requestCount: Int
        get() = _requestCount

    /**
     * Snapshot taken in updateDataBeforeRequest, so it keeps the retry count from that request
     * even after later incRetryCount or resetRetryCount calls.
     */
    val retryCountAtRequest: Int
        get() = _retryCountAtRequest

    val retryCountTrackingAtRequest: Int
        get() = _retryCountTrackingAtRequest

    val viewCount: Int
        get() = _viewCount

    val gameViewRequestCount: Int
        get() = _gameViewRequestCount

    val reloadBucketRetryCount: Int
        get() = _reloadBucketRetryCount

    val adTypeRequestId: Int
        get() = _adTypeRequestId

    val adUnitRequestId: Int
        get() = _adUnitRequestId

    val clickTimeStamp: Long
        get() = _clickTimeStamp

    val closeTimeStamp: Long
        get() = _closeTimeStamp

    /**
     * Stays 0 until setRevenueReceivedTimeStamp is called. Like the click and close stamps, it has
     * no elapsed-time getter, so callers must work out elapsed time themselves.
     */
    val revenueReceivedTimeStamp: Long
        get() = _revenueReceivedTimeStamp
}
