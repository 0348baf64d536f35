/*
 * Handles app-open ad callbacks; only onAdDisplayed acts, marking "appOpen" as the screen shown
 * after an app pause in the shared mediation data.
 */
package `in`.mellavo.admon.multiMediation.placementController.appOpenController

import `in`.mellavo.admon.AdmonMediation

class AppOpenController {
    fun onAdDisplayFailed(error: String) {
    }

    fun onAdDisplayed() {
        val mediation = AdmonMediation.instance.mediation
        val mediationData = mediation.mediationData
        mediationData.setScreenAfterAppPause("appOpen")
    }

    fun onAdHidden() {
    }

    /**
     * Ignores all three arguments and always returns true.
     */
    fun setFlagsForAppOpenAds(itCompareSwitch: String, backFillSwitch: String, itMultiplier: String): Boolean {
        return true
    }
}
