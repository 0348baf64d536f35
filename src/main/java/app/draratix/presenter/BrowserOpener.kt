/*
 * Shows a browser for the stored URL through the controller's view model presenter.
 */
package app.draratix.presenter

internal class BrowserOpener(
    private val presenter: BaseViewController,
    private val url: String
) {
    fun open() {
        presenter.viewModelPresenter.showDraraTixBrowser(url)
    }
}
