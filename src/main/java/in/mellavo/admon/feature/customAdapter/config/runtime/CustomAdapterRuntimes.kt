/*
 * Keeps custom adapter settings for banner, interstitial and rewarded ads and decides which
 * variants use the external flow. loadCustomAdapterRuntimes is the entry point. It first refreshes
 * the three CustomAdapterExternalFlowRuntimeData holders from config keys and reports each outcome
 * to FeatureHealth, then parses a colon-separated switch string into per-type variant lists. The
 * getExternalFlow getters route an ad type constant to its holder, and the getFlowToUseFor methods
 * compare a variant against the stored external switch lists. Until loading runs, the getters
 * return the holders' starting values and the flow methods return an empty string.
 */
package `in`.mellavo.admon.feature.customAdapter.config.runtime

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

// ad types: 1 = interstitial, 2 = banner, 3 = rewarded
class CustomAdapterRuntimes {
    /**
     * One holder per ad type; each is created once and updated in place by
     * loadExternalFlowRuntimes.
     */
    private val customAdapterExternalFlowBannerRuntimeData: CustomAdapterExternalFlowRuntimeData
    private val customAdapterExternalFlowInterstitialRuntimeData: CustomAdapterExternalFlowRuntimeData
    private val customAdapterExternalFlowRewardedRuntimeData: CustomAdapterExternalFlowRuntimeData
    /**
     * Raw switch fields taken from the flow switch string. The external ones hold '_'-separated
     * variant numbers read by the getFlowToUseFor methods, and an empty value means no variant
     * uses the external flow.
     */
    private var internalFlowSwitchBanner: String
    private var internalFlowSwitchInterstitial: String
    private var internalFlowSwitchRewarded: String
    private var externalFlowSwitchBanner: String
    private var externalFlowSwitchInterstitial: String
    private var externalFlowSwitchRewarded: String

    init {
        customAdapterExternalFlowBannerRuntimeData = CustomAdapterExternalFlowRuntimeData()
        customAdapterExternalFlowInterstitialRuntimeData = CustomAdapterExternalFlowRuntimeData()
        customAdapterExternalFlowRewardedRuntimeData = CustomAdapterExternalFlowRuntimeData()
        internalFlowSwitchBanner = ""
        internalFlowSwitchRewarded = ""
        internalFlowSwitchInterstitial = ""
        externalFlowSwitchBanner = ""
        externalFlowSwitchRewarded = ""
        externalFlowSwitchInterstitial = ""
    }

    /**
     * For each ad type, joins the 'cont' runtime and the 'var' runtime with '##', so loadRuntimes
     * always sees at least two entries. The 'cont' value comes first, so it wins when both entries
     * match the variant.
     */
    private fun loadExternalFlowRuntimes(bannerVariant: Int, interstitialVariant: Int, videoVariant: Int) {
        val runtimeDataBanner = AdmonMediation.instance.admonConfig.getRuntime("admon_eca_banner_cont") + "##" +
                AdmonMediation.instance.admonConfig.getRuntime("admon_eca_banner_var")
        // Success or failure is reported together with the combined raw string and the holder's
        // toString. After a failure, that toString still shows the earlier or starting values.
        if (customAdapterExternalFlowBannerRuntimeData.loadRuntimes(runtimeDataBanner, bannerVariant)) {
            FeatureHealth.checkRuntime(
                "CustomAdapter_" + MediationUtil.getIdentifierForAdType(MediationConstants.AD_TYPE_BANNER),
                true, runtimeDataBanner, customAdapterExternalFlowBannerRuntimeData.toString()
            )
        } else {
            FeatureHealth.checkRuntime(
                "CustomAdapter_" + MediationUtil.getIdentifierForAdType(MediationConstants.AD_TYPE_BANNER),
                false, runtimeDataBanner, customAdapterExternalFlowBannerRuntimeData.toString()
            )
        }
        // Same steps for interstitial ads, using interstitialVariant.
        val runtimeDataInterstitial = AdmonMediation.instance.admonConfig.getRuntime("admon_eca_inter_cont") + "##" +
                AdmonMediation.instance.admonConfig.getRuntime("admon_eca_inter_var")
        if (customAdapterExternalFlowInterstitialRuntimeData.loadRuntimes(runtimeDataInterstitial, interstitialVariant)) {
            FeatureHealth.checkRuntime(
                "CustomAdapter_" + MediationUtil.getIdentifierForAdType(MediationConstants.AD_TYPE_INTERSTITIAL),
                true, runtimeDataInterstitial, customAdapterExternalFlowInterstitialRuntimeData.toString()
            )
        } else {
            FeatureHealth.checkRuntime(
                "CustomAdapter_" + MediationUtil.getIdentifierForAdType(MediationConstants.AD_TYPE_INTERSTITIAL),
                false, runtimeDataInterstitial, customAdapterExternalFlowInterstitialRuntimeData.toString()
            )
        }
        // Rewarded ads use the w2e keys and the videoVariant argument.
        val runtimeDataRewarded = AdmonMediation.instance.admonConfig.getRuntime("admon_eca_w2e_cont") + "##" +
                AdmonMediation.instance.admonConfig.getRuntime("admon_eca_w2e_var")
        if (customAdapterExternalFlowRewardedRuntimeData.loadRuntimes(runtimeDataRewarded, videoVariant)) {
            FeatureHealth.checkRuntime(
                "CustomAdapter_" + MediationUtil.getIdentifierForAdType(MediationConstants.AD_TYPE_REWARDED),
                true, runtimeDataRewarded, customAdapterExternalFlowRewardedRuntimeData.toString()
            )
        } else {
            FeatureHealth.checkRuntime(
                "CustomAdapter_" + MediationUtil.getIdentifierForAdType(MediationConstants.AD_TYPE_REWARDED),
                false, runtimeDataRewarded, customAdapterExternalFlowRewardedRuntimeData.toString()
            )
        }
    }

