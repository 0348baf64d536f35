package `in`.mellavo.admon.feature.banner.flutterBannerFlowV2

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.Logger

/**
 * Enables the V2 banner flow when the
 * admon_flutter_banner runtime is set to 1.
 */
class FlutterBannerFlowV2: FeatureInterface {

    /**
     * Stays false unless initialize finds the runtime variant equal to 1.
     */
    private var isFeatureEnabled = false

    override suspend fun initialize() {
        Logger.d("Feature:", "flutterBannerFlowV2: initialize")
        if(!loadRuntime())return
        updateEligibility()
    }

    override fun loadRuntime(): Boolean {
        // Enable the feature only when the runtime variant is 1
        val enableFeatureRuntime = "admon_flutter_banner"
        // Any variant other than 1 leaves the feature off, and the runtime health check is logged
        // either way.
        val toEnable = BaseViewHelper.getExperimentVariantNotNull(AdmonMediation.Companion, enableFeatureRuntime) == 1
        FeatureHealth.checkRuntime("FlutterBannerFlowV2", toEnable, "", "")
        return toEnable
    }

    fun shouldUseV2Flow():Boolean{
        return isFeatureEnabled
    }

    override suspend fun updateEligibility() {
        Logger.d("Feature:", "flutterBannerFlowV2: updateEligibility")
        // This feature is gated on admon_flutter_banner flag. Always eligible
        // Log this eligibility of this feature
        val eligibleStatus: Boolean = true
        FeatureHealth.checkEligibility("FlutterBannerFlowV2", eligibleStatus, "", "")
        // Set unconditionally, so any caller of updateEligibility turns the flow on. initialize
        // only reaches this after the runtime check passes.
        isFeatureEnabled = true
        Logger.d("Feature:", "flutterBannerFlowV2: isFeatureEnabled: $isFeatureEnabled")
    }

}
