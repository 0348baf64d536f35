/*
 * Wraps another AdmonConfig and answers every setting by delegating to it, so the wrapper can be
 * used wherever the base config type is expected. Five values can be overridden while
 * AdmonMediation reports automation as running: country code, user email, runtime strings,
 * experiment variants and purchase timestamp. For those, AutomationData's primitive user data is
 * looked up by key. A non-empty string there wins over the wrapped value, and an empty one falls
 * through to the wrapped config. All other getters, and logException, pass straight through with
 * no state of their own.
 */
package `in`.mellavo.admon.automation

import `in`.mellavo.admon.AdmonConfig
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.MediationUtil

/**
 * The wrapped config supplies every value not overridden below, and this class declares no other
 * fields, so any changed value must come from it or from AutomationData.
 */
class AutomationConfig (val admonConfig : AdmonConfig) : AdmonConfig() {


    override fun testMode(): Boolean {
        return admonConfig.testMode()
    }

    override fun trackingId(): String {
        return admonConfig.trackingId();
    }

    override fun isSubscriber(): Boolean {
        return admonConfig.isSubscriber()
    }

    override fun hasConsent(): Boolean {
        return admonConfig.hasConsent();
    }

    override fun userHashParams(): String {
        return admonConfig.userHashParams()
    }

    override fun syncId(): String {
        return admonConfig.syncId()
    }

    override fun totalIAPAmount(): Double {
        return admonConfig.totalIAPAmount()
    }


    override fun applicationId(): String {
        return admonConfig.applicationId()
    }

    override fun gameId(): Int {
        return admonConfig.gameId()
    }

    override fun getAudioTriggerScreens(): Array<String> {
        return admonConfig.getAudioTriggerScreens()
    }

    override fun getAudioContinueScreens(): Array<String> {
        return admonConfig.getAudioContinueScreens()
    }

    override fun getAudioDiscontinuePopups(): Array<String> {
        return admonConfig.getAudioDiscontinuePopups()
    }

    override fun getGameStatusToShowAppOpen(): Boolean {
        return admonConfig.getGameStatusToShowAppOpen()
    }

    override fun dtBuildNumber(): Int {
        return admonConfig.dtBuildNumber()
    }

    override fun featureAudioAdsEnabled(): Boolean {
        return admonConfig.featureAudioAdsEnabled()
    }

    override fun mediationBannerEnabled(): Boolean {
        return admonConfig.mediationBannerEnabled()
    }

    override fun mediationInterstitialEnabled(): Boolean {
        return admonConfig.mediationInterstitialEnabled()
    }

    override fun mediationAppOpenEnabled(): Boolean {
        return admonConfig.mediationAppOpenEnabled()
    }


    override fun mediationRewardedVideoEnabled(): Boolean {
        return admonConfig.mediationRewardedVideoEnabled()
    }

    override fun mediationBannerPlacementAtTop(): Boolean {
        return admonConfig.mediationBannerPlacementAtTop()
    }

    override fun featurePostBidEnabled(): Boolean {
        return admonConfig.featurePostBidEnabled()
    }

    override fun featureITCachingV3Enabled(): Boolean {
        return admonConfig.featureITCachingV3Enabled()
    }

    override fun featureRVCachingEnabled(): Boolean {
        return admonConfig.featureRVCachingEnabled()
    }


    override fun featureMultiMediationEnabled(): Boolean {
        return admonConfig.featureMultiMediationEnabled()
    }

    override fun featureAdSurfacingInterstitialEnabled(): Boolean {
        return admonConfig.featureAdSurfacingInterstitialEnabled()
    }

    override fun featureAdSurfacingBannerEnabled(): Boolean {
        return admonConfig.featureAdSurfacingBannerEnabled()
    }

    override fun featureAdSurfacingVideoEnabled(): Boolean {
        return admonConfig.featureAdSurfacingVideoEnabled()
    }

    /**
     * Looked up under the key countryCode. For example, a stored "IN" is returned while automation
     * runs, while an empty stored string or stopped automation yields the wrapped config's value.
     */
    override fun countryCode(): String {

        if(AdmonMediation.getInstance().isAutomationRunning) {
            val primitiveUserData = AutomationData.getInstance().getPrimitiveUserData("countryCode")
            if (primitiveUserData.isNotEmpty()) {
                return primitiveUserData
            }
        }
        return admonConfig.countryCode()
    }

    override fun getVideoLimit(): Int {
        return admonConfig.getVideoLimit()
    }

