/*
 * Copies the stored server logging override flag into the logger, treating a missing preference as
 * off.
 */
package app.core

import android.content.Context

import com.draratix.android.sdk.utility.DraraTixLog

internal suspend fun LoggingPrefsLoader(context: Context) {
    val prefs = context.getSharedPreferences("draratix_prefs_internal", 0)
    DraraTixLog.isLoggingOverrideFromServerEnabled =
        prefs.getBoolean("ALL_LOGGING_ENABLED_PREF", false)
}
