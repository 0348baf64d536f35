/*
 * Adapts a host-supplied UnityAdmonConfigProxy to the AdmonConfig type, so the ad library reads
 * its settings through that proxy. Nearly every override passes its arguments straight to the
 * proxy member of the same name and returns the result unchanged. The two exceptions are
 * getEvtaVioUIConfig, which builds its value from EvtaVioGamePosition without consulting the
 * proxy, and getRuntime, which renames five keys before forwarding. Nothing is cached here, so
 * every call reaches the proxy and reflects whatever it reports at that moment.
 */
package `in`.mellavo.admon.unity

import `in`.mellavo.admon.AdmonConfig

/**
 * The proxy is fixed at construction and is the only source of values for the forwarding members,
 * so a replacement host only needs a new UnityAdmonConfigProxy implementation.
 */
class UnityAdmonConfig(private val proxy: UnityAdmonConfigProxy) : AdmonConfig() {
    /**
     * Each one-line override here and below forwards with no defaulting or validation, so any
     * exception or odd value from the proxy reaches the ad library as is.
     */
    override fun amazonBuild(): Boolean = proxy.amazonBuild()
    override fun applicationId(): String = proxy.applicationId()
    override fun automationEnabled(): Boolean = proxy.automationEnabled()
    override fun bannerTopMargin(): Int = proxy.bannerTopMargin()
    override fun canShowAdOnInactivity(): Boolean = proxy.canShowAdOnInactivity()
    override fun canShowInterstitialAd(): Boolean = proxy.canShowInterstitialAd()
    override fun canShowXPromoAds(): Boolean = proxy.canShowXPromoAds()
    override fun countryCode(): String = proxy.countryCode()
    override fun dtBuild(): Boolean = proxy.dtBuild()
    override fun dtBuildNumber(): Int = proxy.dtBuildNumber()
    override fun featureAdSurfacingBannerEnabled(): Boolean = proxy.featureAdSurfacingBannerEnabled()
    override fun featureAdSurfacingInterstitialEnabled(): Boolean = proxy.featureAdSurfacingInterstitialEnabled()
    override fun featureAdSurfacingVideoEnabled(): Boolean = proxy.featureAdSurfacingVideoEnabled()
    override fun featureAdsOnInactivityEnabled(): Boolean = proxy.featureAdsOnInactivityEnabled()
    override fun featureAppOpenEnabled(): Boolean = proxy.featureAppOpenEnabled()
    override fun featureAudioAdsCaching(): Boolean = proxy.featureAudioAdsCaching()
    override fun featureAudioAdsEnabled(): Boolean = proxy.featureAudioAdsEnabled()
    override fun featureBackToBackAdsEnabled(): Boolean = proxy.featureBackToBackAdsEnabled()
    override fun featureBannerPositioningEnabled(): Boolean = proxy.featureBannerPositioningEnabled()
    override fun featureBrightSdkEnabled(): Boolean = proxy.featureBrightSdkEnabled()
    override fun featureConfirmedClickEnabled(): Boolean = proxy.featureConfirmedClickEnabled()
    override fun featureCustomAdapterEnabled(): Boolean = proxy.featureCustomAdapterEnabled()
    override fun featureDTBuildEnabled(): Boolean = proxy.featureDTBuildEnabled()
    override fun featureDoubleBannersEnabled(): Boolean = proxy.featureDoubleBannersEnabled()
    override fun featureEarlyCohortEnabled(): Boolean = proxy.featureEarlyCohortEnabled()
    override fun featureFlutterBannerFlowV2Enabled(): Boolean = proxy.featureFlutterBannerFlowV2Enabled()
    override fun featureForceClose(): Boolean = proxy.featureForceClose()
    override fun featureITCachingV3Enabled(): Boolean = proxy.featureITCachingV3Enabled()
    override fun featureItAdsPersonalisationEnabled(): Boolean = proxy.featureItAdsPersonalisationEnabled()
    override fun featureLatencyTrackingEnabled(): Boolean = proxy.featureLatencyTrackingEnabled()
    override fun featureLimitedAdTypesInit(): Boolean = proxy.featureLimitedAdTypesInit()
    override fun featureMemoryTrackingEnabled(): Boolean = proxy.featureMemoryTrackingEnabled()
    override fun featureMultiMediationEnabled(): Boolean = proxy.featureMultiMediationEnabled()
    override fun featureMultipleBannerCachingEnabled(): Boolean = proxy.featureMultipleBannerCachingEnabled()
    override fun featureMysteryBoxEnabled(): Boolean = proxy.featureMysteryBoxEnabled()
    override fun featureNoAdsPricingEnabled(): Boolean = proxy.featureNoAdsPricingEnabled()
    override fun featureP2EAdTuningEnabled(): Boolean = proxy.featureP2EAdTuningEnabled()
    override fun featurePostBidEnabled(): Boolean = proxy.featurePostBidEnabled()
    override fun featurePrebidEnabled(): Boolean = proxy.featurePrebidEnabled()
    override fun featurePriceCeilingBannerEnabled(): Boolean = proxy.featurePriceCeilingBannerEnabled()
    override fun featureRVAfterReward(): Boolean = proxy.featureRVAfterReward()
    override fun featureRVCachingEnabled(): Boolean = proxy.featureRVCachingEnabled()
    override fun featureRVCachingV3Enabled(): Boolean = proxy.featureRVCachingV3Enabled()
    override fun featureRVCoolDownPayersEnabled(): Boolean = proxy.featureRVCoolDownPayersEnabled()
    override fun featureReducedRewardedVideoEnabled(): Boolean = proxy.featureReducedRewardedVideoEnabled()
    override fun featureRvLadderEnabled(): Boolean = proxy.featureRvLadderEnabled()
    override fun featureScreenTransitionAdsEnabled(): Boolean = proxy.featureScreenTransitionAdsEnabled()
    override fun featureSelectiveInitEnabled(): Boolean = proxy.featureSelectiveInitEnabled()
    override fun featureSoundTracking(): Boolean = proxy.featureSoundTracking()
    override fun featureUIDIntegration(): Boolean = proxy.featureUIDIntegration()
    override fun featureW2eLetterRevealV2Enabled(): Boolean = proxy.featureW2eLetterRevealV2Enabled()
    override fun featureWordMasterWithAdsEnabled(): Boolean = proxy.featureWordMasterWithAdsEnabled()
    override fun gameId(): Int = proxy.gameId()
    /**
     * The wrapper returns the same array reference the proxy hands back without copying it, so
     * whether callers share storage with the host depends only on the proxy implementation.
     */
    override fun getAudioContinueScreens(): Array<String> = proxy.getAudioContinueScreens()
    override fun getAudioDiscontinuePopups(): Array<String> = proxy.getAudioDiscontinuePopups()
    override fun getAudioTriggerScreens(): Array<String> = proxy.getAudioTriggerScreens()
    // Unity has no Android layout ids to give: the EvtaVio banner overlay is the one EvtaVioGamePosition names.
    override fun getEvtaVioUIConfig(uiVariant: Int): `in`.mellavo.admon.audioMediation.audio.model.EvtaVioUiConfig? =
        `in`.mellavo.admon.audioMediation.audio.model.EvtaVioUiConfig().apply {
            // The uiVariant argument is ignored and a fresh config object is built on every call,
            // with each position read from EvtaVioGamePosition at that moment. The result is never
            // null, even though the declared type allows it.
            evtaVioBannerUi = `in`.mellavo.admon.audio.evtaVioAds.EvtaVioGamePosition.getEvtaVioBannerUi()
            adSkip = `in`.mellavo.admon.audio.evtaVioAds.EvtaVioGamePosition.getAdSkip()
            adTimerRectangle = `in`.mellavo.admon.audio.evtaVioAds.EvtaVioGamePosition.getAdTimerRectangle()
            adRectangle = `in`.mellavo.admon.audio.evtaVioAds.EvtaVioGamePosition.getAdRectangle()
        }

