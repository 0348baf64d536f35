/*
 * Decides whether Prebid banner bidding runs for this session and, if it does, starts the SDK and
 * forwards app lifecycle events. initialize calls loadRuntime, which picks a runtime key from the
 * experiment variant and parses that config into prebidRuntimes. Only if parsing succeeds does
 * updateEligibility run the phase, switch, memory and country checks, set isPrebidEligible and
 * resolve the bid floor. initialisePrebidSdk must come after that, because it returns early while
 * isPrebidEligible is false; its success callback sets isSdkInitialized and hands off to the
 * multi- or single-mediation banner path. onAppPause and onAppResume do nothing until both flags
 * are true.
 */
package `in`.mellavo.admon.adSources.prebid

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.DeviceUtil
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.tracking.TrackingManager
import java.util.Locale

/**
 * Manages Prebid banner mediation.
 *
 * Responsibilities:
 *  - Own [prebidRuntimes] and [experimentVariant]
 *  - Expose [isPrebidEligible] and [isSdkInitialized]
 *  - Manage async Prebid SDK initialization ([initialisePrebidSdk])
 *  - Route app pause/resume signals to [PrebidPlatform]
 *  - Handle post-init routing (multi-mediation vs single-mediation)
 */
class PrebidManager : FeatureInterface {

    // ------------------------------------------------------------------ //
    // State
    // ------------------------------------------------------------------ //

    val prebidRuntimes = PrebidRuntimes()

    /** Resolved bid floor for the current country - updated in [updateEligibility]. */
    var resolvedBidFloor: Float = 0.0005f
        private set

    // ------------------------------------------------------------------ //
    // FeatureInterface implementation
    // ------------------------------------------------------------------ //

    override suspend fun initialize() {
        Logger.d("Feature:", "PrebidManager: initialize")
        // A false return covers the control variant, unknown variants and unparsable runtime data;
        // eligibility is then never evaluated, so isPrebidEligible stays false and every later
        // entry point returns early.
        if (!loadRuntime()) return
        updateEligibility()
    }

    override fun loadRuntime(): Boolean {
        Logger.d("Feature:", "PrebidManager: loadRuntime")

        val mediation = AdmonMediation.instance
        // The variant is stored before the key is chosen, so experimentVariant reflects the
        // assignment even when loadRuntime returns early for the control group.
        experimentVariant = mediation.admonConfig.getExperimentVariant("admon_prebid_single_banner_caching")

        // Variants 1 and 2 each select their own runtime key; 0 is the control group and any other
        // value is treated the same way, both returning false without touching prebidRuntimes.
        val runtimeKey = when (experimentVariant) {
            0 -> {
                Logger.d("Feature:", "PrebidManager: control variant, returning")
                return false
            }
            1 ->
                "admon_prebid_single_banner_caching_var1"
            2 ->
                "admon_prebid_single_banner_caching_var2"
            else -> {
                return false
            }
        }

        val runtimeData = PrebidUtils.getRuntimeConfig(AdmonMediation, runtimeKey)
        // Success only means the string parsed into at least six fields, not that the feature is
        // switched on; featureSwitch is checked later in updateEligibility.
        val success = prebidRuntimes.loadRuntimes(runtimeData)
        FeatureHealth.checkRuntime("Prebid", success, runtimeData, prebidRuntimes.toString())
        return success
    }

