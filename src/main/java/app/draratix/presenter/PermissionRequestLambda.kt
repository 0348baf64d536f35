/*
 * Requests runtime permissions whose names arrive as a JSON array string, passing the stored
 * request code through ActivityCompat.
 */
package app.draratix.presenter

import androidx.core.app.ActivityCompat
import org.json.JSONArray

class PermissionRequestLambda(
    private val requestCode: Int,
    private val presenter: BaseViewController,
    private val permissionsJson: String
) {
    suspend operator fun invoke() {
        // Malformed JSON throws JSONException here, before any request is made.
        val jsonArray = JSONArray(permissionsJson)
        val permissions = mutableListOf<String>()
        val length = jsonArray.length()
        for (i in 0 until length) {
            permissions.add(jsonArray.getString(i))
        }
        ActivityCompat.requestPermissions(presenter.getActivity(), permissions.toTypedArray(), requestCode)
    }
}