    /**
     * Each getter below maps an ad type constant to its holder. Any other value returns the number
     * the holder starts with, here -1.0.
     */
    fun getExternalFlowCeilMultiplier(adType: Int): Double = when (adType) {
        MediationConstants.AD_TYPE_REWARDED -> customAdapterExternalFlowRewardedRuntimeData.ceilMultiplier
        MediationConstants.AD_TYPE_BANNER -> customAdapterExternalFlowBannerRuntimeData.ceilMultiplier
        MediationConstants.AD_TYPE_INTERSTITIAL -> customAdapterExternalFlowInterstitialRuntimeData.ceilMultiplier
        else -> -1.0
    }

    fun getExternalFlowFloorMultiplier(adType: Int): Double = when (adType) {
        MediationConstants.AD_TYPE_REWARDED -> customAdapterExternalFlowRewardedRuntimeData.floorMultiplier
        MediationConstants.AD_TYPE_BANNER -> customAdapterExternalFlowBannerRuntimeData.floorMultiplier
        MediationConstants.AD_TYPE_INTERSTITIAL -> customAdapterExternalFlowInterstitialRuntimeData.floorMultiplier
        else -> -1.0
    }

    /**
     * Unknown ad types get 0.
     */
    fun getExternalFlowLoadSuccessIncrementValue(adType: Int): Int = when (adType) {
        MediationConstants.AD_TYPE_REWARDED -> customAdapterExternalFlowRewardedRuntimeData.loadSuccessSentIncrementValue
        MediationConstants.AD_TYPE_BANNER -> customAdapterExternalFlowBannerRuntimeData.loadSuccessSentIncrementValue
        MediationConstants.AD_TYPE_INTERSTITIAL -> customAdapterExternalFlowInterstitialRuntimeData.loadSuccessSentIncrementValue
        else -> 0
    }

    /**
     * Unknown ad types get 3600, the holder's own starting value.
     */
    fun getExternalFlowLoadedAdFlushTime(adType: Int): Int = when (adType) {
        MediationConstants.AD_TYPE_REWARDED -> customAdapterExternalFlowRewardedRuntimeData.loadedAdFlushTime
        MediationConstants.AD_TYPE_BANNER -> customAdapterExternalFlowBannerRuntimeData.loadedAdFlushTime
        MediationConstants.AD_TYPE_INTERSTITIAL -> customAdapterExternalFlowInterstitialRuntimeData.loadedAdFlushTime
        else -> 3600
    }

