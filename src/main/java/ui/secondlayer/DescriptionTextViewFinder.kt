/*
 * Each call looks up the description text view inside the given second-layer header by its ID,
 * without caching the result.
 */
package ui.secondlayer

import com.usercentrics.sdk.ui.components.UCTextView
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerHeader

internal class DescriptionTextViewFinder(
    private val root: UCSecondLayerHeader,
) : Function0<UCTextView> {

    override fun invoke(): UCTextView =
        root.findViewById(R.id.ucSecondLayerHeaderDescription)
}