    override suspend fun updateEligibility() {
        Logger.d("Feature:", "PrebidManager: updateEligibility")

        // All four checks run even after one fails, so reason and failureInfo collect every failed
        // check as '@'-terminated segments, for example reason 'memory@country_eligibility@' with
        // failureInfo '300<512@br@'.
        var eligible   = true
        val reason     = StringBuilder()
        val failureInfo = StringBuilder()
        val mediation  = AdmonMediation.instance

        // 1. Limited ad types init phase
        val currentPhase = mediation.featureController.limitedAdTypesInit.currentPhase
        // Phase 2 or higher of the limited-ad-types rollout blocks Prebid; phases 0 and 1 pass.
        if (currentPhase >= 2) {
            reason.append("LimitedAdTypesInit@"); failureInfo.append(currentPhase).append("@")
            eligible = false
        }

        // 2. Feature flag
        if (!prebidRuntimes.featureSwitch) {
            reason.append("limited_ad_type_phase@"); failureInfo.append(prebidRuntimes.featureSwitch).append("@")
            eligible = false
        }

        // 3. Memory
        if (prebidRuntimes.minMemAvailable != -1) {
            // Only reached when minMemAvailable is not -1; any reading below the threshold fails,
            // and the default 0 used when the field does not parse lets every non-negative reading
            // pass.
            val availableMem = DeviceUtil.getAvailableMemory()
            if (availableMem < prebidRuntimes.minMemAvailable) {
                reason.append("memory@")
                failureInfo.append("$availableMem<${prebidRuntimes.minMemAvailable}").append("@")
                eligible = false
            }
        }

        // 4. Country eligibility - case-insensitive exact-segment comparison
        //    against the "_"-separated geo list
        if (prebidRuntimes.eligibleGeos != "-1") {
            // With eligibleGeos 'US_IN' and a cached code 'IN', both sides lowercase, the list
            // becomes [us, in] and the country passes; matching is by whole segment, so a code
            // that is only part of a segment fails. A value of '-1' skips the check and admits
            // every country.
            val countryCode = mediation.applicationData.cachedCountryCode.lowercase(Locale.ROOT)
            val eligibleGeosNormalised = prebidRuntimes.eligibleGeos.lowercase(Locale.ROOT)
            val geoList = eligibleGeosNormalised.split("_")
            if (countryCode !in geoList) {
                reason.append("country_eligibility@"); failureInfo.append(countryCode).append("@")
                eligible = false
            }
        }

        FeatureHealth.checkEligibility("Prebid", eligible, reason.toString(), failureInfo.toString())
        // The health report is sent before the early return, so ineligible sessions are recorded
        // too; isPrebidEligible is only set to true below and is never set back to false in this
        // class.
        if (!eligible) {
            Logger.d("Feature:", "PrebidManager: not eligible, reason=$reason")
            return
        }

        isPrebidEligible = true

        // Resolve per-country bid floor now that we know eligibility
        val countryCode = mediation.applicationData.cachedCountryCode.lowercase(Locale.ROOT)
        // The floor is resolved only for eligible sessions; otherwise resolvedBidFloor keeps its
        // 0.0005 default.
        resolveFloorForCountry(countryCode)

        Logger.d("Feature:", "PrebidManager: eligible = $isPrebidEligible")
    }

    /**
     * Parses [PrebidRuntimes.countryLevelFloors] and resolves [resolvedBidFloor]
     * for the given country code.
     *
     * Format: "us_0.0025@t1_0.0005@ot_0.0001"
     */
    private fun resolveFloorForCountry(countryCode: String) {
        val raw = prebidRuntimes.countryLevelFloors
        // '-1' or an empty string means no per-country floors are configured.
        if (raw == "-1" || raw.isEmpty()) {
            resolvedBidFloor = 0.0005f // safe default
            Logger.d("Feature:", "PrebidManager: resolvedBidFloor: $resolvedBidFloor (default)")
            return
        }
        try {
            val floors = raw.split("@").mapNotNull { entry ->
                val parts = entry.split("_", limit = 2)
                val floor = if (parts.size == 2) parts[1].toFloatOrNull() else null
                if (floor != null) parts[0].lowercase(Locale.ROOT) to floor
                else null
            }.toMap()

            // Lookup goes from most to least specific. With the KDoc example, 'us' gets 0.0025, a
            // code listed in MediationConstants.T1_COUNTRIES gets 0.0005, and any other code gets
            // 0.0001. If the matching tier key is absent, lookup falls through to 'ot' and then to
            // 0.0005.
            resolvedBidFloor = when {
                countryCode.equals("us", ignoreCase = true) && floors.containsKey("us") ->
                    floors["us"]!!
                countryCode.lowercase(Locale.ROOT) in MediationConstants.T1_COUNTRIES && floors.containsKey("t1") ->
                    floors["t1"]!!
                floors.containsKey("ot") ->
                    floors["ot"]!!
                else -> 0.0005f
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "PrebidManager: floor resolution error", e)
            resolvedBidFloor = 0.0005f
        }
        Logger.d("Feature:", "PrebidManager: resolvedBidFloor: $resolvedBidFloor (country=$countryCode)")
    }

    // ------------------------------------------------------------------ //
    // Public API
    // ------------------------------------------------------------------ //

    @get:JvmName("getIsSdkInitialized")
    var isSdkInitialized    = false
        private set
    /**
     * Set before the background launch and cleared in both callbacks, so repeated
     * initialisePrebidSdk calls while a launch is pending start only one initialisation, and a
     * failed attempt can be retried.
     */
    private var isSdkInitInProgress = false
    /**
     * Holds the value read by loadRuntime; it is 0 before that runs and for the control group.
     */
    var experimentVariant: Int = 0
        private set
    @get:JvmName("getIsPrebidEligible")
    var isPrebidEligible: Boolean = false
        private set

    /**
     * Falls back to a built-in banner ad unit when the runtime omitted the seventh field or set it
     * to '-1'.
     */
    val resolvedAdUnitId: String
        get() {
            val raw = prebidRuntimes.adUnitId
            return if (raw.isEmpty() || raw == "-1") "17-banner-320x50" else raw
        }

