/*
 * Chooses, for each ad format (banner, interstitial, rewarded video, rewarded video backfill and
 * app open), which ad unit ids the mediation layer will load, and stores the choice in the shared
 * mediationData. updateConfig runs first. It parses this client's entry of the "maxAds" runtime
 * array into maxConfig, reads each format's experiment variant, and resets a variant to 0 when its
 * minimum build is unknown or above the app build. updateSessionConfig then takes a feature
 * controller and picks a user type per format from the variant's order string and eligibility
 * checks. It resolves each type to an ad unit list through a chain of fallbacks, trims the list to
 * the allowed count and reports the counts in a tracking event. It ends by clearing maxConfig, so
 * every method that reads maxConfig must run before that point.
 */
package `in`.mellavo.admon.mediation.config

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.automation.AutomationData
import `in`.mellavo.admon.health.ConfigHealth
import `in`.mellavo.admon.mediation.config.model.MaxConfig
import `in`.mellavo.admon.model.FeatureControllerInterface
import `in`.mellavo.admon.util.GameSpecificUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

import java.util.ArrayList

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject

/**
 * Holds no state except the parsed config; the variants, user types and chosen ad units all live
 * in AdmonMediation.instance.mediation.mediationData, which the getters below read back.
 */
internal class MediationConfig {

    /**
     * Parsed per-client ad config. It is non-null from construction until updateSessionConfig sets
     * it to null, and every method that reads it dereferences it with !!.
     */
    private var maxConfig: MaxConfig? = null

    /**
     * Starts with an empty MaxConfig, so reads that happen before a successful parse, or without
     * one, still have an object to query.
     */
    init {
        maxConfig = MaxConfig()
    }

    /**
     * The parse must come before the variant checks, because updateUserVariant compares each
     * variant against minimum builds taken from the freshly parsed maxConfig.
     */
    fun updateConfig(configDownloadManager: ConfigDownloadManager) {
        Logger.d("Config:", "MediationConfig: updateConfig")
        updateMaxConfig(configDownloadManager.getRuntimeArray("maxAds"))
        checkAndUpdateUserVariant()
    }

    /**
     * App open has only two outcomes here. The type becomes "bd" when the variant's order string
     * is valid and base default eligibility passes for that variant's minimum build; otherwise the
     * stored type is left as it was. The order string itself is never split or walked.
     */
    private fun checkAndUpdateAppOpenUserType(featureInstance: FeatureControllerInterface) {
        Logger.d("Config:", "MediationConfig: checkAndUpdateAppOpenUserType")
        val appOpenVariant: Int = AdmonMediation.instance.mediation.mediationData.getUserConfig().appOpenVariant
        val appOpenConfig = maxConfig!!.appOpenConfig.getOrder(appOpenVariant)
        if (MediationUtil.isValidString(appOpenConfig)) {
            if (featureInstance.getBaseDefaultEligibility(
                    appOpenVariant,
                    maxConfig!!.appOpenConfig.getBuildNum(appOpenVariant)
                )
            ) {
                AdmonMediation.instance.mediation.mediationData.setAppOpenUserType("bd")
            }
        }
    }

    /**
     * Sets the banner user type from the variant's order string. If base default eligibility
     * holds, the type becomes "bd", and it is raised to "bd_dt" when DT build eligibility also
     * holds. Otherwise the '^'-separated order is walked entry by entry. Nothing is written when
     * the order string is invalid.
     */
    private fun checkAndUpdateBannerUserType(featureInstance: FeatureControllerInterface) {
        Logger.d("Config:", "MediationConfig: checkAndUpdateBannerUserType")
        val bannerVariant: Int = AdmonMediation.instance.mediation.mediationData.getUserConfig().bannerVariant
        val bannerConfig = maxConfig!!.bannerConfig.getOrder(bannerVariant)
        if (MediationUtil.isValidString(bannerConfig)) {
            if (featureInstance.getBaseDefaultEligibility(
                    bannerVariant,
                    maxConfig!!.bannerConfig.getBuildNum(bannerVariant)
                )
            ) {
                AdmonMediation.instance.mediation.mediationData.setBannerUserType("bd")
                if (featureInstance.getDTBuildBannerEligibility(bannerVariant)) {
                    AdmonMediation.instance.mediation.mediationData.setBannerUserType("bd_dt")
                }
            } else {
                // Splits the order on '^' and drops trailing empty pieces, so "ec^pc^tb" gives
                // [ec, pc, tb] and "ec^pc^" gives [ec, pc].
                val order = bannerConfig!!.split("\\^".toRegex())
                    .dropLastWhile { it.isEmpty() }.toTypedArray()
                Logger.d("Feature:", "doubleBanners: order: $order")
                // the first entry of the order the user is eligible for decides the user type
                for (s in order) {
                    // Entries that match no branch, such as "d", write nothing, so the loop moves
                    // on to the next entry.
                    when (s) {
                        "ec" -> {
                            if (featureInstance.getEarlyCohortBannerEligibility(bannerVariant)) {
                                AdmonMediation.instance.mediation.mediationData.setBannerUserType("ec")
                            }
                        }
                        "pc" -> {
                            if (featureInstance.getPriceCeilingBannerEligibility()) {
                                AdmonMediation.instance.mediation.mediationData.setBannerUserType("pc")
                            }
                        }
                        "tb" -> {
                            if (featureInstance.getDoubleBannersEligibility()) {
                                AdmonMediation.instance.mediation.mediationData.setBannerUserType("tb")
                            }
                        }
                        "d_dt" -> {
                            if (featureInstance.getDTBuildBannerEligibility(bannerVariant)) {
                                AdmonMediation.instance.mediation.mediationData.setBannerUserType("d_dt")
                            }
                        }
                        "ec_dt" -> {
                            // The combined DT types need both the plain eligibility and the DT
                            // build eligibility. For example, "ec_dt" stays unset when only early
                            // cohort eligibility holds.
                            if (featureInstance.getEarlyCohortBannerEligibility(bannerVariant) && featureInstance.getDTBuildBannerEligibility(
                                    bannerVariant
                                )
                            ) {
                                AdmonMediation.instance.mediation.mediationData.setBannerUserType("ec_dt")
                            }
                        }
                        "pc_dt" -> {
                            if (featureInstance.getPriceCeilingBannerEligibility() && featureInstance.getDTBuildBannerEligibility(
                                    bannerVariant
                                )
                            ) {
                                AdmonMediation.instance.mediation.mediationData.setBannerUserType("pc_dt")
                            }
                        }
                    }
                    // Ends the walk as soon as the stored banner type differs from "d". With order
                    // [pc, tb], both eligible and the type at "d" beforehand, the type ends as
                    // "pc", because the loop breaks before "tb" is checked.
                    if (AdmonMediation.instance.mediation.mediationData.getUserConfig().bannerUserType != "d") break
                }
            }
        }
    }

