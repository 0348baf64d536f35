/*
 * On the main thread, logs a display error, finishes the browser activity, destroys the handle and
 * clears the presenter's view, navigation controller and context.
 */
package app.browser

import com.draratix.android.sdk.overlay.DraraTixBrowserActivity
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ErrorDisplayLauncher(presenterHolder: BrowserCommandDispatcher, errorMessage: String) {
    val presenter = presenterHolder.activityRef.get() ?: return
    withContext(Dispatchers.Main) {
        DraraTixLog.d("Dislay error occured while displaying the browser: $errorMessage")
        (presenter.view as DraraTixBrowserActivity?)?.finish()
        presenter.handle.destroy()
        // The fields are cleared after finish(), so tasks that read them as null then do nothing.
        presenter.view = null
        presenter.navigationController = null
        presenter.context = null
    }
}
