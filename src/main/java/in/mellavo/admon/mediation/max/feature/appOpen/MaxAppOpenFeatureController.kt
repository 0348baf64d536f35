/*
 * Owns one SurfacingAppOpen created at construction and forwards pause, resume and puzzle-clear
 * calls to it. It runs that object's initialize only when the config reports the app-open feature
 * as enabled.
 */
package `in`.mellavo.admon.mediation.max.feature.appOpen

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.mediation.max.feature.appOpen.surfacing.SurfacingAppOpen

class MaxAppOpenFeatureController {

    private val surfacingAppOpen: SurfacingAppOpen

    constructor() {
        surfacingAppOpen = SurfacingAppOpen()
    }

    fun appPause() {
        surfacingAppOpen.appPause()
    }

    fun appResume() {
        surfacingAppOpen.appResume()
    }

    /**
     * Initializes app open feature
     */
    suspend fun initialize() {
        if (AdmonMediation.getInstance().admonConfig.featureAppOpenEnabled()) {
            surfacingAppOpen.initialize()
        }
    }

    fun onPuzzleClear() {
        surfacingAppOpen.onPuzzleClear()
    }

    fun getSurfacingAppOpen(): SurfacingAppOpen {
        return surfacingAppOpen
    }

}
