package `in`.mellavo.admon.mediation.max.model.backToBackAds

import `in`.mellavo.admon.mediation.max.MaxAdInfo

/**
 * Interface for placement controllers to provide ad type interpretation
 * and implement placement-specific logic for back-to-back ads.
 */
interface BackToBackAdInterface {
    /**
     * Sets the interpreted ad type for a specific ad unit during back-to-back ad flow.
     *
     * @param placement The ad unit identifier
     * @param gamePlacement The placement identifier
     */
    fun setInterpretedAdType(placement: String, gamePlacement: Int)

    /**
     * Implements placement-specific logic when an ad is displayed.
     *
     * @param ad Information about the displayed ad
     */
    fun onAdDisplayedLogic(ad: MaxAdInfo)

    /**
     * Implements placement-specific logic when an ad is hidden.
     *
     * @param ad Information about the hidden ad
     */
    fun onAdHiddenLogic(ad: MaxAdInfo)

    /**
     * Implements placement-specific logic when an ad fails to display.
     *
     * @param ad Information about the ad
     * @param error Error message describing the failure
     */
    fun onAdDisplayFailedLogic(ad: MaxAdInfo, error: String)

    /**
     * Implements placement-specific logic when a user is rewarded from the ad.
     *
     * @param ad Information about the ad
     */
    fun onUserRewardedLogic(ad: MaxAdInfo) {
        // Default implementation - do nothing
    }

    /**
     * Implements placement-specific logic when a back-to-back sequence is complete.
     *
     * @param ad Information about the ad that completed the sequence
     */
    fun onBackToBackSequenceComplete(ad: MaxAdInfo) {
        // Default implementation - do nothing
    }
}
