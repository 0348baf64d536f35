/*
 * Decides per game placement whether a showing full-screen ad may be force closed and whether a
 * delayed close (X) button is shown, using remote runtimes chosen by experiment variant.
 * initialize runs loadRuntime once: for each experiment it picks the variant's runtime, checks
 * switch and payer eligibility, and fills two shared maps, one of excluded networks per close type
 * and one of time lists per placement and ad type. When an ad shows, forceCloseCurrentAd reads
 * those maps and schedules up to three jobs (grant approval, close timer, X button), and
 * canCloseCurrentAd closes the ad only once all its flags agree. onAdHidden must run after each ad
 * so that jobs and flags from one ad never carry into the next.
 */
package `in`.mellavo.admon.feature.forceCloseV2

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.constants.FeatureConstants
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.Job

/**
 * Feature controller behind the FeatureInterface contract. Its flags and jobs hold the state of
 * one ad at a time and are filled by forceCloseCurrentAd and cleared by onAdHidden.
 */
class ForceCloseV2Controller : FeatureInterface {
    /**
     * Set before the feature switch is checked, so initialize does its work at most once even when
     * the feature is off.
     */
    private var isInitialized = false

    /**
     * Pending job that sets isGrantApproved after a fixed delay for rewarded ads. It is cancelled
     * when onUserRewarded grants early or when the ad hides.
     */
    @Volatile
    private var onGrantApprovedRunnable: Job? = null

    /**
     * Pending close-timer job. A non-null value is also what onUserRewarded takes as proof that a
     * normal close was scheduled for the current ad.
     */
    @Volatile
    private var closeCurrentAdRunnable: Job? = null

    /**
     * One of the three conditions checked in canCloseCurrentAd. It is set by the grant job or
     * onUserRewarded, or at once for placements that are not rewarded.
     */
    @Volatile
    private var isGrantApproved = false

    /**
     * Set when the configured close delay has elapsed.
     */
    @Volatile
    private var onForceCloseTimerReached = false

    /**
     * Blocks the close on Android once the user has clicked the ad, so a click is never cut short.
     */
    @Volatile
    private var isAdClicked = false

    /**
     * Pending job that asks the platform to show the X button.
     */
    @Volatile
    private var showXButtonRunnable: Job? = null

    /**
     * The last ad passed the hardcoded-network checks in forceCloseCurrentAd.
     * trackForceCloseAttempt reads it and onAdHidden clears it.
     */
    private var forceCloseAdUnit: AdUnit? = null

    // runtimes and enabled status of all placements, reported to feature health
    private var placementRuntimeString = ""
    /**
     * Both strings are appended to with '@' separators on every loadRuntime call and are never
     * reset here.
     */
    private var placementEnableStatus = ""

    /**
     * Called from three triggers: the grant job, the close-timer job and onUserRewarded. Whichever
     * of them comes last finds every condition true and performs the close. Example for a rewarded
     * ad with a 5 s timer: at 5 s the timer flag is set but the grant is not, so nothing happens.
     * At 15 s the grant job runs and the ad closes if it is still playing.
     */
    private fun canCloseCurrentAd() {
        Logger.d(
            "Feature:",
            "forceCloseButton: ForceCloseController: canCloseCurrentAd() called - isAdClicked: $isAdClicked, isGrantApproved: $isGrantApproved, onForceCloseTimerReached: $onForceCloseTimerReached, isFullAdPlaying: ${AdmonMediation.instance.mediation.isAnyFullScreenAdPlaying()}"
        )
        //we only force close the ad if the following conditions are satisfied
        //1. grant is approved
        //2. ad timer has reached
        //3. ad has not been clicked (android only)
        //4. if any of the full screen ad is playing
        if ((MediationUtil.isAndroid() && isAdClicked) || (!isGrantApproved || !onForceCloseTimerReached || !AdmonMediation.instance.mediation.isAnyFullScreenAdPlaying())) {
            //we don't want to close the current showing ad
            Logger.d(
                "Feature:",
                "forceCloseButton: ForceCloseController: conditions not met for closing ad"
            )
            // An early return leaves the flags as they are, so a later trigger can still complete
            // the close.
            return
        }
        // A platform failure is only logged. The ad stays open and the flags stay set.
        try {
            AdmonMediation.instance.featureController.featurePlatform.closeCurrentAd()
        } catch (exception: Exception) {
            Logger.e(
                "Feature:",
                "forceCloseButton: ForceCloseController: exception while closing the current ad $exception"
            )
        }
    }

