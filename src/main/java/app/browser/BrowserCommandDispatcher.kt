/*
 * Turns each browser command into a coroutine launched in the supplied scope, so callers return at
 * once and the work runs later. Four commands read the presenter through a weak reference, do
 * nothing once it has been collected, and switch to the main thread; the rest pass the dispatcher
 * itself, with their arguments, to a task object.
 */
package app.browser

import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class BrowserCommandDispatcher(
    presenter: PresenterBase,
    private val scope: CoroutineScope
) : BrowserCommands, CoroutineScope by scope {

    /**
     * Weak so the dispatcher does not keep the presenter alive; every get() may return null after
     * it is collected.
     */
    internal val activityRef = WeakReference(presenter)

    override fun captureImage() {
        launch {
            val browser = activityRef.get() ?: return@launch
            // The cast requires the presenter to be a BrowserPresenter; otherwise this coroutine
            // fails with ClassCastException.
            withContext(Dispatchers.Main) { BrowserActivityNotifier(browser as BrowserPresenter) }
        }
    }

    override fun createCalendarEvent(eventJson: String) {
        launch {
            val browser = activityRef.get() ?: return@launch
            withContext(Dispatchers.Main) { CalendarEventTask(browser as BrowserPresenter, eventJson) }
        }
    }

    override fun openShareSheet(url: String) {
        launch { ClosePageLauncher(this@BrowserCommandDispatcher, url) }
    }

    override fun setBackButtonEnabled(enabled: Boolean) {
        launch { VisibilityLauncher(this@BrowserCommandDispatcher, enabled) }
    }

    override fun setForwardButtonEnabled(enabled: Boolean) {
        launch { ForwardButtonEnabledTask(this@BrowserCommandDispatcher, enabled)() }
    }

    override fun webViewLoadStarted(url: String) {
        launch {
            // Only the reference's presence is checked; the URL alone is passed on.
            if (activityRef.get() == null) return@launch
            withContext(Dispatchers.Main) { WebViewLoadLogTask(url) }
        }
    }

    override fun showToast(messageId: Int) {
        launch { ToastTask(this@BrowserCommandDispatcher, messageId)() }
    }

    override fun storePicture(picture: String) {
        launch { LoadFailure(this@BrowserCommandDispatcher, picture)() }
    }

    override fun displayError(errorMessage: String) {
        launch { ErrorDisplayLauncher(this@BrowserCommandDispatcher, errorMessage) }
    }

    override fun setHeader(header: String) {
        launch { SetHeaderTask(this@BrowserCommandDispatcher, header)() }
    }

    override fun closeBrowser() {
        launch {
            val browser = activityRef.get() ?: return@launch
            // Same precondition as the other casts: a presenter of another type makes this
            // coroutine throw.
            withContext(Dispatchers.Main) { BrowserCloseTask(browser as BrowserPresenter) }
        }
    }

    override fun permissionRequest(permissionsJson: String, requestCode: Int) {
        launch { ErrorCodeLauncher(this@BrowserCommandDispatcher, permissionsJson, requestCode) }
    }

    override fun openOutsideApplication(url: String) {
        launch { UrlLoadLauncher(this@BrowserCommandDispatcher, url) }
    }
}
