/*
 * Reports true when the controller sees landscape orientation or a tablet.
 */
package app.consent3

class LandscapeOrTabletCheck(private val controller: BannerController2) : () -> Boolean {
    override fun invoke(): Boolean {
        return controller.isOrientationLandscape() || controller.isTablet()
    }
}
