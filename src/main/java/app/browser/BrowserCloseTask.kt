/*
 * Closes the browser by resetting the handle and stopping tracking on the navigation controller,
 * if there is one. It then tells the browser listener and finishes the activity in a coroutine
 * launched on the presenter.
 */
package app.browser

import com.draratix.android.sdk.overlay.DraraTixBrowserActivity
import kotlinx.coroutines.launch

internal fun BrowserCloseTask(presenter: BrowserPresenter) {
    presenter.handle.reset()
    presenter.navigationController?.let {
        val controller = it.controller
        controller.tracker?.stop()
        controller.isTracking = false
    }
    (presenter.view as DraraTixBrowserActivity?)?.browserListener?.draraTixBrowserClosed()
    presenter.launch {
        (presenter.view as DraraTixBrowserActivity?)?.finish()
    }
}
