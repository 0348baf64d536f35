/*
 * Samples device memory, battery and network state around ad lifecycle events and sends them as
 * tracking events once an experiment turns the feature on. initialize must run first: it loads the
 * runtime config, checks the experiment, then sends one session-start event. Until the feature is
 * enabled, sendTracking does nothing. A counter kept per ad type and status decides which calls
 * are actually sent.
 */
package `in`.mellavo.admon.feature.memoryTracking

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.DeviceUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class MemoryTracking : FeatureInterface {

    private var isFeatureEnabled = false
    private val memoryTrackingRuntime = MemoryTrackingRuntime()
    /**
     * Counts calls to sendTracking, keyed by mediation ad type and lifecycle status, for the whole
     * life of this object.
     */
    private val counter = mutableMapOf<Pair<Int,String>,Int>()

    private fun sendSessionStartTracking(){
        val timeZone = MediationUtil.getTimezoneOffset().toString()
        val networkType = DeviceUtil.getNetworkType()
        val connectionSpeed = "${DeviceUtil.getNetworkConnectionSpeed()}@$networkType"
        val airplaneMode = if(DeviceUtil.isAirplaneModeOn()) "airplane_mode_on" else "airplane_mode_off"
        AdmonMediation.getInstance().getMediation().trackAd("memory_tracking_session_start",timeZone,connectionSpeed,airplaneMode,"","")
    }

    override suspend fun initialize() {
        Logger.d("Feature:","MemoryTracking: initialize")
        // With no valid config the experiment is never checked, so the feature stays off.
        if(!loadRuntime())
            return
        updateEligibility()
        if(isFeatureEnabled)
            sendSessionStartTracking()
        return
    }

    override fun loadRuntime(): Boolean {
        val runtimeData = PrebidUtils.getRuntimeConfig(AdmonMediation,"amtus")
        if(!MediationUtil.isValidString(runtimeData)) {
            return false
        }
        val initSuccess = memoryTrackingRuntime.loadRuntime(runtimeData)
        FeatureHealth.checkRuntime("MemoryTracking", initSuccess, runtimeData, memoryTrackingRuntime.toString())
        return initSuccess
    }

    fun sendTracking(adUnit: AdUnit, lifecycleStatus: String, adUnitCounts:List<Int>){
        if(!isFeatureEnabled)
            return
        if(lifecycleStatus == "view" && memoryTrackingRuntime.viewSwitch == 0)
            return
        val countTrackingValue = counter[Pair(adUnit.mediationAdType,lifecycleStatus)] ?: 0
        counter[Pair(adUnit.mediationAdType,lifecycleStatus)] = countTrackingValue + 1
        // The count is tested before it is incremented. With a rate of 5, the 1st, 6th and 11th
        // calls for a key are sent and the rest are dropped.
        if(countTrackingValue % memoryTrackingRuntime.underSamplingRate > 0)
            return

        val memoryInfo = "${DeviceUtil.getAvailableMemory()}@${DeviceUtil.getMemoryUsedByApplication()}@${DeviceUtil.getRemainingMemoryForApplication()}"
        val adCountInfo = StringBuilder()
        // Each count is followed by @, so [2, 3] becomes "2@3@".
        for(x in adUnitCounts)
            adCountInfo.append(x).append("@")

        val adInfo = "${adUnit.name}@${adUnit.adUnitId}"
        val batteryInfo = "${DeviceUtil.getBatteryPercentage()}@${DeviceUtil.isBatteryGettingCharged()}@${if(DeviceUtil.isAirplaneModeOn())"airplane_mode_on" else "airplane_mode_off"}"
        AdmonMediation.getInstance().getMediation().trackAd("memory_tracking",memoryInfo,adCountInfo.toString(),adInfo,lifecycleStatus,batteryInfo)
    }

    override suspend fun updateEligibility() {
        val experimentVariant = BaseViewHelper.getExperimentVariant2(AdmonMediation,"admon_memory_tracking")
        if(experimentVariant != 1) {
            return
        }
        // Only variant 1 turns the feature on, and nothing here turns it off again.
        isFeatureEnabled = true
    }
}
