/*
 * Finds the AdMob publisher id in the current activity's manifest meta-data, and adds the
 * URL-encoding helper used to build report URLs.
 */
@file:JvmName("AdmobDataSharing_androidKt")

package `in`.mellavo.admon.adSources.admob

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.util.Logger
import java.net.URLEncoder

fun getPublisherId(): String? {
    val activity = AdmonMediationSettings.getInstance().activity
    // With no activity this yields null; run is inline, so the return below exits getPublisherId
    // itself.
    return activity?.run {
        // Stays empty when the ID is missing or malformed, or when the package lookup fails.
        var publisherId: String? = ""
        try {
            val ai: ApplicationInfo = packageManager.getApplicationInfo(
                packageName, PackageManager.GET_META_DATA
            )

            val value: String? = ai.metaData
                ?.getString("com.google.android.gms.ads.APPLICATION_ID")
            if (value != null) {
                if (value.contains("~")) {
                    // Keeps the text before the first "~", so "A~B" gives "A".
                    publisherId = value.split("~")[0]
                    Logger.d("MultiMediation:", "admobDataSharing: publisherId $publisherId")
                } else Logger.w(
                    "MultiMediation:", "admobDataSharing: APPLICATION_ID is malformed"
                )
            } else Logger.w(
                "MultiMediation:", "admobDataSharing: APPLICATION_ID is missing from AndroidManifest.xml"
            )
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.w("MultiMediation:", "admobDataSharing: Failed to load meta-data $e")
        }
        return publisherId

    }
}

/**
 * Uses form encoding in UTF-8, which turns a space into "+".
 */
fun String.urlEncode(): String = URLEncoder.encode(this, "UTF-8")
