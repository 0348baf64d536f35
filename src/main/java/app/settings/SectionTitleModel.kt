package app.settings

import app.compose.ComposeHelpers

/** Title row shown ahead of the sections. */
data class SectionTitleModel(val title: String) : SectionModel() {
    /**
     * Built from three parts. The prefix text differs from this class's name.
     */
    override fun toString(): String = ComposeHelpers.concatThree("UCSectionTitlePM(title=", title, ")")
}