    fun getExternalFlowLoadedAdNotShownCount(adType: Int): Int = when (adType) {
        MediationConstants.AD_TYPE_REWARDED -> customAdapterExternalFlowRewardedRuntimeData.loadedAdNotShownCount
        MediationConstants.AD_TYPE_BANNER -> customAdapterExternalFlowBannerRuntimeData.loadedAdNotShownCount
        MediationConstants.AD_TYPE_INTERSTITIAL -> customAdapterExternalFlowInterstitialRuntimeData.loadedAdNotShownCount
        else -> 4
    }

    /**
     * Unknown ad types get 2; holder values are returned without a range check.
     */
    fun getExternalFlowMaxLiveRequest(adType: Int): Int = when (adType) {
        MediationConstants.AD_TYPE_REWARDED -> customAdapterExternalFlowRewardedRuntimeData.maxLiveRequest
        MediationConstants.AD_TYPE_BANNER -> customAdapterExternalFlowBannerRuntimeData.maxLiveRequest
        MediationConstants.AD_TYPE_INTERSTITIAL -> customAdapterExternalFlowInterstitialRuntimeData.maxLiveRequest
        else -> 2
    }

    /**
     * A loaded holder value has been clamped to at least 1, so a known ad type never yields less
     * than 1; unknown types get 5.
     */
    fun getExternalFlowNextLineRequestGap(adType: Int): Int = when (adType) {
        MediationConstants.AD_TYPE_REWARDED -> customAdapterExternalFlowRewardedRuntimeData.nextLineRequestGap
        MediationConstants.AD_TYPE_BANNER -> customAdapterExternalFlowBannerRuntimeData.nextLineRequestGap
        MediationConstants.AD_TYPE_INTERSTITIAL -> customAdapterExternalFlowInterstitialRuntimeData.nextLineRequestGap
        else -> 5
    }

    fun getExternalFlowRestartOnCloseValue(adType: Int): Boolean = when (adType) {
        MediationConstants.AD_TYPE_REWARDED -> customAdapterExternalFlowRewardedRuntimeData.restartOnClose
        MediationConstants.AD_TYPE_BANNER -> customAdapterExternalFlowBannerRuntimeData.restartOnClose
        MediationConstants.AD_TYPE_INTERSTITIAL -> customAdapterExternalFlowInterstitialRuntimeData.restartOnClose
        else -> false
    }

    /**
     * The holder value is returned as parsed from the config, without a range check.
     */
    fun getExternalFlowTrackingSamplingRate(adType: Int): Double = when (adType) {
        MediationConstants.AD_TYPE_REWARDED -> customAdapterExternalFlowRewardedRuntimeData.trackingSamplingRate
        MediationConstants.AD_TYPE_BANNER -> customAdapterExternalFlowBannerRuntimeData.trackingSamplingRate
        MediationConstants.AD_TYPE_INTERSTITIAL -> customAdapterExternalFlowInterstitialRuntimeData.trackingSamplingRate
        else -> 1.0
    }

    fun getExternalFlowWaterfallStartTimeGap(adType: Int): Int = when (adType) {
        MediationConstants.AD_TYPE_REWARDED -> customAdapterExternalFlowRewardedRuntimeData.waterfallStartTimeGap
        MediationConstants.AD_TYPE_BANNER -> customAdapterExternalFlowBannerRuntimeData.waterfallStartTimeGap
        MediationConstants.AD_TYPE_INTERSTITIAL -> customAdapterExternalFlowInterstitialRuntimeData.waterfallStartTimeGap
        else -> 30
    }

    /**
     * Returns "external_flow" when bannerVariant appears in the '_'-separated banner switch list,
     * otherwise an empty string. Example: the switch "4_x_7" with variant 7 skips "x" and returns
     * "external_flow", while variant 5 returns "".
     */
    fun getFlowToUseForBanners(bannerVariant: Int): String {
        if (externalFlowSwitchBanner.isNotEmpty()) {
            val parts = externalFlowSwitchBanner.split("_").toTypedArray()
            for (part in parts) {
                // Non-numeric parts, including the empty one produced by "4__7", are skipped
                // instead of throwing.
                val versionSwitch = part.toIntOrNull() ?: continue
                if (versionSwitch == bannerVariant) {
                    return "external_flow"
                }
            }
        }
        return ""
    }