    /**
     * Expects exactly two values, the payer value first and the non-payer value second. A zero
     * value switches the feature off for that group. For example, [0, 5] is ineligible for a payer
     * and eligible for a non-payer. [3, 0] is eligible for a payer and ineligible for a non-payer.
     */
    private fun getPayerFlagEligibility(payerRuntime: List<Int>): Boolean {
        //payer runtime will always be defined for first position as payer
        //second position will be for non payers
        if (payerRuntime.size != 2) {
            Logger.d(
                "Feature:",
                "forceCloseButton: ForceCloseController: payer runtime size is not 2, returning false"
            )
            // A malformed list of any other length makes the user ineligible rather than throwing
            // on an index.
            return false //not eligible
        }
        // PrebidUtils decides payer status; this method only maps that status onto the list.
        val isDefinedPayer = PrebidUtils.isPayer(AdmonMediation)
        //a payer is eligible only if the first value is non zero, a non payer only if the second value is non zero
        return if (isDefinedPayer && payerRuntime[0] == 0) {
            false
        } else isDefinedPayer || payerRuntime[1] != 0
    }

    /**
     * Returns true only when an exclude list exists for this placement and close type and the
     * network is not in it. A missing list, an unknown placement index or any exception all give
     * false, so that close type is skipped.
     */
    private fun isNetworkEligibleForClose(gamePlacement: Int, network: String, closeType: String): Boolean {
        try {
            // Indexing the abbreviation table by the placement number throws if the number is out
            // of range, and the catch below turns that into false.
            val gamePlacementAbbreviation = MediationConstants.PLACEMENT_TYPE_ABBREVIATIONS[gamePlacement]
            Logger.d(
                "Feature:",
                "forceCloseButton: ForceCloseController: checking network eligibility for gamePlacement: $gamePlacementAbbreviation, network: $network, closeType: $closeType"
            )

            // Networks in the exclude list are not eligible
            val excludeKey = "${gamePlacementAbbreviation}_${closeType}"
            // The key joins the placement abbreviation and the close type, for example
            // "<placement>_normal_close". The map is filled by loadGamePlacementsRuntimes.
            val excludeNetworks = placementExcludeNetworksMap.get(excludeKey)
            if (excludeNetworks == null) {
                Logger.d(
                    "Feature:",
                    "forceCloseButton: ForceCloseController: no exclude networks config found for key: $excludeKey"
                )
                return false
            }

            // The network name is lowercased and sanitized, then mapped to its abbreviation when
            // the table has one. Otherwise the sanitized name itself is matched against the
            // exclude list.
            val networkAbbreviation = MediationConstants.NETWORK_NAMES_ABBREVIATIONS[MediationUtil.sanitizeData(network.lowercase())] ?: MediationUtil.sanitizeData(
                network.lowercase()
            )
            val isNetworkExcluded = excludeNetworks.contains(networkAbbreviation)

            Logger.d(
                "Feature:",
                "forceCloseButton: ForceCloseController: network: $network, abbreviation: $networkAbbreviation, isExcluded: $isNetworkExcluded"
            )

            return !isNetworkExcluded
        } catch (exception: Exception) {
            Logger.e(
                "Feature:",
                "forceCloseButton: ForceCloseController: error checking network eligibility: $exception"
            )
            // The exception is reported as well as logged, because a false result here would
            // otherwise silently turn off force close for this ad.
            BaseViewHelper.reportException(AdmonMediation, exception)
            return false
        }
    }

