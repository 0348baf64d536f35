/*
 * Sends the value to the browser listener's onBrowserEvent, only when the view is the browser
 * activity.
 */
package app.browser

import com.draratix.android.sdk.overlay.DraraTixBrowserActivity

internal suspend fun NativeCallTask(presenter: BrowserPresenter, value: String) {
    (presenter.view as DraraTixBrowserActivity?)?.let { it.browserListener.onBrowserEvent(value) }
}
