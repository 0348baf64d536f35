/*
 * A process-wide singleton that picks which custom adapter flow a user runs for each ad type, and
 * holds the consent, variant and per-ad-unit load count state that other code reads.
 * loadCustomAdapterData is the entry point: it stores consent and variants, parses the flow-switch
 * runtime through CustomAdapterRuntimes, writes the chosen flows into CustomAdapterUserData and
 * reports eligibility. After that it saves user data, loads the stored config and starts the
 * external waterfall. The is*Running queries and sendPSCustomAdapterTracking read those flow
 * strings, so their answers follow the most recent load. setCustomAdapterConfig should come after
 * that load, because it builds the config from the stored variants.
 */
package `in`.mellavo.admon.feature.customAdapter

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.feature.customAdapter.config.AppIdConfig
import `in`.mellavo.admon.feature.customAdapter.config.CustomAdapterConfig
import `in`.mellavo.admon.feature.customAdapter.config.ExternalFlowWCConfig
import `in`.mellavo.admon.feature.customAdapter.config.downloadManager.CustomAdapterConfigDownloader
import `in`.mellavo.admon.feature.customAdapter.config.runtime.CustomAdapterRuntimes
import `in`.mellavo.admon.feature.customAdapter.config.userData.CustomAdapterUserData
import `in`.mellavo.admon.feature.customAdapter.networks.ExternalCustomAdapterController
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.tracking.TrackingManager

import kotlinx.serialization.json.JsonObject

class CustomAdapterController {

    /**
     * Other code can read this but can change it only through updateConsentStatus.
     * getDoNotSellStatus reports its inverse.
     */
    var consentGranted = false
        private set
    private var activity: Any? = null;
    private var customAdapterConfig: CustomAdapterConfig? = null
    /**
     * All three variants stay at -1 until loadCustomAdapterData stores them. A config set before
     * that gets -1 for every ad type.
     */
    var userBnVariant = -1
        private set
    var userItVariant = -1
        private set
    var userVideoVariant = -1
        private set
    /**
     * Counts live only in memory. A missing key reads as 0, and resetLoadCountForAdUnit drops the
     * key entirely.
     */
    private val ecaAdUnitLoadCount: MutableMap<String,Int> = LinkedHashMap()

    val customAdapterRuntimes = CustomAdapterRuntimes()
    val customAdapterUserData = CustomAdapterUserData()
    
    /**
     * The private constructor forces every caller through getInstance.
     */
    private constructor(){}

    companion object{


       @Volatile private var INSTANCE: CustomAdapterController? = null
       @get:JvmName("instanceOf") val instance: CustomAdapterController get() = getInstance()
       fun getInstance(): CustomAdapterController {

           // Double-checked locking: the volatile read skips the lock once an instance exists, and
           // the second check inside synchronized stops two racing threads from each creating one.
           return INSTANCE ?: synchronized(this) {
               INSTANCE ?: CustomAdapterController().also { INSTANCE = it }
           }

       }

   }


    /**
     * Eligible means the runtime gave a non-empty flow string for this ad type. Otherwise the
     * reason fields carry "runtime_variant@" and the variant, e.g. variant 4 with an empty flow
     * gives "4@".
     */
    private fun checkAndTrackEligibility(adType: Int, flowLogic: String, variant: Int){
        // The ad type codes used by this class are 1 interstitial, 2 banner and 3 rewarded.
        val admonType = MediationUtil.getIdentifierForAdType(adType)
        val eligibilityStatus = if(flowLogic.isNotEmpty()) true else false
        FeatureHealth.checkEligibility(
            "CustomAdapter_${admonType}",
            eligibilityStatus,
            if(!eligibilityStatus) "runtime_variant@" else "",
            if(!eligibilityStatus)"${variant}@" else ""
        )
    }

    fun getLoadCountForAdUnit(adUnitId: String): Int {
        return try {
            ecaAdUnitLoadCount[adUnitId]?:0
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(
                    Exception("mediation log: max: customAdapter: getLoadCountForAdUnit: error: $e")
            )
            0
        }
    }

    fun getUserConsentStatus(): Boolean {
        return consentGranted
    }

    fun incRequestIdForAdUnit(maxAdUnitId: String) {
        customAdapterUserData.incrementRequestIdForAdUnit(maxAdUnitId)
    }

