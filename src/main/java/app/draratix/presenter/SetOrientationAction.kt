/*
 * Sets the requested orientation of the host's viewer activity from a string. "portrait" and
 * "landscape" are checked first. Any other value takes the app default when useDefaultOrientation
 * is false. "none" selects the sensor orientation only when useDefaultOrientation is true, and
 * other values change nothing.
 */
package app.draratix.presenter

import android.content.pm.ActivityInfo
import app.core.OrientationDefaults
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity

class SetOrientationAction(
    val host: BaseViewController,
    val orientation: String,
    val useDefaultOrientation: Boolean,
) {
    fun setOrientation() {
        // Example: orientation "none" with useDefaultOrientation false reaches the third branch
        // and gets the app default, not SCREEN_ORIENTATION_SENSOR.
        if (orientation == "portrait") {
            (host.viewer as DraraTixOfferViewerActivity)
                .requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else if (orientation == "landscape"){
            (host.viewer as DraraTixOfferViewerActivity)
                .requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else if (!useDefaultOrientation) {
            (host.viewer as DraraTixOfferViewerActivity)
                .requestedOrientation = OrientationDefaults.defaultOrientation(host.activity)
        } else if (orientation == "none") {
            (host.viewer as DraraTixOfferViewerActivity)
                .requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
    }
}
