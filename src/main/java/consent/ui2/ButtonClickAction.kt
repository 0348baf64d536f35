/*
 * A function object that reports its button's type to the listener when it is invoked.
 */
package consent.ui2

import banner.LegalLinkListener
import buttons.ConsentButton

internal class ButtonClickAction(
    private val callback: LegalLinkListener,
    private val button: ConsentButton
) : () -> Unit {

    override fun invoke() {
        callback.onButtonClick(button.type)
    }
}