    /**
     * Same scheme as the banner method, applied to interstitials. The differences are that each
     * order entry may carry a '.' suffix and that the walk recognises only "ec_dt", "ec" and
     * "d_dt".
     */
    private fun checkAndUpdateInterstitialUserType(featureInstance: FeatureControllerInterface) {
        Logger.d("Config:", "MediationConfig: checkAndUpdateInterstitialUserType")
        val interstitialVariant: Int =
            AdmonMediation.instance.mediation.mediationData.getUserConfig().interstitialVariant
        val interstitialConfig = maxConfig!!.interstitialConfig.getOrder(interstitialVariant)
        if (MediationUtil.isValidString(interstitialConfig)) {
            if (featureInstance.getBaseDefaultEligibility(
                    interstitialVariant,
                    maxConfig!!.interstitialConfig.getBuildNum(interstitialVariant)
                )
            ) {
                AdmonMediation.instance.mediation.mediationData.setInterstitialUserType("bd")
                if (featureInstance.getDTBuildInterstitialEligibility(interstitialVariant)) {
                    AdmonMediation.instance.mediation.mediationData.setInterstitialUserType("bd_dt")
                }
            } else {
                // An order such as "ec_dt.a^ec" yields [ec_dt.a, ec], so the walk tests "ec_dt"
                // first and then "ec".
                val order = interstitialConfig!!.split("\\^".toRegex())
                    .dropLastWhile { it.isEmpty() }.toTypedArray()
                for (ss in order) {
                    // only the part before the first '.' names the user type
                    val s = ss.split("\\.".toRegex())
                        .dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                    // Empty names are skipped. Because the break check sits inside this block, an
                    // empty name also never ends the walk.
                    if (MediationUtil.isValidString(s)) {
                        when (s) {
                            "ec_dt" -> {
                                if (featureInstance.getEarlyCohortInterstitialEligibility(
                                        interstitialVariant
                                    ) && featureInstance.getDTBuildInterstitialEligibility(
                                        interstitialVariant
                                    )
                                ) {
                                    AdmonMediation.instance.mediation.mediationData.setInterstitialUserType("ec_dt")
                                }
                            }
                            "ec" -> {
                                if (featureInstance.getEarlyCohortInterstitialEligibility(
                                        interstitialVariant
                                    )
                                ) {
                                    AdmonMediation.instance.mediation.mediationData.setInterstitialUserType("ec")
                                }
                            }
                            "d_dt" -> {
                                if (featureInstance.getDTBuildInterstitialEligibility(
                                        interstitialVariant
                                    )
                                ) {
                                    AdmonMediation.instance.mediation.mediationData.setInterstitialUserType("d_dt")
                                }
                            }
                        }
                        // Same early exit as for banners: the first entry that leaves the stored
                        // interstitial type as something other than "d" wins.
                        if (AdmonMediation.instance.mediation.mediationData.getUserConfig().interstitialUserType != "d") break
                    }
                }
            }
        }
    }

    /**
     * All four checks must finish before updateAdUnitConfig, which selects ad units from the types
     * set here.
     */
    private fun checkAndUpdateUserType(featureInstance: FeatureControllerInterface) {
        Logger.d("Config:", "MediationConfig: checkAndUpdateUserType")
        checkAndUpdateBannerUserType(featureInstance)
        checkAndUpdateInterstitialUserType(featureInstance)
        checkAndUpdateVideoUserType(featureInstance)
        checkAndUpdateAppOpenUserType(featureInstance)
    }

    /**
     * Copies each format's experiment variant from admonConfig into mediationData and logs each
     * value. It then lets updateUserVariant reset any variant the current build cannot use. Later
     * steps only read variants from mediationData.
     */
    private fun checkAndUpdateUserVariant() {
        Logger.d("Config:", "MediationConfig: checkAndUpdateUserVariant")
        AdmonMediation.instance.mediation.mediationData.setBannerVariant(
            AdmonMediation.instance.admonConfig.getExperimentVariant("admon_banner_max"))
        Logger.d(
            "Feature:",
            "ABInfra: admon_banner_max: " + AdmonMediation.instance.mediation.mediationData.getUserConfig().bannerVariant
        )

        AdmonMediation.instance.mediation.mediationData.setInterstitialVariant(
            AdmonMediation.instance.admonConfig.getExperimentVariant("admon_inter_max"))
        Logger.d(
            "Feature:",
            "ABInfra: admon_inter_max: " + AdmonMediation.instance.mediation.mediationData.getUserConfig().interstitialVariant
        )

        AdmonMediation.instance.mediation.mediationData.setVideoVariant(
            AdmonMediation.instance.admonConfig.getExperimentVariant("admon_w2e_max"))
        Logger.d(
            "Feature:",
            "ABInfra: admon_w2e_max: " + AdmonMediation.instance.mediation.mediationData.getUserConfig().videoVariant
        )

        AdmonMediation.instance.mediation.mediationData.setAppOpenVariant(
            AdmonMediation.instance.admonConfig.getExperimentVariant("admon_appopen_max"))
        Logger.d(
            "Feature:",
            "ABInfra: admon_appopen_max: " + AdmonMediation.instance.mediation.mediationData.getUserConfig().appOpenVariant
        )

        updateUserVariant()
    }

