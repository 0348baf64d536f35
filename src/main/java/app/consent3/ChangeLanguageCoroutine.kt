/*
 * Switches the session language in two ordered steps: it loads settings for the move from the
 * current language to languageCode, then lets the controller finish the switch.
 */
package app.consent3

import consent.ConfigLoader

class ChangeLanguageCoroutine(
    private val settingsLoader: ConfigLoader,
    private val controller: SdkSession,
    private val languageCode: String
) {
    suspend fun changeLanguage(): Result<Unit> {
        val currentLang = controller.currentLanguage
        // A load failure is rethrown rather than returned as a Result, so finishChangeLanguage is
        // skipped and the caller gets an exception.
        settingsLoader.loadSettings(currentLang, languageCode).onFailure { throw it }
        return controller.finishChangeLanguage(languageCode)
    }
}
