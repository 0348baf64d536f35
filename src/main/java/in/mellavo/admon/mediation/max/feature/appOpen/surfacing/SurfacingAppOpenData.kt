/*
 * A plain mutable holder for the app-open puzzle gap, pause screen, tracking flag and tracking
 * fraction.
 */
package `in`.mellavo.admon.mediation.max.feature.appOpen.surfacing

class SurfacingAppOpenData {

    var appOpenPuzzleGap: Int = 0
    var screenAfterAppPause: String = ""
    var appOpenTrackingFlag: Int = -1
    var appOpenTrackingFraction: Double = 0.0

}
