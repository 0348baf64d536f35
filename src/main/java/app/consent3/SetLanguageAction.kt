/*
 * Sets the session language, refreshes its state, then calls onComplete, so the callback runs
 * after the update.
 */
package app.consent3

internal class SetLanguageAction(
    private val owner: SdkSession,
    private val language: String,
    private val onComplete: () -> Unit
) : () -> Unit {
    override fun invoke() {
        owner.language = language
        owner.updateState()
        onComplete()
    }
}
