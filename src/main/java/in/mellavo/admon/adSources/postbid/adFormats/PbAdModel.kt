/*
 * Runs a repeating post-bid auction for one mediation ad type. After the runtime config loads and
 * the user passes the eligibility checks, it creates the network models and waits for their SDK
 * init callbacks. It then starts request rounds with a floor derived from the user's historic
 * revenue and the best revenue loaded elsewhere. Load results come back through the inner
 * NetworkCallbacks, which keep only the highest-revenue ad in loadedNetwork/loadedRevenue, send
 * loss notifications to the losing network and forward events to postBidAdsCallback. A timer
 * scheduled at the end of each check reruns the check every requestInterval seconds; hide, display
 * failure, resume and outside reload checks also trigger it. initialize must succeed first,
 * because the other entry points return early while isUserEligible is false and dereference
 * runtimes with !!.
 */
package `in`.mellavo.admon.adSources.postbid.adFormats

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.postbid.CallbackInterface
import `in`.mellavo.admon.adSources.postbid.PostBidAds
import `in`.mellavo.admon.adSources.postbid.PostBidRuntimes
import `in`.mellavo.admon.adSources.postbid.networks.PbNetworkModel
import `in`.mellavo.admon.constants.PostBidConstants
import `in`.mellavo.admon.feature.DataBaseHelper
import `in`.mellavo.admon.feature.historicalClient.HistoricalClient
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.model.adUnitModel.AdUnitRv
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.DeviceUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlin.math.max
import `in`.mellavo.admon.constants.MediationConstants

/**
 * Subclasses supply getRuntimeString and showRequest and may override initialize and
 * sendRequestToNetworks. Most state is public or protected and is changed directly by the
 * callbacks and by subclasses; only checkReloadRequired takes a lock.
 */
