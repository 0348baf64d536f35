/*
 * Holds a mutable tracking flag, default -1, and fraction, default 0.0.
 */
package `in`.mellavo.admon.mediation.max.feature.banner.multipleBanners

class MultipleBannerData {

    var multipleBannerTrackingFlag: Int = -1
    var multipleBannerTrackingFraction: Double = 0.0

}