    /**
     * Both the placement switch and the payer rule must pass. The checks run in that order, so the
     * payer list is not read when the switch is off.
     */
    private fun isNormalCloseEligible(forceCloseV2Runtime: ForceCloseV2Runtime): Boolean {
        //check placement switch runtime
        var isEligible = forceCloseV2Runtime.getPlacementSwitchRuntime()
        if (!isEligible) {
            Logger.d(
                "Feature:",
                "forceCloseButton: ForceCloseController: normal Close is not eligible because of placement switch runtime"
            )
            return false
        }

        //check for payer flag
        isEligible = getPayerFlagEligibility(forceCloseV2Runtime.getPlacementPayerFlagRuntime())
        if (!isEligible) {
            Logger.d(
                "Feature:",
                "forceCloseButton: ForceCloseController: normal Close is not eligible because payer is not satisfied"
            )
            return false
        }
        Logger.d("Feature:", "forceCloseButton: ForceCloseController: normal close is eligible")
        return true
    }

    /**
     * Same check as isNormalCloseEligible, but reading the X button's own switch and payer values,
     * so the two close types can be enabled separately.
     */
    private fun isXButtonForceCloseEligible(forceCloseV2Runtime: ForceCloseV2Runtime): Boolean {
        //check placement switch runtime
        var isEligible = forceCloseV2Runtime.getPlacementXButtonSwitchRuntime()
        if (!isEligible) {
            Logger.d(
                "Feature:",
                "forceCloseButton: ForceCloseController: x button Close is not eligible because of placement switch runtime"
            )
            return false
        }

        //check for payer flag
        isEligible = getPayerFlagEligibility(forceCloseV2Runtime.getPlacementXButtonPayerRuntime())
        if (!isEligible) {
            Logger.d(
                "Feature:",
                "forceCloseButton: ForceCloseController: x button Close is not eligible because payer is not satisfied"
            )
            return false
        }
        Logger.d("Feature:", "forceCloseButton: ForceCloseController: x button force close is eligible")
        return true
    }