    /**
     * Initialises the Prebid SDK once per app session.
     *
     * Guards: eligibility already computed, not already initialised, not in-progress.
     */
    fun initialisePrebidSdk() {
        if (!isPrebidEligible)  { return }
        if (isSdkInitialized)   { return }
        Logger.d("Feature:", "PrebidManager: initialisePrebidSdk")
        if (isSdkInitInProgress) return
        isSdkInitInProgress = true

        // Configuration and analytics registration happen before initializeSdk, inside the same
        // background task. The runtime flags for win-notification timing and renderer choice are
        // passed straight through. The failure callback clears the in-progress flag and tracks the
        // error code, so a later call can try again.
        ExecutorUtil.launchDefault({
            PrebidPlatform.configureSdk()
            PrebidPlatform.registerAnalyticsAdapter()
            PrebidPlatform.initializeSdk(
                "https://ads.example/prebid/openrtb2/auction",
                prebidRuntimes.sendWinNotifAtView,
                prebidRuntimes.useMedianetRenderer,
                { handlePostPrebidInitSuccess() },
                { code: String ->
                    isSdkInitInProgress = false
                    TrackingManager.getInstance().track(
                        "ad_tracking_admon_prebid", "", "init_callback", "", "fail", code, "", "", ""
                    )
                },
            )
        })
    }

    /**
     * Called once the SDK is initialised.
     * Routes the Prebid signal into the correct decision-maker path.
     */
    private fun handlePostPrebidInitSuccess() {
        // Both flags change before routing, so pause and resume forwarding is active from this
        // point even if no banner component is found below.
        isSdkInitialized   = true
        isSdkInitInProgress = false

        TrackingManager.getInstance().track(
            "ad_tracking_admon_prebid", "", "init_callback", "", "success", "", "", "", ""
        )

        val mediation = AdmonMediation.instance
        // With multi-mediation, the decision maker's PrebidAds component is told directly;
        // otherwise the Prebid handler is created through the single-mediation banner controller.
        // A missing controller only logs a warning, leaving the SDK initialised with no banner
        // handler.
        if (mediation.mediation.getIsMultiMediationEnabled()) {
            Logger.d("Feature:", "PrebidManager: post-init routing to multi-mediation path")
            mediation.mediation.multiMediationDecisionMaker?.prebidAds?.onSdkInitialized()
        } else {
            val singleDecisionMaker = mediation.mediation.singleMediationDecisionMaker
            val bannerController    = singleDecisionMaker?.maxController?.bannerController
            if (bannerController != null) {
                Logger.d("Feature:", "PrebidManager: initialising PrebidBannerHandler via BannerController")
                bannerController.initPrebidBannerHandler()
            } else {
                Logger.w("Feature:", "PrebidManager: BannerController not available for Prebid banner init")
            }
        }
    }

    /**
     * Routes an app-pause event to the correct Prebid component.
     *
     * - Multi-mediation path  → delegates to [PrebidAds.onAppPause]
     * - Single-mediation path → no-op here
     */
    fun onAppPause() {
        if (!isPrebidEligible || !isSdkInitialized) return
        // The platform is notified on both mediation paths; only the multi-mediation path also
        // forwards to PrebidAds.
        PrebidPlatform.onAppBackground()
        val mediation = AdmonMediation.instance
        if (mediation.mediation.getIsMultiMediationEnabled()) {
            mediation.mediation.multiMediationDecisionMaker?.prebidAds?.onAppPause()
        }
        Logger.d("Feature:", "PrebidManager: onAppPause")
    }

    /**
     * Routes an app-resume event to the correct Prebid component.
     *
     * - Multi-mediation path  → delegates to [PrebidAds.onAppResume]
     * - Single-mediation path → no-op here
     */
    fun onAppResume() {
        if (!isPrebidEligible || !isSdkInitialized) return
        // Mirrors onAppPause: the platform is moved to the foreground first, then PrebidAds is
        // notified on the multi-mediation path only.
        PrebidPlatform.onAppForeground()
        val mediation = AdmonMediation.instance
        if (mediation.mediation.getIsMultiMediationEnabled()) {
            mediation.mediation.multiMediationDecisionMaker?.prebidAds?.onAppResume()
        }
        Logger.d("Feature:", "PrebidManager: onAppResume")
    }

    // ------------------------------------------------------------------ //
    // Companion helpers
    // ------------------------------------------------------------------ //

    companion object {
        /**
         * Lets callers test a mediation source id against the Prebid constant without holding a
         * PrebidManager instance.
         */
        fun isPrebidSource(mediationSource: Int): Boolean =
            mediationSource == MediationConstants.AD_MEDIATION_SOURCE_PREBID
    }
}