    /**
     * Rewarded video version of the banner method. The type becomes "bd" or "bd_dt" on base
     * default eligibility; otherwise it becomes the first of "ec_dt", "ec" and "d_dt" in the '^'
     * order that the user qualifies for.
     */
    private fun checkAndUpdateVideoUserType(featureInstance: FeatureControllerInterface) {
        Logger.d("Config:", "MediationConfig: checkAndUpdateVideoUserType")
        val videoVariant: Int = AdmonMediation.instance.mediation.mediationData.getUserConfig().videoVariant
        val videoConfig = maxConfig!!.videoConfig.getOrder(videoVariant)
        if (MediationUtil.isValidString(videoConfig)) {
            if (featureInstance.getBaseDefaultEligibility(
                    videoVariant,
                    maxConfig!!.videoConfig.getBuildNum(videoVariant)
                )
            ) {
                AdmonMediation.instance.mediation.mediationData.setVideoUserType("bd")
                if (featureInstance.getDTBuildVideoEligibility(videoVariant)) {
                    AdmonMediation.instance.mediation.mediationData.setVideoUserType("bd_dt")
                }
            } else {
                val order = videoConfig!!.split("\\^".toRegex())
                    .dropLastWhile { it.isEmpty() }.toTypedArray()
                for (s in order) {
                    when (s) {
                        "ec_dt" -> {
                            if (featureInstance.getEarlyCohortVideoEligibility(videoVariant) && featureInstance.getDTBuildVideoEligibility(
                                    videoVariant
                                )
                            ) {
                                AdmonMediation.instance.mediation.mediationData.setVideoUserType("ec_dt")
                            }
                        }
                        "ec" -> {
                            if (featureInstance.getEarlyCohortVideoEligibility(videoVariant)) {
                                AdmonMediation.instance.mediation.mediationData.setVideoUserType("ec")
                            }
                        }
                        "d_dt" -> {
                            if (featureInstance.getDTBuildVideoEligibility(videoVariant)) {
                                AdmonMediation.instance.mediation.mediationData.setVideoUserType("d_dt")
                            }
                        }
                    }
                    // Early exit once the stored video type is anything other than "d".
                    if (AdmonMediation.instance.mediation.mediationData.getUserConfig().videoUserType != "d") break
                }
            }
        }
    }

    /**
     * Order matters for the backfill step. It reads videoUserType before updateVideoAdUnitConfig
     * may rewrite it, so an "ec_dt" type with no valid video DT list is still seen as "ec_dt"
     * there.
     */
    private fun updateAdUnitConfig(featureInstance: FeatureControllerInterface) {
        Logger.d("Config:", "MediationConfig: updateAdUnitConfig")
        updateBannerAdUnitConfig(featureInstance)
        updateInterstitialAdUnitConfig(featureInstance)
        updateRvBackfillAdUnitConfig()
        updateVideoAdUnitConfig()
        updateAppOpenAdUnitConfig()
    }

    /**
     * Returns early when app open mediation is off, leaving whatever app open ad units
     * mediationData already holds.
     */
    private fun updateAppOpenAdUnitConfig() {
        if (!AdmonMediation.instance.admonConfig.mediationAppOpenEnabled()) return
        Logger.d("Config:", "MediationConfig: updateAppOpenAdUnitConfig")
        val appOpenVariant = AdmonMediation.instance.mediation.mediationData.getUserConfig().appOpenVariant
        var adUnitConfigStr: List<String>? = null
        // Only "bd" picks the base default list. Any other type, or a "bd" variant without a valid
        // list, falls through to the variant's default list and then to the built-in unit.
        if (AdmonMediation.instance.mediation.mediationData.getUserConfig().appOpenUserType == "bd") {
            adUnitConfigStr = validateAdUnitConfig(maxConfig!!.appOpenConfig.getBaseDefaultConfig(appOpenVariant))
        }
        if (adUnitConfigStr == null) {
            adUnitConfigStr = validateAdUnitConfig(maxConfig!!.appOpenConfig.getDefaultConfig(appOpenVariant))
        }
        // Last resort when neither config list is valid: a single built-in ad unit, so
        // adUnitConfigStr is non-null from here on.
        if (!MediationUtil.isValidList(adUnitConfigStr)) {
            adUnitConfigStr = ArrayList(
                listOf(
                    GameSpecificUtil.maxDefaultAppOpenAdUnit()
                )
            )
        }

        // Upper bound from the limited-init feature on how many app open units are set up. The
        // same value feeds the tracking figures and the final take.
        var adTypeInstanceCount =
            AdmonMediation.instance.featureController.limitedAdTypesInit.getMaxNumOfAdUnitsToInit(
                "APP_OPEN"
            )
        // -1 stands for no limit on the number of ad units
        if (adTypeInstanceCount == Int.MAX_VALUE) adTypeInstanceCount = -1
        val oTrack = AdmonMediation.instance.featureController.limitedAdTypesInit.trackO
        val sTrack = AdmonMediation.instance.featureController.limitedAdTypesInit.trackS
        val activeAppOpenIds = adTypeInstanceCount.toString() + "@" + appOpenVariant
        // Counts the units the limit leaves out. With 3 units, a limit of 2 and variant 4 this
        // gives "1@4"; with no limit it gives "0@4". The active figure above reports the raw
        // limit, so an unlimited run reports "-1@4".
        val deleteAppOpenLoaders = (adUnitConfigStr!!.size - if (adTypeInstanceCount == -1) adUnitConfigStr.size else adTypeInstanceCount).toString() + "@" + appOpenVariant
        // Reports the active and dropped counts together with the limiter's trackO and trackS
        // values. It runs before the automation override, so the figures describe the list derived
        // from config.
        AdmonMediation.instance.mediation.track(
            "ad_crashes_bounce",
            "app_open",
            "selective_de_init",
            oTrack,
            activeAppOpenIds,
            deleteAppOpenLoaders,
            sTrack
        )
        // Test automation can replace the list with its own non-empty one; the limit below still
        // applies to the replacement.
        if (AdmonMediation.instance.isAutomationRunning) {
            Logger.d("Automation:", "ab infra APP OPEN config = $adUnitConfigStr")
            val automationAdUnitConfig: List<String> = AutomationData.instance
                .getAdUnitConfig("APP_OPEN", false)
            if (automationAdUnitConfig.isNotEmpty()) adUnitConfigStr = automationAdUnitConfig
            Logger.d(
                "Automation:",
                "ab infra APP OPEN config after automation change = $adUnitConfigStr"
            )
        }
        // Stores the list, cut to its first adTypeInstanceCount entries when a limit exists; a
        // limit of 0 stores an empty list.
        if (adTypeInstanceCount == -1) AdmonMediation.instance.mediation.mediationData.setAppOpenAdUnit(
            adUnitConfigStr) else AdmonMediation.instance.mediation.mediationData.setAppOpenAdUnit(
            adUnitConfigStr.take(adTypeInstanceCount))
    }

