/*
 * Writes a human-readable integration report to the debug log and warns about unset callbacks,
 * without sending any tracking events. checkConfigIntegrationStatus fetches the AdmonMediation
 * config once and prints its session values. It then walks the mediation and feature switches,
 * turning each Boolean into an INTEGRATED or NOT INTEGRATED line through the private helper
 * checkActionCallbackStatus. Some entries are printed only when MediationUtil.isAndroid() is true.
 * checkListenerIntegrationStatus separately inspects three listener fields on the AdmonMediation
 * instance and logs a warning for each one that is null.
 */
package `in`.mellavo.admon.health

import android.graphics.Color
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import java.util.Arrays

/**
 * A stateless Kotlin object, so every call rereads current values from AdmonMediation and the
 * report reflects the config at call time.
 */
object IntegrationValidator {
    /**
     * Every line uses Logger.d with an empty tag, and dash banners split the output into three
     * sections in a fixed order: session config, mediation integration, then feature integration.
     */
    fun checkConfigIntegrationStatus() {
        Logger.d("", "------------------------------------------------")
        Logger.d("", "---------- Ads SDK Integration Status ----------")
        Logger.d("", "------------------------------------------------")

        // Fetched once into a local reference and reused by every getter below. A config object
        // replaced on the instance during the report would not be seen.
        val config = AdmonMediation.getInstance().admonConfig

        Logger.d("", "---------------- Session Config ----------------")
        Logger.d("", "------------------------------------------------")

        // Session values are joined with +, so a null from any getter prints as the text null
        // rather than failing.
        Logger.d("", "    Test Mode -> " + config.testMode())
        Logger.d("", "    Has Consent -> " + config.hasConsent())
        Logger.d("", "    Game Id -> " + config.gameId())
        Logger.d("", "    Sync Id -> " + config.syncId())
        Logger.d("", "    Tracking Id -> " + config.trackingId())
        Logger.d("", "    User Hash Params -> " + config.userHashParams())
        Logger.d("", "    Install TimeStamp -> " + config.installTimestamp())
        Logger.d("", "    Purchase TimeStamp -> " + config.purchaseTimestamp())
        Logger.d("", "    Subscriber Status -> " + config.isSubscriber())
        Logger.d("", "    Total IAP Amount -> " + config.totalIAPAmount())
        Logger.d("", "    Wallet Balance -> " + config.walletBalance())
        Logger.d("", "    No Ads Status -> " + config.isUserNoAdsBuyer())

        // The next value is printed only on Android. On other platforms the line is left out
        // rather than shown as false.
        if (MediationUtil.isAndroid()) {
            Logger.d("", "    Amazon Build -> " + config.amazonBuild())
        }

        Logger.d("", "------------------------------------------------")
        Logger.d("", "------------- Mediation Integration ------------")
        Logger.d("", "------------------------------------------------")

        // Each mediation ad type maps to one status line. For example,
        // mediationInterstitialEnabled() returning false prints "    Mediation Interstitial -> NOT
        // INTEGRATED".
        checkActionCallbackStatus("Mediation Banner", config.mediationBannerEnabled())
        checkActionCallbackStatus("Mediation Interstitial", config.mediationInterstitialEnabled())
        checkActionCallbackStatus("Mediation RewardedVideo", config.mediationRewardedVideoEnabled())
        checkActionCallbackStatus("Mediation AppOpen", config.mediationAppOpenEnabled())

        // Uses the same INTEGRATED wording even though this is a placement flag rather than an ad
        // type. Here INTEGRATED only means mediationBannerPlacementAtTop() returned true.
        checkActionCallbackStatus("Banner Placement on Top", config.mediationBannerPlacementAtTop())

        Logger.d("", "------------------------------------------------")
        Logger.d("", "-------------- Feature Integration -------------")
        Logger.d("", "------------------------------------------------")

        // From here on, each feature prints a heading followed by a generic "Feature Switch"
        // status line. The heading is the only thing that tells features apart in the log, so a
        // status line must stay directly under its own heading.
        Logger.d("", "Ad Surfacing Banner Feature")
        checkActionCallbackStatus("Feature Switch", config.featureAdSurfacingBannerEnabled())

        Logger.d("", "Ad Surfacing Interstitial Feature")
        checkActionCallbackStatus("Feature Switch", config.featureAdSurfacingInterstitialEnabled())

        Logger.d("", "Ad Surfacing Video Feature")
        checkActionCallbackStatus("Feature Switch", config.featureAdSurfacingVideoEnabled())

        Logger.d("", "Ads On Inactivity Feature")
        checkActionCallbackStatus("Feature Switch", config.featureAdsOnInactivityEnabled())

        Logger.d("", "App Open Ads Feature")
        checkActionCallbackStatus("Feature Switch", config.featureAppOpenEnabled())

        Logger.d("", "Audio Ads Feature")
        checkActionCallbackStatus("Feature Switch", config.featureAudioAdsEnabled())

        // Application Id and the EvtaVio UI config are logged only on Android. The three screen
        // lists below are logged on every platform.
        if (MediationUtil.isAndroid()) {
            Logger.d("", "    Application Id -> " + config.applicationId())
            // Passes Color.WHITE as the argument, so the logged UI config is the one the getter
            // returns for that colour.
            Logger.d(
                "",
                "    EvtaVio UI Config -> " + config.getEvtaVioUIConfig(Color.WHITE)
            )
        }
        // Arrays.toString prints the elements in the form [a, b, c], and a null array as null.
        // Joining the array directly with + would print only its type and hash, and the same holds
        // for the two arrays below.
        Logger.d(
            "",
            "    Audio Trigger Screens -> " + Arrays.toString(config.getAudioTriggerScreens())
        )
        Logger.d(
            "",
            "    Audio Continue Screens -> " + Arrays.toString(config.getAudioContinueScreens())
        )
        Logger.d(
            "", "    Audio Discontinue Popups -> " + Arrays.toString(
                config.getAudioDiscontinuePopups()
            )
        )

        // Later feature blocks follow the same heading-and-switch pattern. Some add a related
        // config value, indented beneath the switch.
        Logger.d("", "Confirmed Click Feature")
        checkActionCallbackStatus("Feature Switch", config.featureConfirmedClickEnabled())

        // The heading, the switch and both build values sit inside the Android check. On other
        // platforms this feature is missing from the report instead of showing NOT INTEGRATED.
        if (MediationUtil.isAndroid()) {
            Logger.d("", "DT Build Feature")
            checkActionCallbackStatus("Feature Switch", config.featureDTBuildEnabled())
            // The related values are printed whether or not the switch above them is on.
            Logger.d("", "    DT Build -> " + config.dtBuild())
            Logger.d("", "    DT Build Number -> " + config.dtBuildNumber())
        }

        Logger.d("", "Early Cohort Feature")
        checkActionCallbackStatus("Feature Switch", config.featureEarlyCohortEnabled())

        Logger.d("", "Force Close Feature")
        checkActionCallbackStatus("Feature Switch", config.featureForceClose())

        Logger.d("", "IT Caching V3 Feature")
        checkActionCallbackStatus("Feature Switch", config.featureITCachingV3Enabled())
        // countryCode() is shown as context under both this feature and the next one.
        Logger.d("", "    Country Code -> " + config.countryCode())

        Logger.d("", "Limited AdTypes Init Feature")
        checkActionCallbackStatus("Feature Switch", config.featureLimitedAdTypesInit())
        Logger.d("", "    Country Code -> " + config.countryCode())

        Logger.d("", "Memory Tracking Feature")
        checkActionCallbackStatus("Feature Switch", config.featureMemoryTrackingEnabled())

        Logger.d("", "Multiple Banner Caching Feature")
        checkActionCallbackStatus("Feature Switch", config.featureMultipleBannerCachingEnabled())

        Logger.d("", "Multi-Mediation Feature")
        checkActionCallbackStatus("Feature Switch", config.featureMultiMediationEnabled())

        Logger.d("", "Price Ceiling Banner Feature")
        checkActionCallbackStatus("Feature Switch", config.featurePriceCeilingBannerEnabled())

        Logger.d("", "PostBid Feature")
        checkActionCallbackStatus("Feature Switch", config.featurePostBidEnabled())

        Logger.d("", "Reduced Rewarded Video Feature")
        checkActionCallbackStatus("Feature Switch", config.featureReducedRewardedVideoEnabled())

        Logger.d("", "RV After Reward Feature")
        checkActionCallbackStatus("Feature Switch", config.featureRVAfterReward())

        Logger.d("", "RV Caching Feature")
        checkActionCallbackStatus("Feature Switch", config.featureRVCachingEnabled())

        Logger.d("", "RV Payer CoolDown Feature")
        checkActionCallbackStatus("Feature Switch", config.featureRVCoolDownPayersEnabled())
        // getVideoLimit() is printed beneath the cooldown switch as its related value, whatever
        // the switch state.
        Logger.d("", "    Video Limit -> " + config.getVideoLimit())

        Logger.d("", "Selective Init Feature")
        checkActionCallbackStatus("Feature Switch", config.featureSelectiveInitEnabled())

        Logger.d("", "Sound Tracking Feature")
        checkActionCallbackStatus("Feature Switch", config.featureSoundTracking())

        Logger.d("", "UID Feature")
        checkActionCallbackStatus("Feature Switch", config.featureUIDIntegration())
        // The email value is printed beneath the UID switch, again regardless of whether the
        // switch is on.
        Logger.d("", "    User Email -> " + config.userEmail())

        Logger.d("", "Screen Transition Feature")
        checkActionCallbackStatus("Feature Switch", config.featureScreenTransitionAdsEnabled())

        Logger.d("", "Custom Adapter")
        checkActionCallbackStatus("Feature Switch", config.featureCustomAdapterEnabled())

        Logger.d("", "Banner Positioning Feature")
        checkActionCallbackStatus("Feature Switch", config.featureBannerPositioningEnabled())

        Logger.d("", "Word Master With Ads")
        checkActionCallbackStatus("Feature Switch", config.featureWordMasterWithAdsEnabled())

        Logger.d("", "No Ads Pricing")
        checkActionCallbackStatus("Feature Switch", config.featureNoAdsPricingEnabled())

        Logger.d("", "IT Ads Personalisation")
        checkActionCallbackStatus("Feature Switch", config.featureItAdsPersonalisationEnabled())

        Logger.d("", "W2E Letter Reveal V2")
        checkActionCallbackStatus("Feature Switch", config.featureW2eLetterRevealV2Enabled())

        Logger.d("", "RV Ladder")
        checkActionCallbackStatus("Feature Switch", config.featureRvLadderEnabled())

        Logger.d("", "Double Banners")
        checkActionCallbackStatus("Feature Switch", config.featureDoubleBannersEnabled())
        // The device-type flag is printed as context for the double banner switch.
        Logger.d("", "    Tablet or iPad User -> " + config.isTabletOrIPad())

        Logger.d("", "Bright SDK")
        checkActionCallbackStatus("Feature Switch", config.featureBrightSdkEnabled())

        Logger.d("", "Back To Back Ads Feature")
        checkActionCallbackStatus("Feature Switch", config.featureBackToBackAdsEnabled())

        Logger.d("", "RV Caching V3 Feature")
        // This is the last feature entry, and only the closing dash line follows it.
        checkActionCallbackStatus("Feature Switch", config.featureRVCachingV3Enabled())
        
        Logger.d("", "------------------------------------------------")
    }

