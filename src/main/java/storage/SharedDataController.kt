/*
 * Lets JavaScript on the bridge read the app's default shared preferences and subscribe to changes
 * of chosen keys. getSharedValue returns the stored value wrapped in a JSON object.
 * monitorSharedValue records a script callback name for each key. Once the listener has been
 * registered on an IO coroutine, onSharedPreferenceChanged calls that callback's onValueChanged
 * with the key and the new value.
 */
package storage

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.draratix.android.sdk.annotation.RetainMethodSignature
import jsbridge.BridgeHost
import jsbridge.JsBridge
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import org.json.JSONObject

class SharedDataController(
    context: Context,
    bridge: JsBridge,
    parentScope: CoroutineScope
) : ServiceLocator, SharedPreferences.OnSharedPreferenceChangeListener, CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * The scope shares the parent's job, so launched work is cancelled along with the parent; only
     * the coroutine name is added.
     */
    private val scope: CoroutineScope = parentScope + CoroutineName("PreferencesController")
    private val preferencesLazy: Lazy<SharedPreferences> = lazy {
        PreferenceManager.getDefaultSharedPreferences(context)
    }
    private val preferences: SharedPreferences get() = preferencesLazy.value
    private val monitoredKeys: MutableMap<String, String> = HashMap()
    private val bridge: JsBridge = bridge

    init {
        (bridge as BridgeHost).register("HYPRSharedDataController", this)

        launch(Dispatchers.IO) {
            preferences.registerOnSharedPreferenceChangeListener(this@SharedDataController)
        }
    }

    @RetainMethodSignature
    fun getSharedValue(key: String): String {
        val returnObject = JSONObject()
        val value = preferences.all[key]
        // The stored type picks the typed getter, so a stored Int 5 gives {"value":5}. A missing
        // key gives null, which JSONObject.put treats as a removal, so the result is {}.
        returnObject.put("value", when (value) {
            is Boolean -> preferences.getBoolean(key, false)
            is String -> preferences.getString(key, "")
            is Int -> preferences.getInt(key, 0)
            is Float -> preferences.getFloat(key, 0.0f)
            is Long -> preferences.getLong(key, 0)
            else -> null
        })
        return returnObject.toString()
    }

    @RetainMethodSignature
    fun monitorSharedValue(callback: String, key: String) {
        // A later call for the same key replaces the earlier callback.
        monitoredKeys[key] = callback
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Keys that no script monitors are ignored.
        if (!monitoredKeys.containsKey(key) || sharedPreferences == null) return
        val value = sharedPreferences.all[key]

        var returnObject = JSONObject()
        returnObject.put("key", key)
        returnObject.put("value", value)
        (bridge as BridgeHost).evaluateJavascript("${monitoredKeys[key]}.onValueChanged(${returnObject});")
    }
}