    /**
     * Resolves the banner user type to an ad unit list and writes back the type actually served. A
     * DT type whose DT list is invalid is downgraded to its plain type, and any type left without
     * a valid list ends as "d".
     */
    private fun updateBannerAdUnitConfig(featureInstance: FeatureControllerInterface) {
        if (!AdmonMediation.instance.admonConfig.mediationBannerEnabled()) return
        Logger.d("Config:", "MediationConfig: updateBannerAdUnitConfig")
        val bannerVariant = AdmonMediation.instance.mediation.mediationData.getUserConfig().bannerVariant
        val bannerUserType = AdmonMediation.instance.mediation.mediationData.getUserConfig().bannerUserType
        var adUnitConfigStr: List<String>? = null
        // a DT user type falls back to its plain type when it has no valid config
        when (bannerUserType) {
            "ec", "ec_dt" -> {
                if (bannerUserType == "ec_dt") {
                    adUnitConfigStr =
                        validateAdUnitConfig(maxConfig!!.bannerConfig.getEarlyCohortDTConfig(bannerVariant))
                }
                if (adUnitConfigStr == null) {
                    AdmonMediation.instance.mediation.mediationData.setBannerUserType("ec")
                    adUnitConfigStr =
                        validateAdUnitConfig(maxConfig!!.bannerConfig.getEarlyCohortConfig(bannerVariant))
                }
            }
            "pc", "pc_dt" -> {
                if (bannerUserType == "pc_dt") {
                    adUnitConfigStr =
                        validateAdUnitConfig(maxConfig!!.bannerConfig.getPriceCeilingDTConfig(bannerVariant))
                }
                if (adUnitConfigStr == null) {
                    AdmonMediation.instance.mediation.mediationData.setBannerUserType("pc")
                    adUnitConfigStr =
                        validateAdUnitConfig(maxConfig!!.bannerConfig.getPriceCeilingConfig(bannerVariant))
                }
            }
            "bd", "bd_dt" -> {
                if (bannerUserType == "bd_dt") {
                    adUnitConfigStr =
                        validateAdUnitConfig(maxConfig!!.bannerConfig.getBaseDefaultDTConfig(bannerVariant))
                }
                if (adUnitConfigStr == null) {
                    AdmonMediation.instance.mediation.mediationData.setBannerUserType("bd")
                    adUnitConfigStr =
                        validateAdUnitConfig(maxConfig!!.bannerConfig.getBaseDefaultConfig(bannerVariant))
                }
            }
            "tb" -> adUnitConfigStr =
                validateAdUnitConfig(
                    maxConfig!!.bannerConfig.getDoubleBannersConfig(
                        bannerVariant
                    )
                )
            "d_dt" -> adUnitConfigStr =
                validateAdUnitConfig(maxConfig!!.bannerConfig.getDefaultDTConfig(bannerVariant))
        }
        // Reached for "tb" or "d_dt" without a valid list, for types matched by no branch such as
        // "d", and after a failed plain fallback above. The type is then rewritten to "d" and the
        // default list is tried.
        if (adUnitConfigStr == null) {
            AdmonMediation.instance.mediation.mediationData.setBannerUserType("d")
            adUnitConfigStr = validateAdUnitConfig(maxConfig!!.bannerConfig.getDefaultConfig(bannerVariant))
        }
        // Built-in fallback. With double banner eligibility, the default double banner string is
        // split on ':' into several ids; otherwise a single id is used.
        if (!MediationUtil.isValidList(adUnitConfigStr)) {
            adUnitConfigStr = if (featureInstance.getDoubleBannersEligibility()) {
                ArrayList(listOf(*GameSpecificUtil.maxDefaultDoubleBannerAdUnit().split(":").toTypedArray()))
            } else {
                ArrayList(
                    listOf(
                        GameSpecificUtil.maxDefaultBannerAdUnit()
                    )
                )
            }
        }
        var adTypeInstanceCount =
            AdmonMediation.instance.featureController.limitedAdTypesInit.getMaxNumOfAdUnitsToInit(
                "BANNER"
            )
        if (adTypeInstanceCount == Int.MAX_VALUE) adTypeInstanceCount = -1
        val activeBanners: Int
        val deleteBanners: Int
        // The number of active banner slots depends on the layout: up to the multiple banner
        // maximum, two for double banners, one otherwise. With a limit of 2, a maximum of 4 and 5
        // configured units, active is 2 and deleted is min(5, 4) - 2 = 2. With a limit of 0 in the
        // single layout, active is 0 and deleted is 1.
        if (featureInstance.getMultipleBannerEligibility()) {
            activeBanners = Math.min(
                adTypeInstanceCount, featureInstance.getMultipleBannerMaxAdUnitCount()
            )
            deleteBanners = Math.min(
                adUnitConfigStr!!.size,
                featureInstance.getMultipleBannerMaxAdUnitCount()
            ) - activeBanners
        } else if (featureInstance.getDoubleBannersEligibility()) {
            activeBanners = Math.min(adTypeInstanceCount, 2)
            deleteBanners = 2 - activeBanners
        } else {
            activeBanners = Math.min(adTypeInstanceCount, 1)
            deleteBanners = 1 - activeBanners
        }
        val oTrack = AdmonMediation.instance.featureController.limitedAdTypesInit.trackO
        val sTrack = AdmonMediation.instance.featureController.limitedAdTypesInit.trackS
        val activeBannerIds = activeBanners.toString() + "@" + bannerVariant
        // With no limit, the active figure is min(-1, n) = -1 and the deleted figure is forced to
        // 0, so an unlimited single banner for variant 1 reports "-1@1" and "0@1".
        val deleteBannerLoaders = (if (adTypeInstanceCount == -1) 0 else deleteBanners).toString() + "@" + bannerVariant
        AdmonMediation.instance.mediation.track(
            "ad_crashes_bounce",
            "banner",
            "selective_de_init",
            oTrack,
            activeBannerIds,
            deleteBannerLoaders,
            sTrack
        )
        // The automation lookup receives the multiple banner flag along with the format key.
        if (AdmonMediation.instance.isAutomationRunning) {
            Logger.d("Automation:", "ab infra banner config = $adUnitConfigStr")
            val automationAdUnitConfig: List<String> = AutomationData.instance.getAdUnitConfig("BANNER", featureInstance.getMultipleBannerEligibility())
            if (automationAdUnitConfig.isNotEmpty()) adUnitConfigStr = automationAdUnitConfig
            Logger.d(
                "Automation:",
                "ab infra banner config after automation change = $adUnitConfigStr"
            )
        }
        // The !! holds because adUnitConfigStr was given a non-null list above, and the automation
        // branch only replaces it with another list.
        if (adTypeInstanceCount == -1) AdmonMediation.instance.mediation.mediationData.setBannerAdUnit(
            adUnitConfigStr!!) else AdmonMediation.instance.mediation.mediationData.setBannerAdUnit(
            adUnitConfigStr!!.take(adTypeInstanceCount))
    }

