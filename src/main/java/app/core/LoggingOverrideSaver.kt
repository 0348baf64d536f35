/*
 * Applies the server logging override to DraraTixLog at once and stores it in private preferences.
 * Returns whether the synchronous commit succeeded.
 */
package app.core

import android.content.Context
import com.draratix.android.sdk.utility.DraraTixLog

internal class LoggingOverrideSaver(
    private val context: Context,
    private val enabled: Boolean
) {
    suspend fun save(): Boolean {
        // The in-memory flag stays set even if the commit fails.
        DraraTixLog.isLoggingOverrideFromServerEnabled = enabled
        val prefs = context.getSharedPreferences("draratix_prefs_internal", Context.MODE_PRIVATE).edit()
        prefs.putBoolean("ALL_LOGGING_ENABLED_PREF", enabled)
        return prefs.commit()
    }
}
