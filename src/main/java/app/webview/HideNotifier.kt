/*
 * Calls resume on the view when one is present; a null view is ignored.
 */
package app.webview

private suspend fun WebViewController.hideNotifier() {
    view?.resume()
}
