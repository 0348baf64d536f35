package preferences

import android.content.Context
import android.content.SharedPreferences

/** The Ignite SDK's stored options (auto-update opt-in, install-source check), in SERVICE_LAYER_SHARED_PREF. */
class SdkPreference(context: Context) {
    val preferences: SharedPreferences =
        context.getSharedPreferences("SERVICE_LAYER_SHARED_PREF", Context.MODE_PRIVATE)

    /** Null until the opt-in has been stored. */
    val autoUpdateEnabled: Boolean?
        get() = if (preferences.contains("KEY_AUTO_UPDATE_OPT_IN")) preferences.getBoolean("KEY_AUTO_UPDATE_OPT_IN", false) else null

    /** Null until the flag has been stored. */
    val checkInstallSource: Boolean?
        get() = if (preferences.contains("KEY_APP_UPDATE_CHECK_INSTALL_SOURCE")) {
            preferences.getBoolean("KEY_APP_UPDATE_CHECK_INSTALL_SOURCE", false)
        } else null
}
