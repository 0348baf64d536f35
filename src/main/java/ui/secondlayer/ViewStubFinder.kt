/*
 * Each call finds the shimmer view stub inside the given second-layer header by its ID.
 */
package ui.secondlayer

import android.view.ViewStub
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerHeader

internal class ViewStubFinder(
    private val root: UCSecondLayerHeader,
) : Function0<ViewStub> {
    override fun invoke(): ViewStub = root.findViewById(R.id.ucSecondLayerHeaderShimmerViewStub)
}
