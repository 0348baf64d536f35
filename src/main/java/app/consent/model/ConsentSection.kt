/*
 * Sealed set of section shapes: Cards holds Session2 items, while both details variants implement
 * DetailsSection with an optional ExtraToggle and ContentBlock entries, and DetailsWithVendors
 * adds a title.
 */
package app.consent.model

sealed class ConsentSection {

    data class Cards(
        val sections: List<Session2>
    ) : ConsentSection()

    data class DetailsWithIllustrations(
        override val extraToggle: ExtraToggle?,
        override val entries: List<ContentBlock>
    ) : ConsentSection(), DetailsSection

    data class DetailsWithVendors(
        val title: String,
        override val extraToggle: ExtraToggle?,
        override val entries: List<ContentBlock>
    ) : ConsentSection(), DetailsSection

}