abstract class PbAdModel(
    val mediationAdType: Int,
    val historicClient: HistoricalClient,
    val postBidAdsCallback: PostBidAds.PostBidAdsCallback,
    protected val decisionMaker: MultiMediationDecisionMaker
) {

    /**
     * Null until initialize creates it; most later uses dereference it with !!, so those methods
     * must only run after initialize has assigned it.
     */
    var runtimes: PostBidRuntimes? = null
    private var lastRetryRequestTime: Long = 0L
    /**
     * Time of the last load that replaced the held winner; reported as toBeShownLoadTime.
     */
    private var maxRevenueLoadTime: Long = 0L
    private var lastRequestSentTime: Long = 0L
    private var lastFreshRequestTime: Long = 0L
    /**
     * currRequestLoadTime is set by each onAdLoaded and moved here when the next round starts, so
     * this describes the previous round's latest load.
     */
    private var lastLoadTime: Long = 0L
    private var currRequestLoadTime: Long = 0L
    /**
     * Revenue per impression; it is multiplied by 1000 wherever it goes to an ad unit or tracking,
     * so 0.0036 is written as a CPM of 3.6.
     */
    var requestFloor: Double = 0.0
    var isUserEligible: Boolean = false
    var networkInitCompleted: Boolean = false
    /**
     * Decremented by every load and load-fail callback; terminateAllLiveRequests sets it to 0, and
     * checkReloadRequired does nothing while it is above 0.
     */
    var liveRequestCount: Int = 0
    /**
     * Only read here in calculateRequestFloor, where it selects the after-load floor over the
     * session-start floor.
     */
    var sessionAdLoadOtherSources: Boolean = false
    /**
     * Stays true until the first sendRequestToNetworks finishes. It makes that round
     * "initial_request", selects the session-start floor, and lets networkInitSuccess fire the
     * first request only once.
     */
    var isSessionFirstRequest: Boolean = true
    var isAdShowCompleted: Boolean = true
    /**
     * An empty string means no ad is held; isAdAvailable and the request logic test exactly that.
     */
    var loadedNetwork: String = ""
    var loadedRevenue: Double = 0.0
    /**
     * Starts at 1 and is incremented at the start of each round, so the first round carries 2;
     * onAppPaused saves it under PB_RID_ plus the ad type.
     */
    var requestId: Int = 1
    /**
     * Snapshot copy of the winning ad unit. It is used to compare adUnitRequestId with live units
     * and to put the winner back when a later round does not beat it.
     */
    protected var loadedAdUnitDetails: AdUnit? = null
    /**
     * At most one pending timer is kept, because scheduleCheckTimer cancels the previous job
     * before starting a new one.
     */
    private var checkTimerJob: Job? = null
    /**
     * Counts SDK init callbacks; networkInitSuccess compares it with the size of eligibleNetworks
     * to decide when the first request may go out.
     */
    private var networkInitSuccessCount: Int = 0
    /**
     * Cancelled in networkInitSuccess once every eligible network has reported init.
     */
    protected var initialRequestWaitJob: Job? = null
    /**
     * Set after a load, a hide or a display failure. It selects "view_or_not_highest" as the
     * reason and the fresh-request timestamp in sendRequestToNetworks, which then clears it.
     */
    var sendingFreshRequest = false
    /**
     * Serializes checkReloadRequired so two callers cannot both pass the interval test and start
     * rounds at the same time.
     */
    private val reloadCheckLock = Mutex()

    // updated historic numbers at the time of sending request
    private var userAverageRevenue: Double = 1.0
    var requestTrackG: String = ""
    /**
     * Set at the end of each round as "numLoadedAds@currentRank@otherRank".
     */
    var requestTrackO: String = ""
    var requestReason: String = ""

    /**
     * Set in onAdDisplayed; onUserRewarded reports the seconds elapsed since it.
     */
    var adDisplayTime: Long = 0L
    /**
     * While true, checkAndSendPostBidRequest sends nothing but still reschedules the timer.
     */
    private var isAppPaused = false

    /**
     * Keyed by network key ("bd", "im", "am"). initializeNetworks fills it, and it is used for
     * termination and loss notifications.
     */
    var networkObj: MutableMap<String, PbNetworkModel> = mutableMapOf()

    /**
     * Does nothing for an ineligible user. An exception, for example from a null runtimes, is only
     * logged and can leave requestFloor and requestTrackG partly updated.
     */
    private suspend fun calculateRequestFloor(adUnitName: String) {
        if (!isUserEligible) return
        try {
            // The prefix records whether the round runs with nothing held or has to beat a held
            // ad; the floor details are appended below.
            requestTrackG = if (loadedNetwork.isEmpty())
                "ad_not_loaded"
            else
                "ad_not_highest"


            // Refreshed first so the floor uses the latest historic window; with empty history the
            // previous average (initially 1.0) is kept.
            updateHistoricAverageRevenue()
            val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)

            // The after-load floor applies only when another source has loaded in this session and
            // this is not the session's first request; otherwise only the session-start multiplier
            // is used.
            if (sessionAdLoadOtherSources && !isSessionFirstRequest) {
                val maxLoadedAdjustedRevenue =
                    decisionMaker.getMaxLoadedAdjustedRevenueForGamePlacement(
                        mediationAdType
                    )
                Logger.d(
                    "PostBid:",  "$mediationAdType " +
                            "maxLoadedRevenue: $maxLoadedAdjustedRevenue multiplier1:${runtimes!!.requestCpmMultiplier1}" +
                            " userAverage:$userAverageRevenue multiplier2:${runtimes!!.requestCpmMultiplier2}"
                )
                // Takes the larger candidate. Example: average 0.002 × multiplier1 1.5 = 0.003 and
                // best loaded 0.004 × multiplier2 0.9 = 0.0036, so the floor is 0.0036 and the fm2
                // branch records a CPM of 3.6.
                requestFloor = max(
                    userAverageRevenue * runtimes!!.requestCpmMultiplier1,
                    maxLoadedAdjustedRevenue * runtimes!!.requestCpmMultiplier2
                )

                // Recomputes the first candidate to find out which one won; on an exact tie fm1 is
                // recorded.
                if (requestFloor == userAverageRevenue * runtimes!!.requestCpmMultiplier1) {
                    requestTrackG += "@after_load_multiplier@fm1@${runtimes!!.requestCpmMultiplier1}@${
                        MediationUtil.toNonScientificString(
                            requestFloor * 1000
                        )
                    }"
                    adUnit?.setFloorType("fm1")
                    adUnit?.setCpmFloorMultiplier(
                        MediationUtil.toNonScientificString(runtimes!!.requestCpmMultiplier1))
                } else {
                    requestTrackG += "@after_load_multiplier@fm2@${runtimes!!.requestCpmMultiplier2}@${
                        MediationUtil.toNonScientificString(
                            requestFloor * 1000
                        )
                    }"
                    adUnit?.setFloorType("fm2")
                    adUnit?.setCpmFloorMultiplier(
                        MediationUtil.toNonScientificString(runtimes!!.requestCpmMultiplier2))
                }
                adUnit?.setMultiplierType("after_load_multiplier")

            } else {
                // Example: multiplier 1.2 and average 0.002 give a floor of 0.0024, tracked as a
                // CPM of 2.4.
                requestFloor = runtimes!!.sessionStartRequestCpmMultiplier * userAverageRevenue
                requestTrackG += "@session_start_multiplier@fm1@${runtimes!!.sessionStartRequestCpmMultiplier}@${
                    MediationUtil.toNonScientificString(
                        requestFloor * 1000
                    )
                }"
                adUnit?.setFloorType("fm1")
                adUnit?.setMultiplierType("session_start_multiplier")
                adUnit?.setCpmFloorMultiplier(
                    MediationUtil.toNonScientificString(runtimes!!.sessionStartRequestCpmMultiplier))
            }

            // Written after both branches, so it overrides the floor that sendRequestToNetworks
            // set on the same ad unit just before calling here.
            adUnit?.setCpmFloor(MediationUtil.toNonScientificString(requestFloor * 1000))
            adUnit?.setUserAvgCpmAtRequest(
                MediationUtil.toNonScientificString(userAverageRevenue * 1000))

            Logger.d(
                "PostBid:",
                "$mediationAdType calculated Request floor is " + requestFloor
            )
        } catch (ex: Exception) {
            Logger.e("PostBid:", "Exception occurred", ex)
        }
    }


    /**
     * Decides whether to start a new round now. It returns without scheduling anything until the
     * user is eligible and network init is complete; after that it always ends by rescheduling the
     * timer, which keeps the periodic loop alive.
     */
    suspend fun checkAndSendPostBidRequest() {
        if (!isUserEligible || !networkInitCompleted) return
        try {
            var sendRequest = false
            // do-while(false) acts as a breakable block: break skips the revenue comparison once a
            // request is already decided.
            do {
                // A round needs at least one initialized network, no ad being shown and the app in
                // the foreground; otherwise this pass sends nothing.
                if (networkInitSuccessCount > 0 && isAdShowCompleted && !isAppPaused) {
                    // With nothing held, a request is always sent.
                    if (loadedNetwork.isEmpty()) {
                        sendRequest = true
                        break
                    }

                    val maxLoadedAdjustedRevenue: Double =
                        decisionMaker.getMaxLoadedAdjustedRevenueForGamePlacement(mediationAdType)  //getting maxLoaded adjusted revenue for any placement type for the request

                    // Check if loaded revenue is below potential inventory
                    if (loadedRevenue < maxLoadedAdjustedRevenue) {
                        updateHistoricAverageRevenue()
                        // Both bounds must hold. Example: held 0.001, average 0.0015 × reload1 1.0
                        // = 0.0015, best elsewhere 0.002 × reload2 0.8 = 0.0016; 0.001 is below
                        // both, so a request goes out. A held 0.0015 fails the first test and the
                        // ad is kept.
                        if (loadedRevenue < userAverageRevenue * runtimes!!.reloadCpmMultiplier1 && loadedRevenue < maxLoadedAdjustedRevenue * runtimes!!.reloadCpmMultiplier2) {
                            sendRequest = true
                        }
                    }
                }
            } while (false)
            if (sendRequest) {
                sendRequestToNetworks()
            }
        } catch (ex: Exception) {
            Logger.e("PostBid:", "Exception occurred", ex)
        }
        // Outside the try block, so a failed check still reschedules the timer.
        scheduleCheckTimer()
    }

    /**
     * Runs all three checks even after one fails, so every failing key and value reaches
     * FeatureHealth as "@"-joined strings, e.g. keys "dau_days@imps_eligibility@" with values
     * "2@3@". Any exception counts as ineligible.
     */
    private suspend fun checkEligibility(): Boolean {
        val eligibilityKeysBuilder = StringBuilder()
        val eligibilityValuesBuilder = StringBuilder()
        try {
            Logger.d("PostBid:", "$mediationAdType: Starting Eligibility checks")
            var shouldSendPbRequest = true
            val calendarDay: Int = AdmonMediation.getInstance().applicationData.calendarDay

            // eligibility on basis of calendar day
            if (runtimes!!.userMinDiff != -1 && runtimes!!.userMinDiff <= calendarDay) {
            } else {
                eligibilityKeysBuilder.append("dau_days@")
                eligibilityValuesBuilder.append(calendarDay)
                eligibilityValuesBuilder.append("@")
                shouldSendPbRequest = false
            }

            // eligibility on basis of country
            val countryCode = AdmonMediation.getInstance().applicationData.cachedCountryCode
            // An empty country list fails. A list that is exactly ["-1"] accepts any country.
            // Otherwise the lowercased cached country code must be in the list.
            if (runtimes!!.countries.isEmpty()) {
                eligibilityKeysBuilder.append("country_eligibility@")
                eligibilityValuesBuilder.append("empty@")
                shouldSendPbRequest = false
            } else if ((runtimes!!.countries.size == 1 && runtimes!!.countries[0]== "-1") || runtimes!!.countries.contains(
                    countryCode.lowercase()
                )) {
            } else {
                eligibilityKeysBuilder.append("country_eligibility@")
                eligibilityValuesBuilder.append(countryCode)
                eligibilityValuesBuilder.append("@")
                shouldSendPbRequest = false
            }

            // eligibility on basis of minimum impressions
            val impsRevenueSum: Pair<Int, Double> =
                historicClient.getImpsRevenueSumForAdType(
                    mediationAdType, runtimes!!.historicImps
                )
            // At least 5 historic impressions of this ad type are required.
            val minImps = 5
            if (impsRevenueSum.first.toInt() >= minImps) {
            } else {
                Logger.d("PostBid:", "$mediationAdType: min imps count not satisfied, returning..")
                eligibilityKeysBuilder.append("imps_eligibility@")
                eligibilityValuesBuilder.append(impsRevenueSum.first.toInt())
                eligibilityValuesBuilder.append("@")
                shouldSendPbRequest = false
            }

            val placementName = MediationUtil.getIdentifierForAdType(mediationAdType)
            FeatureHealth.checkEligibility(
                "PostBidIntegration_" + placementName,
                shouldSendPbRequest,
                eligibilityKeysBuilder.toString(),
                eligibilityValuesBuilder.toString()
            )

            // FeatureHealth has already been told the result before this return, whether the user
            // passed or not.
            if (!shouldSendPbRequest) return false

            Logger.d(
                "PostBid:", "$mediationAdType: all checks complete, user eligible.."
            )

        } catch (ex: Exception) {
            Logger.e("PostBid:", "Exception occurred", ex)
            return false
        }
        return true
    }

    /**
     * Loads the runtime config and checks eligibility. Only when both pass does it mark the user
     * eligible and start network creation on the default executor. Every failure path, including a
     * logged exception, leaves isUserEligible false, which turns the other entry points into
     * no-ops.
     */
    open suspend fun initialize() {
        try {
            val runtimeString = getRuntimeString()
            val placementName = MediationUtil.getIdentifierForAdType(mediationAdType)

            // A null or empty config is reported to FeatureHealth as a runtime failure with an
            // empty value.
            if (runtimeString.isNullOrEmpty()) {
                FeatureHealth.checkRuntime(
                    "PostBidIntegration_" + placementName,
                    false,
                    runtimeString ?: "",
                    ""
                )
                return
            }

            Logger.d("PostBid:", "$mediationAdType: RuntimeString: $runtimeString")

            // Load runtimes and perform eligibility check
            runtimes = PostBidRuntimes()
            val runtimeLoaded = runtimes?.loadRuntimes(
                runtimeString,
                historicClient.userPayerStatus,
                mediationAdType
            ) ?: false

            // Reports the outcome with both the raw string and the parsed runtimes.
            FeatureHealth.checkRuntime(
                "PostBidIntegration_" + placementName,
                runtimeLoaded,
                runtimeString,
                runtimes.toString()
            )

            if (!runtimeLoaded) {
                Logger.d(
                    "PostBid:", "$mediationAdType: load runtime failure, returning.."
                )
                return
            }

            val isEligible = checkEligibility()

            if (!isEligible) {
                Logger.d(
                    "PostBid:", "$mediationAdType: eligibility checking failure, returning.."
                )
                return
            }

            // drop AdMob when available memory is below the configured minimum
            runtimes?.run {
                // Removing the key here also lowers the number of init callbacks that
                // networkInitSuccess waits for, because it counts against the size of
                // eligibleNetworks.
                eligibleNetworks?.apply {
                    if (contains("am") && DeviceUtil.availableMemory < runtimes!!.admobMinMemory) {
                        remove("am")
                    }
                }
            }

            // Set before network creation starts, so initializeNetworks and the callbacks pass
            // their eligibility guard.
            isUserEligible = true
            Logger.d(
                "PostBid:", "$mediationAdType: user is eligible."
            )

            ExecutorUtil.launchDefault({
                initializeNetworks()
            })

        } catch (ex: Exception) {
            Logger.e("PostBid:", "Exception occurred", ex)
        }
    }

    /**
     * Creates and initializes one model per eligible key, all sharing one NetworkCallbacks
     * instance; keys other than "bd", "im" and "am" are ignored. Init results come back through
     * onSdkInitialized.
     */
    fun initializeNetworks() {
        if (!isUserEligible) return
        val networkCallbackObj = NetworkCallbacks()
        for (i in runtimes!!.eligibleNetworks!!) {
            when (i) {
                "bd" -> {
                    networkObj[i] = PbNetworkModel.create(networkCallbackObj, i)
                    networkObj[i]?.initialize()
                }

                "im" -> {
                    networkObj[i] = PbNetworkModel.create(networkCallbackObj, i)
                    networkObj[i]?.initialize()
                }

                "am" -> {
                    // "am" is created only when decisionMaker reports admobEnabledForAdType as
                    // false for this ad type.
                    if (!decisionMaker.admobEnabledForAdType(mediationAdType)) {
                        networkObj[i] = PbNetworkModel.create(networkCallbackObj, i)
                        networkObj[i]?.initialize()
                    }
                }
            }
        }
    }

    /**
     * Replaces any pending timer with one that waits requestInterval seconds, ends requests still
     * running and reruns the check. The rerun schedules the next timer, which forms the repeating
     * loop. Example: a requestInterval of 30 waits 30000 ms.
     */
    private fun scheduleCheckTimer() {
        if (!isUserEligible) return
        try {
            checkTimerJob?.cancel()
            checkTimerJob = ExecutorUtil.launchDefault({
                delay(runtimes!!.requestInterval * 1000L)

                Logger.d(
                    "PostBid:",  "$mediationAdType: Request completed, LoadedNetwork: $loadedNetwork, " +
                            "LoadedRevenue: $loadedRevenue"
                )
                // Requests still live after the full interval are cut off, so the new check starts
                // with none running.
                if (liveRequestCount > 0) {
                    terminateAllLiveRequests()
                }
                checkAndSendPostBidRequest()
            })
        } catch (ex: Exception) {
            Logger.e("PostBid:", "Exception occurred", ex)
        }
    }

    /**
     * Starts a new request round: ends live requests, rotates the load timing, picks the reason,
     * increments requestId, stamps times, updates the ad unit's retry state and floor, and records
     * ranking data. isSessionFirstRequest and sendingFreshRequest are read before they are
     * cleared, so they must describe this round on entry.
     */
    open suspend fun sendRequestToNetworks() {
        // Runs before requestId++, so terminateRequest receives the id of the round being
        // cancelled.
        terminateAllLiveRequests()

        if (currRequestLoadTime != 0L) {
            lastLoadTime = currRequestLoadTime
            currRequestLoadTime = 0L
        }

        // The first match wins: the session's first round is "initial_request" even when
        // sendingFreshRequest is also true.
        requestReason = when {
            isSessionFirstRequest -> "initial_request"
            sendingFreshRequest -> "view_or_not_highest"
            else -> "retry_request"
        }


        requestId++
        lastRequestSentTime = MediationUtil.getCurrentTimestampMs()
        if (sendingFreshRequest) {
            lastFreshRequestTime = MediationUtil.getCurrentTimestampMs()
        } else {
            lastRetryRequestTime = MediationUtil.getCurrentTimestampMs()
        }

        // The primary unit is this ad type's own post-bid unit; the other type's unit is used only
        // for the ranking below.
        val placements = if (mediationAdType == MediationConstants.AD_TYPE_INTERSTITIAL) {
            Pair(
                PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME,
                PostBidConstants.PB_REWARDED_AD_UNIT_NAME
            )
        } else {
            Pair(
                PostBidConstants.PB_REWARDED_AD_UNIT_NAME,
                PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME
            )
        }

        var requestAdunitName = placements.first
        var secondaryAdunitName: String = placements.second

        val adUnit: AdUnit? = decisionMaker.getAdUnitForAdUnitName(requestAdunitName)

        adUnit?.apply {

            // With nothing held, a fresh or first round resets the retry count and starts a new
            // request timestamp; any other round counts as a retry.
            if (this@PbAdModel.loadedNetwork.isEmpty()) {
                if (sendingFreshRequest || isSessionFirstRequest) {
                    setRequestTimeStamp()
                    resetRetryCount()
                    updateDataBeforeRequest(this@PbAdModel.requestReason)
                } else {
                    incRetryCount()
                    updateDataBeforeRequest("retry_request")
                }
            } else {
                // With an ad held, a unit whose request id matches the held winner's starts fresh
                // as "force_retry_request"; otherwise it counts as a retry. If no snapshot exists,
                // the unit is left unchanged.
                loadedAdUnitDetails?.let {
                    if (it.adUnitRequestId == adUnit.adUnitRequestId) {
                        setRequestTimeStamp()
                        resetRetryCount()
                        updateDataBeforeRequest("force_retry_request")
                    } else {
                        incRetryCount()
                        updateDataBeforeRequest("retry_request")
                    }
                }
            }
            // Writes the previous round's floor; calculateRequestFloor below replaces it with the
            // new value when it succeeds.
            setCpmFloor((this@PbAdModel.requestFloor * 1000).toString())
        }

        // Cleared before the floor is computed. isSessionFirstRequest is still true here on the
        // first round, so that round gets the session-start floor.
        sendingFreshRequest = false
        calculateRequestFloor(requestAdunitName)

        decisionMaker.sendDataBeforeAdLoad()

        val numLoadedAds = decisionMaker.getTotalLoadedAdUnits(mediationAdType)
        val currAdUnitRank = decisionMaker.getAdUnitRankForPlacement(
            mediationAdType, requestAdunitName
        )
        val otherAdUnitRank = decisionMaker.getAdUnitRankForPlacement(
            mediationAdType, secondaryAdunitName
        )

        requestTrackO = "$numLoadedAds@$currAdUnitRank@$otherAdUnitRank"

        // Cleared last, so every step above still sees the first-request state.
        isSessionFirstRequest = false
    }

    /**
     * Average revenue per impression over the last historicImps impressions. Example: 40
     * impressions with a revenue sum of 0.08 give 0.002. With zero impressions it returns early
     * and keeps the previous value instead of dividing by zero.
     */
    private suspend fun updateHistoricAverageRevenue() {
        // average revenue per impression over the historic impressions window
        val impsRevenueSum: Pair<Int, Double> = historicClient.getImpsRevenueSumForAdType(
            mediationAdType, runtimes!!.historicImps
        )
        if (impsRevenueSum.first.toInt() == 0) {
            return
        }
        userAverageRevenue =
            impsRevenueSum.second / impsRevenueSum.first.toDouble()
    }

    /**
     * Entry point for outside reload checks. It is ignored while the user is ineligible or
     * requests are live, and it checks only after at least requestInterval seconds since the last
     * round was sent. The return inside withLock leaves the whole function and releases the lock.
     */
    suspend fun checkReloadRequired() {
        if (!isUserEligible) return
        reloadCheckLock.withLock {
            if (liveRequestCount > 0) return
            // The interval is compared in milliseconds, e.g. 30 s becomes 30000.
            if (MediationUtil.getCurrentTimestampMs() - lastRequestSentTime >= runtimes!!.requestInterval * 1000) {
                checkAndSendPostBidRequest()
            }
        }
    }

    /**
     * Builds a new map on each call so callers can add event-specific keys. Time values are whole
     * seconds since the stored timestamp, truncated (65432 ms gives "65"), and empty when the
     * timestamp was never set. average_cpm is userAverageRevenue × 1000.
     */
    fun getCommonTrackingValues(): MutableMap<String, String> {
        val retryRequestTime =
            if (lastRetryRequestTime == 0L) {
                ""
            } else {
                ((MediationUtil.getCurrentTimestampMs() - lastRetryRequestTime) / 1000).toInt().toString()
            }
        val curSessionNum: Int =
            AdmonMediation.getInstance().applicationData.sessionNumOfTheDay
        return mutableMapOf(
            "sessionCount" to curSessionNum.toString(),
            "freshRequestTime" to if (lastFreshRequestTime == 0L) "" else ((MediationUtil.getCurrentTimestampMs() - lastFreshRequestTime) / 1000).toInt().toString(),
            "retryRequestTime" to retryRequestTime,
            "lastLoadTime" to if (lastLoadTime == 0L) "" else ((MediationUtil.getCurrentTimestampMs() - lastLoadTime) / 1000).toInt().toString(),
            "average_cpm" to  MediationUtil.toNonScientificString(userAverageRevenue * 1000),
            "toBeShownLoadTime" to if (maxRevenueLoadTime == 0L) "" else ((MediationUtil.getCurrentTimestampMs() - maxRevenueLoadTime) / 1000).toInt().toString()
        )
    }

    fun isAdAvailable() = loadedNetwork.isNotEmpty()

    /**
     * Counts init callbacks. The first request is sent only when the count reaches the number of
     * eligible networks and the session's first round has not gone out yet; later callbacks only
     * raise the count.
     */
    suspend fun networkInitSuccess(network: String) {
        if (!isUserEligible) return
        networkInitSuccessCount++
        if (networkInitSuccessCount < runtimes!!.eligibleNetworks!!.size || !isSessionFirstRequest) return
        networkInitCompleted = true
        // The first round is sent here as a fresh request.
        initialRequestWaitJob?.cancel()
        sendingFreshRequest = true
        checkAndSendPostBidRequest()
        Logger.d(
            "PostBid:", "$mediationAdType: Initial request sending to network complete."
        )
    }

    /**
     * Pausing blocks new rounds in checkAndSendPostBidRequest and saves requestId.
     */
    fun onAppPaused() {
        isAppPaused = true
        DataBaseHelper.saveToSettings("PB_RID_$mediationAdType", requestId.toString())
    }

    /**
     * Ignored unless a pause was seen; runs the check on the default executor because the check
     * suspends.
     */
    fun onAppResume() {
        if (!isAppPaused) return
        isAppPaused = false
        ExecutorUtil.launchDefault({
            checkAndSendPostBidRequest()
        })

    }

    abstract fun getRuntimeString(): String?
    abstract fun showRequest(): Boolean

    /**
     * One instance is shared by all network models, and every callback updates the outer
     * PbAdModel's fields.
     */
    inner class NetworkCallbacks : CallbackInterface {
        /**
         * Runs the auction for each loaded ad: the better ad becomes the held winner and the other
         * gets a loss notification. When this was the last live request, it also restores the
         * winner's ad unit if the winner came from an earlier round, and records the load in
         * history.
         */
        override fun onAdLoaded(
            adUnitId: String,
            adRevenue: Double,
            network: String,
            networkPlacementId: String,
            creativeId: String?,
            networkName: String?
        ) {
            liveRequestCount--
            currRequestLoadTime = MediationUtil.getCurrentTimestampMs()
            val currAdUnit = decisionMaker.getAdUnitForAdUnitId(adUnitId)
            var revenue = adRevenue
            // "am" revenue is scaled by admobLoadedRevenueMultiplier before any comparison, so the
            // scaled value is what gets stored, compared and reported.
            if (network == "am") {
                revenue *= runtimes!!.admobLoadedRevenueMultiplier
            }
            run {
                // set loadedRevenue = maxRevenue
                var forceReplace = false
                var preventAdmobReplace = false
                // With showOnlyAdmob, an "am" load always wins, and a non-"am" load cannot replace
                // a held "am" ad that came from the same ad unit request.
                if (runtimes!!.showOnlyAdmob) {
                    if (network == "am") {
                        forceReplace = true
                    } else if (loadedNetwork == "am" && loadedAdUnitDetails != null && currAdUnit != null) {
                        if (loadedAdUnitDetails!!.adUnitRequestId == currAdUnit.adUnitRequestId) {
                            preventAdmobReplace = true
                        }
                    }
                }
                Logger.d(
                    "PostBid:", "$mediationAdType: pbAdModel onAdLoaded: forceReplace:$forceReplace :::" +
                            " preventAdmobReplace:$preventAdmobReplace"
                )
                // Reads as forceReplace || (!preventAdmobReplace && revenue >= loadedRevenue), so
                // ties go to the newer ad. Example: with 0.002 held, a new 0.002 replaces it and a
                // new 0.0019 loses.
                if (forceReplace || !preventAdmobReplace && revenue >= loadedRevenue) {
                    // notify the previous winner that it lost
                    sendLossNotifAndDestroy(
                        loadedNetwork,
                        network,
                        revenue,
                        loadedAdUnitDetails
                    )

                    // The loss notification above uses the old values, so it must run before these
                    // assignments. On the first load the old network is empty and
                    // sendLossNotifAndDestroy returns without acting.
                    loadedNetwork = network
                    loadedRevenue = revenue
                    maxRevenueLoadTime = MediationUtil.getCurrentTimestampMs()
                    currAdUnit?.apply {
                        val tempNetworkName = MediationUtil.getNetworkNameForKey(network)
                        decisionMaker.updateAdInfo(
                            name,
                            networkName ?: tempNetworkName,
                            networkPlacementId,
                            creativeId,
                            creativeId,
                            null
                        )
                    }

                    postBidAdsCallback.onAdLoaded(
                        adUnitId,
                        revenue,
                        network,
                        networkPlacementId,
                        creativeId
                    )

                    currAdUnit?.let {
                        try {
                            // Stores an independent copy made by encoding and decoding the
                            // concrete subtype, so later changes to the live ad unit do not alter
                            // the saved winner. A wrong subtype throws, which is only logged, and
                            // the old snapshot stays.
                            loadedAdUnitDetails =
                                if (it.mediationAdType == MediationConstants.AD_TYPE_INTERSTITIAL) Json.decodeFromString<AdUnitIt>(
                                    Json.encodeToString(currAdUnit as AdUnitIt)
                                ) else Json.decodeFromString<AdUnitRv>(
                                    Json.encodeToString(
                                        currAdUnit as AdUnitRv
                                    )
                                )
                        } catch (ex: Exception) {
                            Logger.e("PostBid:", "Exception occurred", ex)
                        }
                    }
                } else {
                    // send the loss notification
                    val discardingAdUnit: AdUnit = Json.decodeFromString<AdUnit>(
                        Json.encodeToString(currAdUnit)
                    )
                    // The losing ad is recorded on a decoded copy with its own network and
                    // revenue, so the live ad unit keeps the winner's data.
                    discardingAdUnit.apply {
                        setLoadedNetwork(MediationUtil.getNetworkNameForKey(network))
                        this.setRevenue(revenue)
                    }

                    // The argument order is reversed from the winning branch: the loser is
                    // notified, and the held winner and its revenue are passed as the winner.
                    sendLossNotifAndDestroy(
                        network,
                        loadedNetwork,
                        loadedRevenue,
                        discardingAdUnit
                    )
                }
            }

            // check if other request done and update meta data with new values
            if (liveRequestCount == 0) {
                 // Runs only after the last live request reports. If the held winner's request id
                 // differs from this unit's, this round did not beat it, so the saved snapshot is
                 // put back under the placement name, passing 1 for interstitial and 3 otherwise.
                 try {
                     if (loadedAdUnitDetails != null && currAdUnit != null) {
                         if (loadedAdUnitDetails!!.adUnitRequestId != currAdUnit.adUnitRequestId) {
                             if (mediationAdType == MediationConstants.AD_TYPE_INTERSTITIAL) {
                                 decisionMaker.updateNameToAdUnitMap(
                                     1,
                                     PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME,
                                     loadedAdUnitDetails
                                 )
                             } else {
                                 decisionMaker.updateNameToAdUnitMap(
                                     3,
                                     PostBidConstants.PB_REWARDED_AD_UNIT_NAME,
                                     loadedAdUnitDetails
                                 )
                             }

                         }
                     }
                 } catch (ex: Exception) {
                     Logger.e("PostBid:", "Exception occurred", ex)
                 }

                currAdUnit?.setLoaded(true)
                // History is updated only for the two literal post-bid ad unit ids; any other id
                // skips it.
                if (adUnitId == "pb_it_adUnit") {
                    historicClient.onAdLoaded(PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME)
                } else if (adUnitId == "pb_rv_adUnit") {
                    historicClient.onAdLoaded(PostBidConstants.PB_REWARDED_AD_UNIT_NAME)
                }

            }
            // Sent for every load, winner or not, with the scaled revenue.
            sendNetworkLoadedTracking(network, revenue)

            // Marks the next round as fresh, which reports it as "view_or_not_highest".
            sendingFreshRequest = true
        }

        /**
         * Counts down the live requests; when the last one fails, the outcome depends on whether
         * an ad is already held.
         */
        override fun onAdLoadFailed(
            adUnitId: String,
            network: String,
            errorMessage: String
        ) {
            liveRequestCount--
            sendNetworkLoadFailTracking(
                network,
                errorMessage
            )
            if (liveRequestCount == 0) {
                // if all requests done and still no ad loaded, notify the placement and ad unit
                if (loadedNetwork.isEmpty()) {
                    // With nothing held after all requests, the failure goes to unified tracking,
                    // the callback and history.
                    AdmonMediation.getInstance().featureController.unifiedTracking.loadFail(
                        decisionMaker.getAdUnitForAdUnitId(adUnitId), errorMessage,
                        MediationUtil.getNetworkNameForKey(
                            network
                        )
                    )

                    postBidAdsCallback.onAdLoadFailed(adUnitId, network, errorMessage)
                    if (adUnitId == "pb_it_adUnit") {
                        historicClient.onAdLoadFailed(PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME)
                    } else if (adUnitId == "pb_rv_adUnit") {
                        historicClient.onAdLoadFailed(PostBidConstants.PB_REWARDED_AD_UNIT_NAME)
                    }
                } else {
                    // An ad from this or an earlier round is still held, so the round is reported
                    // as loaded. The winner's snapshot is restored when it came from another
                    // request, and history records a load.
                    try {
                        val currAdUnit = decisionMaker.getAdUnitForAdUnitId(adUnitId)
                        currAdUnit?.let {
                            if (loadedAdUnitDetails != null) {
                                if (loadedAdUnitDetails!!.adUnitRequestId != currAdUnit.adUnitRequestId) {
                                    AdmonMediation.getInstance().featureController.unifiedTracking.loadFail(
                                        currAdUnit, errorMessage,
                                        MediationUtil.getNetworkNameForKey(
                                            network
                                        )
                                    )
                                    if (mediationAdType == MediationConstants.AD_TYPE_INTERSTITIAL) {
                                        decisionMaker.updateNameToAdUnitMap(
                                            1,
                                            PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME,
                                            loadedAdUnitDetails
                                        )
                                    } else {
                                        decisionMaker.updateNameToAdUnitMap(
                                            3,
                                            PostBidConstants.PB_REWARDED_AD_UNIT_NAME,
                                            loadedAdUnitDetails
                                        )
                                    }
                                }
                            }
                            // Marked loaded even though this network failed, because an ad is
                            // held.
                            it.setLoaded(true)
                        }
                    } catch (ex: Exception) {
                        Logger.e("PostBid:", "Exception occurred", ex)
                    }

                    if (adUnitId == "pb_it_adUnit") {
                        historicClient.onAdLoaded(PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME)
                    } else if (adUnitId == "pb_rv_adUnit") {
                        historicClient.onAdLoaded(PostBidConstants.PB_REWARDED_AD_UNIT_NAME)
                    }
                }
            }
        }

        /**
         * The "network" value is the held winner's key, not a value passed by the caller.
         */
        override fun onAdClicked(adUnitId: String, networkPlacementId: String, requestId: Int) {
            val clickTrackingData = getCommonTrackingValues().apply {
                put("requestId", requestId.toString())
                put("networkPlacementID", networkPlacementId)
                put("network", loadedNetwork)
            }
            PostBidAds.sendPostBidTracking("click", mediationAdType, clickTrackingData)
            postBidAdsCallback.onAdClicked(adUnitId, networkPlacementId, requestId)
        }

        /**
         * adDisplayTime is recorded first so onUserRewarded can measure the time since display.
         * The callback also receives loadedRevenue beside the shown revenue.
         */
        override fun onAdDisplayed(
            adUnitId: String,
            revenue: Double, network: String,
            networkPlacementId: String,
            requestId: Int
        ) {
            adDisplayTime = MediationUtil.getCurrentTimestampMs()
            val shownTrackingData = getCommonTrackingValues().apply {
                put("requestId", requestId.toString())
                put("network", loadedNetwork)
                put("current_used_cpm", MediationUtil.toNonScientificString(revenue * 1000))
                put("networkPlacementID", networkPlacementId)
            }
            PostBidAds.sendPostBidTracking("view", mediationAdType, shownTrackingData)
            postBidAdsCallback.onAdDisplayed(
                adUnitId,
                revenue, network,
                networkPlacementId,
                requestId,
                loadedRevenue
            )
        }

        /**
         * Runs on the default executor because it calls the suspending check. The held ad is
         * cleared and the next round is marked fresh before the check runs.
         */
        override fun onAdHidden(adUnitId: String, networkPlacementId: String, requestId: Int) {
            ExecutorUtil.launchDefault({
                loadedNetwork = ""
                loadedRevenue = 0.0
                isAdShowCompleted = true
                sendingFreshRequest = true
                postBidAdsCallback.onAdHidden(adUnitId, networkPlacementId, requestId)
                checkAndSendPostBidRequest()
            })
        }

        /**
         * Same reset as onAdHidden, so a failed show leads straight to a new fresh round.
         */
        override fun onAdDisplayFailed(
            adUnitId: String,
            networkPlacementId: String,
            requestId: Int,
            errorMessage: String
        ) {
            ExecutorUtil.launchDefault({
                loadedNetwork = ""
                loadedRevenue = 0.0
                isAdShowCompleted = true
                sendingFreshRequest = true
                postBidAdsCallback.onAdDisplayFailed(adUnitId, networkPlacementId, requestId, errorMessage)
                checkAndSendPostBidRequest()
            })
        }

        /**
         * adDisplayTime is reported as empty if no display was recorded.
         */
        override fun onUserRewarded(adUnitId: String, networkPlacementId: String, requestId: Int) {
            val grantedTrackingData = getCommonTrackingValues().apply {
                put("requestId", requestId.toString())
                put("network", loadedNetwork)
                put("networkPlacementID", networkPlacementId)
                put(
                    "adDisplayTime",
                    if (adDisplayTime == 0L) {
                        ""
                    } else {
                        ((MediationUtil.getCurrentTimestampMs() - adDisplayTime) / 1000).toInt().toString()
                    }
                )
            }
            PostBidAds.sendPostBidTracking("grant", mediationAdType, grantedTrackingData)
            postBidAdsCallback.onUserRewarded(adUnitId, networkPlacementId, requestId)
        }

        /**
         * Launched on the default executor because networkInitSuccess suspends.
         */
        override fun onSdkInitialized(network: String) {
            ExecutorUtil.launchDefault({
                networkInitSuccess(network)
            })
        }

        /**
         * Sends the same map twice: as view_request under the given adType and as view_caching_cpm
         * under this model's own type, both with the held revenue as current_used_cpm.
         */
        fun sendViewRequestTracking(requestId: Int, adType: Int, networkPlacementId: String) {
            val viewRequestTrackingData = getCommonTrackingValues().apply {
                put("requestId", requestId.toString())
                put("networkPlacementID", networkPlacementId)
                put(
                    "current_used_cpm",
                    MediationUtil.toNonScientificString(loadedRevenue * 1000)
                )
            }
            PostBidAds.sendPostBidTracking("view_request", adType, viewRequestTrackingData)
            PostBidAds.sendPostBidTracking("view_caching_cpm", mediationAdType, viewRequestTrackingData)

        }
    }

    /**
     * Asks the named network's model to send a loss notice and destroy its ad, and adds destroy
     * tracking only when the model reports true. Nothing happens when the user is ineligible, when
     * the key is null or blank (as on the first load, with nothing held), or when no model exists
     * for the key.
     */
    fun sendLossNotifAndDestroy(
        network: String?,
        winnerNetwork: String,
        revenue: Double,
        destroyAdUnit: AdUnit?
    ) {
        if (!isUserEligible) return
        try {
            if (network.isNullOrBlank()) return
            val trackValues = getCommonTrackingValues()
            val adDestroyed = networkObj[network]?.sendLossNotifAndDestroy(
                mediationAdType,
                winnerNetwork,
                revenue,
                trackValues
            )
            if (destroyAdUnit != null && adDestroyed == true) {
                AdmonMediation.getInstance().featureController.unifiedTracking.destroyTracking(
                    destroyAdUnit,
                    "postBid",
                    "LOST_FROM_POSTBID_$winnerNetwork",
                    mediationAdType, "success", ""
                )
            }
        } catch (ex: Exception) {
            Logger.e("PostBid:", "Exception occurred", ex)
        }
    }

    fun sendNetworkLoadFailTracking(networkKey: String, errorMessage: String) {
        val trackingData = getCommonTrackingValues()
        trackingData.apply {
            put("requestId", requestId.toString())
            put("network", networkKey)
            put("error", errorMessage)
        }
        PostBidAds.sendPostBidTracking("load_fail", mediationAdType, trackingData)
    }

    /**
     * revenue is per impression and is reported × 1000 as current_used_cpm.
     */
    fun sendNetworkLoadedTracking(networkKey: String, revenue: Double) {
        val loadTrackingData = getCommonTrackingValues()
        loadTrackingData.apply {
            put("requestId", requestId.toString())
            put("network", networkKey)
            put("current_used_cpm", MediationUtil.toNonScientificString(revenue * 1000))
        }
        PostBidAds.sendPostBidTracking("load", mediationAdType, loadTrackingData)
    }

    /**
     * Ends only the requests a network reports as active, passing the current requestId. It then
     * sets liveRequestCount to 0 whatever the networks did.
     */
    fun terminateAllLiveRequests() {
        if (!isUserEligible) return
        for (i in networkObj.keys) {
            // The !! holds here because the keys come from the same map.
            if (networkObj[i]!!.isRequestActive(mediationAdType)) {
                networkObj[i]!!.terminateRequest(mediationAdType, requestId)
            }
        }
        liveRequestCount = 0
    }

}
