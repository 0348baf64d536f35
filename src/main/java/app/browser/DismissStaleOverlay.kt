/*
 * Opens the URL with the presenter's context and cancels the navigation timer only when the launch
 * succeeds; with no context, nothing happens.
 */
package app.browser

import app.core.AdViewUtils

internal class DismissStaleOverlay(private val browser: BrowserPresenter, private val url: String) {
    operator fun invoke() {
        val context = browser.context ?: return
        val didLaunch = AdViewUtils.openIntentUri(context, url)
        if (!didLaunch) return
        browser.navigation?.state.timer?.cancel()
    }
}
