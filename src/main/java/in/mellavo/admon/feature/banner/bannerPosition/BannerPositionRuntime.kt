/*
 * Holds the banner position runtime values, defaulting to a tracking fraction of 0.2 and a bottom
 * padding of 25.0, and overwrites them from the variant's runtime string. toString renders them as
 * fraction:padding for FeatureHealth.checkRuntime.
 */
package `in`.mellavo.admon.feature.banner.bannerPosition

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper

import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class BannerPositionRuntime {
    var trackingFraction: Double = 0.2
    var flexiBottomPadding: Double = 25.0

    fun loadRuntimeVar1(runtimeData: String): Boolean {
        BaseViewHelper.logConcatenated("BannerPosition: loadRuntimeVar1: runtimeData - ", runtimeData, Logger, "Feature:")
        if (!MediationUtil.isValidString(runtimeData)) {
            return false
        }
        try {
            // Example: "0.35" sets the fraction to 0.35. "abc" returns false and keeps the old
            // fraction. This variant never touches the padding.
            trackingFraction = runtimeData.toDoubleOrNull() ?: return false
            Logger.d("Feature:", "BannerPosition: Var1: trackingFraction $trackingFraction")
            return true
        } catch (ex: Exception) {
            Logger.e("Feature:", "BannerPosition: Var1: error while reading runtime values ", ex)
            return false
        }
    }

    fun loadRuntimeVar2(runtimeData: String): Boolean {
        if (MediationUtil.isValidString(runtimeData)) {
            Logger.d("Feature:", "BannerPosition: loadRuntimeVar2: runtimeData - $runtimeData")
            try {
                // Example: "0.5:40" gives 0.5 and 40.0, and fields after the second are ignored.
                // If only the padding fails to parse, the new fraction has already been stored
                // when false is returned.
                val fields = runtimeData.split(":")
                if (fields.size < 2) {
                    Logger.e("Feature:", "BannerPosition: Var2: invalid runtime format")
                    return false
                }
                trackingFraction = fields[0].toDoubleOrNull() ?: return false
                flexiBottomPadding = fields[1].toDoubleOrNull() ?: return false
                Logger.d("Feature:", "BannerPosition: Var2: trackingFraction $trackingFraction, flexiBottomPadding $flexiBottomPadding")
                return true
            } catch (ex: Exception) {
                Logger.e("Feature:", "BannerPosition: Var2: error while reading runtime values ", ex)
            }
        }
        return false
    }

    override fun toString(): String = "$trackingFraction:$flexiBottomPadding"
}
