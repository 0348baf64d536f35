package app.settings

/** Base type of the content data for a section view. */
sealed class SectionData
