/*
 * Hosts a full-screen offer web view inside an activity and turns activity lifecycle calls, layout
 * size changes and network or bridge callbacks into events for its collaborators. The host
 * activity drives it through onCreate, onStop and onDestroy. onCreate has to come first, because
 * it builds the lateinit layout that later calls read. Many interfaces are implemented by
 * delegating to constructor-supplied objects. Coroutine work runs on a supervisor child job on the
 * main dispatcher. A cancel-confirmation dialog is built in the companion and stored, so
 * destruction can dismiss it.
 */
package app.draratix.presenter

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import com.draratix.android.R
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity
import com.draratix.android.sdk.utility.DraraTixLog
import app.webview.OfferWebView
import app.webview.PreloadedWebViewProvider
import app.powersave.ConfigProvider
import app.core2.SdkHolder
import app.core.Callback
import app.browser.ActivityHandler
import app.browser.CalendarEventHandler
import app.browser.DefaultActivityHandler
import app.browser.DefaultCalendarEventHandler
import app.cylalix.SessionScope
import app.lifecycle.LifecycleDelegate
import app.lifecycle.LifecycleEventSink
import app.core.AppController
import app.core.DialogCallback
import app.core.pxToDp
import app.dialog.DialogButtonsController
import app.dialog.DialogHandler
import app.dialog.DialogHandler2
import app.dialog.DialogPresenter
import presentation.AppContext
import presentation.ViewModelPresenter
import ad.bridge.BridgeEvents
import ad.bridge.BridgeCommands
import app.draratix.presenter.OmSessionStarter
import ad.forms.AdOrientationSupport
import ad.forms.UiComponent
import network.NetworkListener
import network.NetworkObserver
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.math.floor

/**
 * The base init reads offerWebViewProvider and orientationProvider to bind the preloaded web view,
 * so this happens before any subclass initialiser runs.
 */