    /**
     * Interstitial counterpart of the banner resolution, using the It-prefixed getters. Besides
     * the types the interstitial walk can set, it also handles "pc" and "pc_dt".
     */
    private fun updateInterstitialAdUnitConfig(featureInstance: FeatureControllerInterface) {
        if (!AdmonMediation.instance.admonConfig.mediationInterstitialEnabled()) return
        Logger.d("Config:", "MediationConfig: updateInterstitialAdUnitConfig")
        val interstitialVariant =
            AdmonMediation.instance.mediation.mediationData.getUserConfig().interstitialVariant
        val interstitialUserType =
            AdmonMediation.instance.mediation.mediationData.getUserConfig().interstitialUserType
        var adUnitConfigStr: List<String>? = null
        // a DT user type falls back to its plain type when it has no valid config
        when (interstitialUserType) {
            "ec", "ec_dt" -> {
                if (interstitialUserType == "ec_dt") {
                    adUnitConfigStr = validateAdUnitConfig(
                        maxConfig!!.interstitialConfig.getItEarlyCohortDTConfig(interstitialVariant)
                    )
                }
                if (adUnitConfigStr == null) {
                    AdmonMediation.instance.mediation.mediationData.setInterstitialUserType("ec")
                    adUnitConfigStr = validateAdUnitConfig(
                        maxConfig!!.interstitialConfig.getItEarlyCohortConfig(interstitialVariant)
                    )
                }
            }
            "pc", "pc_dt" -> {
                if (interstitialUserType == "pc_dt") {
                    adUnitConfigStr = validateAdUnitConfig(
                        maxConfig!!.interstitialConfig.getItPriceCeilingDTConfig(interstitialVariant)
                    )
                }
                if (adUnitConfigStr == null) {
                    AdmonMediation.instance.mediation.mediationData.setInterstitialUserType("pc")
                    adUnitConfigStr = validateAdUnitConfig(
                        maxConfig!!.interstitialConfig.getItPriceCeilingConfig(interstitialVariant)
                    )
                }
            }
            "bd", "bd_dt" -> {
                if (interstitialUserType == "bd_dt") {
                    adUnitConfigStr = validateAdUnitConfig(
                        maxConfig!!.interstitialConfig.getItBaseDefaultDTConfig(interstitialVariant)
                    )
                }
                if (adUnitConfigStr == null) {
                    AdmonMediation.instance.mediation.mediationData.setInterstitialUserType("bd")
                    adUnitConfigStr = validateAdUnitConfig(
                        maxConfig!!.interstitialConfig.getItBaseDefaultConfig(interstitialVariant)
                    )
                }
            }
            "d_dt" -> adUnitConfigStr =
                validateAdUnitConfig(
                    maxConfig!!.interstitialConfig.getItDefaultDTConfig(interstitialVariant)
                )
        }
        if (adUnitConfigStr == null) {
            // Catches "d_dt" without a valid list, unmatched types and failed plain fallbacks, and
            // records "d" as the served type.
            AdmonMediation.instance.mediation.mediationData.setInterstitialUserType("d")
            adUnitConfigStr = validateAdUnitConfig(maxConfig!!.interstitialConfig.getItDefaultConfig(interstitialVariant))
        }

        if (!MediationUtil.isValidList(adUnitConfigStr)) {
            adUnitConfigStr = ArrayList(
                listOf(
                    GameSpecificUtil.maxDefaultInterstitialAdUnit()
                )
            )
        }

        var adTypeInstanceCount =
            AdmonMediation.instance.featureController.limitedAdTypesInit.getMaxNumOfAdUnitsToInit(
                "INTERSTITIAL"
            )
        if (adTypeInstanceCount == Int.MAX_VALUE) adTypeInstanceCount = -1
        val activeInterstitial: Int
        val deleteInterstitial: Int
        // With caching v3 eligibility, several units count as active, up to its maximum; otherwise
        // exactly one does. For example, a limit of 3, a maximum of 2 and 4 units give active 2
        // and deleted min(4, 2) - 2 = 0.
        if (featureInstance.getITCachingV3Eligibility()) {
            activeInterstitial = Math.min(
                adTypeInstanceCount, featureInstance.getITCachingV3MaxAdUnitCount()
            )
            deleteInterstitial = Math.min(
                adUnitConfigStr!!.size,
                featureInstance.getITCachingV3MaxAdUnitCount()
            ) - activeInterstitial
        } else {
            activeInterstitial = Math.min(
                adTypeInstanceCount, 1
            )
            deleteInterstitial = 1 - activeInterstitial
        }
        val oTrack = AdmonMediation.instance.featureController.limitedAdTypesInit.trackO
        val sTrack = AdmonMediation.instance.featureController.limitedAdTypesInit.trackS
        val activeInterstitialIds = activeInterstitial.toString() + "@" + interstitialVariant
        // As for banners, an unlimited run reports 0 deleted and -1 active.
        val deleteInterstitialLoaders = (if (adTypeInstanceCount == -1) 0 else deleteInterstitial).toString() + "@" + interstitialVariant
        AdmonMediation.instance.mediation.track(
            "ad_crashes_bounce",
            "interstitial",
            "selective_de_init",
            oTrack,
            activeInterstitialIds,
            deleteInterstitialLoaders,
            sTrack
        )
        if (AdmonMediation.instance.isAutomationRunning) {
            Logger.d("Automation:", "ab infra inter config = $adUnitConfigStr")
            // The automation lookup receives the caching v3 flag along with the format key.
            val automationAdUnitConfig: List<String> = AutomationData.instance.getAdUnitConfig(
                "INTERSTITIAL",
                featureInstance.getITCachingV3Eligibility()
            )
            if (automationAdUnitConfig.isNotEmpty()) adUnitConfigStr = automationAdUnitConfig
            Logger.d(
                "Automation:",
                "ab infra inter config after automation change = $adUnitConfigStr"
            )
        }
        if (adTypeInstanceCount == -1) AdmonMediation.instance.mediation.mediationData.setInterstitialAdUnit(
            adUnitConfigStr!!) else AdmonMediation.instance.mediation.mediationData.setInterstitialAdUnit(
            adUnitConfigStr!!.take(adTypeInstanceCount))
    }

