package `in`.mellavo.admon.feature

import android.app.Activity
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.util.Logger

/**
 * Force close on Android: an ad network shows a full screen ad in an activity of its own, so
 * closing the ad means finishing that activity.
 */
object AndroidForceClose {

    /**
     * The newest activity when it is not the game's own, that is the ad's; null otherwise.
     */
    fun currentAdActivity(): Activity? {
        val settings = AdmonMediationSettings.instance
        val newest = settings.lastActivity ?: return null
        if (newest === settings.activity || newest.isFinishing) return null
        return newest
    }

    /**
     * Returns whether an ad activity was there to close.
     */
    fun forceCloseAd(): Boolean {
        val adActivity = currentAdActivity()
        if (adActivity == null) {
            Logger.d("Feature:", "ForceClose: no ad activity to close")
            return false
        }
        adActivity.runOnUiThread { adActivity.finish() }
        return true
    }
}
