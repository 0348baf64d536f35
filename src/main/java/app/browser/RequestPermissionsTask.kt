/*
 * Parses a JSON array of permission names and asks the system to request them for the browser
 * activity under the given request code.
 */
package app.browser

import androidx.core.app.ActivityCompat
import com.draratix.android.sdk.overlay.DraraTixBrowserActivity
import org.json.JSONArray

internal class RequestPermissionsTask(private val browser: BrowserPresenter, private val permissionsJson: String, private val requestCode: Int) {
    operator fun invoke() {
        val activity = browser.view ?: return
        val jsonArray = JSONArray(permissionsJson)

        val permissions = (0 until jsonArray.length()).map(jsonArray::getString).toTypedArray()

        // The view must be a DraraTixBrowserActivity or this cast throws.
        ActivityCompat.requestPermissions(activity as DraraTixBrowserActivity, permissions, requestCode)
    }
}
