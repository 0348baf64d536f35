/*
 * Finds the first ResolverEnum whose rawValue matches the input ignoring case, or null.
 */
package app.consent.model

class CaseInsensitiveEnumResolver {
    fun from(rawValue: String): ResolverEnum? {
        return ResolverEnum.values().firstOrNull { it.rawValue.equals(rawValue, ignoreCase = true) }
    }
}
