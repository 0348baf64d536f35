/*
 * A labelled button with an optional URL and an optional device-storage cookie list.
 */
package app.consent.model

data class PredefinedUIStorageInformationButtonInfo(
    val label: String,
    val url: String? = null,
    val deviceStorage: List<CookieInfo>? = null,
)
