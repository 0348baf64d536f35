/*
 * Keeps the resumed value, then returns the manager's resetGVLWithLanguage result for a null
 * argument.
 */
package app.consent4

class ResetGvlContinuation(
    private val manager: TcfConsentManager,
) {
    private var result: Any? = null

    suspend fun resume(result: Any?): Any? {
        this.result = result

        return manager.resetGVLWithLanguage(null)
    }
}
