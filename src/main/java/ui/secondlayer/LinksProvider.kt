package ui.secondlayer

import app.consent.model.LegalLink
import app.consent.model.LinkType
import app.consent3.LinksMode
import app.util.ListUtils

internal class LinksProvider(
    private val state: SecondLayerState,
) : Function0<List<LegalLink>?> {

    override fun invoke(): List<LegalLink>? {
        val mode = state.mode
        // URL links are left out when links are limited to the first layer or hidden
        val skipUrlLinks = mode == LinksMode.FIRST_LAYER_ONLY || mode == LinksMode.HIDDEN
        // Non-URL links are always kept; if nothing remains, null is returned instead of an empty
        // list.
        return state.settings.links
            .filter { !skipUrlLinks || it.linkType != LinkType.URL }
            .let(ListUtils::emptyToNull)
    }
}
