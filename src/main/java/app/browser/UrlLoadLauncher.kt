/*
 * Runs DismissStaleOverlay with the value on the main thread, or returns at once when activityRef
 * yields null.
 */
package app.browser

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun UrlLoadLauncher(presenterHolder: BrowserCommandDispatcher, value: String) {
    val presenter = presenterHolder.activityRef.get() ?: return
    withContext(Dispatchers.Main) {
        DismissStaleOverlay(presenter, value).invoke()
    }
}
