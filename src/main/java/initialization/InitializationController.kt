/*
 * Drives SDK initialization in the JavaScript core and turns the bridge's callbacks into one
 * suspended result. The constructor registers the controller under "HYPRInitListener". initialize
 * stores the delegate and the continuation, adds itself to the bridge listeners and evaluates a
 * script that calls initFromNative with the base host and the config parameters. Later bridge
 * callbacks either end the wait through complete, which resumes the continuation once and detaches
 * the listener, or run side work on the controller's scope. initialize must run before
 * initializeCYLALIX or setSharingEndpoint, since both read the lateinit delegate.
 */
package initialization

import android.content.Context
import android.text.TextUtils
import bridge.BridgeHost
import bridge.JsBridge
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.DraraTixProperties
import app.core2.SdkController
import app.core2.SdkHolder
import app.core.HyprError
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import app.cylalix.SessionScope
import device.info.CecEventDispatcher
import java.net.URL
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Starts the SDK initialization in the JavaScript core and receives its outcome through the
 * "HYPRInitListener" interface registered on the bridge.
 *
 * @param webViewBridge - the JsBridge the [InitializationController] will register/unregister with.
 * @param errorReporter - the class used to make error reports.
 */
class InitializationController(
    private val webViewBridge: JsBridge,
    private val errorReporter: CecEventDispatcher,
    private val context: Context,
    coroutineScope: CoroutineScope
) : ServiceLocator, InitListener, CoroutineScope {

    /**
     * Adds a coroutine name to the caller's scope, so launched work keeps the caller's job and
     * dispatcher but carries this label.
     */
    private val controllerScope: CoroutineScope = coroutineScope + CoroutineName("InitializationController")

    /**
     * Exposes the named scope as this class's own context, so the bare launch calls below run in
     * it and are cancelled with the caller's scope.
     */
    override val coroutineContext: CoroutineContext
        get() = controllerScope.coroutineContext

    /**
     * Set only by initialize; reading it earlier throws UninitializedPropertyAccessException
     * inside the launched coroutines of initializeCYLALIX and setSharingEndpoint.
     */
    private lateinit var initializationDelegator: SdkCore
    /**
     * Non-null only between initialize and the first complete, which clears it so that any later
     * result is reported and dropped.
     */
    private var continuation: Continuation<InitResult>? = null
    init {
        (webViewBridge as BridgeHost).registerListener("HYPRInitListener", this)
    }

    /**
     * Suspends until initializationFailed, initializationSuccessWithPlacements or updateJavascript
     * resumes it through complete with an InitResult.
     */
    suspend fun initialize(initializationDelegate: SdkCore) = suspendCoroutine<InitResult> {
        this.initializationDelegator = initializationDelegate
        this.continuation = it

        val scene = StringBuilder().apply {
            val baseUrl = URL(DraraTixProperties.baseUrl)
            val port = ":${baseUrl.port}".takeIf { baseUrl.port != -1 } ?: ""
            val baseUrlString = "${baseUrl.host}$port"
            append("globalThis.initializationController.initFromNative('$baseUrlString', ")
            // The config parameters are appended as raw text for the second argument, so they must
            // already be valid JavaScript, such as a JSON object literal.
            append(SdkHolder.instance.sdkConfigParams)
            append(");")
        }

        // Try to run the javascript in the WebView.
        (webViewBridge as BridgeHost).listeners.add(this)
        (webViewBridge as BridgeHost).evaluate(scene.toString())
    }

    /**
     * Any message containing "406" rejects. Any other text fails initialization with that message.
     */
    override fun initializationFailed(initializationFailed: String) {
        // If Init Message is HTTP 406 we can reject at this point.
        if ("406" in initializationFailed) {
            complete(InitRejected)
            return
        }

        // All other messages, including an empty one, resume initialize with InitializationFailed
        // carrying the text unchanged.
        complete(InitializationFailed(initializationFailed))
    }

    override fun initializationSuccessWithPlacements(payload: String, placements: Int) {
        // Stores the placement count before resuming; if no controller is set, the ?. call skips
        // this and initialization still succeeds.
        SdkHolder.instance.controller?.placementCount = placements
        // The raw payload is passed on unchanged as preloaded session data inside the TaskManager
        // result.
        complete(TaskManager(preloadedSessionData = payload))
    }

    override fun initializeCYLALIX(
        cylaLixPartner: String,
        partnerName: String,
        partnerVersion: String
    ) {
        // Runs on the controller's scope, so the bridge callback returns at once; the cast
        // requires the delegate given to initialize to be an SdkController.
        launch {
            val delegate = (initializationDelegator as SdkController).delegate
            val context = delegate.getContext()
            val ad = delegate.getAdCache()
            val scope = delegate.getScope()
            // The new session is given the IO dispatcher rather than the delegate scope's own
            // dispatcher.
            val dispatcher = Dispatchers.IO
            // Open Measurement SDK is activated before attempted to create sessions.
            // Any invalid argument exceptions caught during its activation will result in no sessions
            // being created.
            try {
                com.iab.omid.library.jungroup.a_2.a(context)
            }
            catch (e: IllegalArgumentException) {
                DraraTixLog.e("Open Measurement SDK failed to activate with exception: ${e.localizedMessage}")
                DraraTixLog.e("Open Measurement SDK failed to activate")
                // Each failure path sets the session to null before returning, so the delegate
                // never keeps an earlier session after a failed attempt.
                delegate.setCylaLixSession(null)
                return@launch
            }
            val cylaLixPartner : com.iab.omid.library.jungroup.adsession.k_2
            try {
                // Validate the Open Measurement partner and create the partner object.
                if (TextUtils.isEmpty(partnerName)) {
                    // TextUtils.isEmpty treats null and "" alike, so a missing name or version
                    // becomes the same exception that the catch below handles.
                    throw IllegalArgumentException("Name is null or empty")
                }
                if (TextUtils.isEmpty(partnerVersion)) {
                    throw IllegalArgumentException("Version is null or empty")
                }
                cylaLixPartner = com.iab.omid.library.jungroup.adsession.k_2(partnerName, partnerVersion)
            }
            catch (e: IllegalArgumentException) {
                DraraTixLog.e("Error creating Open Measurement Partner with error: ${e.localizedMessage}")
                delegate.setCylaLixSession(null)
                return@launch
            }
            // Reached only when both steps above succeeded; the session joins the partner value
            // with the delegate's ad cache and scope.
            val session = SessionScope(
                cylaLixPartner,
                ad,
                scope,
                dispatcher
            )
            delegate.setCylaLixSession(session)
        }
    }

    override fun setEnableAllLogs(valueToSet: Boolean) {
        // The logging change runs in a coroutine, so it may take effect after this call returns.
        launch {
            DraraTixLog.setAllLoggingEnabled(context, valueToSet)
        }
    }

    override fun updateJavascript(
        payload: String,
        version: Int,
        minNativeVersion: Int
    ) {
        DraraTixLog.d("updateJavascript to version $version")
        // Ends initialization with a ConnectorFactory holding the new script and minimum native
        // version; the version number itself is only logged.
        complete( ConnectorFactory(payload, minNativeVersion) )
    }

    override fun setSharingEndpoint(endpoint: String) {
        launch {
            val sdkController = initializationDelegator as SdkController
            // Launches the endpoint check in the SDK controller's own scope, so it runs under that
            // controller's lifetime rather than this one's.
            sdkController.launch {
                EndpointValidator(sdkController, endpoint)
            }
        }
    }

    /**
     * Resumes initialize at most once: the continuation is copied to a local and cleared before
     * resuming, so a later callback finds null and is reported instead of resuming twice, which
     * would throw IllegalStateException.
     */
    private fun complete(action: InitResult) {
        val continuation = continuation
        if (continuation == null) {
            errorReporter.dispatchMessage(
                HyprError.HYPRErrorTypeSDKInternalError,
                "Initialization received complete already. Ignoring ${action.javaClass.simpleName}",
                4
            )
            return
        }

        this.continuation = null
        continuation.resume(action)
        (webViewBridge as BridgeHost).listeners.remove(this)
    }
}
