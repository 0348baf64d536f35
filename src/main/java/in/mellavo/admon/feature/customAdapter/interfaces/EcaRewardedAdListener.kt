/*
 * Declares the rewarded-ad callbacks: load and display results, clicks, hiding, video start and
 * completion, and the reward amount granted.
 */
package `in`.mellavo.admon.feature.customAdapter.interfaces

interface EcaRewardedAdListener {
    fun onRewardedAdLoaded(extraInfo: Map<String, String>?)
    fun onRewardedAdLoadFailed(errorCode: Int)

    fun onRewardedAdDisplayed(extraInfo: Map<String, String>?)
    fun onRewardedAdDisplayFailed(errorCode: Int)

    fun onRewardedAdClicked()
    fun onRewardedAdHidden()
    fun onRewardedAdVideoStarted()
    fun onRewardedAdVideoCompleted()
    fun onUserRewarded(reward: Int?)
}
