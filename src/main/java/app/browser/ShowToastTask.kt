/*
 * Shows a short toast with the string resource, only while the presenter has a context.
 */
package app.browser

import android.widget.Toast

internal fun ShowToastTask(presenter: BrowserPresenter, stringResId: Int) {
    presenter.context?.let { Toast.makeText(it, it.getString(stringResId), Toast.LENGTH_SHORT).show() }
}
