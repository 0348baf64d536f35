package `in`.mellavo.admon.unity.callbacks

/**
 * The empty default bodies are deliberate, and the suppression keeps the empty-method inspection
 * quiet. onInitializationFailed is the only member without a body, so every implementer must
 * provide it.
 */
@Suppress("EmptyMethod")
interface UnityMediationListeners {

    /**
     * Callbacks to be invoked when the mediation initialization fails or succeeds
     */
    fun onInitializationFailed()
    /**
     * This is a no-op unless overridden, so the data string passed on success is dropped by
     * default.
     */
    fun onInitialized(data: String) {}

    /**
     * Callback to be invoked when the availability of interstitial ads or rewarded video ads changes
     */
    fun onAdAvailabilityChanged(
        interstitialAvailability: Boolean,
        rewardedVideoAvailability: Boolean
    ) {
    }

    /**
     * Callback to be invoked when the banner view is clicked
     */
    fun onBannerAdLoaded() {}

    fun onBannerAdClicked() {}

    /**
     * Callback to be invoked when the banner ad failed to display
     */
    fun onBannerAdDisplayFailed(error: String) {}

    /**
     * Callback to be invoked when the banner view expands due to user interaction
     */
    fun onBannerAdExpanded() {}

    /**
     * Callback to be invoked when the banner view collapses due to user interaction
     */
    fun onBannerAdCollapsed() {}

    /**
     * Callback to be invoked when the interstitial ad is displayed
     */
    fun onInterstitialAdDisplayed() {}

    /**
     * Callback to be invoked when the interstitial ad is clicked
     */
    fun onInterstitialAdClicked() {}

    /**
     * Callback to be invoked when the interstitial view is hidden or closed
     */
    fun onInterstitialAdHidden() {}

    /**
     * Callback to be invoked when the interstitial ad failed to display
     */
    fun onInterstitialAdDisplayFailed(error: String) {}

    /**
     * Callback to be invoked when the video of a rewarded video ad starts playing
     */
    fun onRewardedVideoAdDisplayed() {}

    /**
     * Callback to be invoked when the rewarded video ad is clicked
     */
    fun onRewardedVideoAdClicked() {}

    /**
     * Callback to be invoked when the rewarded video ad is hidden or closed
     * Check the #grantApproved parameter before rewarding the user.
     */
    fun onRewardedVideoAdHidden(grantApproved: Boolean, mysteryBoxProgress: String = "") {}

    /**
     * Callback to be invoked when the rewarded video ad failed to display
     */
    fun onRewardedVideoAdDisplayFailed(error: String) {}

    /**
     * Callback to be invoked when the mid-puzzle ad is displayed
     */
    fun onMidPuzzleAdDisplayed() {}

    /**
     * Callback to be invoked when the mid-puzzle ad is closed
     */
    fun onMidPuzzleAdHidden() {}

    /**
     * Callback to be invoked when the mid-puzzle ad fails to display
     */
    fun onMidPuzzleAdDisplayFailed(error: String) {}

    /**
     * Callback to be invoked when the mid-puzzle ad is clicked
     */

    fun onMidPuzzleAdClicked() {}

    /**
     *	Callback to be invoked when onAdOnInactivity is displayed
     */
    fun onAdOnInactivityDisplayed() {}

    /**
     * Callback to be invoked when onAdOnInactivity is closed
     */
    fun onAdOnInactivityHidden() {}

    /**
     * Callback to be invoked when the onAdOnInactivity fails to display
     */
    fun onAdOnInactivityDisplayFailed(error: String) {}

    /**
     * Callback to be invoked when onAdOnInactivity is clicked
     */

    fun onAdOnInactivityClicked() {}

    /**
     *	Callback to be invoked when Screen Transition is displayed
     */
    fun onScreenTransitionAdDisplayed() {}

    /**
     * Callback to be invoked when Screen Transition ad is closed
     */
    fun onScreenTransitionAdHidden(rewardVal: Int) {}

    /**
     * Callback to be invoked when the Screen Transition ad fails to display
     */
    fun onScreenTransitionAdDisplayFailed(error: String) {}

    /**
     * Callback to be invoked when Screen Transition ad is clicked
     */

    fun onScreenTransitionAdClicked() {}

    /**
     * Callback to be invoked when App Open Ad is displayed
     */
    fun onAppOpenAdDisplayed() {}

    /**
     * Callback to be invoked when App Open Ad is hidden
     */
    fun onAppOpenAdHidden() {}

    /**
     * Callback to be invoked when the App Open ad fails to display
     */
    fun onAppOpenAdDisplayFailed(error: String) {}

    /**
     * Callback to be invoked when App Open ad is clicked
     */

    fun onAppOpenAdClicked() {}

    /**
     * Callback to be invoked when the xpromo ad is to be shown
     */
    fun showXPromoAd() {}

    /**
     * Revenue and placement details arrive as plain strings, and only mediationSource is numeric.
     * The default body is empty, so these events go nowhere unless an implementer overrides this
     * method.
     */
    fun onAdRevenuePaid(
        adName: String,
        adUnitId: String,
        networkName: String,
        networkPlacement: String,
        revenue: String,
        formatLabel: String,
        mediationSource: Int,
        gamePlacement: String
    ) {
    }

}
