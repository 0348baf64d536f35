/*
 * Implements the SDK's public entry points on top of a replaceable core controller, keeping the
 * app's settings in local fields. initialize launches reinitialize on a main-thread scope that is
 * a child of parentJob. reinitialize checks the device environment, tears down any previous core,
 * then runs InitLambda on the main thread, which assigns the new core. Queries and
 * setConsentStatus reach into the core only when one exists, and sessionToken works only once its
 * state is INITIALIZATION_COMPLETE.
 */
package app.core2

import android.content.Context
import androidx.webkit.WebViewCompat
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.core.DraraTixIf
import com.draratix.android.sdk.core.DraraTixState
import com.draratix.android.sdk.core.InitResult
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.placement.PlacementType
import com.draratix.android.sdk.utility.DraraTixLog
import app.placement.AdPlacement
import app.placement.NullAdService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.suspendCoroutine
import app.core.AdViewUtils
import app.webview.WebViewEnvironment
import java.lang.ref.WeakReference

/**
 * Implements DraraTixIf on top of an optional SdkController. While core is null, the queries fall
 * back to defaults such as NOT_INITIALIZED, no placements or an INVALID placement.
 */
internal class DraraTixController(
    private val config: SdkConfig,
    private val parentJob: Job,
    private val environment: WebViewEnvironment,
    private val mediationInfo: MediatorInfo
) : DraraTixIf {
    /**
     * Runs on the main thread as a child of parentJob, so parentJob.cancelChildren() in initialize
     * cancels any run launched here.
     */
    private val scope = CoroutineScope(Dispatchers.Main + parentJob)
    private var core: SdkController? = null
    /**
     * Only ever switched from false to true here; enableTestMode never resets it.
     */
    private var testMode = false
    private var ageRestricted = false
    private var consentStatus: ConsentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN
    private var audioAdListener: DraraTixIf.DraraTixAudioAdListener? = null
    private var initAttempts = 0

    /**
     * Holds only non-null values, because setUserExtras removes the key when given null.
     */
    private val userExtras = hashMapOf<String, String>()

    internal fun getCore(): SdkController? {
        return core
    }

    internal suspend fun reinitialize(context: Context, distributorId: String): InitResult {
        // The checks run in order and only the first failing one is reported, with nothing torn
        // down.
        val invalidReason = when {
            AdViewUtils.isTestMode() -> "DraraTix requires Android OS version API 28 or newer. SDK disabled."
            WebViewCompat.getCurrentWebViewPackage(context) == null -> "DraraTix requires a system webview be enabled. Please enable your system webview."
            else -> null
        }
        if (invalidReason != null) {
            DraraTixLog.e(invalidReason)
            return InitResult(false, invalidReason)
        }

        DraraTixLog.setup(context)
        // tear down the previous controller before starting again
        core?.let {
            // Listeners are held weakly, so ones already collected give null and are skipped; the
            // rest are notified before the list is emptied.
            it.listeners.forEach { listenerRef ->
                val listener = (listenerRef as WeakReference<*>).get() as ViewListener?
                listener?.l()
            }
            it.listeners.clear()
            // The returned listener forgets its monitored keys and unregisters itself from its
            // preferences.
            it.delegate.u().run {
                monitoredKeys.clear()
                getPreferences().unregisterOnSharedPreferenceChangeListener(this)
            }
            // The receiver is disabled first; unregisterReceiver throws IllegalArgumentException
            // for a receiver that is not registered, which is logged so teardown still reaches the
            // remaining steps.
            it.delegate.i().run {
                DraraTixLog.d("Disabling PowerSaveModeListener $this")
                isEnabled = false
                try {
                    appContext.unregisterReceiver(this)
                } catch (ex: IllegalArgumentException) {
                    DraraTixLog.e("Receiver $this cannot be unregistered!")
                }
            }
            it.delegate.r().close()
            it.delegate.n().cancel()
        }

        // The reflection check runs on the main thread. InitLambda creates the new controller and
        // assigns core; it throws when the core cannot be loaded, which ends as InitResult(false).
        return withContext<InitResult?>(Dispatchers.Main) {
            if (isInitReflectionAvailable()) {
                try {
                    InitLambda(this@DraraTixController, context, distributorId).invoke(this)
                } catch (e: Exception) {
                    null
                }
            } else {
                val message = "DraraTix SDK cannot be initialized with the currently installed Webview"
                DraraTixLog.e(message)
                InitResult(false, message)
            }
        } ?: InitResult(false)
    }

    override fun enableTestMode() {
        when {
            testMode -> DraraTixLog.i("Test mode is already enabled")
            else -> {
                testMode = true
                // Only these two states log the error; with no core or any other state the flag is
                // set silently.
                if (core?.state == DraraTixState.INITIALIZING || core?.state == DraraTixState.INITIALIZATION_COMPLETE) {
                    DraraTixLog.e("Test mode must be set before DraraTix is initialized")
                }
            }
        }
    }

    override fun getInitializationState(): DraraTixState {
        return core?.state ?: DraraTixState.NOT_INITIALIZED
    }

    /**
     * The fallback is a new object with its own MainScope on every call, so two lookups of a
     * missing name return different placements.
     */
    override fun getPlacement(placementName: String): Placement {
        return core?.getPlacement(placementName)
            ?: AdPlacement(
                NullAdService(),
                PlacementType.INVALID,
                placementName,
                MainScope()
            )
    }

    override fun getPlacements(): Set<Placement> {
        return core?.delegate?.x()?.f ?: emptySet<Placement>()
    }

    override fun initialize(
        context: Context,
        distributorId: String,
        callback: DraraTixIf.DraraTixInitializationListener
    ) {
        // Cancelling earlier children first lets a repeated initialize supersede a run still in
        // progress, whose callback then reports a failed result.
        parentJob.cancelChildren()
        // Ensures the callback fires once: set just before the real result is delivered, so the
        // completion handler reports cancellation only when the coroutine ended first, for example
        // when a second initialize cancelled it.
        var delivered = false
        scope.launch {
            val result = reinitialize(context, distributorId)
            delivered = true
            callback.onInitialized(result)
        }.invokeOnCompletion {
            if (!delivered) callback.onInitialized(InitResult(false, "DraraTix initialization was cancelled"))
        }
    }

    /**
     * suspendCoroutine is not cancellable, so a cancelled caller still waits until the callback
     * resumes it.
     */
    override suspend fun initialize(context: Context, distributorId: String): InitResult =
        suspendCoroutine { continuation ->
            initialize(context, distributorId, InitializationCallback(continuation))
        }

    /**
     * Gives null when there is no core, the state is not INITIALIZATION_COMPLETE, or token
     * generation throws; the last two cases also log an error.
     */
    override fun sessionToken(): String? {
        return core?.run {
            if (state == DraraTixState.INITIALIZATION_COMPLETE) {
                try {
                    // Non-local return out of the inline run block, skipping the return null
                    // below.
                    return delegateServices.p()
                } catch (e: Exception) {
                    DraraTixLog.e("There was an error generating the session token")
                }
            } else {
                DraraTixLog.w("DraraTix is not initialized.  Please call DraraTix.initialize and wait for DraraTixInitializationListener.setInitializationComplete to proceed")
                DraraTixLog.e("DraraTix needs to be initialized before retrieving session token")
            }
            return null
        }
    }

    override fun setAgeRestrictedUser(ageRestricted: Boolean) {
        this.ageRestricted = ageRestricted
    }

    override fun setAudioAdListener(audioAdListener: DraraTixIf.DraraTixAudioAdListener) {
        this.audioAdListener = audioAdListener
    }

    override fun setConsentStatus(consentStatus: ConsentStatus) {
        when {
            // A repeated status is only logged, so the core is told about changes only.
            this.consentStatus == consentStatus -> DraraTixLog.d("Consent status is already set to $consentStatus")
            else -> {
                DraraTixLog.d("Setting consent status to $consentStatus")
                this.consentStatus = consentStatus
                // Without a core only the local field changes here.
                core?.apply {
                    delegate.h().b.a("HYPRConsentController.consentStatusChanged(${consentStatus.getConsent()})")
                }
            }
        }
    }

    override fun setMediationProvider(
        mediationProvider: String,
        mediationVersion: String,
        mediationExtra: String
    ) {
        // Mutates the MediatorInfo instance passed to the constructor, overwriting all three
        // values on each call.
        mediationInfo.b = mediationProvider
        mediationInfo.c = mediationVersion
        mediationInfo.d = mediationExtra
    }

    override fun setUnityVersion(unityVersion: String) {
        mediationInfo.a = unityVersion
    }

    override fun setUserExtras(extraKey: String, extraValue: String?) {
        when {
            // A null value removes the extra rather than storing it.
            extraValue != null -> userExtras[extraKey] = extraValue
            else -> userExtras.remove(extraKey)
        }
    }
}