    /**
     * Returns the runtime's string form and its load status for one placement, and as a side
     * effect fills the exclude-network and time maps for each close type that is eligible. Variant
     * 0 is control. Any other variant v selects placementRuntimes[v - 1]; for example, variant 2
     * with three runtimes uses index 1.
     */
    private fun loadGamePlacementsRuntimes(
        placementExperiment: Int,
        placementRuntimes: List<String>,
        gamePlacementName: String
    ): Pair<String, String> {
        Logger.d(
            "Feature:",
            "forceCloseButton: ForceCloseController: called for placement: $gamePlacementName, experiment: $placementExperiment"
        )

        // check for control experiment or not enough runtimes
        if (placementExperiment == 0 || placementExperiment - 1 >= placementRuntimes.size) {
            Logger.d(
                "Feature:",
                "forceCloseButton: ForceCloseController: $gamePlacementName is turned off"
            )
            Logger.d(
                "Feature:",
                "forceCloseButton: ForceCloseController: either experiment is in control or placement runtimes are not enough"
            )
            // The "-1@-1" status still gets appended by loadRuntime when the variant is non-zero,
            // which marks an out-of-range variant in the health string.
            return Pair("", "-1@-1")
        }

        val placementRuntime = placementRuntimes[placementExperiment - 1]

        val runtime = AdmonMediation.instance.admonConfig.getRuntime(placementRuntime)
        val forceCloseV2Runtime = ForceCloseV2Runtime()
        // The returned pair reports, for the normal close and for the X button, whether the
        // runtime loaded. A failed part is treated as ineligible and never reaches its eligibility
        // check.
        val forceCloseV2RuntimeSwitchAndPayer = forceCloseV2Runtime.loadRuntime(runtime, gamePlacementName)

        //record failures of runtime loading
        val errorMapping: StringBuilder = StringBuilder()
        val logMapping: StringBuilder = StringBuilder()

        val normalCloseResult = if (forceCloseV2RuntimeSwitchAndPayer.first) {
            isNormalCloseEligible(forceCloseV2Runtime)
        } else {
            false
        }
        val xButtonCloseResult = if (forceCloseV2RuntimeSwitchAndPayer.second) {
            isXButtonForceCloseEligible(forceCloseV2Runtime)
        } else {
            false
        }

        // Any partial load failure is recorded for FeatureHealth with both flags, for example
        // "runtime_load_failed_normal=true_xbutton=false@".
        if (!forceCloseV2RuntimeSwitchAndPayer.first || !forceCloseV2RuntimeSwitchAndPayer.second) {
            errorMapping.append("feature_runtime@")
            logMapping.append("runtime_load_failed_normal=${forceCloseV2RuntimeSwitchAndPayer.first}_xbutton=${forceCloseV2RuntimeSwitchAndPayer.second}@")
        }

        // Reported to health as, for example, "true|false" for normal close enabled and X button
        // disabled.
        val placementRuntimeEnabledMapping = "${normalCloseResult}|${xButtonCloseResult}"

        if (normalCloseResult) {
            // Exclude lists are stored under the placement name plus the close type, and this key
            // must match the one built in isNetworkEligibleForClose.
            val normalCloseKey = "${gamePlacementName}_normal_close"
            val excludeNetworks = forceCloseV2Runtime.getPlacementExcludeNetworks()

            // Add network eligibility to map
            placementExcludeNetworksMap[normalCloseKey] = excludeNetworks
            Logger.d(
                "Feature:",
                "forceCloseButton: ForceCloseController: exclude networks for normal close: $excludeNetworks"
            )

            // Add force close time runtime
            updateForceCloseTimeMap(forceCloseV2Runtime.getPlacementForceCloseTimeRuntime(), gamePlacementName)
        }

        if (xButtonCloseResult) {
            val xButtonCloseKey = "${gamePlacementName}_x_button_close"

            // Add network eligibility to map
            val excludeNetworks = forceCloseV2Runtime.getPlacementXButtonExcludeNetworks()

            placementExcludeNetworksMap[xButtonCloseKey] = excludeNetworks
            Logger.d(
                "Feature:",
                "forceCloseButton: ForceCloseController: exclude networks for x button close: $excludeNetworks"
            )

            // Add force close X button time runtime
            updateForceCloseTimeMap(forceCloseV2Runtime.getPlacementForceCloseXButtonTimeRuntime(), gamePlacementName)
        }

        //feature health check
        FeatureHealth.checkEligibility(
            "ForceCloseV2$gamePlacementName",
            placementRuntimeEnabledMapping,
                errorMapping.toString(), logMapping.toString()
        )

        // Relies on ForceCloseV2Runtime's string form for the health report.
        val runtimeSet = "${forceCloseV2Runtime}"
        // Two booleans concatenated without a separator, for example "truefalse".
        val enabledStatus = "${forceCloseV2RuntimeSwitchAndPayer.first}${forceCloseV2RuntimeSwitchAndPayer.second}"

        return Pair(runtimeSet, enabledStatus)
    }

    //placement key -> force close time list
    private val placementForceCloseTimeMap = mutableMapOf<String, List<String>>()

    /**
     * Copies every runtime entry under a key prefixed with the placement name, so several
     * placements share one map. A repeated key overwrites the earlier entry.
     */
    private fun updateForceCloseTimeMap(forceCloseTimeMap: Map<String, List<String>>, gamePlacementName: String) {
        forceCloseTimeMap.forEach {
            val keyWithGamePlacement = "${gamePlacementName}_${it.key}"
            placementForceCloseTimeMap[keyWithGamePlacement] = it.value
        }
    }

    //placement close type key -> excluded network abbreviations
    private val placementExcludeNetworksMap = mutableMapOf<String, List<String>>()