    fun incrementLoadCountForAdUnit(adUnitId: String) {
        try {
            // Example: the first call for "unitA" reads 0 because the key is absent and stores 1;
            // the next call stores 2.
            val count = ecaAdUnitLoadCount[adUnitId]?:0
            ecaAdUnitLoadCount[adUnitId] = count + 1
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(
                    Exception("mediation log: max: customAdapter: incrementLoadCountForAdUnit: error: $e")
            )
        }
    }

    /**
     * All three checks are evaluated before combining, so none is skipped.
     */
    fun isAnyExternalFlowLogicRunningForUser(): Boolean {
        val isExternalFlowRunningForBanners = isExternalFlowRunningForBanners()
        val isExternalFlowRunningForInterstitial = isExternalFlowRunningForInterstitial()
        val isExternalFlowRunningForRewarded = isExternalFlowRunningForRewarded()
        return isExternalFlowRunningForBanners || isExternalFlowRunningForInterstitial || isExternalFlowRunningForRewarded
    }

    /**
     * Any non-empty flow string counts here, whether or not it is "external_flow".
     */
    fun isAnyFlowLogicRunningForUser(): Boolean {
        val isForBanner = customAdapterUserData.customAdapterFlowForBanners.isNotEmpty()
        val isForInterstitial: Boolean = customAdapterUserData.customAdapterFlowForInterstitial.isNotEmpty()
        val isForRewarded: Boolean = customAdapterUserData.customAdapterFlowForRewarded.isNotEmpty()

        return isForBanner || isForInterstitial || isForRewarded
    }

    fun isExternalFlowRunningForBanners(): Boolean {
        return customAdapterUserData.customAdapterFlowForBanners == "external_flow"
    }

    fun isExternalFlowRunningForInterstitial(): Boolean {
        return customAdapterUserData.customAdapterFlowForInterstitial == "external_flow"
    }

    fun isExternalFlowRunningForRewarded(): Boolean {
        return customAdapterUserData.customAdapterFlowForRewarded == "external_flow"
    }

    fun loadCustomAdapterData(gameId: Int, env: String, isFirstSessionOfDay: Boolean, bannerVariant: Int, interstitialVariant: Int,videoVariant: Int, consentStatus:Boolean) {
        // Get the current variants of the
        // user and update the user data and variants accordingly
        try {
            // Consent and variants are stored before anything that can throw, so they stay set
            // even if a later step fails and the catch below logs it.
            updateConsentStatus(consentStatus)
            userBnVariant = bannerVariant
            userItVariant = interstitialVariant
            userVideoVariant = videoVariant
            val runtimeStr = AdmonMediation.getInstance().admonConfig.getRuntime("admon_custom_adapter_flow_switch")
            customAdapterRuntimes.loadCustomAdapterRuntimes(runtimeStr, bannerVariant, interstitialVariant, videoVariant);

            // The runtime counts as present for any non-empty string, whether or not parsing
            // produced usable flows.
            FeatureHealth.checkRuntime("CustomAdapter",(runtimeStr.isNotEmpty()), runtimeStr, customAdapterRuntimes.toString());

            // The flow fields are assigned after this load, so the runtime's choice replaces any
            // values set during it.
            customAdapterUserData.loadCustomAdapterUserData(isFirstSessionOfDay);
            customAdapterUserData.customAdapterFlowForBanners = customAdapterRuntimes.getFlowToUseForBanners(bannerVariant)
            customAdapterUserData.customAdapterFlowForInterstitial = customAdapterRuntimes.getFlowToUseForInterstitials(interstitialVariant)
            customAdapterUserData.customAdapterFlowForRewarded = customAdapterRuntimes.getFlowToUseForRewarded(videoVariant)

            checkAndTrackEligibility(2,customAdapterUserData.customAdapterFlowForBanners,bannerVariant)
            checkAndTrackEligibility(1,customAdapterUserData.customAdapterFlowForInterstitial,interstitialVariant)
            checkAndTrackEligibility(3,customAdapterUserData.customAdapterFlowForRewarded,videoVariant)

            Logger.d("customAdapter: ", "ECA: variants used: " +
                    customAdapterUserData.customAdapterFlowForBanners + "::" +
                    customAdapterUserData.customAdapterFlowForInterstitial + ":::" +
                    customAdapterUserData.customAdapterFlowForRewarded)

            // Sampling rates are stored per ad type using the same 2/1/3 codes as the eligibility
            // checks.
            customAdapterUserData.setExternalFlowSamplingRate(customAdapterRuntimes.getExternalFlowTrackingSamplingRate(2), 2)
            customAdapterUserData.setExternalFlowSamplingRate(customAdapterRuntimes.getExternalFlowTrackingSamplingRate(1), 1)
            customAdapterUserData.setExternalFlowSamplingRate(customAdapterRuntimes.getExternalFlowTrackingSamplingRate(3), 3)

            Logger.d("customAdapter: ", "ECA: variants used: Checking status 1" )

            // Saving and the config load happen only when some ad type has a flow. The save runs
            // before the config is read from file.
            if (isAnyFlowLogicRunningForUser()) {
                Logger.d("customAdapter: ", "ECA: variants used: updating config" )
                customAdapterUserData.saveCustomAdapterUserDataToFile()
                CustomAdapterConfigDownloader.loadCustomAdapterConfigFromFile(gameId, env)
            }

            // This is a narrower case of the check above, so the config load has already been
            // requested before the waterfall starts.
            if (isAnyExternalFlowLogicRunningForUser()) {
                Logger.d("customAdapter: ", "ECA: variants used: starting waterfall" )
                ExternalCustomAdapterController.getInstance().startExternalWaterFall()
            }

        } catch (e: Exception) {
            // Any exception is logged and swallowed. Whatever steps ran before it keep their
            // changes.
            AdmonMediation.getInstance().admonConfig.logException(
                    Exception("mediation log: max: customAdapter: loadCustomAdapterData: error in loading the custom adapter data: $e")
            )
        }
    }

