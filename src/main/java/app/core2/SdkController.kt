/*
 * Starts a JavaScript-backed ad SDK and then answers ad queries from the host app. `initialize`
 * runs these steps in order: it prepares storage, takes the core script from its argument or from
 * storage, evaluates the script in the bridge's JS context, binds this controller to the bridge,
 * creates a global request-parameter object and registers device info. It then runs either a full
 * initialization or an upgrade check, and finally persists a newly supplied core. All services
 * come from the `ServiceLocator` delegate and are cast to concrete types. The `state` field tracks
 * progress, and ad calls route to the placement registry, the JS bridge and the presentation
 * controller that `initialize` creates.
 */
package app.core2

import android.content.Context
import bridge.BridgeHost
import com.draratix.android.sdk.core.DraraTixState
import com.draratix.android.sdk.utility.DraraTixLog
import app.core.HyprError
import device.info.DeviceInfoImpl
import initialization.BootstrapSuccess
import initialization.InitializationController
import initialization.InitializationDelegator
import initialization.InitializationFailed
import initialization.InitializationSuccess
import initialization.RollbackRequired
import initialization.UpgradeRequired
import initialization.UpgradeState
import java.io.FileNotFoundException
import java.lang.ref.WeakReference
import java.util.Objects
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import app.placement.AdPlacement
import app.placement.AdService
import placement.PlacementRegistryImpl
import presentation.AdStore
import presentation.PresentationController
import properties.PropertiesController

/**
 * Members of `ServiceLocator` not overridden here are forwarded to `delegate`. The class itself
 * also acts as the initialization delegator, ad service, ad store and properties controller passed
 * to collaborators.
 */
