/*
 * Presents the web-traffic screen. It places an offer web view inside an inflated layout that also
 * holds a header fragment and a footer fragment, and keeps both in step with the offer's state.
 * Callback overrides switch to the main thread and either hand each event to a small lambda object
 * or update the header and footer directly. Footer taps go to the web view's history or to the
 * delegate. createLayout must run before any callback, because it sets the lateinit containers,
 * fragments and presenters they all use, and replaceWebView can later swap the web view while
 * keeping its container.
 */
package app.draratix.presenter

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsCompat
import com.draratix.android.R
import com.draratix.android.sdk.footer.FooterContract
import com.draratix.android.sdk.footer.FooterFragment
import com.draratix.android.sdk.header.WebTrafficHeaderFragment
import com.draratix.android.sdk.utility.DraraTixLog
import app.core.ColorParser
import app.core.Callback
import app.core.ImageRepository
import app.core.InsetsUtils
import app.cylalix.SessionScope
import app.powersave.ConfigProvider
import app.webview.OfferWebView
import app.webview.PreloadedWebViewProvider
import app.webview.ScriptHelper
import ad.bridge.BridgeEvents
import ad.forms.ComponentWithLayout
import device.info.DispatcherContract
import footer.FooterPresenter
import header.HeaderContract
import header.HeaderPresenter
import network.NetworkListener
import presentation.AppContext
import presentation.ViewModelPresenter
import java.util.Locale
import java.util.UnknownFormatConversionException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

