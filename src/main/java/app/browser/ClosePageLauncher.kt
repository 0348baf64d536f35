/*
 * Runs OpenShareSheetTask with the value on the main thread, or returns at once when activityRef
 * yields null.
 */
package app.browser

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ClosePageLauncher(presenterHolder: BrowserCommandDispatcher, value: String) {
    val presenter = presenterHolder.activityRef.get() ?: return
    withContext(Dispatchers.Main) {
        OpenShareSheetTask(presenter, value).invoke()
    }
}