    /**
     * Parses only the array element at this app's clientId. If the array is invalid or has no
     * element at that index, maxConfig keeps its current content. Any exception, including one
     * thrown by jsonObject for an element that is not a JSON object, is logged instead of being
     * passed to the caller.
     */
    private fun updateMaxConfig(maxAdsRuntimeData: JsonArray?) {
        Logger.d("Config:", "MediationConfig: updateMaxConfig")
        try {
            // Index check: with clientId 2 the array needs at least 3 elements.
            if (MediationUtil.isValidJSONArray(maxAdsRuntimeData) && maxAdsRuntimeData!!.size > AdmonMediation.instance.applicationData.clientId) {
                maxConfig!!.parseJson(
                    maxAdsRuntimeData.get(
                        AdmonMediation.instance.applicationData.clientId
                    ).jsonObject
                )
            }
        } catch (e: Exception) {
            Logger.e(
                "Config:",
                "MediationConfig: Could not parse client config",
                e
            )
        }
    }

    /**
     * Picks the rewarded video backfill list. The list is stored in the interstitial config and
     * gated on interstitial mediation, yet keyed by the video variant and video user type. Unlike
     * the other formats, it never rewrites the user type and sends no tracking event.
     */
    private fun updateRvBackfillAdUnitConfig() {
        if (!AdmonMediation.instance.admonConfig.mediationInterstitialEnabled()) return
        Logger.d("Config:", "MediationConfig: updateRvBackfillAdUnitConfig")
        val videoVariant = AdmonMediation.instance.mediation.mediationData.getUserConfig().videoVariant
        val videoUserType = AdmonMediation.instance.mediation.mediationData.getUserConfig().videoUserType
        var adUnitConfigStr: List<String>? = null
        // Video types cover only the "ec", "bd" and "d_dt" families here. "ec_dt" and "bd_dt" try
        // their DT list first and fall back to the plain one.
        when (videoUserType) {
            "ec", "ec_dt" -> {
                if (videoUserType == "ec_dt") {
                    adUnitConfigStr =
                        validateAdUnitConfig(maxConfig!!.interstitialConfig.getRvbEarlyCohortDTConfig(videoVariant))
                }
                if (adUnitConfigStr == null) {
                    adUnitConfigStr =
                        validateAdUnitConfig(maxConfig!!.interstitialConfig.getRvbEarlyCohortConfig(videoVariant))
                }
            }
            "bd", "bd_dt" -> {
                if (videoUserType == "bd_dt") {
                    adUnitConfigStr =
                        validateAdUnitConfig(maxConfig!!.interstitialConfig.getRvbBaseDefaultDTConfig(videoVariant))
                }
                if (adUnitConfigStr == null) {
                    adUnitConfigStr =
                        validateAdUnitConfig(maxConfig!!.interstitialConfig.getRvbBaseDefaultConfig(videoVariant))
                }
            }
            "d_dt" -> adUnitConfigStr =
                validateAdUnitConfig(maxConfig!!.interstitialConfig.getRvbDefaultDTConfig(videoVariant))
        }
        // Other types, and lists that failed above, use the variant's default backfill list and
        // then the built-in unit.
        if (adUnitConfigStr == null) {
            adUnitConfigStr = validateAdUnitConfig(maxConfig!!.interstitialConfig.getRvbDefaultConfig(videoVariant))
        }
        if (!MediationUtil.isValidList(adUnitConfigStr)) {
            adUnitConfigStr = ArrayList(
                listOf(
                    GameSpecificUtil.maxDefaultRvBackfillAdUnit()
                )
            )
        }

        var adTypeInstanceCount =
            AdmonMediation.instance.featureController.limitedAdTypesInit.getMaxNumOfAdUnitsToInit(
                "RV_BACKFILL"
            )
        if (adTypeInstanceCount == Int.MAX_VALUE) adTypeInstanceCount = -1

        if (AdmonMediation.instance.isAutomationRunning) {
            Logger.d("Automation:", "ab infra rv backfill config = $adUnitConfigStr")
            val automationAdUnitConfig: List<String> = AutomationData.instance
                .getAdUnitConfig("RV_BACKFILL", false)
            if (automationAdUnitConfig.isNotEmpty()) adUnitConfigStr = automationAdUnitConfig
            Logger.d(
                "Automation:",
                "ab infra rv backfill config after automation change = $adUnitConfigStr"
            )
        }
        if (adTypeInstanceCount == -1) AdmonMediation.instance.mediation.mediationData.setRvBackfillAdUnit(
            adUnitConfigStr!!) else AdmonMediation.instance.mediation.mediationData.setRvBackfillAdUnit(
            adUnitConfigStr!!.take(adTypeInstanceCount))
    }

