/*
 * Parses locale strings into Locale objects, builds capitalized display names, and picks the best
 * browser language for a device locale.
 */
package app.consent3

import java.util.Locale
import kotlin.collections.getOrNull
import kotlin.text.titlecase

// Language and country codes are joined by "_" (Android) or "-" (IETF tags).
private val platformLanguageIsoSeparator = Regex("[_-]")

internal class LocaleUtils {
    fun parseLocale(locale: String): Locale {
        // "en_US" or "en-US" gives ["en", "US"]. "de" gives ["de"], so its country becomes "".
        val parts = locale.split(platformLanguageIsoSeparator)
        val languageCode = parts.getOrNull(0) ?: ""
        val countryCode = parts.getOrNull(1) ?: ""
        return Locale(languageCode, countryCode)
    }

    fun deviceLocale(): Locale {
        return Locale.getDefault()
    }

    fun getFullLanguageName(locale: String): String {
        val locale = parseLocale(locale)
        // The name is written in the locale's own language, so "fr_FR" gives "français (France)",
        // which becomes "Français (France)".
        val displayLanguage = locale.getDisplayName(locale)
        // An empty display name, such as one from empty input, is returned unchanged.
        return if (displayLanguage.length > 0) {
            displayLanguage[0].let {
                if (it.isLowerCase()) it.titlecase(locale) else it.toString()
            } + displayLanguage.substring(1)
        } else {
            displayLanguage
        }
    }

    // Prefers an exact language and country match, then falls back to the language alone
    fun matchLanguage(deviceLocale: Locale, browserLanguages: List<String>): String? {
        // Returns the original list entry, not a normalized tag. For device en_GB and ["en-US",
        // "en_GB"], the result is "en_GB"; for en_CA it falls back to "en-US", and with no
        // language match it is null.
        val exactlyMatch = browserLanguages.firstOrNull { deviceLocale.language == parseLocale(it).language && deviceLocale.country == parseLocale(it).country }
        return exactlyMatch ?: browserLanguages.firstOrNull { deviceLocale.language == parseLocale(it).language }
    }
}
