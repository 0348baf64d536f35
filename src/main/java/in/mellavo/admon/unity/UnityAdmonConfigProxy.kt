/*
 * Declares the contract a host implements to feed configuration into UnityAdmonConfig, which calls
 * exactly one member here for each forwarded AdmonConfig override. Every member is abstract with
 * no default body, so an implementation must supply all of them. Return types are non-null in
 * Kotlin, so String and Array results must be real values, though they may be empty.
 */
package `in`.mellavo.admon.unity

/**
 * The interface has no member for the EvtaVio UI config, because UnityAdmonConfig builds that
 * value itself.
 */
interface UnityAdmonConfigProxy {
    fun amazonBuild(): Boolean
    fun applicationId(): String
    fun automationEnabled(): Boolean
    fun bannerTopMargin(): Int
    fun canShowAdOnInactivity(): Boolean
    fun canShowInterstitialAd(): Boolean
    fun canShowXPromoAds(): Boolean
    fun countryCode(): String
    fun dtBuild(): Boolean
    fun dtBuildNumber(): Int
    fun featureAdSurfacingBannerEnabled(): Boolean
    fun featureAdSurfacingInterstitialEnabled(): Boolean
    fun featureAdSurfacingVideoEnabled(): Boolean
    fun featureAdsOnInactivityEnabled(): Boolean
    fun featureAppOpenEnabled(): Boolean
    fun featureAudioAdsCaching(): Boolean
    fun featureAudioAdsEnabled(): Boolean
    fun featureBackToBackAdsEnabled(): Boolean
    fun featureBannerPositioningEnabled(): Boolean
    fun featureBrightSdkEnabled(): Boolean
    fun featureConfirmedClickEnabled(): Boolean
    fun featureCustomAdapterEnabled(): Boolean
    fun featureDTBuildEnabled(): Boolean
    fun featureDoubleBannersEnabled(): Boolean
    fun featureEarlyCohortEnabled(): Boolean
    fun featureFlutterBannerFlowV2Enabled(): Boolean
    fun featureForceClose(): Boolean
    fun featureITCachingV3Enabled(): Boolean
    fun featureItAdsPersonalisationEnabled(): Boolean
    fun featureLatencyTrackingEnabled(): Boolean
    fun featureLimitedAdTypesInit(): Boolean
    fun featureMemoryTrackingEnabled(): Boolean
    fun featureMultiMediationEnabled(): Boolean
    fun featureMultipleBannerCachingEnabled(): Boolean
    fun featureMysteryBoxEnabled(): Boolean
    fun featureNoAdsPricingEnabled(): Boolean
    fun featureP2EAdTuningEnabled(): Boolean
    fun featurePostBidEnabled(): Boolean
    fun featurePrebidEnabled(): Boolean
    fun featurePriceCeilingBannerEnabled(): Boolean
    fun featureRVAfterReward(): Boolean
    fun featureRVCachingEnabled(): Boolean
    fun featureRVCachingV3Enabled(): Boolean
    fun featureRVCoolDownPayersEnabled(): Boolean
    fun featureReducedRewardedVideoEnabled(): Boolean
    fun featureRvLadderEnabled(): Boolean
    fun featureScreenTransitionAdsEnabled(): Boolean
    fun featureSelectiveInitEnabled(): Boolean
    fun featureSoundTracking(): Boolean
    fun featureUIDIntegration(): Boolean
    fun featureW2eLetterRevealV2Enabled(): Boolean
    fun featureWordMasterWithAdsEnabled(): Boolean
    fun gameId(): Int
    /**
     * These three screen and popup lists must be non-null arrays. An empty array is the way to
     * express "no entries".
     */
    fun getAudioContinueScreens(): Array<String>
    fun getAudioDiscontinuePopups(): Array<String>
    fun getAudioTriggerScreens(): Array<String>
    /**
     * Receives keys exactly as the ad library supplied them.
     */
    fun getExperimentVariant(key: String): Int
    fun getGameStatusToShowAppOpen(): Boolean
    fun getIsAnyInorganicItRuntimesActive(): Boolean
    fun getIsGameOnFlutterActivity(): Boolean
    /**
     * For "admon_caching_inter_set1", "admon_caching_inter_set2", "admon_caching_inter_set3",
     * "ampcb_control" and "ampcb_var", this receives the key with "_compiled" appended, so the
     * implementation must answer those suffixed names.
     */
    fun getRuntime(key: String): String
    fun getVideoLimit(): Int
    fun getXButtonPositionFromTop(): Int
    fun hasConsent(): Boolean
    fun installSource(): String
    fun installTimestamp(): Long
    fun isLatUser(): Boolean
    fun isLevelBasedGame(): Boolean
    fun isSubscriber(): Boolean
    fun isTabletOrIPad(): Boolean
    fun isUserNoAdsBuyer(): Boolean
    /**
     * Called with exceptions the ad library reports. The wrapper expects it to return normally.
     */
    fun logException(e: Exception)
    fun mediationAppOpenEnabled(): Boolean
    fun mediationBannerEnabled(): Boolean
    fun mediationBannerPlacementAtTop(): Boolean
    fun mediationInterstitialEnabled(): Boolean
    fun mediationRewardedVideoEnabled(): Boolean
    fun purchaseTimestamp(): Long
    fun puzzleNumber(): Int
    fun syncId(): String
    fun testMode(): Boolean
    fun totalIAPAmount(): Double
    fun trackingId(): String
    fun userEmail(): String
    fun userHashParams(): String
    /**
     * Like every member here, this is read on each call with no caching in UnityAdmonConfig, so a
     * changed value is seen on the next read.
     */
    fun walletBalance(): Int
}