    fun onAppPause() {
        // Save the custom adapter user data when the app is paused
        if(isAnyFlowLogicRunningForUser())customAdapterUserData.saveCustomAdapterUserDataToFile()
    }

    fun resetLoadCountForAdUnit(adUnitId: String) {
        try {
            ecaAdUnitLoadCount.remove(adUnitId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(
                    Exception("mediation log: max: customAdapter: resetLoadCountForAdUnit: error: $e")
            )
        }
    }

    /**
     * An event is forwarded only if three things hold: trackK is one of the three listed keys,
     * trackP maps to an ad type whose flow is "external_flow", and the user data's sampling
     * decision for trackP allows it. For example, ("ps_custom_adapter", "w2e", ...) checks the
     * rewarded flow. In every other case the event is only logged or silently dropped.
     */
    fun sendPSCustomAdapterTracking(trackK: String, trackP: String, trackC: String, trackO: String, trackF: String, trackG: String, trackS: String) {
        if (trackK == "ps_custom_adapter" || trackK == "ps_custom_adapter_internal" || trackK == "ps_custom_adapter_external") {
            val configType: String = when (trackP) {
                "banner" -> customAdapterUserData.customAdapterFlowForBanners
                "interstitial" -> customAdapterUserData.customAdapterFlowForInterstitial
                "w2e" -> customAdapterUserData.customAdapterFlowForRewarded
                else -> {
                    Logger.d("Debug:", "mediation log: max: customAdapter: sendPSCustomAdapterTracking: adType: no match case found for: $trackP")
                    ""
                }
            }
            if (configType == "external_flow") {
                if(customAdapterUserData.getShouldTrackExternalFlow(trackP)) TrackingManager.getInstance().track(trackK, trackP, trackC, trackO, trackF, trackG, trackS)
            }
        } else {
            Logger.d("Debug:", "mediation log: max: customAdapter: sendPSCustomAdapterTracking: no match case found for: $trackK")
        }
    }

    /**
     * Returns null until setCustomAdapterConfig has been called.
     */
    fun getCustomAdapterAppIdConfig(): AppIdConfig?{
        return customAdapterConfig?.appIdConfig
    }

    /**
     * Like the app id config, this is null until a config has been set.
     */
    fun getCustomAdapterExternalFlowWCConfig(): ExternalFlowWCConfig?{
        return customAdapterConfig?.externalFlowWCConfig
    }

    fun getDoNotSellStatus(): Boolean{
        // There is no separate opt-out value: this is derived only from consent.
        return !consentGranted // No consent -> do not sell
    }

    fun getIsAgeRestrictedUserStatus(): Boolean{
        return false
    }

    /**
     * Returns false when no config has been set yet.
     */
    fun getIsCustomAdapterConfigLoaded(): Boolean{
        return customAdapterConfig?.isCustomAdapterConfigLoaded?:false;
    }

    fun setCustomAdapterConfig(jsonObject: JsonObject) {
        // Each call replaces the previous config outright, using whatever variants are stored at
        // that moment.
        this.customAdapterConfig = CustomAdapterConfig(jsonObject, userBnVariant, userItVariant, userVideoVariant)
    }

    fun updateConsentStatus(consentStatus:Boolean){
        consentGranted = consentStatus
    }
}
