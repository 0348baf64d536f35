/*
 * Wraps the header's onLanguageSelected as a function value, passing each selected language key
 * straight through.
 */
package ui.secondlayer

import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerHeader

internal class LanguageSelectedReference(
    private val owner: UCSecondLayerHeader,
) : (String) -> Unit {
    override fun invoke(languageKey: String) = owner.onLanguageSelected(languageKey)
}
