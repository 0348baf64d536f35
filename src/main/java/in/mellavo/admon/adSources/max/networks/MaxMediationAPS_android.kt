/*
 * Sets up the APS SDK when an activity is available. initAPSPlatform reads the current activity
 * from AdmonMediationSettings and posts the setup to its UI thread. The setup registers the app
 * id, declares the supported MRAID versions with a custom policy, and turns on SDK testing and
 * logging when the cached test mode flag is set. Failures are logged and never reach the caller.
 */
package `in`.mellavo.admon.adSources.max.networks

import android.app.Activity
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.MRAIDPolicy
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.util.Logger

/**
 * Expects to run on the UI thread, which initAPSPlatform arranges through runOnUiThread.
 */
internal fun initAPSPlatformOnUiThread(activity: Activity, ApsAPPID: String) {

    // Any SDK exception, such as one from a rejected app id, is caught and logged, so a failed
    // setup leaves the app running without APS.
    try {
        AdRegistration.getInstance(ApsAPPID, activity)
        AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
        // Enable test mode for debugging APS
        if (AdmonMediation.getInstance().applicationData.cachedTestMode) {
            AdRegistration.enableTesting(true)
            AdRegistration.enableLogging(true)
            Logger.d("MultiMediation:", "maxAPS: APS test mode and logging ENABLED")
        }
        Logger.d("MultiMediation:", "maxAPS: AdRegistration.getInstance completed with appId: $ApsAPPID")

    } catch (exception: Exception) {
		Logger.e("MultiMediation:", "maxAPS: AdRegistration.getInstance failed", exception)
    }
}

fun initAPSPlatform(apsAppId: String) {
    val androidContext = AdmonMediationSettings.Companion.getInstance().activity
    // Without an activity the setup is skipped with only a debug log, and nothing here retries it
    // later.
    if (androidContext == null) {
        Logger.d("MultiMediation:", "maxAPS: Android context is null, cannot initialize APS")
        return
    }

    androidContext.runOnUiThread { initAPSPlatformOnUiThread(androidContext, apsAppId) }
}
