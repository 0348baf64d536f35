/*
 * Each call finds the title text view inside the given second-layer header by its ID.
 */
package ui.secondlayer

import com.usercentrics.sdk.ui.components.UCTextView
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerHeader

internal class TextViewFinder(
    private val root: UCSecondLayerHeader,
) : Function0<UCTextView> {
    override fun invoke(): UCTextView = root.findViewById(R.id.ucSecondLayerHeaderTitle)
}
