/*
 * Each call finds the tab layout inside the given second-layer header by its ID, without caching
 * it.
 */
package ui.secondlayer

import com.google.android.material.tabs.TabLayout
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerHeader

internal class TabLayoutFinder(
    private val root: UCSecondLayerHeader,
) : Function0<TabLayout> {
    override fun invoke(): TabLayout = root.findViewById(R.id.ucSecondLayerHeaderTabLayout)
}
