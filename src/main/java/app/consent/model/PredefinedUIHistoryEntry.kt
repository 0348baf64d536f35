/*
 * One consent history row: a status flag, decision text and a preformatted date.
 */
package app.consent.model

data class PredefinedUIHistoryEntry(
    val status: Boolean,
    val decisionText: String,
    val formattedDate: String,
)
