/*
 * Passes the presenter's view, if it is the browser activity, to its activityHandler.
 */
package app.browser

import com.draratix.android.sdk.overlay.DraraTixBrowserActivity

internal fun BrowserActivityNotifier(presenter: BrowserPresenter) {
    (presenter.view as DraraTixBrowserActivity?)?.let { it.activityHandler.handle(it) }
}
