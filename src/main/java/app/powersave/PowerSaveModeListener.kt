/*
 * Tracks whether the device is in power save mode and forwards each change to a web view as a
 * script event. On construction it reads the current state into lowPowerMode and registers itself
 * for the platform's power save change broadcast. Each broadcast re-reads the state from
 * PowerManager and, when a web view is held and the listener is enabled, sends an on or off value
 * to it on the main thread.
 */
package app.powersave

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.PowerManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import app.core.WebEventDispatcher
import app.webview.ScriptHelper
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class PowerSaveModeListener(
    private val context: Context,
    private val powerManager: PowerManager,
    parentScope: CoroutineScope
) : BroadcastReceiver(),
    ConfigProvider,
    CoroutineScope {

    private var enabled: Boolean = false
    private var webview: ScriptHelper? = null
    private var lowPowerMode: Boolean = false
    /**
     * Adds a name to the parent scope, so every launch here runs under the parent's job and
     * dispatcher.
     */
    private val scope: CoroutineScope = parentScope + CoroutineName("DefaultPowerSaveModeListener")
    private val filter: IntentFilter = IntentFilter()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    init {
        filter.addAction(POWER_SAVE_MODE_CHANGED)
        // The state is read inside a coroutine, and register is called without waiting for it.
        launch {
            with(powerManager.isPowerSaveMode) {
                DraraTixLog.d("isPowerSaveMode set to $this")
                lowPowerMode = this
            }
        }

        register()
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        DraraTixLog.d("$POWER_SAVE_MODE_CHANGED event received")
        launch {
            with(powerManager.isPowerSaveMode) {
                DraraTixLog.d("isPowerSaveMode set to $this")
                lowPowerMode = this
                webview?.let {
                    // Runs in the listener's own scope, not as a child of this coroutine
                    this@PowerSaveModeListener.launch {
                        // The flag is set to true by register.
                        if (enabled) {
                            DraraTixLog.d("sending $JS_DEVICE_POWER_STATE event...")
                            webview = it
                            // For example, isPowerSaveMode returning true sends
                            // "low_power_mode_on".
                            val params = if (lowPowerMode) {
                                LOW_POWER_ON
                            } else {
                                LOW_POWER_OFF
                            }
                            // The event is sent on the main thread.
                            withContext(Dispatchers.Main) {
                                WebEventDispatcher(it, JS_DEVICE_POWER_STATE, params)
                            }
                        }
                    }
                }
            }
        }
    }

    fun register() {
        DraraTixLog.d("Enabling PowerSaveModeListener " + this)
        enabled = true
        // An IllegalArgumentException from registerReceiver is logged, and enabled stays true.
        try {
            context.registerReceiver(this, filter)
        } catch (e: IllegalArgumentException) {
            DraraTixLog.e("Receiver $this is already registered!")
        }
    }

    /**
     * After the owning lifecycle is destroyed, broadcasts still update lowPowerMode but send no
     * event.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun removeWebview() {
        webview = null
    }

    private companion object {
        /**
         * Same action string as PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.
         */
        const val POWER_SAVE_MODE_CHANGED = "android.os.action.POWER_SAVE_MODE_CHANGED"
        const val JS_DEVICE_POWER_STATE = "hyprDevicePowerState"
        const val LOW_POWER_ON = "low_power_mode_on"
        const val LOW_POWER_OFF = "low_power_mode_off"
    }
}