    /**
     * Resets a format's variant to 0 when the parsed config gives no minimum build for it (-1) or
     * gives one above the running build; variant 0 itself is never reset. For example, variant 2
     * with minimum build 150 on build 140 becomes 0, while a minimum build of 120 keeps it.
     */
    private fun updateUserVariant() {
        Logger.d("Config:", "MediationConfig: updateUserVariant")
        val version = AdmonMediation.instance.applicationData.buildNumber

        // a variant needs a known minimum build that is not above the current build
        var variant = AdmonMediation.instance.mediation.mediationData.getUserConfig().bannerVariant
        var minBuild = maxConfig!!.bannerConfig.getBuildNum(variant)
        Logger.d(
            "Feature:",
            "Banner: VarMinBuild: $minBuild , BuildNumber: $version"
        )
        if (variant > 0 && (minBuild == -1 || minBuild > version)) {
            AdmonMediation.instance.mediation.mediationData.setBannerVariant(0)
        }

        variant = AdmonMediation.instance.mediation.mediationData.getUserConfig().interstitialVariant
        minBuild = maxConfig!!.interstitialConfig.getBuildNum(variant)
        Logger.d(
            "Feature:",
            "Interstitial: VarMinBuild: $minBuild , BuildNumber: $version"
        )
        if (variant > 0 && (minBuild == -1 || minBuild > version)) {
            AdmonMediation.instance.mediation.mediationData.setInterstitialVariant(0)
        }

        variant = AdmonMediation.instance.mediation.mediationData.getUserConfig().videoVariant
        minBuild = maxConfig!!.videoConfig.getBuildNum(variant)
        Logger.d(
            "Feature:",
            "Rewarded: VarMinBuild: $minBuild , BuildNumber: $version"
        )
        if (variant > 0 && (minBuild == -1 || minBuild > version)) {
            AdmonMediation.instance.mediation.mediationData.setVideoVariant(0)
        }

        variant = AdmonMediation.instance.mediation.mediationData.getUserConfig().appOpenVariant
        minBuild = maxConfig!!.appOpenConfig.getBuildNum(variant)
        Logger.d(
            "Feature:",
            "AppOpen: VarMinBuild: $minBuild , BuildNumber: $version"
        )
        if (variant > 0 && (minBuild == -1 || minBuild > version)) {
            AdmonMediation.instance.mediation.mediationData.setAppOpenVariant(0)
        }
    }

    /**
     * Rewarded video resolution, using the same fallback chain as banners with the "ec", "bd" and
     * "d_dt" families. The built-in fallback here is two units instead of one.
     */
    private fun updateVideoAdUnitConfig() {
        if (!AdmonMediation.instance.admonConfig.mediationRewardedVideoEnabled()) return
        Logger.d("Config:", "MediationConfig: updateVideoAdUnitConfig")
        val videoVariant: Int = AdmonMediation.instance.mediation.mediationData.getUserConfig().videoVariant
        val videoUserType = AdmonMediation.instance.mediation.mediationData.getUserConfig().videoUserType
        var adUnitConfigStr: List<String>? = null
        // a DT user type falls back to its plain type when it has no valid config
        when (videoUserType) {
            "ec", "ec_dt" -> {
                if (videoUserType == "ec_dt") {
                    adUnitConfigStr =
                        validateAdUnitConfig(maxConfig!!.videoConfig.getEarlyCohortDTConfig(videoVariant))
                }
                if (adUnitConfigStr == null) {
                    AdmonMediation.instance.mediation.mediationData.setVideoUserType("ec")
                    adUnitConfigStr =
                        validateAdUnitConfig(maxConfig!!.videoConfig.getEarlyCohortConfig(videoVariant))
                }
            }
            "bd", "bd_dt" -> {
                if (videoUserType == "bd_dt") {
                    adUnitConfigStr =
                        validateAdUnitConfig(maxConfig!!.videoConfig.getBaseDefaultDTConfig(videoVariant))
                }
                if (adUnitConfigStr == null) {
                    AdmonMediation.instance.mediation.mediationData.setVideoUserType("bd")
                    adUnitConfigStr =
                        validateAdUnitConfig(maxConfig!!.videoConfig.getBaseDefaultConfig(videoVariant))
                }
            }
            "d_dt" -> adUnitConfigStr =
                validateAdUnitConfig(maxConfig!!.videoConfig.getDefaultDTConfig(videoVariant))
        }
        if (adUnitConfigStr == null) {
            AdmonMediation.instance.mediation.mediationData.setVideoUserType("d")
            adUnitConfigStr = validateAdUnitConfig(maxConfig!!.videoConfig.getDefaultConfig(videoVariant))
        }
        if (!MediationUtil.isValidList(adUnitConfigStr)) {
            adUnitConfigStr = listOf(
                GameSpecificUtil.maxDefaultRewardedVideo1AdUnit(),
                GameSpecificUtil.maxDefaultRewardedVideo2AdUnit()
            )
        }

        var adTypeInstanceCount =
            AdmonMediation.instance.featureController.limitedAdTypesInit.getMaxNumOfAdUnitsToInit(
                "REWARDED"
            )
        if (adTypeInstanceCount == Int.MAX_VALUE) adTypeInstanceCount = -1
        val oTrack = AdmonMediation.instance.featureController.limitedAdTypesInit.trackO
        val sTrack = AdmonMediation.instance.featureController.limitedAdTypesInit.trackS
        val activeW2EIds = adTypeInstanceCount.toString() + "@" + videoVariant
        // With 2 units and a limit of 1 this tracks one deleted loader; with no limit it tracks
        // zero.
        val deleteW2ELoaders = (adUnitConfigStr!!.size - if (adTypeInstanceCount == -1) adUnitConfigStr.size else adTypeInstanceCount).toString() + "@" + videoVariant
        AdmonMediation.instance.mediation.track(
            "ad_crashes_bounce",
            "w2e",
            "selective_de_init",
            oTrack,
            activeW2EIds,
            deleteW2ELoaders,
            sTrack
        )
        if (AdmonMediation.instance.isAutomationRunning) {
            Logger.d("Automation:", "ab infra video config = $adUnitConfigStr")
            // The automation lookup uses the "VIDEO_1" key for the whole video list.
            val automationAdUnitConfig: List<String> = AutomationData.instance
                .getAdUnitConfig("VIDEO_1", false)
            if (automationAdUnitConfig.isNotEmpty()) adUnitConfigStr = automationAdUnitConfig
            Logger.d(
                "Automation:",
                "ab infra video config after automation change = $adUnitConfigStr"
            )
        }
        if (adTypeInstanceCount == -1) AdmonMediation.instance.mediation.mediationData.setVideoAdUnit(
            adUnitConfigStr) else AdmonMediation.instance.mediation.mediationData.setVideoAdUnit(
            adUnitConfigStr.take(adTypeInstanceCount))
    }

