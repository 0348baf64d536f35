/*
 * Builds the view tree for a web-based offer screen and decides what happens when its state is
 * restored. createLayout nests a black full-size container holding the offer web view inside the
 * base layout, then adds a hidden black overlay container after it. On restore the screen carries
 * on only if the delegate reports a completed payout and a thank-you URL, which is loaded into the
 * offer view. Every other case clears the payout, releases the session's visibility logger and
 * finishes the activity. Subclasses supply loadUrl, while scripts are routed to the offer view as
 * javascript: messages.
 */
package app.draratix.presenter

import android.graphics.Color
import android.os.Bundle
import android.view.View.INVISIBLE
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsCompat
import ad.bridge.BridgeEvents
import ad.forms.UiComponent
import app.core.Callback
import app.core.HyprError
import app.core.InsetsUtils
import app.cylalix.SessionScope
import app.powersave.ConfigProvider
import app.webview.PreloadedWebViewProvider
import app.webview.ScriptHelper
import com.draratix.android.R
import com.draratix.android.sdk.utility.DraraTixLog
import device.info.CecEventDispatcher
import kotlinx.coroutines.CoroutineScope
import network.NetworkListener
import presentation.AppContext
import presentation.ViewModelPresenter

internal abstract class OfferPageActivity(
    activity: AppCompatActivity,
    savedInstanceState: Bundle?,
    uiComponent: UiComponent,
    offerViewer: OfferViewer,
    preloadedWebViewProvider: PreloadedWebViewProvider,
    val errorReporter: CecEventDispatcher,
    appContext: AppContext,
    sessionScope: SessionScope?,
    configProvider: ConfigProvider,
    scope: CoroutineScope,
    networkListener: NetworkListener,
    callback: Callback,
    viewModelPresenter: ViewModelPresenter,
    bridgeEvents: BridgeEvents
) : BaseViewController(
    activity,
    savedInstanceState,
    offerViewer,
    appContext,
    configProvider,
    preloadedWebViewProvider,
    sessionScope,
    uiComponent,
    scope,
    networkListener,
    callback,
    viewModelPresenter,
    bridgeEvents
) {
    /**
     * Assigned in createLayout; any read before that throws UninitializedPropertyAccessException.
     */
    lateinit var offerContainer: RelativeLayout
    /**
     * Stays null until createLayout creates it.
     */
    var overlayContainer: RelativeLayout? = null

    /**
     * Final, so subclasses cannot reorder the steps: base layout first, then the offer container
     * with the web view, then the overlay container.
     */
    final override fun createLayout() {
        super.createLayout()
        offerContainer = RelativeLayout(activity).also {
            it.id = R.id.webview_container_id
            it.setBackgroundColor(Color.BLACK)
            layout.addView(it, MATCH_PARENT, MATCH_PARENT)
        }

        // The web view fills the offer container and gets the same black background.
        offerView.id = R.id.webview_id
        offerView.setBackgroundColor(Color.BLACK)
        offerContainer.addView(offerView, MATCH_PARENT, MATCH_PARENT)

        // Both inset types are requested at once by combining their flags with a bitwise or.
        InsetsUtils.requestInsets(offerContainer, WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.systemBars())

        // INVISIBLE keeps the overlay in the layout pass but does not draw it until its visibility
        // is changed elsewhere.
        overlayContainer = RelativeLayout(activity).also {
            it.id = R.id.webview_error_container_id
            it.visibility = INVISIBLE
            it.setBackgroundColor(Color.BLACK)
            layout.addView(it, RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        }
    }

    /**
     * Only a completed payout with a known thank-you URL keeps the activity alive; the other two
     * cases both end in activity.finish().
     */
    final override fun onRestoreState(savedInstanceState: Bundle) {
        when {
            delegate.isPayoutComplete() ->
                when {
                    // The URL is read again and null-checked with let before resolveRequest, so
                    // nothing loads if the second read returns null.
                    delegate.getThankYouUrl() != null -> {
                        DraraTixLog.d("loading thank you url")
                        delegate.getThankYouUrl()?.let { offerView.resolveRequest(it, null) }
                    }
                    else -> {
                        // A completed payout with no thank-you URL is reported as an internal SDK
                        // error before the teardown.
                        errorReporter.dispatchMessage(
                            HyprError.HYPRErrorTypeSDKInternalError,
                            "thank you url cannot be null, when payout is complete.",
                            4
                        )
                        // Teardown clears the payout and sets layoutAttached. It then calls a() on
                        // the logger's ad session and nulls both the session and the logger before
                        // finishing.
                        delegate.clearPayout()
                        layoutAttached = true
                        sessionScope?.let { session ->
                            session.visibilityLogger?.let { logger ->
                                logger.adSession?.a()
                                logger.adSession = null
                            }
                            session.visibilityLogger = null
                        }
                        activity.finish()
                    }
                }
            else -> {
                // Any restore without a completed payout runs the same teardown and finishes the
                // activity.
                delegate.clearPayout()
                layoutAttached = true
                sessionScope?.let { session ->
                    session.visibilityLogger?.let { logger ->
                        logger.adSession?.a()
                        logger.adSession = null
                    }
                    session.visibilityLogger = null
                }
                activity.finish()
            }
        }
    }

    /**
     * Left abstract so each subclass decides how a URL reaches its view.
     */
    abstract override fun loadUrl(url: String)

    /**
     * Prefixes the script with javascript: and posts it to the offer view through
     * ScriptHelper.postMessage.
     */
    final override fun evaluateJavascript(script: String) {
        ScriptHelper.postMessage(offerView, "javascript:${script}")
    }
}
