/*
 * Plain mutable holder: both tracking flags start at -1, both fractions at 0.0.
 */
package `in`.mellavo.admon.data

class BannerTrackingField {

    var bannerRequestTrackingFlag: Int = -1
    var bannerRequestTrackingFraction: Double = 0.0
    var bannerPositionTrackingFlag: Int = -1
    var bannerPositionTrackingFraction: Double = 0.0

}