    /**
     * Unlike getRuntime, experiment keys are forwarded without any renaming.
     */
    override fun getExperimentVariant(key: String): Int = proxy.getExperimentVariant(key)
    override fun getGameStatusToShowAppOpen(): Boolean = proxy.getGameStatusToShowAppOpen()
    override fun getIsAnyInorganicItRuntimesActive(): Boolean = proxy.getIsAnyInorganicItRuntimesActive()
    override fun getIsGameOnFlutterActivity(): Boolean = proxy.getIsGameOnFlutterActivity()

    // These runtime keys are read from their "_compiled" variants
    override fun getRuntime(key: String): String {
        // Matching is exact and case-sensitive. For example, "ampcb_var" is forwarded as
        // "ampcb_var_compiled", while "ampcb" and "ampcb_var_compiled" itself are not in the list
        // and pass through unchanged.
        return if (mutableListOf("admon_caching_inter_set1", "admon_caching_inter_set2", "admon_caching_inter_set3", "ampcb_control", "ampcb_var").contains(key)) {
            // The suffix is appended by plain string concatenation, so the proxy must answer for
            // the suffixed name. The original key is never asked for as a fallback.
            proxy.getRuntime(key+"_compiled")
        } else proxy.getRuntime(key)
    }

    override fun getVideoLimit(): Int = proxy.getVideoLimit()
    override fun getXButtonPositionFromTop(): Int = proxy.getXButtonPositionFromTop()
    override fun hasConsent(): Boolean = proxy.hasConsent()
    override fun installSource(): String = proxy.installSource()
    /**
     * Timestamps are passed through as raw Long values with no unit conversion, so their meaning
     * is whatever the proxy defines.
     */
    override fun installTimestamp(): Long = proxy.installTimestamp()
    override fun isLatUser(): Boolean = proxy.isLatUser()
    override fun isLevelBasedGame(): Boolean = proxy.isLevelBasedGame()
    override fun isSubscriber(): Boolean = proxy.isSubscriber()
    override fun isTabletOrIPad(): Boolean = proxy.isTabletOrIPad()
    override fun isUserNoAdsBuyer(): Boolean = proxy.isUserNoAdsBuyer()
    /**
     * The exception is handed to the proxy and not rethrown, so the calling ad code continues
     * after this returns.
     */
    override fun logException(e: Exception) { proxy.logException(e) }
    override fun mediationAppOpenEnabled(): Boolean = proxy.mediationAppOpenEnabled()
    override fun mediationBannerEnabled(): Boolean = proxy.mediationBannerEnabled()
    override fun mediationBannerPlacementAtTop(): Boolean = proxy.mediationBannerPlacementAtTop()
    override fun mediationInterstitialEnabled(): Boolean = proxy.mediationInterstitialEnabled()
    override fun mediationRewardedVideoEnabled(): Boolean = proxy.mediationRewardedVideoEnabled()
    override fun purchaseTimestamp(): Long = proxy.purchaseTimestamp()
    override fun puzzleNumber(): Int = proxy.puzzleNumber()
    override fun syncId(): String = proxy.syncId()
    override fun testMode(): Boolean = proxy.testMode()
    /**
     * The amount stays a Double with no rounding or currency handling in the wrapper.
     */
    override fun totalIAPAmount(): Double = proxy.totalIAPAmount()
    override fun trackingId(): String = proxy.trackingId()
    override fun userEmail(): String = proxy.userEmail()
    override fun userHashParams(): String = proxy.userHashParams()
    /**
     * The wallet balance is an Int taken directly from the proxy. This and every other value is
     * fetched anew on each call, never stored.
     */
    override fun walletBalance(): Int = proxy.walletBalance()
}
