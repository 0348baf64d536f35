/*
 * Exposes a private preferences file to the JavaScript bridge under the name draraTixLocalStorage,
 * so scripts can get and set strings by key. The preferences file is opened lazily on first
 * access.
 */
package storage

import android.content.Context
import android.content.SharedPreferences
import com.applovin.impl.zt
import com.draratix.android.sdk.annotation.RetainMethodSignature
import jsbridge.BridgeHost
import jsbridge.JsBridge

class LocalStorage(
    context: Context,
    bridge: JsBridge
) {
    private val preferences: Lazy<SharedPreferences> = lazy {
        context.getSharedPreferences("draratix_prefs_internal", Context.MODE_PRIVATE)
    }

    init {
        (bridge as BridgeHost).register("draraTixLocalStorage", this)
    }

    @RetainMethodSignature
    fun getItem(key: String): String? =
        if (key == "ad_id_opted_out") {
            preferences.value.getString(key, "false")
        } else {
            preferences.value.getString(key, null)
        }

    @RetainMethodSignature
    fun setItem(key: String, value: String) {
        zt.q(preferences.value, key, value)
    }
}
