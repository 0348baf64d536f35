/*
 * Decides whether a UID token may be used for ad networks and drives the steps that create and
 * hand out that token. initialize loads a runtime config chosen by experiment variant, checks user
 * eligibility, and only then starts the platform UID process. updateEligibility sets a flag, and
 * isFeatureEnabled combines that flag with current consent on every call. That check, plus a
 * non-empty platform token, guards both getUidToken and setUidTokenToNetworks. The on* callbacks
 * report each stage through trackId, and a 10 second scheduled task calls onProcessComplete so
 * that pending audio ad setup does not wait on the UID flow.
 */
package `in`.mellavo.admon.feature.uidIntegration

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class UIDIntegration : FeatureInterface {

    /**
     * Only updateEligibility sets this, and only to true. isFeatureEnabled still requires current
     * consent, so this flag alone does not turn the feature on.
     */
    private var featureEnabledFlag = false
    private val uidIntegrationRuntime = UIDIntegrationRuntime()

    /**
     * Returns the platform token only when the feature is on, a non-empty token exists, and source
     * is in the runtime network list. Every other case returns an empty string, never null. For
     * example, with networks [al, im], a source of "pr" gets "".
     */
    fun getUidToken(source: String): String {
        var audienceNetworkToken: String? = ""
        if (isFeatureEnabled() && isValidUidTokenAvailable()) {
            // The token is fetched again after the validity check, so a null here is still handled
            // by the check below.
            audienceNetworkToken = AdmonMediation.getInstance().featureController.featurePlatform.getUIDToken()
            if (audienceNetworkToken != null && uidIntegrationRuntime.eligibleNetworks
                    .contains(source)
            ) {
                Logger.d("Feature:", "UIDIntegration: getUidToken for $source")
            } else {
                audienceNetworkToken = ""
                Logger.d("Feature:", "UIDIntegration: getUidToken is null or network is not eligible $source")
            }
        } else {
            audienceNetworkToken = ""
            Logger.d("Feature:", "UIDIntegration: Feature is off or token is not generated yet $source")
        }
        return audienceNetworkToken
    }

    override suspend fun initialize() {
        Logger.d("Feature:", "UIDIntegration: initialize")
        // A missing or unparseable config stops initialization before eligibility is checked,
        // which leaves the feature off.
        if (!loadRuntime()) {
            return
        }
        updateEligibility()
        // updateEligibility must run before this check, because it is the only place
        // featureEnabledFlag becomes true.
        if (isFeatureEnabled()) {
            initializeUID()
        }
    }

    fun isFeatureEnabled(): Boolean {
        return featureEnabledFlag && AdmonMediation.getInstance().applicationData.cachedHasConsent
    }

    override fun loadRuntime(): Boolean {
        // Both config keys must hold valid strings even though only one is used; otherwise this
        // method returns false.
        var variant = PrebidUtils.getRuntimeConfig(AdmonMediation, "admon_uid_integration_var1")
        val variant2 = PrebidUtils.getRuntimeConfig(AdmonMediation, "admon_uid_integration_var2")
        if (!MediationUtil.isValidString(variant) || !MediationUtil.isValidString(variant2)) {
            return false
        }
        // Variant 1 keeps the first config, variant 2 uses the second, anything else loads an empty config.
        val experimentVariant = BaseViewHelper.getExperimentVariant2(AdmonMediation, "admon_uid_integration")
        if (experimentVariant != 1) {
            // An empty string splits into a single part, so UIDIntegrationRuntime.loadRuntime
            // returns false and initialize stops.
            variant = if (experimentVariant == 2) variant2 else ""
        }
        val isLoaded = uidIntegrationRuntime.loadRuntime(variant)
        // Reports the load result with both the chosen raw string and its parsed form, for example
        // "[al, im]:1".
        FeatureHealth.checkRuntime("UIDIntegration", isLoaded, variant, uidIntegrationRuntime.toString())
        return isLoaded
    }

    fun onAdvertisingTokenFailure() {
        Logger.d("Feature:", "UIDIntegration: UID token assignment failure")
        AdmonMediation.getInstance().mediation.trackId("uid", "advertising_token", "", "fail", "", "")
    }

    fun onAdvertisingTokenSuccess() {
        Logger.d("Feature:", "UIDIntegration: UID token assignment complete")
        AdmonMediation.getInstance().mediation.trackId("uid", "advertising_token", "", "success", "", "")
    }

    fun onGenerateIdentityFailure(error: String) {
        Logger.d("Feature:", "UIDIntegration: UID generate identity failure $error")
        AdmonMediation.getInstance().mediation.trackId("uid", "generate_identity", "", "fail", error, "")
    }

    fun onGenerateIdentitySuccess(identityStatus: String) {
        Logger.d("Feature:", "UIDIntegration: UID generate identity success $identityStatus")
        AdmonMediation.getInstance().mediation.trackId("uid", "generate_identity", "", "success", identityStatus, "")
    }

    fun onInitialized() {
        AdmonMediation.getInstance().mediation.trackId("uid", "init_status", "", "success", "", "")
        // The advertising token refresh is requested only after initialization has been reported
        // as successful.
        AdmonMediation.getInstance().featureController.featurePlatform.updateUIDAdvertisingToken()
    }

    fun onProcessComplete() {
        // The pending flag is cleared before the update, so a later call does nothing. Without
        // this, the real completion and the 10 second fallback would both run the audio
        // eligibility update.
        if (AdmonMediation.getInstance().audioMediation.audioController.isOblatecSdkInitPending) {
            AdmonMediation.getInstance().audioMediation.audioController.isOblatecSdkInitPending = false
            AdmonMediation.getInstance()
                .audioMediation
                .audioController
                .updateAdsEligibility(AdmonMediation.getInstance().audioMediation.audioController.consentStatus)
        }
    }

    fun shouldWaitForUidToken(): Boolean {
        // True only on Android while the feature is on and no non-empty token exists yet. Once a
        // token arrives or consent is lost, this returns false.
        return MediationUtil.isAndroid() && isFeatureEnabled() && !isValidUidTokenAvailable()
    }

    override suspend fun updateEligibility() {
        Logger.d("Feature:", "UIDIntegration: updateEligibility")
        // Each failed check appends a tag ending in @ to eligibilityExp and its value to
        // eligibilityVar. For example, no email and no consent give "user_email@consent@" and
        // "@false@".
        var eligibilityFlag = true
        val eligibilityExp = StringBuilder()
        val eligibilityVar = StringBuilder()
        val applicationData = AdmonMediation.getInstance().applicationData
        if (applicationData.cachedUserEmail.length == 0) {
            eligibilityFlag = false
            eligibilityExp.append("user_email@")
            eligibilityVar.append("@")
        }
        if (!applicationData.cachedHasConsent) {
            eligibilityFlag = false
            eligibilityExp.append("consent@")
            eligibilityVar.append(applicationData.cachedHasConsent)
            eligibilityVar.append("@")
        }
        // A user flagged by cachedIsLatUser is eligible only when the runtime latFlag is 1.
        if (applicationData.cachedIsLatUser &&
            uidIntegrationRuntime.latFlag != 1
        ) {
            eligibilityFlag = false
            eligibilityExp.append("lat_user@")
            eligibilityVar.append(applicationData.cachedIsLatUser)
            eligibilityVar.append("@")
        }
        FeatureHealth.checkEligibility("UIDIntegration", eligibilityFlag, eligibilityExp.toString(), eligibilityVar.toString())
        // Any failed check returns here and leaves featureEnabledFlag as it was.
        if (!eligibilityFlag) {
            return
        }
        featureEnabledFlag = true
        Logger.d("Feature:", "UIDIntegration: feature enabled")
    }

    fun setUidTokenToNetworks() {
        if (isFeatureEnabled() && isValidUidTokenAvailable()) {
            // A single try covers all networks, so an exception from one setter skips every
            // network checked after it.
            try {
                if (uidIntegrationRuntime.eligibleNetworks.contains("al")) {
                    Logger.d("Feature:", "UIDIntegration: UID set for AppLovin")
                    AdmonMediation.getInstance().featureController.featurePlatform.setUIDTokenAppLovin()
                }
                if (uidIntegrationRuntime.eligibleNetworks.contains("im")) {
                    Logger.d("Feature:", "UIDIntegration: UID set for InMobi")
                    AdmonMediation.getInstance().featureController.featurePlatform.setUIDTokenInMobi()
                }
                if (uidIntegrationRuntime.eligibleNetworks.contains("mf")) {
                    Logger.d("Feature:", "UIDIntegration: UID set for RenlaRix")
                    AdmonMediation.getInstance().featureController.featurePlatform.setUIDTokenRenlaRix()
                }
                if (uidIntegrationRuntime.eligibleNetworks.contains("fy")) {
                    Logger.d("Feature:", "UIDIntegration: UID set for Fyber")
                    AdmonMediation.getInstance().featureController.featurePlatform.setUIDTokenFyber()
                }
                if (uidIntegrationRuntime.eligibleNetworks.contains("pb")) {
                    Logger.d("Feature:", "UIDIntegration: UID set for PubMatic")
                    AdmonMediation.getInstance().featureController.featurePlatform.setUIDTokenPubMatic()
                }
                if (uidIntegrationRuntime.eligibleNetworks.contains("pr")) {
                    Logger.d("Feature:", "UIDIntegration: UID set for Prebid")
                    AdmonMediation.getInstance().featureController.featurePlatform.setUIDTokenPrebid()
                }
            } catch (e: Exception) {
                Logger.e("Feature:", "UIDIntegration: Exception while setting UID token to networks", e)
            }
        } else {
            Logger.d("Feature:", "UIDIntegration: Feature is off or token is not generated yet")
        }
    }

    private fun initializeUID() {
        Logger.d("Feature:", "UIDIntegration: initializeUID")
        try {
            AdmonMediation.getInstance().mediation.trackId("uid", "init_request", "", "", "", "")
            AdmonMediation.getInstance().featureController.featurePlatform.initializeUID()
        } catch (e: Exception) {
            // A failed initialization is only logged; the fallback below is still scheduled.
            Logger.e("Feature:", "UIDIntegration: Could not initialize UID")
        }
        // Fallback so pending audio ad initialization is not blocked on the UID process.
        ExecutorUtil.scheduleTask({ onProcessComplete() }, 10000L) { e ->
            Logger.e("Feature:", "Could not schedule UID fallback for Audio ads to initialize", e)
        }
    }

    private fun isValidUidTokenAvailable(): Boolean {
        val token = AdmonMediation.getInstance().featureController.featurePlatform.getUIDToken()
        // Both null and empty count as no token, so an empty token is never treated as generated.
        return token != null && !token.isEmpty()
    }
}
