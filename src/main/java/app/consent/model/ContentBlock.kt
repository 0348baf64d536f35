/*
 * Link, titled-content and plain-text blocks, plus companion helpers that build display strings by
 * joining texts or purposes.
 */
package app.consent.model

import com.usercentrics.sdk.services.tcf.interfaces.IdAndName
import com.usercentrics.tcf.core.model.gvl.RetentionPeriod

sealed class ContentBlock {

    companion object {
        internal fun mapContent(
            texts: Iterable<String>,
            title: String? = null
        ): String {
            // Uses the default ", " separator plus a full stop, so ["A", "B"] gives "A, B." and an
            // empty list gives ".".
            val content = texts.joinToString(postfix = ".")
            // Any title goes above the content, separated by a blank line.
            return if (title == null) content else "$title\n\n$content"
        }

        internal fun mapContentIllustrations(
            texts: Iterable<String>
        ): String {
            // Each text is formatted separately and blocks are separated by blank lines, with no
            // postfix.
            return texts.joinToString(separator = "\n\n") {
                IllustrationFormatter.format.invoke(it)
            }
        }

        internal fun mapPurposesWithRetention(
            purposes: List<IdAndName>,
            retentionSummary: RetentionPeriod? = null,
            retentionPrefix: String
        ): String {
            // Appends the retention period to a purpose's name when one is known for its id
            return purposes.joinToString(postfix = ".") { purpose ->
                val retentionPeriod = retentionSummary?.idAndPeriod?.get(purpose.id)
                // A purpose named " Ads " with period 30 and prefix "Retention" becomes "Ads
                // (Retention: 30)"; a null summary or unknown id leaves just the name.
                if (retentionPeriod != null) {
                    "${purpose.name.trim()} ($retentionPrefix: $retentionPeriod)"
                } else {
                    purpose.name.trim()
                }
            }
        }
    }

    data class Link(
        val title: String,
        val linkLabel: String,
        val url: String
    ) : ContentBlock()

    data class TitleContent(
        val title: String,
        val content: String
    ) : ContentBlock()

    data class Text(
        val text: String
    ) : ContentBlock()
}
