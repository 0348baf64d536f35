/*
 * Parses the ad-surfacing runtime string as a whole integer into bannerStartPuzzle, which stays -1
 * until a parse succeeds.
 */
package `in`.mellavo.admon.feature.banner.adSurfacingBanner

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper

import `in`.mellavo.admon.util.Logger

class AdSurfacingBannerRuntime {
    var bannerStartPuzzle: Int = -1

    fun loadRuntime(runtimeData: String): Boolean {
        BaseViewHelper.logConcatenated("AdSurfacing: Banner: loadRuntime: runtimeData - ", runtimeData, Logger, "Feature:")
        try {
            // toInt throws on text such as "2.5" or " 3". In that case the old value is kept and
            // false is returned.
            this.bannerStartPuzzle = runtimeData.toInt()
            Logger.d("Feature:", "AdSurfacing: Banner: bannerStartPuzzle $bannerStartPuzzle")
            return true
        } catch (ex: Exception) {
            Logger.e("Feature:", "AdSurfacing: Banner: error while reading runtime values ", ex)
            return false
        }
    }

    override fun toString(): String {
        return bannerStartPuzzle.toString()
    }
}
