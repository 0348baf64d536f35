/*
 * Gates ad-format variants behind a flag cached in application data. initialize reads the
 * "adm_seg_dt" runtime config into DTBuildRuntime and, only if that parses, runs
 * updateEligibility. updateEligibility checks cachedDtBuild, reports to FeatureHealth and, when
 * eligible, copies the cached build number and enables the feature. Until then the three getters
 * return false for every variant id.
 */
package `in`.mellavo.admon.mediation.max.feature.dtBuild

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class DTBuild: FeatureInterface {
    /**
     * Starts false and is set only in updateEligibility; nothing shown sets it back to false.
     */
    private var isFeatureEnabled: Boolean = false
    private val dtBuildRuntime = DTBuildRuntime()
    fun getBannerEligibility(variant: Int): Boolean {
        return isFeatureEnabled && dtBuildRuntime.bannerVariant.contains(variant)
    }

    fun getInterstitialEligibility(variant: Int): Boolean {
        return isFeatureEnabled && dtBuildRuntime.interstitialVariant.contains(variant)
    }

    fun getVideoEligibility(variant: Int): Boolean {
        return isFeatureEnabled && dtBuildRuntime.videoVariant.contains(variant)
    }

    override suspend fun initialize() {
        Logger.d("Mediation: Max: Feature:", "DTBuild: initialize")
        // A missing or unparsable config stops here, so the feature stays disabled.
        if (!loadRuntime()) return
        updateEligibility()
    }

    override fun loadRuntime(): Boolean {
        val amdtBuildData = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "adm_seg_dt")
        if (!MediationUtil.isValidString(amdtBuildData)) return false
        val loaded = dtBuildRuntime.loadRuntime(amdtBuildData)
        FeatureHealth.checkRuntime("DTBuild", loaded, amdtBuildData, dtBuildRuntime.toString())
        return loaded
    }

    override suspend fun updateEligibility() {
        Logger.d("Mediation: Max: Feature:", "DTBuild: updateEligibility")
        var err = StringBuilder()
        var status = StringBuilder()
        var eligible = true

        if (!AdmonMediation.getInstance().applicationData.cachedDtBuild){
            err.append("dt_flag@")
            status.append(AdmonMediation.getInstance().applicationData.cachedDtBuild)
            status.append("@")
            eligible = false
        }
        FeatureHealth.checkEligibility("DTBuild", eligible, err.toString(), status.toString())
        if(!eligible) return

        // Overwrites the shared buildNumber only on the eligible path.
        AdmonMediation.getInstance().applicationData.buildNumber = AdmonMediation.getInstance().applicationData.cachedDtBuildNumber

        isFeatureEnabled = true;
        Logger.d("Mediation: Max: Feature:", "DTBuild: feature enabled")
    }
}