    /**
     * Returns true when at least one placement is in a non-control variant. This also decides
     * whether FeatureHealth tracks the runtime.
     */
    override fun loadRuntime(): Boolean {
        var trackRuntime = false

        //read the experiment variant for each game placement
        //pair: <runtime, isEnabledbyExperiment>
        FeatureConstants.FORCE_CLOSE_V2_EXPERIMENT_LIST.forEachIndexed { index, experimentPair ->
            val experimentName = experimentPair.first
            val experimentPlacementList = experimentPair.second
            Logger.d("Feature:", "forceCloseButton: ForceCloseController: experiment = $experimentName")
            val placementExperiment = BaseViewHelper.getExperimentVariant2(AdmonMediation, experimentName)
            // This list is indexed in parallel with the experiment list, so the two must have the
            // same order and length.
            val gamePlacementName = FeatureConstants.EXPERIMENT_LIST_TO_GAME_PLACEMENT[index]
            val placementRuntime =
                loadGamePlacementsRuntimes(placementExperiment, experimentPlacementList, gamePlacementName)
            // Control placements add nothing to the health strings. An out-of-range variant still
            // adds its empty runtime and "-1@-1" status.
            if (placementExperiment != 0) {
                trackRuntime = true
                placementRuntimeString += placementRuntime.first + "@"
                placementEnableStatus += placementRuntime.second + "@"
            }
        }

        FeatureHealth.checkRuntime(
            "ForceCloseV2",
            trackRuntime,
            "${placementRuntimeString}${placementEnableStatus}",
            placementRuntimeString
        )

        return trackRuntime
    }

    /**
     * Must run when each full-screen ad hides. Without it, a pending job from the previous ad
     * could fire on the next one, or a grant or click flag could carry over.
     */
    fun onAdHidden() {
        Logger.d(
            "Feature:",
            "forceCloseButton: ForceCloseController: onAdHidden() called - cancelling all runnable and resetting state"
        )

        // Cancel the grant approval runnable
        onGrantApprovedRunnable?.cancel()
        onGrantApprovedRunnable = null

        // Cancel the close runnable
        closeCurrentAdRunnable?.cancel()
        closeCurrentAdRunnable = null

        // Cancel the x button runnable
        showXButtonRunnable?.cancel()
        showXButtonRunnable = null

        // Reset state variables
        isGrantApproved = false
        isAdClicked = false
        onForceCloseTimerReached = false
        forceCloseAdUnit = null

        // The native side is told to reset as well, after the local state.
        AdmonMediation.instance.featureController.featurePlatform.onAdHiddenNative()

        Logger.d("Feature:", "forceCloseButton: ForceCloseController: onAdHidden() completed - all state reset")
    }

    /**
     * Only Android consults this flag in canCloseCurrentAd.
     */
    fun onFullScreenAdClicked() {
        isAdClicked = true
    }

    /**
     * The reward callback grants at once instead of waiting for the 15 s job. If the close timer
     * has already fired, the ad closes right away; otherwise the timer job closes it later.
     */
    fun onUserRewarded() {
        // Cancel any existing grant approved runnable since we're handling it immediately
        onGrantApprovedRunnable?.cancel()
        onGrantApprovedRunnable = null
        
        // Set the flag immediately when user is rewarded
        isGrantApproved = true
        
        // Check if force close is eligible for this ad unit
        if (closeCurrentAdRunnable != null) {
            Logger.d("Feature:", "forceCloseButton: ForceCloseController: onUserRewarded() - force close is eligible, attempting to close")
            canCloseCurrentAd()
        } else {
            Logger.d("Feature:", "forceCloseButton: ForceCloseController: onUserRewarded() - force close not eligible for this ad, skipping close attempt")
        }
    }

