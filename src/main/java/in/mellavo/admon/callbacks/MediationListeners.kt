package `in`.mellavo.admon.callbacks

/**
 * Every callback has an empty default except onInitializationFailed, so implementers override only
 * the events they handle.
 */
interface MediationListeners {
    fun showXPromoAd() {}

    fun onInitialized(data: String) {}

    /**
     * Has no default body, so leaving it out of an implementer is a compile error.
     */
    fun onInitializationFailed()

    /**
     * To show toaster screen with respect to ads available or not.
     * @param interstitialAvailability - type of fullscreen ads.
     * @param rewardedVideoAvailability = type of rewarded ads.
     */
    fun onAdAvailabilityChanged(
        interstitialAvailability: Boolean,
        rewardedVideoAvailability: Boolean
    ) {
    }

    fun onMidPuzzleAdDisplayed() {}

    fun onMidPuzzleAdDisplayFailed(error: String) {}

    fun onMidPuzzleAdHidden() {}

    fun onMidPuzzleAdClicked() {}

    fun onBannerAdLoaded() {}

    fun onBannerAdDisplayFailed(error: String) {}

    fun onBannerAdExpanded() {}

    fun onBannerAdCollapsed() {}

    fun onBannerAdClicked() {}

    fun onInterstitialAdDisplayed() {}

    fun onInterstitialAdDisplayFailed(error: String) {}

    fun onInterstitialAdHidden() {}

    fun onInterstitialAdClicked() {}

    fun onAppOpenAdDisplayed() {}

    fun onAppOpenAdHidden() {}

    fun onAppOpenAdDisplayFailed(error: String) {}

    fun onAppOpenAdClicked() {}

    fun onScreenTransitionAdDisplayed() {}

    fun onScreenTransitionAdDisplayFailed(error: String) {}

    fun onScreenTransitionAdHidden(rewardVal: Int) {}

    fun onScreenTransitionAdClicked() {}

    fun onRewardedVideoAdDisplayed() {}

    fun onRewardedVideoAdDisplayFailed(error: String) {}

    /**
     * @param grantApproved = indicates if user watched the video completely, and the reward should be
     *                    granted. So, if grantApproved = true, then grant the reward else not.
     */
    fun onRewardedVideoAdHidden(
        grantApproved: Boolean,
        featureData: String = ""
    ) {
    }

    fun onRewardedVideoAdClicked() {}

    fun onAdOnInactivityDisplayed() {}

    fun onAdOnInactivityDisplayFailed(error: String) {}

    fun onAdOnInactivityHidden() {}

    fun onAdOnInactivityClicked() {}

    /**
     * Revenue arrives as a String, so an implementer must parse it before doing arithmetic with
     * it.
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
