/*
 * Each call finds the logo image view inside the given second-layer header by its ID.
 */
package ui.secondlayer

import com.usercentrics.sdk.ui.components.UCImageView
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerHeader

internal class ImageViewFinder(
    private val root: UCSecondLayerHeader,
) : Function0<UCImageView> {
    override fun invoke(): UCImageView = root.findViewById(R.id.ucSecondLayerHeaderLogoImageView)
}
