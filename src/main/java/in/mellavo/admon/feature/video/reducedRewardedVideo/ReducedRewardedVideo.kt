/*
 * Enables a reduced rewarded video feature only on devices whose total memory is at most a
 * remotely configured limit. initialize runs loadRuntime, which needs a nonzero experiment variant
 * and a valid configuration string that ReducedRewardedVideoRuntime parses. Only after that does
 * updateEligibility run, comparing DeviceUtil.getTotalMemory with the parsed minMemory and setting
 * isFeatureEnabled. Both steps report their result to FeatureHealth.
 */
package `in`.mellavo.admon.feature.video.reducedRewardedVideo

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.DeviceUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class ReducedRewardedVideo : FeatureInterface {

    private val reducedRewardedVideoRuntime = ReducedRewardedVideoRuntime()

    /**
     * Eligibility status of the feature on device
     */
    var isFeatureEnabled = false
        private set

    override suspend fun initialize() {
        Logger.d("Feature:", "ReducedRewardedVideo: initialize")
        if (!loadRuntime())
            return
        updateEligibility()
    }

    override fun loadRuntime(): Boolean {
        val isFeatureEnabled =
            BaseViewHelper.getExperimentVariant2(
                AdmonMediation,
                "admon_w2e_multi_deinit"
            )

        // Variant 0 stops here; any other value, negative ones included, continues.
        if (isFeatureEnabled == 0)
            return false

        val runtimeData =
            PrebidUtils.getRuntimeConfig(
                AdmonMediation,
                "admon_w2e_multi_deinit"
            )

        if(!MediationUtil.isValidString(runtimeData))
            return false

        val runtimeLoadStatus = reducedRewardedVideoRuntime.loadRuntime(runtimeData)
        FeatureHealth.checkRuntime(
            "ReducedRewardedVideo",
            runtimeLoadStatus,
            runtimeData,
            reducedRewardedVideoRuntime.toString()
        )

        return runtimeLoadStatus
    }

    override suspend fun updateEligibility() {
        Logger.d("Feature:", "ReducedRewardedVideo: updateEligibility")

        var eligible = false
        val reason = StringBuilder()
        val reasonParams = StringBuilder()

        val memory = DeviceUtil.getTotalMemory()
        // A limit of -1 turns the feature off. For example, with minMemory 3, memory 2 is
        // eligible, while memory 4 records reason "memory@" and params "4@".
        if (reducedRewardedVideoRuntime.minMemory != -1L && memory <= reducedRewardedVideoRuntime.minMemory) {
            eligible = true
        }
        else
        {
            reason.append("memory@")
            reasonParams.append(memory).append("@")
        }

        FeatureHealth.checkEligibility("ReducedRewardedVideo", eligible, reason.toString(), reasonParams.toString())
        if (!eligible)
            return

        isFeatureEnabled = true
        Logger.d("Feature:", "ReducedRewardedVideo: feature enabled")
    }
}
