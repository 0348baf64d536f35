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
     * The newest activity when it is not the game's own (the app's launcher activity), that is the
     * ad's; null otherwise. AdmonMediationSettings.activity can't tell: unset, it is the newest one.
     */
    fun currentAdActivity(): Activity? {
        val newest = AdmonMediationSettings.instance.lastActivity ?: return null
        val game = newest.packageManager.getLaunchIntentForPackage(newest.packageName)?.component?.className
        if (newest.javaClass.name == game || newest.isFinishing) return null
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