    /**
     * Same override rule as countryCode, read under the key userEmail.
     */
    override fun userEmail(): String {
        if(AdmonMediation.getInstance().isAutomationRunning) {
            if (AutomationData.getInstance().getPrimitiveUserData("userEmail").isNotEmpty()) {
                return AutomationData.getInstance().getPrimitiveUserData("userEmail")
            }
        }
        return admonConfig.userEmail()
    }

    override fun installSource(): String {
        return admonConfig.installSource()
    }

    /**
     * The caller's key is used directly as the AutomationData lookup key, so it shares one key
     * space with the fixed keys countryCode, userEmail and payerStatus. A runtime key with one of
     * those names would receive that stored value.
     */
    override fun getRuntime(key: String): String {
        if(AdmonMediation.getInstance().isAutomationRunning) {
            if (AutomationData.getInstance().getPrimitiveUserData(key).isNotEmpty()) {
                return AutomationData.getInstance().getPrimitiveUserData(key)
            }
        }

        return admonConfig.getRuntime(key)
    }

    /**
     * Uses the same key lookup as getRuntime, so one stored string can answer both calls for a
     * key. The string must parse as a decimal Int: "2" returns 2, while a non-numeric string makes
     * toInt throw NumberFormatException out of this method rather than falling back to the wrapped
     * config.
     */
    override fun getExperimentVariant(key: String): Int {

        if(AdmonMediation.getInstance().isAutomationRunning) {
            if (AutomationData.getInstance().getPrimitiveUserData(key).isNotEmpty()) {
                return AutomationData.getInstance().getPrimitiveUserData(key).toInt()
            }
        }
        return admonConfig.getExperimentVariant(key)
    }

    /**
     * logException returns Unit, so returning the delegate's call just forwards the exception to
     * the wrapped config.
     */
    override fun logException(e: Exception) {
        return admonConfig.logException(e)
    }

    /**
     * Payer status is simulated from the key payerStatus, not from a stored timestamp. Exactly "1"
     * returns MediationUtil's midnight timestamp, and any other non-empty value, such as "0" or
     * "true", returns 0. Only an empty value or stopped automation reaches the wrapped config.
     */
    override fun purchaseTimestamp(): Long {
        if(AdmonMediation.getInstance().isAutomationRunning) {
            if (AutomationData.getInstance().getPrimitiveUserData("payerStatus").isNotEmpty()) {
                if(AutomationData.getInstance().getPrimitiveUserData("payerStatus") == "1")
                    return MediationUtil.getMidnightTimestamp()
                else
                    return 0
            }
        }

        return admonConfig.purchaseTimestamp()
    }

    override fun installTimestamp(): Long {
        return admonConfig.installTimestamp()
    }

    override fun walletBalance(): Int {
        return admonConfig.walletBalance()
    }

    override fun dtBuild(): Boolean {
        return admonConfig.dtBuild()
    }

    override fun featureDTBuildEnabled(): Boolean {
        return admonConfig.featureDTBuildEnabled()
    }

    override fun featureUIDIntegration(): Boolean {
        return admonConfig.featureUIDIntegration()
    }

    override fun featureRVCoolDownPayersEnabled(): Boolean {
        return admonConfig.featureRVCoolDownPayersEnabled()
    }

    override fun featureEarlyCohortEnabled(): Boolean {
        return admonConfig.featureEarlyCohortEnabled()
    }

    override fun featureReducedRewardedVideoEnabled(): Boolean {
        return admonConfig.featureReducedRewardedVideoEnabled()
    }

    override fun featureSelectiveInitEnabled(): Boolean {
        return admonConfig.featureSelectiveInitEnabled()
    }

    override fun featureLimitedAdTypesInit(): Boolean {
        return admonConfig.featureLimitedAdTypesInit()
    }

    override fun featureAppOpenEnabled(): Boolean {
        return admonConfig.featureAppOpenEnabled()
    }

    override fun featureRVCachingV3Enabled(): Boolean {
        return admonConfig.featureRVCachingV3Enabled()
    }

    override fun featureMultipleBannerCachingEnabled(): Boolean {
        return admonConfig.featureMultipleBannerCachingEnabled()
    }

    override fun featurePriceCeilingBannerEnabled(): Boolean {
        return admonConfig.featurePriceCeilingBannerEnabled()
    }

    override fun featureForceClose(): Boolean {
        return admonConfig.featureForceClose()
    }

    override fun featureRVAfterReward(): Boolean {
        return admonConfig.featureRVAfterReward()
    }

    override fun featureSoundTracking(): Boolean {
        return admonConfig.featureSoundTracking()
    }

    override fun automationEnabled(): Boolean {
        return admonConfig.automationEnabled()
    }

    override fun amazonBuild(): Boolean {
        return admonConfig.amazonBuild()
    }

}
