/*
 * Callbacks for a back-to-back ad sequence, keyed by ad unit name; the reward and
 * sequence-complete callbacks default to doing nothing.
 */
package `in`.mellavo.admon.multiMediation.placementController.backToBackController

interface BackToBackAdMultiInterface {
    fun onAdDisplayed(adUnitName: String)
    fun onAdDisplayFailed(adUnitName: String, error: String)
    fun onUserRewardedLogic(adUnitName: String) { }
    fun onAdHidden(adUnitName: String)
    fun onBackToBackSequenceComplete(adUnitName: String) { }
}
