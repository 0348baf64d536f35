package app.settings

import links.LinkModel

/**
 * Content data for a text section: optional title, description and link, plus a list of tags.
 */
class TextSectionData(
    val title: String? = null,
    val description: String? = null,
    val link: LinkModel? = null,
    val tags: List<String> = emptyList(),
) : SectionData()
