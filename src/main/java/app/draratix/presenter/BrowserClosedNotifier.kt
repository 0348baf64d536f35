/*
 * Relays a browser-closed event through the controller's view model presenter.
 */
package app.draratix.presenter

internal class BrowserClosedNotifier(
    private val presenter: BaseViewController
) {
    fun notifyClosed() {
        presenter.viewModelPresenter.draraTixBrowserClosed()
    }
}
