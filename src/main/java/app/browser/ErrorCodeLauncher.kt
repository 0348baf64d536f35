/*
 * Runs RequestPermissionsTask with the value and code on the main thread, or returns at once when
 * activityRef yields null.
 */
package app.browser

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ErrorCodeLauncher(presenterHolder: BrowserCommandDispatcher, value: String, code: Int) {
    val presenter = presenterHolder.activityRef.get() ?: return
    withContext(Dispatchers.Main) {
        RequestPermissionsTask(presenter, value, code).invoke()
    }
}
