/*
 * Defines the settings and feature switches that a host app supplies, and keeps no state of its
 * own. A subclass must supply the abstract members. These cover the tracking, sync and game IDs,
 * runtime and experiment lookups keyed by string, consent, install and purchase times, wallet and
 * purchase figures, subscriber status and an exception sink. Every open member has a fixed
 * default, so a subclass overrides only what differs. Most feature switches default to false. The
 * exceptions are canShowAdOnInactivity, isLevelBasedGame, getGameStatusToShowAppOpen and the four
 * mediation format switches, which default to true.
 */
package `in`.mellavo.admon

import `in`.mellavo.admon.audioMediation.audio.model.EvtaVioUiConfig

abstract class AdmonConfig {

    open fun testMode(): Boolean {
        return false
    }

    open fun automationEnabled(): Boolean {
        return false
    }

    abstract fun trackingId(): String

    /**
     * Abstract lookup by key with no default, so every subclass must give an answer for any key it
     * may be asked.
     */
    abstract fun getRuntime(key: String): String

    open fun amazonBuild(): Boolean {
        return false
    }

    open fun dtBuild(): Boolean {
        return false
    }

    open fun userEmail(): String {
        return ""
    }

    abstract fun userHashParams(): String

    abstract fun hasConsent(): Boolean

    open fun isLatUser(): Boolean {
        return false
    }

    open fun installSource(): String {
        return ""
    }

    abstract fun installTimestamp(): Long

    abstract fun walletBalance(): Int

    abstract fun purchaseTimestamp(): Long

    abstract fun isSubscriber(): Boolean

    abstract fun totalIAPAmount(): Double

    open fun isTabletOrIPad(): Boolean {
        return false
    }

    /**
     * Also keyed and abstract, returning an Int variant; how a key maps to a variant is left
     * wholly to the subclass.
     */
    abstract fun getExperimentVariant(key: String): Int

    abstract fun syncId(): String

    open fun countryCode(): String {
        return ""
    }

    /**
     * Each subclass decides what happens to a reported exception; this class neither catches nor
     * logs anything itself.
     */
    abstract fun logException(e: Exception)

    /**
     * Defaults to true while featureAdsOnInactivityEnabled defaults to false; the two are separate
     * members, and overriding one leaves the other unchanged.
     */
    open fun canShowAdOnInactivity(): Boolean {
        return true
    }

    open fun canShowInterstitialAd(): Boolean {
        return false
    }

    open fun puzzleNumber(): Int {
        return 0
    }

    abstract fun gameId(): Int

    open fun applicationId(): String {
        return ""
    }

    open fun dtBuildNumber(): Int {
        return 0
    }

    open fun getIsGameOnFlutterActivity(): Boolean {
        return false
    }

    open fun canShowXPromoAds(): Boolean {
        return false
    }

    open fun isLevelBasedGame(): Boolean{
        return true
    }

    open fun getGameStatusToShowAppOpen(): Boolean {
        return true
    }

    open fun featureAppOpenEnabled(): Boolean {
        return false
    }

    open fun featureNoAdsPricingEnabled(): Boolean {
        return false
    }

    open fun featureReducedRewardedVideoEnabled(): Boolean {
        return false
    }

    open fun featureRvLadderEnabled(): Boolean {
        return false
    }

    open fun featureDoubleBannersEnabled(): Boolean {
        return false
    }

    open fun featureBrightSdkEnabled(): Boolean {
        return false
    }

    open fun featureMultiMediationEnabled(): Boolean {
        return false
    }

    open fun featureSelectiveInitEnabled(): Boolean{
        return false
    }

    open fun featureLimitedAdTypesInit(): Boolean{
        return false
    }

    open fun featureSoundTracking(): Boolean {
        return false
    }

    open fun featureAdsOnInactivityEnabled(): Boolean {
        return false
    }

    open fun featureAdSurfacingBannerEnabled(): Boolean {
        return false
    }

    open fun featureAdSurfacingInterstitialEnabled(): Boolean {
        return false
    }

    open fun featureAdSurfacingVideoEnabled(): Boolean {
        return false
    }

    open fun isUserNoAdsBuyer(): Boolean {
        return false
    }

    open fun featurePrebidEnabled(): Boolean {
        return false
    }

