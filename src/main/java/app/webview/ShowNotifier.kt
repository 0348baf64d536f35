/*
 * Removes the view's JavaScript interfaces when a view exists; otherwise does nothing.
 */
package app.webview

private suspend fun WebViewController.showNotifier() {
    view?.removeJsInterfaces()
}