internal abstract class WebTrafficActivityPresenter(
    activity: AppCompatActivity,
    savedInstanceState: Bundle?,
    creationError: String,
    val offerPresenter: ComponentWithLayout,
    viewer: Viewer,
    deviceInfoProvider: DispatcherContract,
    val imageRepository: ImageRepository,
    view: PreloadedWebViewProvider,
    contextProvider: AppContext,
    openMeasurementManager: SessionScope?,
    privacyLabelInfoSource: ConfigProvider,
    activityScope: CoroutineScope,
    connectionStateProvider: NetworkListener,
    requestParameters: Callback,
    viewModelPresenter: ViewModelPresenter,
    bridgeEvents: BridgeEvents
) : BaseViewController(activity, savedInstanceState, viewer, contextProvider, privacyLabelInfoSource, view, openMeasurementManager, offerPresenter, activityScope, connectionStateProvider, requestParameters, viewModelPresenter, bridgeEvents), FooterContract.URLPresenter, FooterContract.NavigationPresenter, HeaderContract {
    var job: Job? = null
    /**
     * When true, the next replaceWebView hands the old view to DelayedWebViewDestroyLambda on the
     * IO dispatcher instead of stopping and cleaning it up directly, and then resets this flag to
     * false.
     */
    var reloadPending: Boolean = false
    /**
     * Total seconds for the header countdown; updateCountDown splits it into hours, minutes and
     * seconds.
     */
    var secondsRemaining = 0
    /**
     * These lateinit fields are assigned only in createLayout, so reading any of them before it
     * has run throws UninitializedPropertyAccessException.
     */
    lateinit var footerFragment: FooterFragment
    lateinit var footerPresenter: FooterPresenter
    lateinit var webTrafficHeaderFragment: WebTrafficHeaderFragment
    lateinit var webTrafficHeaderPresenter: HeaderPresenter
    lateinit var webTrafficContainer: RelativeLayout
    lateinit var offerContainer: RelativeLayout
    lateinit var webTrafficLayout: RelativeLayout

    override fun onDestroy() {
        // The offer view is removed only while it is attached, and this happens before the base
        // class tears down.
        if (offerView.parent != null) {
            webTrafficContainer.removeView(offerView)
        }
        super.onDestroy()
    }

    override fun createLayout() {
        // The base layout has to exist first, because the web-traffic layout is inflated into
        // getRootLayout().
        super.createLayout()

        // With attachToRoot set to true, inflate returns the root layout, so findViewById searches
        // the whole root for the linear web-traffic layout.
        webTrafficLayout = activity.layoutInflater.inflate(R.layout.draratix_layout_webtraffic_linear, getRootLayout(), true).findViewById(R.id.draratix_webtraffic_layout_linear)
        webTrafficContainer = webTrafficLayout.findViewById(R.id.draratix_webtraffic_offer_container)
        // The offer view takes the placeholder's slot and layout params
        webTrafficContainer.findViewById<View>(R.id.draratix_offer_container_placeholder).run {
            val layoutParams = layoutParams

            webTrafficContainer.removeView(this)
            webTrafficContainer.addView(offerView, layoutParams)
        }
        offerContainer = webTrafficLayout.findViewById(R.id.draratix_webtraffic_offer_root)
        val header = webTrafficLayout.findViewById<RelativeLayout>(R.id.draratix_webtraffic_header_parent)
        // Asks for insets on the offer root for both display cutouts and system bars, combined
        // into one type mask.
        InsetsUtils.requestInsets(offerContainer, WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.systemBars())

        // Both fragments come from the inflated layout; each cast throws if its id is missing or
        // holds a different fragment type.
        footerFragment = activity.supportFragmentManager.findFragmentById(R.id.draratix_footer_fragment) as FooterFragment
        webTrafficHeaderFragment = activity.supportFragmentManager.findFragmentById(R.id.draratix_webtraffic_header_fragment) as WebTrafficHeaderFragment
        footerPresenter = FooterPresenter(this, this, offerPresenter.style, footerFragment, true, imageRepository)
        // Whether the header is enabled is read from the delegate only once, when the layout is
        // built.
        webTrafficHeaderPresenter = HeaderPresenter(offerPresenter.layout, webTrafficHeaderFragment, delegate.isHeaderEnabled(), this)
    }

    /**
     * Each suspend override switches to Dispatchers.Main, so its view work runs on the main thread
     * whichever dispatcher the caller uses; the Unit type argument makes the expression body
     * return Unit.
     */
    override suspend fun updatePageCount(viewIndex: Int) = withContext<Unit>(Dispatchers.Main) {
        PageCountLambda(viewIndex, this@WebTrafficActivityPresenter).invoke()
    }

    override suspend fun onTimerFinished() = withContext<Unit>(Dispatchers.Main) {
        FooterHeaderLambda(this@WebTrafficActivityPresenter).invoke()
    }

    override suspend fun onUrlChanged(url: String) = withContext<Unit>(Dispatchers.Main) {
        MarkFinishedLambda(this@WebTrafficActivityPresenter, url).invoke()
    }

    override suspend fun onFinishTapped() = withContext(Dispatchers.Main) {
        val headerPresenter = webTrafficHeaderPresenter
        val headerFragment = headerPresenter.fragment
        val appearance = headerPresenter.appearance

        // Every other header control is hidden, so the finish button, colored from the header
        // appearance, is the only control left.
        headerFragment.hideCloseButton()
        headerFragment.hideCountDown()
        headerFragment.hideNextButton()
        headerFragment.hideProgressSpinner()
        headerFragment.showFinishButton(appearance.finishButtonText, ColorParser.parse(appearance.finishButtonColor), ColorParser.parse(appearance.finishButtonTextColor), appearance.finishButtonMinWidth, appearance.finishButtonMinHeight)
    }

    override suspend fun onResumeCountdown() = withContext<Unit>(Dispatchers.Main) {
        // Unlike the other lambdas, this one is given the coroutine scope of the main-thread
        // block.
        ResumeCountdownLambda(this@WebTrafficActivityPresenter).invoke(this)
    }

    override suspend fun onRewardTimeChanged(browserReward: Int) = withContext<Unit>(Dispatchers.Main) {
        RewardTimeLambda(browserReward, this@WebTrafficActivityPresenter).invoke()
    }

    override suspend fun onPageLoaded(url: String) = withContext<Unit>(Dispatchers.Main) {
        WebTrafficHeaderResetLambda(this@WebTrafficActivityPresenter, url).invoke()
    }

    override suspend fun onProgressUpdated(message: String, icon: Int, progressColor: String) = withContext<Unit>(Dispatchers.Main) {
        OpenWebPageLambda(icon, this@WebTrafficActivityPresenter, progressColor, message).invoke()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the delegate saves state here: outState is never written and the base class is not
        // called.
        delegate.onSaveInstanceState()
    }

    // Swaps the current offer view for a fresh one in the same container slot
    suspend fun replaceWebView() {
        // The layout params are read before the view is removed, so the new view can be added back
        // with the same params.
        val webViewParams = offerView.layoutParams

        webTrafficContainer.removeView(offerView)
        // A pending reload sends the old view to a delayed destroy on the IO dispatcher; otherwise
        // its loading is stopped and it is cleaned up at once.
        if (reloadPending) {
            reloadPending = false
            withContext(Dispatchers.IO) {
                DelayedWebViewDestroyLambda(this@WebTrafficActivityPresenter).invoke()
            }
        } else {
            offerView.webView.stopLoading()
            offerView.cleanup()
        }

        // The new view uses the activity's base context and is bound to the delegate's current
        // offer and the current orientation before it is attached.
        val newWebView = OfferWebView(activity.baseContext)
        newWebView.bindOffer(delegate.offerIdentifier(), orientationProvider.currentOrientation())
        newWebView.setContainingActivity(activity)
        // After this assignment, evaluateJavascript, didTapBack and didTapForward all act on the
        // new view.
        offerView = newWebView
        webTrafficContainer.addView(offerView, webViewParams)
    }

    override fun evaluateJavascript(javascript: String) {
        // Script runs by loading a javascript: URL in the offer view through ScriptHelper.
        ScriptHelper.loadUrl(offerView, "javascript:$javascript")
    }

    override suspend fun enableBackNavigation(enable: Boolean) = withContext(Dispatchers.Main) {
        DraraTixLog.d("Updating back navigation to (${enable})")
        footerPresenter.enableBackwardNavigation(enable)
    }

    override suspend fun enableForwardNavigation(enabled: Boolean) = withContext<Unit>(Dispatchers.Main) {
        ForwardNavigationLambda(this@WebTrafficActivityPresenter, enabled).invoke()
    }

    override suspend fun onNavigationUpdated() = withContext<Unit>(Dispatchers.Main) {
        OnNavigationUpdatedLambda(this@WebTrafficActivityPresenter).invoke()
    }

    override fun didTapBack() {
        // Back and forward taps move through the web view's own history.
        offerView.webView.goBack()
    }

    override fun didTapForward() {
        offerView.webView.goForward()
    }

    override fun didTapURL(url: String) {
        // URL and icon taps are logged and then passed to the delegate unchanged.
        DraraTixLog.d("did tap url $url")
        delegate.onUrlTapped(url)
    }

    override fun didTapIcon(index: Int) {
        DraraTixLog.d("did tap icon at index $index")
        delegate.onIconTapped(index)
    }

    fun updateCountDown() {
        val timeString = StringBuilder()
        // Example: 3725 seconds gives seconds 5, minutes (3720/60)%60 = 2 and hours (62-2)/60 = 1,
        // so the label is "1:02:05"; 125 gives "2:05".
        val seconds = secondsRemaining.rem(60)
        val minutes = secondsRemaining.minus(seconds).div(60).rem(60)
        val hours = secondsRemaining.minus(seconds).div(60).minus(minutes).div(60)
        timeString.append(
            if (hours > 0) {
                String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
            } else if (minutes > 0) {
                String.format(Locale.US, "%d:%02d", minutes, seconds)
            } else {
                // Under a minute the label is a colon followed by two digits, so 45 seconds gives
                // ":45" and 7 seconds gives ":07".
                String.format(Locale.US, ":%02d", seconds)
            }
        )
        webTrafficHeaderPresenter.run {
            val headerFragment = fragment
            val appearance = appearance
            var timeLabel = timeString.toString()

            headerFragment.run {
                // The finish button, the next button and the spinner are hidden, so the countdown
                // is not shown alongside them.
                hideFinishButton()
                hideNextButton()
                hideProgressSpinner()
                try {
                    // The appearance's countDownFormat wraps the time label; if that format has an
                    // unknown conversion, the plain time label is kept instead.
                    timeLabel = String.format(appearance.countDownFormat, timeLabel)
                } catch (e: UnknownFormatConversionException) {
                    DraraTixLog.e("UnknownFormatConversionException formatting time.  Using default time format.")
                }
                setCountDown(timeLabel)
            }
        }
    }

    override suspend fun updateCloseState(enabled: Boolean) = withContext<Unit>(Dispatchers.Main) {
        // The base close-state handling always runs first; the header changes below happen only
        // when closing is enabled.
        super.updateCloseState(enabled)
        if (enabled) {
            webTrafficHeaderPresenter.run {
                val headerFragment = fragment
                val appearance = appearance

                headerFragment.run {
                    // Enabling close reduces the header to just the close button: the countdown,
                    // finish, next, page count and spinner are hidden and the title is cleared.
                    hideCountDown()
                    hideFinishButton()
                    hideNextButton()
                    setTitleText("")
                    hidePageCount()
                    hideProgressSpinner()
                    showCloseButton(ColorParser.parse(appearance.closeButtonColor))
                }
            }
        }
    }

    /**
     * Declared abstract again, so each concrete subclass must supply its own message handling.
     */
    abstract override fun handleMessage(message: String)

}
