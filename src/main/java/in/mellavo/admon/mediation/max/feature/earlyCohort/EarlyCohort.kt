/*
 * Enables per-format variant eligibility only within an early calendar-day window. initialize
 * loads the "amec" runtime config into EarlyCohortRuntime and, only if that parses, runs
 * updateEligibility. updateEligibility compares the current calendar day from PrebidUtils with the
 * runtime's diff, reports the result to FeatureHealth and enables the feature when the day is
 * within range. The getters return false for every variant until then.
 */
package `in`.mellavo.admon.mediation.max.feature.earlyCohort

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class EarlyCohort: FeatureInterface {
    private var isFeatureEnabled: Boolean = false
    private val earlyCohortRuntime = EarlyCohortRuntime()
    fun getBannerEligibility(variant: Int): Boolean {
        return isFeatureEnabled && earlyCohortRuntime.bannerVariant.contains(variant)
    }

    fun getInterstitialEligibility(variant: Int): Boolean {
        return isFeatureEnabled && earlyCohortRuntime.interstitialVariant.contains(variant)
    }

    fun getVideoEligibility(variant: Int): Boolean {
        return isFeatureEnabled && earlyCohortRuntime.videoVariant.contains(variant)
    }

    override suspend fun initialize() {
        Logger.d("Mediation: Max: Feature:", "EarlyCohort: initialize")
        // Without a parsed runtime, eligibility is never checked and the feature stays off.
        if (!loadRuntime()) return
        updateEligibility()
    }

    override fun loadRuntime(): Boolean {
        val amecData = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "amec")
        if (!MediationUtil.isValidString(amecData)) return false
        val loaded = earlyCohortRuntime.loadRuntime(amecData)
        FeatureHealth.checkRuntime("EarlyCohort",loaded, amecData, earlyCohortRuntime.toString())
        return loaded
    }

    override suspend fun updateEligibility() {
        Logger.d("Mediation: Max: Feature:", "EarlyCohort: updateEligibility")
        var err = StringBuilder()
        var status = StringBuilder()
        var eligible = true


        var cDay = PrebidUtils.calendarDay(AdmonMediation.Companion)

        // The bound is inclusive: with diff 7, day 7 stays eligible and day 8 fails.
        if(cDay > earlyCohortRuntime.diff){
            err.append("calendar_day@")
            status.append(AdmonMediation.getInstance().applicationData.calendarDay)
            status.append("@")
            eligible = false
        }

        FeatureHealth.checkEligibility("EarlyCohort", eligible, err.toString(), status.toString())
        if(!eligible) return


        // Only this path sets the flag; an ineligible run leaves it at its current value.
        isFeatureEnabled = true;
        Logger.d("Mediation: Max: Feature:", "EarlyCohort: feature enabled")
    }
}
