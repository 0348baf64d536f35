package `in`.mellavo.admon.feature

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.TextView
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.R

/**
 * Back-to-back ads on Android: the "Ad n of 2" counter drawn over the ads and the black loading
 * screen shown while the second ad loads. Calls may come from any thread; the views are changed on
 * the activity's UI thread.
 */
object AndroidBackToBackAds {

    private const val ADS_IN_A_ROW = 2

    private var counterView: View? = null
    private var loadingView: View? = null
    private var counterTopMargin = 0

    // The counter goes over the ad, so on the newest activity; the loading screen over the game.
    private val topActivity: Activity?
        get() = AdmonMediationSettings.instance.lastActivity ?: AdmonMediationSettings.instance.activity

    private val gameActivity: Activity?
        get() = AdmonMediationSettings.instance.activity

    fun showAdCounterForBackToBack(adCounter: Int) {
        val activity = topActivity ?: return
        activity.runOnUiThread { showAdCounterOnActivity(activity, adCounter) }
    }

    fun hideAdCounterForBackToBack() {
        val activity = topActivity ?: return
        activity.runOnUiThread { hideAdCounterOnActivity(activity) }
    }

    fun showAdLoadingBlackScreen() {
        val activity = gameActivity ?: return
        activity.runOnUiThread { showAdLoadingScreenOnActivity(activity) }
    }

    fun hideAdLoadingBlackScreen() {
        val activity = gameActivity ?: return
        activity.runOnUiThread { hideAdLoadingScreenOnActivity(activity) }
    }

    @JvmStatic
    fun showAdCounterOnActivity(activity: Activity, adCounter: Int) {
        hideAdCounterOnActivity(activity)
        val content = activity.findViewById<FrameLayout>(android.R.id.content) ?: return
        val view = LayoutInflater.from(activity).inflate(R.layout.ad_counter_text, content, false)
        view.requireViewById<TextView>(R.id.ad_counter_text).text = "Ad $adCounter of $ADS_IN_A_ROW"
        val params = view.layoutParams as FrameLayout.LayoutParams
        counterTopMargin = params.topMargin
        view.setOnApplyWindowInsetsListener { v, insets -> applyCounterTopInset(params, v, insets) }
        content.addView(view, params)
        counterView = view
    }

    @JvmStatic
    fun hideAdCounterOnActivity(activity: Activity) {
        counterView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        counterView = null
    }

    @JvmStatic
    fun showAdLoadingScreenOnActivity(activity: Activity) {
        if (loadingView != null) return
        val content = activity.findViewById<FrameLayout>(android.R.id.content) ?: return
        val view = LayoutInflater.from(activity).inflate(R.layout.black_screen_with_ad_loading, content, false)
        content.addView(view)
        loadingView = view
    }

    @JvmStatic
    fun hideAdLoadingScreenOnActivity(activity: Activity) {
        loadingView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        loadingView = null
    }

    /**
     * Keeps the counter below the status bar or a display cut-out.
     */
    @JvmStatic
    fun applyCounterTopInset(params: FrameLayout.LayoutParams, view: View, insets: WindowInsets): WindowInsets {
        params.topMargin = counterTopMargin + insets.systemWindowInsetTop
        view.layoutParams = params
        return insets
    }
}
