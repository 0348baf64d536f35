/*
 * Forwards the message through ScriptHelper.postMessage when a view exists; otherwise does
 * nothing.
 */
package app.webview

private suspend fun WebViewController.dispatchJob(message: String) {
    view?.let {
        ScriptHelper.postMessage(it, message)
    }
}
