package app.settings

/** Base type of the content data for a section view. */
abstract class SectionData