    // schedules the force close and x button timers for the shown ad, using the time at the given index
    // force close times are read from placementForceCloseTimeMap[gamePlacement_mediationAdType] or placementForceCloseTimeMap[gamePlacement_mediationAdType_x_button]
    fun forceCloseCurrentAd(adUnit: AdUnit, indexForForceCloseTime: Int) {
        try {
            val gamePlacement = adUnit.gamePlacement
            val mediationAdType = adUnit.mediationAdType
            val network = adUnit.loadedNetwork
            
            // Check if any network is hardcoded off for iOS
            if (MediationUtil.isIOS()) {
                val hardcodedOffNetworks = MediationConstants.FORCE_CLOSE_IOS_NETWORKS_HARDCODED_OFF
                if (hardcodedOffNetworks.contains(MediationUtil.sanitizeData(network.lowercase()))) {
                    Logger.d("Feature:", "ForceClose: networks is hardcoded off for force close $network")
                    return
                }
            }
            if(MediationUtil.isAndroid()) {
                val hardcodedOffNetworks = MediationConstants.FORCE_CLOSE_ANDROID_NETWORKS_HARDCODED_OFF
                if (hardcodedOffNetworks.contains(MediationUtil.sanitizeData(network.lowercase()))) {
                    Logger.d("Feature:", "ForceClose: networks is hardcoded off for force close $network")
                    return
                }
            }

            // Store the ad unit for tracking purposes
            forceCloseAdUnit = adUnit

            Logger.d(
                "Feature:",
                "forceCloseButton: ForceCloseController: forceCloseCurrentAd() called with gamePlacement: $gamePlacement, mediationAdType: $mediationAdType, network: $network, index: $indexForForceCloseTime"
            )

            // Generate keys for force close time map
            val gamePlacementStr = MediationConstants.PLACEMENT_TYPE_ABBREVIATIONS[gamePlacement]
            val adTypeStr = MediationConstants.AD_TYPE_ABBREVIATIONS[mediationAdType]
            
            // Built from abbreviation tables, for example "<placement>_<adType>" and
            // "<placement>_<adType>_x_button". These must match the keys stored by
            // updateForceCloseTimeMap.
            val normalKey = "${gamePlacementStr}_${adTypeStr}"
            val xButtonKey = "${normalKey}_x_button"
            
            Logger.d(
                "Feature:",
                "forceCloseButton: ForceCloseController: generated keys - normal: $normalKey, xButton: $xButtonKey"
            )

            // Check if key exists for this combination
            if (!placementForceCloseTimeMap.containsKey(normalKey) && 
                !placementForceCloseTimeMap.containsKey(xButtonKey)) {
                Logger.d(
                    "Feature:",
                    "forceCloseButton: ForceCloseController: no force close configuration found for keys: $normalKey or $xButtonKey"
                )
                return
            }

            // Check if this network is enabled for force close
            val isNormalCloseEligible = isNetworkEligibleForClose(gamePlacement, network, "normal_close")
            val isXButtonEligible = isNetworkEligibleForClose(gamePlacement, network, "x_button_close")

            // Handle normal close (grant approval + timer + close) - only if eligible
            if (isNormalCloseEligible) {
                // An index past the end of the list, or text that is not a number, gives null, and
                // the close is not scheduled.
                val forceCloseTimeStr = placementForceCloseTimeMap[normalKey]?.getOrNull(indexForForceCloseTime)
                val forceCloseTime = forceCloseTimeStr?.toIntOrNull()
                
                Logger.d(
                    "Feature:",
                    "forceCloseButton: ForceCloseController: force close time for key $normalKey at index $indexForForceCloseTime: $forceCloseTime"
                )
                
                // If force close time is in the string mapping, then only perform force close logic
                if (forceCloseTime != null && forceCloseTime != -1) {
                    // Handle grant approval
                    if (gamePlacement == MediationConstants.AD_GAME_PLACEMENT_REWARDED) {
                        onGrantApprovedRunnable?.cancel()
                        onGrantApprovedRunnable = null
                        onGrantApprovedRunnable = ExecutorUtil.scheduleTask(
                        {
                            Logger.d(
                                "Feature:",
                                "forceCloseButton: ForceCloseController: grant approved runnable executed"
                            )
                            isGrantApproved = true
                            canCloseCurrentAd()
                        },
                        15000L, { exception: Exception ->
                            Logger.e(
                                "Feature:",
                                "forceCloseButton: ForceCloseController: exception while scheduling grant approval ad on force close $exception"
                            )
                        }
                        )
                    } else {
                        isGrantApproved = true
                    }

                    //countdown after which we actually check if we want to close the ad or not by checking other 2 callbacks
                    closeCurrentAdRunnable?.cancel()
                    closeCurrentAdRunnable = null
                    Logger.d(
                        "Feature:",
                        "forceCloseButton: ForceCloseController: scheduling force close ad runnable with delay: ${forceCloseTime * 1000L}ms"
                    )
                    // Delay in seconds converted to milliseconds, so an entry of "30" fires after
                    // 30000 ms.
                    closeCurrentAdRunnable = ExecutorUtil.scheduleTask(
                        {
                            Logger.d(
                                "Feature:",
                                "forceCloseButton: ForceCloseController: force close timer reached"
                            )
                            onForceCloseTimerReached = true
                            canCloseCurrentAd()
                        },
                        forceCloseTime * 1000L, { exception: Exception ->
                            Logger.e(
                                "Feature:",
                                "forceCloseButton: ForceCloseController: exception while scheduling force close timer reached ad on force close $exception"
                            )
                        }
                    )
                }
            }

            // Handle X button show - only if eligible
            if (isXButtonEligible) {
                // The entry is split on '^': "10^5" shows the button after 10 s and passes 5 as
                // the countdown.
                val xButtonForceCloseTimeStrList = placementForceCloseTimeMap[xButtonKey]?.getOrNull(indexForForceCloseTime)?.split("^")
                val xButtonShowTime = xButtonForceCloseTimeStrList?.getOrNull(0)?.toIntOrNull()
                val xButtonCountDown = xButtonForceCloseTimeStrList?.getOrNull(1)?.toIntOrNull()

                Logger.d(
                    "Feature:",
                    "forceCloseButton: ForceCloseController: x button show time: $xButtonShowTime, countdown: $xButtonCountDown"
                )

                // This return ends the method, since the X button is the last step. The normal
                // close scheduled above stays in place.
                if (xButtonShowTime == null || xButtonCountDown == null || xButtonShowTime == -1 || xButtonCountDown == -1) {
                    Logger.d(
                        "Feature:",
                        "forceCloseButton: ForceCloseController: invalid x button timing, xButtonShowTime = $xButtonShowTime xButtonCountDown = $xButtonCountDown"
                    )
                    return
                }
                
                showXButtonRunnable?.cancel()
                showXButtonRunnable = null
                showXButtonRunnable = ExecutorUtil.scheduleTask(
                    {
                        Logger.d(
                            "Feature:",
                            "forceCloseButton: ForceCloseController: showing x button with countdown: $xButtonCountDown"
                        )
                        // The show time is passed along with the countdown so the platform can
                        // report it, for example back through trackXButtonView.
                        AdmonMediation.instance.featureController.featurePlatform.showForceCloseXButton(
                            xButtonCountDown,
                            adUnit,
                            xButtonShowTime
                        )
                    },
                    xButtonShowTime * 1000L, { exception: Exception ->
                        Logger.e(
                            "Feature:",
                            "forceCloseButton: ForceCloseController: exception while scheduling x buttons how call$exception"
                        )
                    }
                )
            }
        } catch (exception: Exception) {
            Logger.e(
                "Feature:",
                "forceCloseButton: ForceCloseController: exception in forceCloseCurrentAd $exception"
            )
            BaseViewHelper.reportException(AdmonMediation, exception)
        }
    }

