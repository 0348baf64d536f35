package `in`.mellavo.admon.feature

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.R
import `in`.mellavo.admon.model.adUnitModel.AdUnit

/**
 * Force close v2 on Android: the X button drawn over an ad after a countdown, and the close itself.
 * getDidForceCloseAdNative() tells how the last ad ended: -1 not force closed, 0 closed by the
 * timer (closeCurrentAd), 1 closed by the user's press on the X button.
 */
object AndroidForceCloseV2 {

    private const val NOT_FORCE_CLOSED = -1
    private const val CLOSED_BY_TIMER = 0
    private const val CLOSED_BY_X_BUTTON = 1

    @Volatile
    private var didForceCloseAd = NOT_FORCE_CLOSED
    private var xButtonView: View? = null
    private var xButtonTopMargin = 0
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun getDidForceCloseAdNative(): Int = didForceCloseAd

    fun closeCurrentAd() {
        if (AndroidForceClose.forceCloseAd()) didForceCloseAd = CLOSED_BY_TIMER
        mainHandler.post { removeXButton() }
    }

    /**
     * Shows the X button after the ad has run xButtonStartTime seconds; it counts countDown seconds
     * down before a press closes the ad.
     */
    fun showForceCloseXButton(countDown: Int, adUnit: AdUnit, xButtonStartTime: Int) {
        val settings = AdmonMediationSettings.instance
        val activity = settings.lastActivity ?: settings.activity ?: return
        activity.runOnUiThread {
            showXButtonOnActivity(activity, countDown)
            AdmonMediation.instance.featureController.forceCloseV2.trackXButtonView(adUnit, xButtonStartTime)
        }
    }

    private fun showXButtonOnActivity(activity: Activity, countDown: Int) {
        removeXButton()
        val content = activity.findViewById<FrameLayout>(android.R.id.content) ?: return
        val view = LayoutInflater.from(activity).inflate(R.layout.close_button_with_progress, content, false)
        val params = view.layoutParams as FrameLayout.LayoutParams
        xButtonTopMargin = params.topMargin
        view.setOnApplyWindowInsetsListener { v, insets -> applyXButtonTopInset(params, v, insets) }
        view.requireViewById<View>(R.id.close_button).setOnClickListener { onForceCloseButtonClicked(it) }
        view.requireViewById<ProgressBar>(R.id.progress_ring).max = maxOf(countDown, 1)
        content.addView(view, params)
        xButtonView = view
        tick(view, countDown)
    }

    // One step of the countdown a second; at zero the ring gives way to the X.
    private fun tick(view: View, secondsLeft: Int) {
        if (xButtonView !== view) return
        val ring = view.requireViewById<ProgressBar>(R.id.progress_ring)
        val text = view.requireViewById<TextView>(R.id.progress_text)
        if (secondsLeft <= 0) {
            ring.visibility = View.GONE
            text.visibility = View.GONE
            view.requireViewById<View>(R.id.close_button).visibility = View.VISIBLE
            return
        }
        ring.progress = secondsLeft
        text.text = secondsLeft.toString()
        mainHandler.postDelayed({ tick(view, secondsLeft - 1) }, 1000L)
    }

    @JvmStatic
    fun onForceCloseButtonClicked(view: View) {
        if (AndroidForceClose.forceCloseAd()) didForceCloseAd = CLOSED_BY_X_BUTTON
        removeXButton()
        AdmonMediation.instance.featureController.forceCloseV2.trackForceCloseAttempt()
    }

    fun onAdHiddenNative() {
        mainHandler.post { removeXButton() }
        didForceCloseAd = NOT_FORCE_CLOSED
    }

    private fun removeXButton() {
        xButtonView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        xButtonView = null
    }

    /**
     * Keeps the X button below the status bar or a display cut-out.
     */
    @JvmStatic
    fun applyXButtonTopInset(params: FrameLayout.LayoutParams, view: View, insets: WindowInsets): WindowInsets {
        params.topMargin = xButtonTopMargin + insets.systemWindowInsetTop
        view.layoutParams = params
        return insets
    }
}
