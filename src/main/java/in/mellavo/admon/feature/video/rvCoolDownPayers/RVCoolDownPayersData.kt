/*
 * Holds two payer predictions and a tracking sample decision; the predictions and flag start at
 * -1, the fraction at 0.0.
 */
package `in`.mellavo.admon.feature.video.rvCoolDownPayers

class RVCoolDownPayersData {

    /**
     * -1.0 means no prediction yet.
     */
    var dsModelFirstPayerPrediction: Double = -1.0
    var dsModelCurrentPayerPrediction: Double = -1.0
    var rvCoolDownPayersTrackingFlag: Int = -1
    var rvCoolDownPayersTrackingFraction: Double = 0.0

}