    /**
     * Maps an invalid list to null, so each resolution method can chain its fallbacks with plain
     * null checks.
     */
    private fun validateAdUnitConfig(adUnitIds: List<String>?): List<String>? {
        return if (MediationUtil.isValidList(adUnitIds)) adUnitIds else null
    }

    /**
     * These getters read from mediationData, not maxConfig, so they keep working after
     * updateSessionConfig has cleared it. Before any selection they return whatever mediationData
     * holds.
     */
    fun getBannerVariant(): Int {
        return AdmonMediation.instance.mediation.mediationData.getUserConfig().bannerVariant
    }

    fun getInterstitialVariant(): Int {
        return AdmonMediation.instance.mediation.mediationData.getUserConfig().interstitialVariant
    }

    fun getVideoVariant(): Int {
        return AdmonMediation.instance.mediation.mediationData.getUserConfig().videoVariant
    }

    fun getBannerAdUnit(): List<String> {
        return AdmonMediation.instance.mediation.mediationData.getAdUnitConfig().bannerAdUnit
    }

    fun getInterstitialAdUnit(): List<String> {
        return AdmonMediation.instance.mediation.mediationData.getAdUnitConfig().interstitialAdUnit
    }

    fun getRvBackfillAdUnit(): List<String> {
        return AdmonMediation.instance.mediation.mediationData.getAdUnitConfig().rvBackfillAdUnit
    }

    fun getVideoAdUnit(): List<String> {
        return AdmonMediation.instance.mediation.mediationData.getAdUnitConfig().videoAdUnit
    }

    fun getAppOpenAdUnit(): List<String> {
        return AdmonMediation.instance.mediation.mediationData.getAdUnitConfig().appOpenAdUnit
    }

    /**
     * Applies the session choice in order: user types first, because ad unit resolution reads them
     * and may downgrade them, then ad units, then a log of the final variant and type pairs. A
     * null controller returns at once and leaves maxConfig in place.
     */
    fun updateSessionConfig(featureInstance: FeatureControllerInterface?) {
        if (featureInstance == null) {
            return
        }
        checkAndUpdateUserType(featureInstance)
        updateAdUnitConfig(featureInstance)
        Logger.d(
            "Config:",
            "MediationConfig: Config Selected: bannerVariant: " +
                    AdmonMediation.instance.mediation.mediationData.getUserConfig().bannerVariant +
                    ", bannerUserType: " +
                    AdmonMediation.instance.mediation.mediationData.getUserConfig().bannerUserType
        )
        Logger.d(
            "Config:",
            "MediationConfig: Config Selected: interstitialVariant: " +
                    AdmonMediation.instance.mediation.mediationData.getUserConfig().interstitialVariant +
                    ", interstitialUserType: " +
                    AdmonMediation.instance.mediation.mediationData.getUserConfig().interstitialUserType
        )
        Logger.d(
            "Config:",
            "MediationConfig: Config Selected: videoVariant: " +
                    AdmonMediation.instance.mediation.mediationData.getUserConfig().videoVariant +
                    ", videoUserType: " +
                    AdmonMediation.instance.mediation.mediationData.getUserConfig().videoUserType
        )
        Logger.d(
            "Config:",
            "MediationConfig: Config Selected: appOpenVariant: " +
                    AdmonMediation.instance.mediation.mediationData.getUserConfig().appOpenVariant +
                    ", appOpenUserType: " +
                    AdmonMediation.instance.mediation.mediationData.getUserConfig().appOpenUserType
        )
        // the parsed config is dropped once the session config is applied
        maxConfig = null
        // Passes the final user config, after all downgrades, to the health check.
        ConfigHealth.checkConfigOpted(AdmonMediation.instance.mediation.mediationData.getUserConfig())
    }
}