    /**
     * Maps a Boolean to one indented status line: true gives "    entity -> INTEGRATED" and false
     * gives "    entity -> NOT INTEGRATED". It only logs and returns nothing, so callers cannot
     * branch on the result.
     */
    private fun checkActionCallbackStatus(entity: String, integrationStatus: Boolean) {
        if (integrationStatus) {
            Logger.d("", "    $entity -> INTEGRATED")
        } else {
            Logger.d("", "    $entity -> NOT INTEGRATED")
        }
    }

    /**
     * Checks the three callback fields independently, so two unset listeners produce two warnings.
     * It only logs at warn level and never throws or changes state, so leaving callbacks unset
     * does not stop anything.
     */
    fun checkListenerIntegrationStatus() {
        if (AdmonMediation.getInstance().mediationListeners == null) {
            Logger.w("AdmonMediation:", "Mediation Callbacks not set - Use setCallbacks if required")
        }

        if (AdmonMediation.getInstance().featureListeners == null) {
            Logger.w("AdmonMediation:", "Feature Callbacks not set - Use setCallbacks if required")
        }

        if (AdmonMediation.getInstance().audioMediationListeners == null) {
            Logger.w("AdmonMediation:", "Audio Mediation Callbacks not set - Use setCallbacks if required")
        }
    }
}
