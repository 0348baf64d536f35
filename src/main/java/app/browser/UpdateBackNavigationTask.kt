/*
 * Logs and applies a new enabled state to the browser activity's back button, clearing
 * updatePending first.
 */
package app.browser

import com.draratix.android.sdk.overlay.DraraTixBrowserActivity
import com.draratix.android.sdk.utility.DraraTixLog

internal class UpdateBackNavigationTask(private val enabled: Boolean, private val browser: BrowserPresenter) {
    operator fun invoke() {
        DraraTixLog.d("Updating back navigation to ($enabled)")
        // Cleared before the view check, so it resets even when no view is attached.
        browser.updatePending = false
        val activity = browser.view as DraraTixBrowserActivity?

        activity?.let { browserActivity ->
            browserActivity.n.navBar.backButton.isEnabled = enabled
        }
    }
}
