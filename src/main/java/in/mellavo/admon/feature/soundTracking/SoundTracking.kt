/*
 * Reports the device volume alongside ad lifecycle events once an experiment enables it.
 * initialize must run first, and before that, or when the variant is 0, sendTracking does nothing.
 */
package `in`.mellavo.admon.feature.soundTracking

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.DeviceUtil
import `in`.mellavo.admon.util.Logger

class SoundTracking {
    private var isFeatureEnabled = false

    fun initialize() {
        Logger.d("Feature:", "SoundTracking: initialize")
        // INFO: Eligibility logic:
        val experimentVariant =
            BaseViewHelper.getExperimentVariant2(AdmonMediation.Companion, "admon_sound_tracking")
        if (experimentVariant == 0) {
            return
        }

        // Making the feature eligible
        isFeatureEnabled = true
        Logger.d("Feature:", "SoundTracking: feature enabled")
    }

    fun sendTracking(adType: String, lifecycleStatus: String) {
        if (!isFeatureEnabled) return

        // The volume is sent as the text form of the percentage that DeviceUtil reports at the
        // time of the call.
        val volumePercentage = DeviceUtil.deviceVolumePercentage.toString()
        AdmonMediation.getInstance().mediation.trackAd(
            adType,
            "sound_tracking",
            lifecycleStatus, volumePercentage, "", ""
        )
    }
}