class SdkController(
    context: Context,
    sdk: String,
    private val delegate: ServiceLocator
) : ServiceLocator by delegate, InitializationDelegator, AdService, AdStore, PropertiesController, CoroutineScope {

    /**
     * Coroutines started with `launch` here, as in `showAd`, run in the locator's scope because
     * `coroutineContext` returns this scope's context.
     */
    private val scope = delegate.getScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun getContext(): Context = delegate.getContext()

    /**
     * Builds the default locator from the application context; `requireNonNull` throws if that
     * context is null.
     */
    constructor(context: Context, sdk: String) : this(
        context,
        sdk,
        DefaultServiceLocator(Objects.requireNonNull(context.applicationContext), sdk)
    )

    /**
     * Stays null until `initialize` runs, so `showAd` does nothing before then because of the safe
     * call.
     */
    private var presentation: PresentationController? = null
    /**
     * Assigned in `initialize` before evaluation; reading it earlier throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var coreJS: String
    private var sdkVersion: Int? = null

    private val delegateServices = delegate.getPropertiesController()

    /**
     * Advanced only through `setState`; `getPlacement` checks it for `INITIALIZATION_COMPLETE`.
     */
    private var state: DraraTixState = DraraTixState.NOT_INITIALIZED
    /**
     * Listeners are held weakly, so registering one does not keep it alive; cleared references are
     * not pruned.
     */
    private val listeners: ArrayList<WeakReference<ViewListener>> = arrayListOf()

    /**
     * A null `sdkCore` means run from the stored core with full initialization; a non-null
     * `sdkCore` is evaluated, checked with `upgrade`, and written to storage only if that check
     * succeeds.
     */
    suspend fun initialize(sdkCore: String?): LoadResult {
        setState(DraraTixState.INITIALIZING)

        presentation = PresentationController(
            delegate,
            delegate.getEventDispatcher(),
            delegate.getContext(),
            delegate.getJsBridge(),
            this,
            delegate.getScope(),
        )
        val fileChecker = delegate.getFileChecker() as FileExistsChecker
        // Storage is prepared before any read or write, on the checker's own dispatcher.
        withContext(fileChecker.dispatcher) { fileChecker.prepareStorage() }

        try {
            // Only `FileNotFoundException` is caught here; other read errors propagate to the
            // caller.
            coreJS = if (sdkCore != null) {
                sdkCore
            } else {
                val checker = delegate.getFileChecker() as FileExistsChecker
                withContext(checker.dispatcher) { checker.readCoreJs() }
            }
        } catch (error: FileNotFoundException) {
            DraraTixLog.e("Failed to find file exception: ${error.localizedMessage}")
            setState(DraraTixState.INITIALIZATION_FAILED)
            return LoadFailure
        }

        val jsBridge = delegate.getJsBridge() as BridgeHost
        val quackContext = jsBridge.quackContext
        if (quackContext == null) {
            DraraTixLog.e("There was an error creating the JS Interpreter")
            DraraTixLog.e("There was a failure loading the shared JS")
            setState(DraraTixState.INITIALIZATION_FAILED)
            return LoadFailure
        }

        // If evaluation fails, every bridge listener is completed with `InitializationFailed`,
        // using the message or, when that is null, the stack trace.
        try {
            quackContext.evaluate(coreJS)
        } catch (error: Exception) {
            DraraTixLog.e("Error loading shared code", error)
            jsBridge.listeners.forEach {
                it.complete(
                    InitializationFailed(
                        error.localizedMessage ?: error.stackTraceToString()
                    )
                )
            }
            DraraTixLog.e("There was a failure loading the shared JS")
            setState(DraraTixState.INITIALIZATION_FAILED)
            return LoadFailure
        }

        DraraTixLog.d("Shared JS successfully loaded")
        // Binding happens on the main thread, and only after the shared script has loaded.
        withContext(Dispatchers.Main) { delegate.getJsBridge().bind(this@SdkController) }

        val deviceInfo = delegate.getDeviceInfoProvider() as DeviceInfoImpl
        val bridgeHost = deviceInfo.jsBridge as BridgeHost
        try {
            // Any JS error is caught inside the script and returned as a string starting with
            // "HyprEvalError", since the last expression is the script's value. Kotlin then
            // rethrows it. A failure here notifies listeners but does not stop initialization.
            val script = """
          var constructorResponse = undefined;
          var errorResponse = undefined;
          try {
            constructorResponse = new RequestParameterManager({});
          } catch (error) {
            errorResponse = "HyprEvalError " + error;
          }
          const HYPRRequestParameterManager = constructorResponse;
          errorResponse;
        """.trimIndent()
            // When the context is null, the result is null and no error is raised.
            val result = bridgeHost.quackContext?.evaluate(script)
            if (result != null && result.toString().contains("HyprEvalError")) {
                throw Exception(result.toString())
            }
        } catch (error: Exception) {
            DraraTixLog.e("insertGlobal HYPRRequestParameterManager failed with exception $error", error)
            bridgeHost.listeners.forEach {
                it.complete(
                    InitializationFailed(
                        error.localizedMessage ?: error.stackTraceToString()
                    )
                )
            }
        }

        val deviceContext = deviceInfo.context
        withContext(Dispatchers.Main) { deviceInfo.register(deviceContext) }

        // For example, `initialize(null)` goes to `startInitialization`, while `initialize(code)`
        // goes to `upgrade`, which rejects further upgrade or rollback requests.
        val loadResult = if (sdkCore == null) startInitialization() else upgrade()
        if (loadResult is LoadFailure) {
            setState(DraraTixState.INITIALIZATION_FAILED)
            delegate.getJsBridge()
            return loadResult
        }

        // The state is marked complete before the new core is written, so a failed write returns
        // `LoadFailure` while the state stays `INITIALIZATION_COMPLETE`.
        setState(DraraTixState.INITIALIZATION_COMPLETE)
        if (sdkCore == null) {
            delegate.getJsBridge()
            return loadResult
        }

        DraraTixLog.d("writeCoreJSToFile")
        val storage = delegate.getFileChecker() as FileExistsChecker
        // The write happens only after the supplied core has passed `upgrade`.
        val updatePassed = withContext(storage.dispatcher) { storage.writeCoreJs(sdkCore) }
        if (!updatePassed) {
            DraraTixLog.e("There was a failure storing the core to disk")
            return LoadFailure
        }
        DraraTixLog.d("Successfully save update.")
        delegate.getJsBridge()
        return loadResult
    }

    /**
     * Maps the controller's outcome to a load result; any exception, including a failed cast,
     * becomes `LoadFailure`.
     */
    suspend fun startInitialization(): LoadResult {
        return try {
            val controller = delegate.getInitializationController() as InitializationController
            when (val state = controller.initialize(this)) {
                is UpgradeRequired -> upgradeCore(state.url, state.timeout)
                is RollbackRequired -> rollback()
                is InitializationSuccess -> {
                    parsePlacements(state.placements)
                    LoadCached
                }
                is InitializationFailed -> LoadFailure
            }
        } catch (e: Exception) {
            DraraTixLog.e("Exception initializing DraraTix: ${e.localizedMessage}")
            LoadFailure
        }
    }

    /**
     * Unlike `startInitialization`, exceptions here are not caught and propagate out of
     * `initialize`.
     */
    suspend fun upgrade(): LoadResult {
        val controller = delegate.getInitializationController() as InitializationController
        return when (val state = controller.initialize(this)) {
            is UpgradeRequired -> {
                DraraTixLog.e("Upgrade called during upgrade.")
                LoadFailure
            }
            is RollbackRequired -> {
                DraraTixLog.e("Rollback called during upgrade.")
                LoadFailure
            }
            is InitializationSuccess -> {
                parsePlacements(state.placements)
                LoadCached
            }
            is InitializationFailed -> {
                DraraTixLog.e("Initialization failed during upgrade.")
                LoadFailure
            }
        }
    }

    /**
     * On bootstrap success, the returned value is wrapped in `ImageCache`; any other result is a
     * failure.
     */
    suspend fun rollback(): LoadResult {
        val result = delegate.getSdkBootstrapper().rollback(this)
        if (result is BootstrapSuccess) {
            return ImageCache(result.value)
        }
        return LoadFailure
    }

    /**
     * A `JSONException` is logged and swallowed, and the method still returns normally.
     */
    suspend fun parsePlacements(placementsJson: String) {
        try {
            (delegate.getPlacementRegistry() as PlacementRegistryImpl).load(placementsJson)
        } catch (e: JSONException) {
            DraraTixLog.e("Exception parsing placements")
        }
    }

    override suspend fun loadAd(placement: String): Any? {
        return (delegate.getPlacementRegistry() as PlacementRegistryImpl).load(placement)
    }

    /**
     * `JSONObject.quote` escapes the name into a JS string literal. A null result throws at `!!`,
     * and a non-Boolean result throws at the cast.
     */
    override fun isAdAvailable(placement: String): Boolean {
        val registry = delegate.getPlacementRegistry() as PlacementRegistryImpl
        val script = "HYPRPlacementController.isAdAvailable(${JSONObject.quote(placement)})"
        val result = (registry.jsBridge as BridgeHost).evaluate(script)
        return result!! as Boolean
    }

    fun getPlacement(id: String): AdPlacement {
        // This only warns; the lookup below runs whatever the state.
        if (state != DraraTixState.INITIALIZATION_COMPLETE) {
            DraraTixLog.w("DraraTix is not initialized.  Please call DraraTix.initialize and wait for DraraTixInitializationListener.setInitializationComplete to proceed")
        }
        return (delegate.getPlacementRegistry() as PlacementRegistryImpl).getPlacement(id)
    }

    override fun showAd(placement: String) {
        // The placement is looked up synchronously, before the coroutine shows it.
        val p = getPlacement(placement)
        launch {
            presentation?.showPlacement(p)
        }
    }

    fun addListener(listener: ViewListener) {
        listeners.add(WeakReference(listener))
    }

    private fun setState(newState: DraraTixState) {
        DraraTixLog.d("Initialization Status transitioning from $state to $newState")
        state = newState
    }

    /**
     * First tries the bootstrapper upgrade. If that fails, it suspends until the initialization
     * controller resumes the stored continuation with a new `UpgradeState`.
     */
    suspend fun upgradeCore(url: String, timeout: Long): LoadResult {
        val result = delegate.getSdkBootstrapper().upgrade(timeout, this, url)
        if (result is BootstrapSuccess) {
            return ImageCache(result.value)
        }

        val controller = delegate.getInitializationController() as InitializationController
        val state = suspendCoroutine<UpgradeState> { continuation ->
            DraraTixLog.e("Could not go to the new version")
            // The continuation is stored before the error report and the JS failure call, so a
            // response triggered by either can resume it.
            controller.continuation = continuation
            controller.errorReporter.reportError(
                HyprError.HYPRErrorTypeSDKInternalError,
                "Could not go to the new version",
                4
            )
            (controller.jsBridge as BridgeHost)
                .runScript("globalThis.initializationController.javascriptUpgradeFailed('Could not go to the new version');")
        }
        // Only `InitializationSuccess` carries placements; any other resumed state ends in
        // failure.
        if (state !is InitializationSuccess) {
            return LoadFailure
        }
        parsePlacements(state.placements)
        return LoadCached
    }

    /**
     * Property calls are forwarded to the locator's properties controller.
     */
    override suspend fun setProperty(key: String, value: String): Any? {
        return delegateServices.setProperty(key, value)
    }

    override fun getSdkVersion(): String {
        return delegateServices.getSdkVersion()
    }

}
