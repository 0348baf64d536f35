/*
 * Decides whether the multiple-banner feature is enabled and exposes its tuning values. initialize
 * first runs loadRuntime, which joins two remote config values, the "cont" value first and then
 * the "var" value, with "##" and parses them through MultipleBannerRuntime. Only after a
 * successful load does updateEligibility check the variant, calendar-day and payer rules. Only an
 * enabled feature goes on to the tracking-sample step, whose flag is kept in mediationData.
 * FeatureHealth receives the outcomes of both the load and the eligibility checks.
 */
package `in`.mellavo.admon.mediation.max.feature.banner.multipleBanners

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class MultipleBanner(): FeatureInterface {
    var isFeatureEnabled: Boolean = false
        private set
    /**
     * Owned by this feature; its defaults apply until loadRuntime succeeds.
     */
    private val multipleBannerRuntime: MultipleBannerRuntime = MultipleBannerRuntime()

    override suspend fun initialize() {
        Logger.d("Mediation: Max: Feature:", "MultipleBanner: initialize")
        // Returning here on a failed load leaves isFeatureEnabled false.
        if (!loadRuntime()) {
            return
        }
        updateEligibility()
        if (isFeatureEnabled) {
            updateEligibilityForTracking()
        }
    }

    override fun loadRuntime(): Boolean {
        var multipleBannerRuntimeCont =
            PrebidUtils.getRuntimeConfig(
                AdmonMediation.Companion,
                "admon_multiple_banner_cont"
            )
        var multipleBannerRuntimeVar =
            PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_multiple_banner_var")
        // Both values are required because the runtime parser rejects fewer than two blocks. The
        // control value comes first, so it is block 0 and the variant value is block 1.
        val runtimeConfig = if (MediationUtil.isValidString(multipleBannerRuntimeCont) &&
            MediationUtil.isValidString(multipleBannerRuntimeVar)) {
            StringBuilder().apply {
                append(multipleBannerRuntimeCont)
                append("##")
                append(multipleBannerRuntimeVar)
            }.toString()
        } else {
            return false
        }

        // FeatureHealth receives the load result, the raw string and the parsed values, whether or
        // not the load succeeded.
        return multipleBannerRuntime.loadRuntime(runtimeConfig).also {
            FeatureHealth.checkRuntime("MultipleBanner", it, runtimeConfig, multipleBannerRuntime.toString())
        }
    }

    override suspend fun updateEligibility() {
        Logger.d("Mediation: Max: Feature:", "MultipleBanner: updateEligibility")
        // Each failing check is recorded, not only the first. A check appends its name plus "@" to
        // eligibleFor and its observed value to eligibleIf; failing the calendar-day and payer
        // checks gives "calendar_day@payer_flag@".
        var isEligible = true
        var eligibleFor = StringBuilder()
        var eligibleIf = StringBuilder()

        // runtimeId stays negative when no block matched the user's variant.
        if(multipleBannerRuntime.runtimeId < 0) {
            isEligible = false
            eligibleFor.append("runtime_variant@")
            eligibleIf.append(multipleBannerRuntime.runtimeId).append("@")
        }

        if(!FeatureUtil.isUserCalendarDayEligible(multipleBannerRuntime.eligibleDiff)) {
            isEligible = false
            eligibleFor.append("calendar_day@")
            eligibleIf.append(AdmonMediation.instance.applicationData.calendarDay).append("@")
        }

        if(!FeatureUtil.isUserPayerFlagEligible(multipleBannerRuntime.payerFlag)) {
            isEligible = false
            eligibleFor.append("payer_flag@")
            eligibleIf.append(AdmonMediation.instance.applicationData.payerStatus).append("@")
        }

        FeatureHealth.checkEligibility("MultipleBanner", isEligible, eligibleFor.toString(), eligibleIf.toString())
        if(!isEligible) {
            return
        }

        // This is the only place the class sets the flag to true, and nothing here sets it back.
        isFeatureEnabled = true
        Logger.d("Mediation: Max: Feature:", "MultipleBanner: feature enabled")
    }

    /**
     * The sampling flag is drawn again only when none is stored (-1) or the runtime fraction
     * differs from the stored one. While the config stays the same, the user keeps the same flag.
     */
    private fun updateEligibilityForTracking() {
        val trackingFractionFromRuntime = multipleBannerRuntime.trackingFraction
        Logger.d("Mediation: Max: Feature:", "MultipleBanner: updateEligibilityForTracking: flag - " + AdmonMediation.instance.mediation.mediationData.getMultipleBannerTrackingFlag())
        if (AdmonMediation.instance.mediation.mediationData.getMultipleBannerTrackingFlag() == -1 ||
            trackingFractionFromRuntime != AdmonMediation.instance.mediation.mediationData.getMultipleBannerTrackingFraction()) {
            AdmonMediation.instance.mediation.mediationData.apply {
                setMultipleBannerTrackingFraction(trackingFractionFromRuntime)
                // An integer from 0 to 100 inclusive is divided by 100, and the flag is 1 when the
                // ratio is at most the fraction. A fraction of 0.25 gives 1 for draws 0–25, which
                // is 26 of 101 outcomes. A fraction of 0 always gives 0, and 1.0 or more always
                // gives 1.
                setMultipleBannerTrackingFlag((0..100).random().let { random ->
                    val randomRatio = random.toDouble().div(100)
                    if (trackingFractionFromRuntime > 0 && randomRatio <= trackingFractionFromRuntime) 1 else 0
                })
            }
            Logger.d("Mediation: Max: Feature:", "MultipleBanner: updateEligibilityForTracking: updated flag - " +
                    (AdmonMediation.instance.mediation.mediationData.getMultipleBannerTrackingFlag() == 1))
        }
    }

    /**
     * Reads the stored flag, so the result is false until updateEligibilityForTracking has stored
     * 1.
     */
    fun shouldFireTrackingForFeature(): Boolean {
        return AdmonMediation.instance.mediation.mediationData.getMultipleBannerTrackingFlag() == 1
    }

    fun getBannerThreshold(): Int {
        return multipleBannerRuntime.bannerThreshold
    }

    fun getRefreshInterval(): Int {
        return multipleBannerRuntime.refreshInterval
    }

    fun getReloadInterval(): Int {
        return multipleBannerRuntime.reloadInterval
    }

    fun getMaxBannerAdUnits(): Int {
        return multipleBannerRuntime.maxBannerAdUnits
    }

    fun getMinMemoryAvailable(): Int {
        return multipleBannerRuntime.minMemoryAvailable
    }
}
