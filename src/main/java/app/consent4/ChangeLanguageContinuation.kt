/*
 * Keeps the resumed value, then returns what the manager's changeLanguage yields when called with
 * null.
 */
package app.consent4

class ChangeLanguageContinuation(
    private val manager2: TcfConsentManager,
) {
    private var manager: TcfConsentManager? = null
    private var result: Any? = null

    suspend fun resume(result: Any?): Any? {
        this.result = result

        return manager2.changeLanguage(null)
    }
}
