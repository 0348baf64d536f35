/*
 * Logs the new title and writes it to the browser activity's toolbar.
 */
package app.browser

import com.draratix.android.sdk.overlay.DraraTixBrowserActivity
import com.draratix.android.sdk.utility.DraraTixLog

internal fun UpdateTitleTask(presenter: BrowserPresenter, title: String) {
    DraraTixLog.d("Updating title to ($title)")
    // Clearing the flag lets BackPressedHandler act on the next back press.
    presenter.backPressed = false
    (presenter.view as DraraTixBrowserActivity?)?.let { it.viewBinding.toolbar.titleView.text = title }
}
