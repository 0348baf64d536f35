/*
 * Adapts the view model's HTML link click handler to a plain function that takes an HtmlLink.
 */
package ui.secondlayer

import app.consent.model.HtmlLink

internal class LinkClickReference(
    private val owner: SecondLayerViewModel,
) : (HtmlLink) -> Unit {
    override fun invoke(htmlLink: HtmlLink) = owner.onPredefinedUIHtmlLinkClick(htmlLink)
}