    override suspend fun updateEligibility() {
    }

    /**
     * Loads runtimes only when the app config enables the feature. A failure is logged and not
     * rethrown, so the feature stays unloaded without stopping the caller.
     */
    override suspend fun initialize() {
        try {
            if (isInitialized) {
                Logger.d("Feature:", "forceCloseButton: ForceCloseController: already initialized")
                return
            }
            isInitialized = true
            //initialise force close x button runtime
            if (!AdmonMediation.instance.admonConfig.featureForceClose()) {
                Logger.d("Feature:", "forceCloseButton: ForceCloseController: forceClose x button is hardcoded off")
                return
            }

            loadRuntime()
            Logger.d("Feature:", "forceCloseButton: ForceCloseController: initialize completed")
        } catch (exception: Exception) {
            Logger.e("Feature:", "forceCloseButton: ForceCloseController: initialize failed with exception", exception)
        }
    }
    /**
     * Passes the native close-type value through unchanged.
     */
    val adCloseType: Int
        get() = AdmonMediation.instance.featureController.featurePlatform.getDidForceCloseAdNative()

    /**
     * Native values 0 and 1 count as a forced close; any other value does not.
     */
    val didForceCloseAd: Boolean
        get() {
            val didForceCloseAdNative = AdmonMediation.instance.featureController.featurePlatform.getDidForceCloseAdNative()
            return didForceCloseAdNative == 0 || didForceCloseAdNative == 1
        }

