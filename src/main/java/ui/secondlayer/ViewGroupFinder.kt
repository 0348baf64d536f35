/*
 * Each call finds the label section container inside the given second-layer header by its ID.
 */
package ui.secondlayer

import android.view.ViewGroup
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerHeader

internal class ViewGroupFinder(
    private val root: UCSecondLayerHeader,
) : Function0<ViewGroup> {
    override fun invoke(): ViewGroup = root.findViewById(R.id.ucSecondLayerHeaderLabelSection)
}