    open fun featureUIDIntegration(): Boolean {
        return false
    }

    open fun featureForceClose(): Boolean {
        return false
    }

    open fun featureScreenTransitionAdsEnabled(): Boolean {
        return false
    }

    open fun featureRVCoolDownPayersEnabled(): Boolean {
        return false
    }

    open fun featureConfirmedClickEnabled(): Boolean {
        return false
    }

    open fun featureRVAfterReward(): Boolean {
        return false
    }

    open fun featureItAdsPersonalisationEnabled(): Boolean {
        return false
    }

    open fun featureBackToBackAdsEnabled(): Boolean {
        return false
    }

    open fun featureDTBuildEnabled(): Boolean {
        return false
    }

    open fun featureBannerPositioningEnabled(): Boolean {
        return false
    }

    open fun mediationBannerPlacementAtTop(): Boolean {
        return false
    }

    /**
     * Returns -1 unless overridden. bannerTopMargin below is a separate member with the same
     * default, and neither calls the other, so a subclass that sets a margin must override
     * whichever one is read.
     */
    open fun getBannerTopMargin(): Int {
        return -1
    }

    open fun bannerTopMargin(): Int {
        return -1
    }

    open fun featureP2EAdTuningEnabled(): Boolean {
        return false
    }

    open fun getVideoLimit(): Int {
        return 0
    }

    open fun featureEarlyCohortEnabled(): Boolean {
        return false
    }

    open fun featureCustomAdapterEnabled(): Boolean {
        return false
    }

    open fun featurePostBidEnabled(): Boolean {
        return false
    }

    /**
     * Unlike the feature switches, these four per-format switches return true unless a subclass
     * overrides them.
     */
    open fun mediationInterstitialEnabled(): Boolean{
        return true
    }

    open fun mediationBannerEnabled(): Boolean{
        return true
    }

    open fun mediationRewardedVideoEnabled(): Boolean{
        return true
    }

    open fun mediationAppOpenEnabled(): Boolean{
        return true
    }

    open fun featureWordMasterWithAdsEnabled(): Boolean {
        return false
    }

    /**
     * Defaults to 30, unlike the other Int defaults here, which are 0 or -1.
     */
    open fun getXButtonPositionFromTop(): Int {
        return 30
    }

    /**
     * Each call builds a new empty array, so without an override no screen name is listed; the
     * continue-screen and discontinue-popup lists below behave the same way.
     */
    open fun getAudioTriggerScreens(): Array<String> {
        return arrayOf()
    }

    open fun getAudioContinueScreens(): Array<String> {
        return arrayOf()
    }

    open fun getAudioDiscontinuePopups(): Array<String> {
        return arrayOf()
    }

    open fun featureAudioAdsEnabled(): Boolean {
        return false
    }

    open fun featureMysteryBoxEnabled(): Boolean {
        return false
    }

    open fun featurePriceCeilingBannerEnabled(): Boolean {
        return false
    }

    open fun featureW2eLetterRevealV2Enabled(): Boolean {
        return false
    }

    open fun getIsAnyInorganicItRuntimesActive(): Boolean {
        return false
    }

    open fun featureMemoryTrackingEnabled(): Boolean {
        return false
    }

    open fun featureLatencyTrackingEnabled(): Boolean {
        return false
    }

    open fun featureITCachingV3Enabled(): Boolean {
        return false
    }

    open fun featureRVCachingEnabled(): Boolean {
        return false
    }

    open fun featureRVCachingV3Enabled(): Boolean {
        return false
    }

    open fun featureAudioAdsCaching():Boolean{
        return false
    }

    open fun featureMultipleBannerCachingEnabled(): Boolean {
        return false
    }

    open fun featureFlutterBannerFlowV2Enabled(): Boolean {
        return false
    }
    
    /**
     * Does nothing by default. A subclass that wants to keep a UI config must override both this
     * and getEvtaVioUIConfig.
     */
    open fun setEvtaVioUiConfig(uiVariant : Int){}

    /**
     * Returns null for every variant unless overridden, so callers must handle a missing config.
     */
    open fun getEvtaVioUIConfig(uiVariant : Int): EvtaVioUiConfig? {
        return null
    }
}
