/*
 * Logs and applies a new enabled state to the browser activity's forward button, clearing
 * updatePending first.
 */
package app.browser

import com.draratix.android.sdk.overlay.DraraTixBrowserActivity
import com.draratix.android.sdk.utility.DraraTixLog

internal class UpdateForwardNavigationTask(private val enabled: Boolean, private val browser: BrowserPresenter) {
    operator fun invoke() {
        DraraTixLog.d("Updating forward navigation to ($enabled)")
        // Cleared before the view check, so it resets even when no view is attached.
        browser.updatePending = false
        val activity = browser.view as DraraTixBrowserActivity?

        activity?.let { browserActivity ->
            browserActivity.n.navBar.forwardButton.isEnabled = enabled
        }
    }
}
