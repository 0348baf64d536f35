/*
 * Resumes the manager's TC model setup: the resumed value is kept in result, and initTCModel is
 * called again with two null arguments, its return value passed back to the caller.
 */
package app.consent4

import com.usercentrics.sdk.services.deviceStorage.models.StorageTCF
import com.usercentrics.sdk.v2.settings.data.TCF2Settings
import tcf.TcModel

class InitTcModelContinuation(
    private val manager2: TcfConsentManager,
) {
    private var manager: TcfConsentManager? = null
    private var storageTCF: StorageTCF? = null
    private var tcfSettings: TCF2Settings? = null
    private var model: TcModel? = null
    private var result: Any? = null

    suspend fun resume(result: Any?): Any? {
        this.result = result

        return manager2.initTCModel(null, null)
    }
}
