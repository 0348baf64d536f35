/*
 * Wraps the container's languageService in a new LanguageProvider each time it is invoked.
 */
package app.injection

import language.LanguageProvider

class LanguageProviderFactory(
    private val container: ServiceContainer
) : () -> LanguageProvider {
    
    override fun invoke(): LanguageProvider {
        return LanguageProvider(
            languageService = container.languageService
        )
    }
}
