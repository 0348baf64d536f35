/*
 * Two mutable counters for the after-reward popup, both starting at zero.
 */
package `in`.mellavo.admon.feature.video.rvAfterReward

class RVAfterRewardData {

    var popupShownPuzzleGap: Int = 0
    var numW2eDoneFromPopupForDay: Int = 0

}
