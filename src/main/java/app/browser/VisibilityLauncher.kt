/*
 * Runs UpdateBackNavigationTask with the boolean on the main thread, or returns at once when
 * activityRef yields null.
 */
package app.browser

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun VisibilityLauncher(
    presenterHolder: BrowserCommandDispatcher,
    value: Boolean
) {
    val presenter = presenterHolder.activityRef.get() ?: return
    withContext(Dispatchers.Main) {
        UpdateBackNavigationTask(value, presenter).invoke()
    }
}
