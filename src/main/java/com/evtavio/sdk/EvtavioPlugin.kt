/*
 * Wraps an ad-playback manager behind a process-wide singleton whose setup runs asynchronously on
 * the main thread. `initialize` creates the instance and starts a coroutine that builds the
 * manager and then marks the plugin ready. Until that coroutine finishes, every public call goes
 * through `safePluginMangerCall`, which logs and returns a fixed default instead of reaching the
 * manager. A callback registered before readiness is held in `pendingCallback` and handed over
 * once setup completes. `awaitInitialization` lets callers suspend until setup ends, whether it
 * succeeded or not.
 */
package com.evtavio.sdk

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.evtavio.sdk.data.callbacks.AdEcpm
import com.evtavio.sdk.data.enums.AdStatus
import com.evtavio.sdk.data.models.AdConfiguration
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.interfaces.managers.IEvtavioCallback
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.managers.EvtavioPluginManager
import com.evtavio.sdk.managers.ExoPlayerView
import com.evtavio.sdk.utility.AMDebug
import com.evtavio.sdk.utility.PermissionUtility
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The private constructor means instances come only from the companion's `initializeInternal` or
 * `getInstance`.
 */
@Suppress("TooManyFunctions")
class EvtavioPlugin private constructor(
    private var pluginManager: EvtavioPluginManager?,
    private val amDebug: IAMDebug,
    private val context: Context,
) {
    /**
     * Set only after the manager has been assigned, so `isInitialized` needs both this flag and a
     * non-null manager.
     */
    private var initialized = false
    /**
     * Kept so `awaitInitialization` can join the setup coroutine.
     */
    private var initializationJob: Job? = null
    /**
     * Holds at most one observer; a second `setCallbacks` before readiness replaces the first.
     */
    private var pendingCallback: IEvtavioCallback? = null

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: EvtavioPlugin? = null

        fun initialize(context: Context, apiKey: String, backgroundModeEnabled: Boolean = false, config: EvtavioConfig? = null): EvtavioPlugin {
            return initializeInternal(context, apiKey, null, backgroundModeEnabled, config)
        }

        @Deprecated("This method is deprecated. Use initialize(context, apiKey, backgroundModeEnabled, config) instead.")
        fun initialize(context: Context, apiKey: String, bundleId: String, backgroundModeEnabled: Boolean = false, config: EvtavioConfig? = null): EvtavioPlugin {
            return initializeInternal(context, apiKey, bundleId, backgroundModeEnabled, config)
        }

        /**
         * Once an instance exists, later calls return it unchanged and their `apiKey`, `bundleId`
         * and config are ignored.
         */
        private fun initializeInternal(context: Context, apiKey: String, bundleId: String?, backgroundModeEnabled: Boolean = false, config: EvtavioConfig? = null): EvtavioPlugin {
            // The fast path reads the volatile field without locking, and the null check is
            // repeated inside the lock so two racing callers create only one instance.
            return instance ?: synchronized(this) {
                if (instance == null) {
                    val debug: IAMDebug = AMDebug()
                    try {
                        // Uses the given context if it is already an `Application`; otherwise uses
                        // `applicationContext`, and a null result throws into the catch below.
                        val application = if (context is Application) context else context.applicationContext ?: throw IllegalArgumentException("Invalid Context: Unable to get Application Context")
                        instance = EvtavioPlugin(null, debug, application).apply {
                            startInitialization(apiKey, bundleId, backgroundModeEnabled, config)
                        }
                    } catch (e: Exception) {
                        debug.print("Failed to initialize EvtavioPlugin: ${e.message}")
                        // Fallback instance, not kept as the singleton
                        return EvtavioPlugin(null, debug, context)
                    }
                }
                // Returns the instance from this call, or the one another thread stored while this
                // thread waited on the lock.
                instance!!
            }
        }

        /**
         * If no singleton exists, each call builds a new plugin with a null manager that is not
         * stored. Every call through it returns the default value.
         */
        fun getInstance(): EvtavioPlugin {
            return instance ?: EvtavioPlugin()
        }
    }

    private constructor() : this(
        pluginManager = null,
        amDebug = AMDebug(),
        context = Application()
    )

    private fun isInitialized(): Boolean = initialized && pluginManager != null

    private fun startInitialization(apiKey: String, bundleId: String?, backgroundModeEnabled: Boolean, config: EvtavioConfig?) {
        // The body runs later on the main thread, so `initialize` returns before the manager
        // exists. Calls made in between get defaults.
        initializationJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val playerView = ExoPlayerView(context)
                val handler = Handler(Looper.getMainLooper())
                val permissionUtility = PermissionUtility()

                pluginManager = EvtavioPluginManager.getInstance(
                    context,
                    playerView,
                    handler,
                    amDebug,
                    permissionUtility,
                    apiKey,
                    bundleId,
                    backgroundModeEnabled,
                    config
                )

                initialized = true
                pendingCallback?.let { setCallbacks(it) }
                pendingCallback = null
            } catch (e: Exception) {
                // On failure, `initialized` stays false, so all later calls keep returning
                // defaults.
                amDebug.print("Failed to initialize EvtavioPlugin: ${e.message}")
            }
        }
    }

    /**
     * Returns immediately if setup was never started. A failed setup still completes the job, so
     * this does not signal success.
     */
    suspend fun awaitInitialization() {
        initializationJob?.join()
    }

    /**
     * Returns `default` both when the plugin is not ready and when the block itself throws. For
     * example, `getAdEcpm` before setup yields `AdEcpm(0F, "USD")`, and setters yield `Unit`.
     */
    private fun <T> safePluginMangerCall(block: EvtavioPluginManager.() -> T, default: T): T {
        return try {
            if (!isInitialized()) throw Exception("Plugin not initialized.")
            pluginManager!!.block()
        } catch (e: Exception) {
            amDebug.print("Failed to call plugin manager function: ${e.message}")
            default
        }
    }

    fun getAdEcpm(adUnitId: String): AdEcpm = safePluginMangerCall({ getAdCPM(adUnitId) }, AdEcpm(0F, "USD"))

    fun getAdStatus(): AdStatus = safePluginMangerCall({ getAdStatus() }, AdStatus.IDLE)

    fun getDoNotSendAnyDeviceIdsForNonConsentedUsers(): Boolean = safePluginMangerCall({ getDoNotSendAnyDeviceIdsForNonConsentedUsers() }, false)

    fun setDoNotSendAnyDeviceIdsForNonConsentedUsers(doNotSendAnyDeviceIdsForNonConsentedUsers: Boolean) { safePluginMangerCall({ setDoNotSendAnyDeviceIdsForNonConsentedUsers(doNotSendAnyDeviceIdsForNonConsentedUsers) }, Unit) }

    fun getForceTestAds(): Boolean = safePluginMangerCall({ getForceTestAds() }, false)

    fun setForceTestAds(forceTestAds: Boolean) { safePluginMangerCall({ setForceTestAds(forceTestAds) }, Unit) }

    fun getOnlySendContextualSignals(): Boolean = safePluginMangerCall({ getOnlySendContextualSignals() }, false)

    fun setOnlySendContextualSignals(onlySendContextualSignals: Boolean) { safePluginMangerCall({ setOnlySendContextualSignals(onlySendContextualSignals) }, Unit) }

    fun getSendAdvertisingId(): Boolean = safePluginMangerCall({ getSendAdvertisingId() }, false)

    fun setSendAdvertisingId(sendAdvertisingId: Boolean) { safePluginMangerCall({ setSendAdvertisingId(sendAdvertisingId) }, Unit) }

    fun getSendAndroidIdAsAFallback(): Boolean = safePluginMangerCall({ getSendAndroidIdAsAFallback() }, false)

    fun setSendAndroidIdAsAFallback(sendAndroidIdAsAFallback: Boolean) { safePluginMangerCall({ setSendAndroidIdAsAFallback(sendAndroidIdAsAFallback) }, Unit) }

    fun getSendConsentStrings(): Boolean = safePluginMangerCall({ getSendConsentStrings() }, false)

    fun setSendConsentStrings(sendConsentStrings: Boolean) { safePluginMangerCall({ setSendConsentStrings(sendConsentStrings) }, Unit) }

    fun getSendGeoLocation(): Boolean = safePluginMangerCall({ getSendGeoLocation() }, false)

    fun setSendGeoLocation(sendGeoLocation: Boolean) { safePluginMangerCall({ setSendGeoLocation(sendGeoLocation) }, Unit) }

    /**
     * Maps to the manager's `getAdAvailability`; it reports false while the plugin is not ready.
     */
    fun isAdAvailable(adUnit: String): Boolean = safePluginMangerCall({ getAdAvailability(adUnit) }, false)

    fun pauseAd() { safePluginMangerCall({ pauseAd() }, Unit) }

    fun pauseLifeCycle() { safePluginMangerCall({ pauseLifeCycle() }, Unit) }

    /**
     * Inside the block the receiver is the manager, so the qualified `this` is needed to pass the
     * plugin's own context.
     */
    fun <T : AdConfiguration> playAd(configuration: T, adUnitId: String, moment: Moment? = null) { safePluginMangerCall({ requestAndPlayAd(this@EvtavioPlugin.context, adUnitId, configuration, moment) }, Unit) }

    /**
     * Passing a null configuration is the only difference from `playAd`.
     */
    fun playBackgroundAd(adUnitId: String, moment: Moment? = null) { safePluginMangerCall({ requestAndPlayAd(this@EvtavioPlugin.context, adUnitId, null, moment) }, Unit) }

    fun release() { safePluginMangerCall({ release() }, Unit) }

    fun removeAllCustomAttributes() { safePluginMangerCall({ getDeveloperUtility().removeAllCustomAttributes() }, Unit) }

    fun removeCallbacks(observer: IEvtavioCallback) { safePluginMangerCall({ removeCallbacks(observer) }, Unit) }

    fun removeCustomAttribute(key: String) { safePluginMangerCall({ getDeveloperUtility().removeCustomAttribute(key) }, Unit) }

    fun resumeLifeCycle() { safePluginMangerCall({ resumeLifeCycle() }, Unit) }

    fun resumePausedAd() { safePluginMangerCall({ resumePausedAd() }, Unit) }

    /**
     * This does not go through `safePluginMangerCall`, so an observer given before readiness is
     * queued instead of dropped.
     */
    fun setCallbacks(observer: IEvtavioCallback) {
        if (isInitialized()) pluginManager?.setCallbacks(observer)
        else pendingCallback = observer
    }

    fun setCustomUser(type: String?, id: String?) { safePluginMangerCall({ getDeveloperUtility().setCustomUser(type, id) }, Unit) }

    fun skipAd() { safePluginMangerCall({ skipAd() }, Unit) }

    fun stopAd() { safePluginMangerCall({ stopAd() }, Unit) }

    fun addCustomAttribute(key: String, value: String) { safePluginMangerCall({ getDeveloperUtility().addCustomAttribute(key, value) }, Unit) }

    /**
     * The value is stored as text through `toString`, for example 1.5F becomes "1.5".
     */
    fun addCustomAttribute(key: String, value: Float) { safePluginMangerCall({ getDeveloperUtility().addCustomAttribute(key, value.toString()) }, Unit) }

    /**
     * Booleans become "true" or "false" before reaching the same string-valued attribute call.
     */
    fun addCustomAttribute(key: String, value: Boolean) { safePluginMangerCall({ getDeveloperUtility().addCustomAttribute(key, value.toString()) }, Unit) }
}
