/*
 * Each call finds the separator view inside the given second-layer header by its ID.
 */
package ui.secondlayer

import android.view.View
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerHeader

internal class ViewFinder(
    private val root: UCSecondLayerHeader,
) : Function0<View> {
    override fun invoke(): View = root.findViewById(R.id.ucSecondLayerHeaderSeparator)
}