    /**
     * Exposes the live map itself for read access, so later loads show up in it.
     */
    val placementsForceCloseTimeMap: Map<String, List<String>>
        get() = placementForceCloseTimeMap

    // Add tracking function for force close attempts
    fun trackForceCloseAttempt() {
        try {
            val adUnit = forceCloseAdUnit
            if (adUnit == null) {
                Logger.e("Feature:", "forceCloseButton: trackForceCloseAttempt: adUnit is null, skipping tracking")
                return
            }
            
            val adCloseType = AdmonMediation.instance.featureController.featurePlatform.getDidForceCloseAdNative()
            val didForceCloseAd = if (adCloseType == 1) 1 else 0
            
            AdmonMediation.instance.mediation.track(
                "ad_tracking_max",
                MediationUtil.getNameForGamePlacement(adUnit.gamePlacement),
                "attempt",
                AdmonMediation.instance.applicationData.screen,
                "${didForceCloseAd}",
                adUnit.loadedNetwork,
                "${adUnit.adUnitId}@${adUnit.networkPlacement}@${adUnit.name}"
            )
        } catch (exception: Exception) {
            Logger.e("Feature:", "forceCloseButton: trackForceCloseAttempt: exception occurred: $exception")
        }
    }

    /**
     * With multi-mediation on, only the unified tracker is called and the direct event is skipped.
     * Otherwise one event is sent, whose value is
     * "sessionNumOfTheDay@retryCountAtRequest@xButtonStartTime" and whose network field is
     * "loadedNetwork@cpm".
     */
    fun trackXButtonView(adUnit: AdUnit?, xButtonStartTime: Int) {
        try {
            if (adUnit == null) {
                Logger.e("Feature:", "forceCloseButton: trackXButtonView: adUnit is null, skipping tracking")
                return
            }
            
            if(AdmonMediation.instance.mediation.getIsMultiMediationEnabled()) {
                AdmonMediation.instance.featureController.unifiedTracking.xButtonViewTracking(adUnit, xButtonStartTime)
                return
            }
            AdmonMediation.instance.mediation.track(
                "ad_tracking_max",
                MediationUtil.getNameForGamePlacement(adUnit.gamePlacement),
                "x_button_view",
                AdmonMediation.instance.applicationData.screen,
                "${AdmonMediation.instance.applicationData.sessionNumOfTheDay}@${adUnit.retryCountAtRequest}@${xButtonStartTime}",
                "${adUnit.loadedNetwork}@${adUnit.cpm}",
                "${adUnit.adUnitId}@${adUnit.networkPlacement}@${adUnit.name}"
            )
        } catch (exception: Exception) {
            Logger.e("Feature:", "forceCloseButton: trackXButtonView: exception occurred: $exception")
        }
    }
}