internal abstract class BaseViewController(
    val activity: AppCompatActivity,
    protected val state: Bundle?,
    protected val viewer: OfferViewer,
    protected val controller: AppContext,
    val config: ConfigProvider,
    offerWebViewProvider: PreloadedWebViewProvider,
    val omSession: SessionScope?,
    protected val orientationProvider: UiComponent,
    coroutineScope: CoroutineScope,
    protected val coroutineDispatcher: CoroutineDispatcher,
    protected val observerRegistry: NetworkListener,
    protected val navigator: AppController,
    protected val job: Job,
    presenterFactory: ViewModelPresenter,
    protected val sdkCommunicator: LifecycleEventSink,
    protected val viewabilityTracker: CalendarEventHandler,
    protected val activityHandler: ActivityHandler,
    val delegate: BridgeEvents
) : ViewTreeObserver.OnGlobalLayoutListener, LifecycleObserver, DialogHandler, DialogHandler2, CoroutineScope,
    AppController by navigator, NetworkObserver, LifecycleEventSink by sdkCommunicator,
    ActivityHandler by activityHandler, BridgeCommands, BridgeEvents by delegate, Callback {

    /**
     * Fixes the dispatcher to Main and makes the job a SupervisorJob child of the given scope's
     * Job. It also builds the default lifecycle, calendar and activity handlers.
     */
    constructor(
        activity: AppCompatActivity,
        bundle: Bundle?,
        viewer: OfferViewer,
        controller: AppContext,
        config: ConfigProvider,
        offerWebViewProvider: PreloadedWebViewProvider,
        omSession: SessionScope?,
        orientationProvider: UiComponent,
        coroutineScope: CoroutineScope,
        observerRegistry: NetworkListener,
        navigator: AppController,
        presenterFactory: ViewModelPresenter,
        delegate: BridgeEvents
    ) : this(
        activity,
        bundle,
        viewer,
        controller,
        config,
        offerWebViewProvider,
        omSession,
        orientationProvider,
        coroutineScope,
        Dispatchers.Main,
        observerRegistry,
        navigator,
        SupervisorJob(coroutineScope.coroutineContext[Job]),
        presenterFactory,
        LifecycleDelegate(presenterFactory, coroutineScope),
        DefaultCalendarEventHandler(activity, true, 2),
        DefaultActivityHandler(),
        delegate
    )

    /**
     * Rebuilt on every read from the same job and dispatcher. Because the job is a supervisor
     * child, cancelling the outer scope cancels coroutines launched here, while one failing child
     * does not cancel its siblings.
     */
    final override val coroutineContext: CoroutineContext
        get() = job +
                coroutineDispatcher +
                CoroutineName("DraraTixBaseViewController")

    lateinit var layout: RelativeLayout
        protected set

    /**
     * Initialised before the init block and handed this while construction is still under way.
     */
    private val dialogHolder = DialogButtonsController(DialogPresenter(), this, this)

    protected var offerView: OfferWebView

    var layoutAttached = false

    var wasStopped = false

    private var alertDialog: AlertDialog? = null

    init {
        register(OmSessionStarter(this, this))
        SdkHolder.getInstance().instance?.addListener(this)
        // The same identifier and label are used both to fetch and to bind the web view, and
        // containingActivity is set before bindOffer runs.
        offerView = offerWebViewProvider.getPreloadedWebView(viewModelIdentifier, orientationProvider.nativeLabel)
        offerView.containingActivity = activity
        offerView.bindOffer(viewModelIdentifier, orientationProvider.nativeLabel)
    }

    /**
     * -1 never equals a real view size, so the first onGlobalLayout call always reports.
     */
    private var lastWidth = -1
    private var lastHeight = -1

    /**
     * Called when the activity is created
     */
    fun onCreate() {
        sdkCommunicator.dispatchLifecycleEvent("onCreate")
        // Must run before onStop or onGlobalLayout, which read the lateinit layout and would
        // otherwise throw.
        createLayout()

        // Only LANDSCAPE and PORTRAIT force an orientation. For these two, viewer must be a
        // DraraTixOfferViewerActivity or the cast throws ClassCastException.
        when (orientationProvider.orientation) {
            AdOrientationSupport.LANDSCAPE -> (viewer as DraraTixOfferViewerActivity).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            AdOrientationSupport.PORTRAIT -> (viewer as DraraTixOfferViewerActivity).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else -> Unit
        }

        // Restore runs last, so overrides can rely on the layout already being set as content.
        state?.let { onRestoreState(it) }
    }

    /**
     * Called when the activity is destroyed
     */
    open fun onDestroy() {
        sdkCommunicator.dispatchLifecycleEvent("onDestroy")
        // Both dialogs are dismissed while the activity still exists, which avoids a leaked-window
        // error from a dialog still attached to it.
        dialogHolder.presenter.dialog?.dismiss()
        alertDialog?.dismiss()
        navigator.release()
        // Both blocks are dispatched on Main through this scope's job, so they run after onDestroy
        // returns, not inline.
        launch(block = TeardownLambda(this))
        launch(block = DestroyCleanupLambda(this))
    }

    /**
     * Called when the activity is stopped
     */
    fun onStop() {
        sdkCommunicator.dispatchLifecycleEvent("onStop")
        delegate.setVisible(false)
        observerRegistry.unregister(this)
        // While the listener is removed, size changes are not reported to the delegate.
        layout.viewTreeObserver.removeOnGlobalLayoutListener(this)

        // On stop, teardown runs only once the layout is flagged attached, whereas onDestroy
        // launches the same teardown unconditionally.
        if (layoutAttached) {
            launch(block = TeardownLambda(this))
        }
    }

    /**
     * An overridable function used to create a layout
     */
    open fun createLayout() {
        // A black container with a fixed id, filling the window and centred in its parent.
        layout = RelativeLayout(activity).apply {
            id = R.id.draratix_main_relative_layout
            setBackgroundColor(Color.BLACK)
        }

        val params =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )

        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        activity.setContentView(layout, params)
    }

    /**
     * Launched when the global layout has completed.
     * Reports a changed layout size to the delegate in dp.
     */
    final override fun onGlobalLayout() {
        val width = layout.width
        val height = layout.height
        // Only a change in either dimension is forwarded. For example, repeated layouts at
        // 1080x1920 px are reported once.
        if (lastHeight != height || lastWidth != width) {
            lastHeight = height
            lastWidth = width
            // Pixels become dp and are floored, so a pxToDp result of 360.7 is reported as 360.
            val windowWidthDp = floor(pxToDp(width, activity.baseContext)).toInt()
            val windowHeightDp = floor(pxToDp(lastHeight, activity.baseContext)).toInt()
            delegate.onContainerSizeChanged(windowWidthDp, windowHeightDp)
        }
    }

    final override fun finishActivity() {
        activity.finish()
    }

    override suspend fun onStateChanged(enabled: Boolean) {
        // The enabled flag is not passed on. The work runs on the main thread, and the caller
        // suspends until it finishes.
        withContext(Dispatchers.Main, StateChangedLambda())
    }

    override suspend fun onMessageReceived(message: String?) {
        // The same main-thread switch as above, carrying the possibly null message.
        withContext(Dispatchers.Main, MessageReceivedLambda(this, message))
    }

    /**
     * The default does nothing; subclasses override it to read saved state.
     */
    open fun onRestoreState(savedInstanceState: Bundle) = Unit

    companion object {
        @JvmStatic
        fun showCancelDialog(data: BaseViewController, message: String, cancelText: String, confirmText: String) {
            DraraTixLog.d("Displaying offerCancelAlertDialog")

            // Only the negative cancelText button leads to cancelling the offer. The positive
            // confirmText button has no listener, so it only closes the dialog.
            val clickHandler = DialogCallback(DialogInterface.OnClickListener { dialog, which ->
                onCancelConfirmed(data, dialog, which)
            })
            val dialog = AlertDialog.Builder(data.activity)
                .setMessage(message)
                .setPositiveButton(confirmText, null)
                .setNegativeButton(cancelText, clickHandler)
                .setCancelable(true)
                .setOnCancelListener(DialogInterface.OnCancelListener { dismissDialog(it) })
                .create()
            dialog.setCanceledOnTouchOutside(true)

            // Showing is skipped for a finishing activity, but the dialog is still stored below,
            // so onDestroy can dismiss it.
            if (!data.activity.isFinishing) {
                DraraTixLog.d("Displaying offerCancelAlertDialog")
                dialog.show()
            } else {
                DraraTixLog.d("Not displaying offerCancelAlertDialog because activity is finishing")
            }
            clickHandler.attachTo(dialog)
            data.alertDialog = dialog
        }

        @JvmStatic
        fun onCancelConfirmed(data: BaseViewController, dialog: DialogInterface, which: Int) {
            // Dismisses only while the stored dialog is showing, but the cancel coroutine is
            // launched either way.
            if (data.alertDialog?.isShowing == true) {
                dialog.dismiss()
            }
            data.launch(block = CancelOfferLambda(data))
        }

        @JvmStatic
        fun dismissDialog(dialog: DialogInterface) {
            dialog.dismiss()
        }
    }
}
