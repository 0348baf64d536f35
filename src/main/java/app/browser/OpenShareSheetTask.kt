/*
 * Asks any present view to show the share sheet, then clears updatePending regardless.
 */
package app.browser

internal class OpenShareSheetTask(private val browser: BrowserPresenter, private val url: String) {
    operator fun invoke() {
        browser.view?.openShareSheet(url)
        browser.updatePending = false
    }
}