    /**
     * Same matching as for banners, against the interstitial switch list.
     */
    fun getFlowToUseForInterstitials(interstitialVariant: Int): String {
        if (externalFlowSwitchInterstitial.isNotEmpty()) {
            val parts = externalFlowSwitchInterstitial.split("_").toTypedArray()
            for (part in parts) {
                val versionSwitch = part.toIntOrNull() ?: continue
                if (versionSwitch == interstitialVariant) {
                    return "external_flow"
                }
            }
        }
        return ""
    }

    /**
     * Same matching as for banners, against the rewarded switch list.
     */
    fun getFlowToUseForRewarded(rewardedVariant: Int): String {
        if (externalFlowSwitchRewarded.isNotEmpty()) {
            val parts = externalFlowSwitchRewarded.split("_").toTypedArray()
            for (part in parts) {
                val versionSwitch = part.toIntOrNull() ?: continue
                if (versionSwitch == rewardedVariant) {
                    return "external_flow"
                }
            }
        }
        return ""
    }

    /**
     * Must run before the getters and flow methods give config-driven answers. The external flow
     * holders are reloaded even when flowSwitchRuntimeData is null or empty; only the switch
     * parsing is skipped in that case.
     */
    fun loadCustomAdapterRuntimes(
        flowSwitchRuntimeData: String?, bannerVariant: Int,
        interstitialVariant: Int, videoVariant: Int
    ) {
        loadExternalFlowRuntimes(bannerVariant, interstitialVariant, videoVariant)
        try {
            // Returning here keeps the switch values from any earlier call.
            if (flowSwitchRuntimeData.isNullOrEmpty()) {
                return
            }
            val parts = flowSwitchRuntimeData.split(":").toTypedArray()
            // A string with fewer than six colon fields changes nothing. Fields 0 to 2 are the
            // internal switches for banner, interstitial and rewarded ads.
            if (parts.size >= 6) {
                internalFlowSwitchBanner = parts[0]
                internalFlowSwitchInterstitial = parts[1]
                internalFlowSwitchRewarded = parts[2]
                // With multi-mediation enabled, the external switches come from fields 6 to 8 and
                // stay unchanged when the string has fewer than nine fields; otherwise fields 3 to
                // 5 are used. Example: "a:b:c:1:2:3:4_5:6:7" sets the banner switch to "4_5" when
                // enabled and to "1" when not.
                if (AdmonMediation.instance.mediation
                        .getIsMultiMediationEnabled()
                ) {
                    if (parts.size >= 9) {
                        externalFlowSwitchBanner = parts[6]
                        externalFlowSwitchInterstitial = parts[7]
                        externalFlowSwitchRewarded = parts[8]
                    }
                } else {
                    externalFlowSwitchBanner = parts[3]
                    externalFlowSwitchInterstitial = parts[4]
                    externalFlowSwitchRewarded = parts[5]
                }
                Logger.d(
                    "Debug:",
                    "mediation log: max: customAdapter: flow switches loadRuntimes: externalFlowSwitchBanner: $externalFlowSwitchBanner"
                )
                Logger.d(
                    "Debug:",
                    "mediation log: max: customAdapter: flow switches loadRuntimes: externalFlowSwitchInterstitial: $externalFlowSwitchInterstitial"
                )
                Logger.d(
                    "Debug:",
                    "mediation log: max: customAdapter: flow switches loadRuntimes: externalFlowSwitchRewarded: $externalFlowSwitchRewarded"
                )
            }
        } catch (e: Exception) {
            // Any exception thrown while parsing the switches is logged rather than thrown to the
            // caller.
            AdmonMediation.instance.admonConfig
                .logException(Exception("mediation log: max: customAdapter: error in parsing runtimes for flow switches: $e"))
        }
    }

    /**
     * Gives an '@'-joined key=value dump of the six switch strings, with no trailing separator.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("internalFlowSwitchBanner=").append(internalFlowSwitchBanner).append("@")
        sb.append("internalFlowSwitchInterstitial=").append(internalFlowSwitchInterstitial)
            .append("@")
        sb.append("internalFlowSwitchRewarded=").append(internalFlowSwitchRewarded).append("@")
        sb.append("externalFlowSwitchBanner=").append(externalFlowSwitchBanner).append("@")
        sb.append("externalFlowSwitchInterstitial=").append(externalFlowSwitchInterstitial)
            .append("@")
        sb.append("externalFlowSwitchRewarded=").append(externalFlowSwitchRewarded)
        return sb.toString()
    }
}
