/*
 * Writes the distributor id into the SDK's private internal preferences, overwriting any earlier
 * value.
 */
package app.core2

import android.content.Context
import androidx.core.content.edit

class SaveDistributorIdAction(
    private val sdk: SdkController,
    private val distributorId: String,
) {
    suspend fun saveDistributorId() {
        sdk.delegate.context.getSharedPreferences(
            "draratix_prefs_internal",
            Context.MODE_PRIVATE,
        ).edit {
            putString("distributor_id", distributorId)
        }
    }
}
