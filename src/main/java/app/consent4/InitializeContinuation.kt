/*
 * Resumes initialization by keeping the resumed value in result and returning what the manager's
 * initialize gives when called with null.
 */
package app.consent4

import com.usercentrics.sdk.services.deviceStorage.models.StorageTCF

class InitializeContinuation(
    private val manager2: TcfConsentManager,
) {
    private var manager: TcfConsentManager? = null
    private var storageTCF: StorageTCF? = null
    private var language: String? = null
    private var result: Any? = null

    suspend fun resume(result: Any?): Any? {
        this.result = result

        return manager2.initialize(null)
    }
}
