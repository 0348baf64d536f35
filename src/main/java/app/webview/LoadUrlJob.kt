/*
 * Runs containerUrl as JavaScript on the view when one exists.
 */
package app.webview

private suspend fun WebViewController.loadUrlJob(containerUrl: String) {
    view?.evaluateJavaScript(containerUrl)
}
