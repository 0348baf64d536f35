/*
 * Decides whether a caching feature is switched on. initialize first loads runtime settings, then
 * checks eligibility. loadRuntime reads two platform-specific runtime strings from the mediation
 * config, picks one by an experiment variant and parses it into the shared RVCachingRuntime. The
 * two getters at the end read straight from that runtime object, so they return its defaults until
 * a load succeeds.
 */
package `in`.mellavo.admon.feature.video.rvCaching

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class RVCaching: FeatureInterface {

    /**
     * Parsed values are stored here and read by updateEligibility and by both switch getters.
     */
    private val rvCachingRuntime = RVCachingRuntime()

    /**
     * Only updateEligibility sets this, and only to true; nothing shown turns it back off.
     */
    var isFeatureEnabled = false
        private set

    override suspend fun initialize(){
        Logger.d("Feature:", "RVCaching: initialize")
        // If either runtime string is missing or parsing fails, the eligibility check is skipped
        // and the flag stays false.
        if (!loadRuntime()) return
        updateEligibility()
    }

    override fun loadRuntime(): Boolean{
        val admonConfig = AdmonMediation.instance.admonConfig
        val key1 = if(MediationUtil.isAndroid())  "arvc_var1" else "arvc_var1_ios"
        val key2 = if(MediationUtil.isAndroid())  "arvc_var2" else "arvc_var2_ios"

        var activeRuntime = admonConfig.getRuntime(key1)
        val control = admonConfig.getRuntime(key2)

        // Both keys must hold valid strings even though only one is used, so a missing second
        // string disables the feature for every variant.
        if(!MediationUtil.isValidString(activeRuntime) || !MediationUtil.isValidString(control)) return false

        val experimentStatus = BaseViewHelper.getExperimentVariant2(AdmonMediation.Companion, "admon_w2e_caching")
        // Variant 1 keeps the first runtime, variant 2 uses the second, anything else disables it
        when(experimentStatus){
            1 -> activeRuntime = activeRuntime
            2 -> activeRuntime = control
            else -> activeRuntime = ""
        }
        // An emptied runtime fails here: "" splits into one field, fewer than the three required,
        // so loadRuntime returns false.
        val runtimeStatus = rvCachingRuntime.loadRuntime(activeRuntime)
        FeatureHealth.checkRuntime("RVCaching", runtimeStatus, activeRuntime, rvCachingRuntime.toString())
        return runtimeStatus
    }

    override suspend fun updateEligibility(){
        Logger.d("Feature:", "RVCaching: updateEligibility")
        val specs = StringBuilder()
        val specData = StringBuilder()
        var eligible = true

        // This is the only eligibility rule: the user's calendar day is tested against
        // eligibleDiff from the runtime.
        if (!FeatureUtil.isUserCalendarDayEligible(rvCachingRuntime.eligibleDiff)) {
            specs.append("calendar_day@")
            // Each failed check is written as a name and a value, each ending in "@", for the
            // health report.
            specData.append(AdmonMediation.instance.applicationData.calendarDay).append("@")
            eligible = false
        }

        FeatureHealth.checkEligibility("RVCaching", eligible, specs.toString(), specData.toString())
        if (!eligible) return

        isFeatureEnabled = true
        Logger.d("Feature:", "RVCaching: feature enabled")
    }

    /**
     * Reload is on only when the runtime value is exactly 1; 0, 2 or any other number reads as
     * false.
     */
    val rvReloadSwitch: Boolean
        get() = rvCachingRuntime.rvReload == 1

    val itInclusionSwitch: List<Int>
        get() = rvCachingRuntime.itInclusionSwitch
}
