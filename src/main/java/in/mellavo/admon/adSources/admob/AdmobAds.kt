/*
 * Connects AdMob ad formats to the multi-mediation decision maker. Requests, shows, hides and
 * availability checks are routed by ad type to banner, interstitial and rewarded controllers,
 * which are created on first use. These calls return false or do nothing until the shared
 * AdmobFunctionality reports that it is initialized, and initialize is what starts that. The on*
 * callbacks log each event and pass it to the decision maker tagged as the AdMob source. Per-mille
 * CPM values are divided by 1000 before they are handed on.
 */
package `in`.mellavo.admon.adSources.admob

import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.adSources.admob.banners.AdmobBannerController
import `in`.mellavo.admon.adSources.admob.interstitial.AdmobInterstitialController
import `in`.mellavo.admon.adSources.admob.rewarded.AdmobRewardedController
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import java.util.Locale

class AdmobAds(private val decisionMaker: MultiMediationDecisionMaker) {

    /**
     * Each controller is built by its getter on first use and then reused for the life of this
     * instance; only the banner controller also receives the decision maker.
     */
    private var admobBannerController : AdmobBannerController? = null
    private var admobInterstitialController : AdmobInterstitialController? = null
    private var admobRewardedController : AdmobRewardedController? = null

    fun getAdmobBannerController(): AdmobBannerController {
        if(admobBannerController ==null){
            admobBannerController = AdmobBannerController(this,decisionMaker)
        }
        // The cast cannot fail, because the field was assigned just above whenever it was null.
        return admobBannerController as AdmobBannerController
    }

    fun getAdmobInterstitialController(): AdmobInterstitialController {
        if(admobInterstitialController ==null){
            admobInterstitialController = AdmobInterstitialController(this)
        }
        return admobInterstitialController as AdmobInterstitialController
    }

    fun getAdmobRewardedController(): AdmobRewardedController {
        if(admobRewardedController ==null){
            admobRewardedController = AdmobRewardedController(this)
        }
        return admobRewardedController as AdmobRewardedController
    }

    /**
     * Reads the state from the companion's single AdmobFunctionality, so every AdmobAds instance
     * sees the same initialization status.
     */
    fun getSdkInitStatus(): Boolean {
        return getAdmobFunctionality().getInitializationStatus()
    }

    fun hideBanner(adUnitName: String): Boolean {
        // Returns false without creating or touching the banner controller while the SDK is
        // uninitialized.
        return if (!getSdkInitStatus()) {
            false
        } else {
            Logger.d("MultiMediation:", "admobAds: hideBanner: $adUnitName")
            getAdmobBannerController().hideBannerAd(adUnitName)
        }
    }

    /**
     * Consent is applied before SDK initialization starts. A true result only means the start call
     * did not throw. Any exception, including one from a null consent status, is logged and turns
     * into false.
     */
    fun initialize(): Boolean {
        return try {
            setUserConsentStatus(MultiMediationDecisionMaker.getInstance().consentStatus!!)
            getAdmobFunctionality().initializeGoogleSdk(AdmobInitCallback(decisionMaker))
            true
        } catch (exception: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", exception)
            false
        }
    }

    /**
     * Ad types other than interstitial, banner or rewarded are reported as unavailable.
     */
    fun isAdAvailable(adUnit: AdUnit): Boolean {
        if (!getSdkInitStatus()) {
            return false
        }
        return when (adUnit.mediationAdType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> {
                getAdmobInterstitialController().isAdAvailable(adUnit.name)
            }
            MediationConstants.AD_TYPE_BANNER -> {
                getAdmobBannerController().isAdAvailable(adUnit.name)
            }
            MediationConstants.AD_TYPE_REWARDED -> {
                getAdmobRewardedController().isAdAvailable(adUnit.name)
            }
            else -> {
                false
            }
        }
    }

    /**
     * Preload units are found by a case-insensitive "PRE" prefix, so "preInter1" gives true and
     * "Inter1" gives false. Locale.ROOT keeps the uppercasing independent of the device locale.
     */
    fun isPreloadAdUnit(adUnitName: String) = adUnitName.uppercase(Locale.ROOT).startsWith("PRE")

    fun onAdClicked(adUnitName: String){
        Logger.d("MultiMediation:", "admobAds: onAdClicked: $adUnitName")
        decisionMaker.onAdClicked(MediationConstants.AD_MEDIATION_SOURCE_ADMOB,adUnitName)
    }

    fun onAdClosed(adUnitName: String){
        Logger.d("MultiMediation:", "admobAds: onAdClosed: $adUnitName")
        decisionMaker.onAdHidden(MediationConstants.AD_MEDIATION_SOURCE_ADMOB,adUnitName)
    }

    fun onAdDisplayFailed(adUnitName: String, errorString : String) {
        Logger.d("MultiMediation:", "admobAds: onAdDisplayFailed: $adUnitName")
        decisionMaker.onAdDisplayFailed(MediationConstants.AD_MEDIATION_SOURCE_ADMOB,adUnitName,errorString)
    }

    fun onAdFailedToLoad(adUnitName: String, errorString: String){
        Logger.d("MultiMediation:", "admobAds: onAdLoadFailed: $adUnitName")
        decisionMaker.onAdLoadFailed(MediationConstants.AD_MEDIATION_SOURCE_ADMOB,adUnitName,errorString)
    }

    /**
     * The impression value comes from the configured CPM, not from reported revenue. An unknown
     * unit or a null CPM gives 0.0. A CPM of 2.5 is reported as 0.0025 per impression.
     */
    fun onAdImpression(adUnitName: String, adData: AdData){
        Logger.d("MultiMediation:", "admobAds: onAdImpression: $adUnitName")
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)
        val cpm: Double = adUnit?.cpm?:0.0
        decisionMaker.updateAdInfo(adUnitName,adData.networkName,adData.networkPlacement,adData.creativeId,adData.creativeId,null)
        decisionMaker.onAdDisplayed(MediationConstants.AD_MEDIATION_SOURCE_ADMOB,adUnitName,cpm/1000)
    }

    fun onAdLoaded(adUnitName: String, adData: AdData){
        Logger.d("MultiMediation:", "admobAds: onAdLoaded: $adUnitName")
        // If the name maps to no known ad unit, nothing is recorded or forwarded.
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)?:return
        val admobCpmFactor = decisionMaker.getAdmobCpmOnLoadForAdType(adUnit.mediationAdType)
        // The unit's CPM floor is the starting value that the branch below keeps or rescales.
        var newCpm: Double = adUnit.cpmFloor.toDouble()

        // With a positive factor, the reported revenue replaces the floor. For example, revenue
        // 0.002 with factor 1.5 gives 0.002 × 1.5 × 1000 = 3.0 CPM, which is forwarded as 0.003.
        // Null revenue gives 0.
        if (admobCpmFactor > 0) {
            newCpm = (adData.revenue?:0.0) * admobCpmFactor * 1000
        } else {
            val preloadedAdUnit: Boolean = isPreloadAdUnit(adUnitName)
            Logger.d(
                "Mediation:",
                "AdTypeController: IT (Multi): adUnit.getMediationAdType(): ${adUnit.mediationAdType} " +
                        "cpm: $newCpm"
            )
            // A bucket index of -1 leaves the floor unchanged. Banners fall through the when and
            // also keep the floor. For example, a floor of 2.0 with a multiplier of 1.2 becomes
            // 2.4 and is forwarded as 0.0024.
            if (adUnit.loadBucketIndex != -1) {
                when (adUnit.mediationAdType) {
                    MediationConstants.AD_TYPE_INTERSTITIAL -> {
                        // Only the interstitial multiplier also depends on whether the unit is a
                        // preload unit.
                        newCpm *= decisionMaker.interstitialHandler.getAdmobFloorFixMultiplier(
                            adUnit.loadBucketIndex,
                            preloadedAdUnit
                        )
                    }
                    MediationConstants.AD_TYPE_REWARDED -> {
                        newCpm *= decisionMaker.rewardedHandler.getAdmobFloorFixMultiplier(
                            adUnit.loadBucketIndex
                        )
                    }
                }
            }
        }
        Logger.d(
            "Mediation:", "AdTypeController: IT (Multi): adUnit.getMediationAdType(): ${adUnit.mediationAdType}" +
                    " newCpm: $newCpm"
        )
        // Network details are recorded before the load event is forwarded.
        decisionMaker.updateAdInfo(adUnitName,adData.networkName,adData.networkPlacement,adData.creativeId,adData.creativeId,null)
        decisionMaker.onAdLoaded(MediationConstants.AD_MEDIATION_SOURCE_ADMOB,adUnitName,newCpm/1000)
    }

    /**
     * Accepts the open event but does nothing with it.
     */
    @Suppress("UNUSED_PARAMETER")
    fun onAdOpened(adUnitName: String, adData: AdData) {

    }

    fun onRevenuePaid(adUnitName: String, revenue: Double,adData: AdData,precision: MediationConstants.Companion.REVENUE_PRECISION){
        Logger.d("MultiMediation:", "admobAds: onRevenuePaid: $adUnitName revenue:$revenue ")
        decisionMaker.updateAdInfo(adUnitName,adData.networkName,adData.networkPlacement,adData.creativeId,adData.creativeId,null)
        // The revenue is passed both as a Double and as a non-scientific string, along with the
        // caller's precision.
        decisionMaker.onRevenuePaid(5,adUnitName,revenue,true,MediationUtil.toNonScientificString(revenue),"","","",precision)
    }

    /**
     * Only the unit name is forwarded; the reward amount and type are dropped.
     */
    @Suppress("UNUSED_PARAMETER")
    fun onUserEarnedReward(adUnitName: String, rewardAmt: Double,rewardType : String) {
        Logger.d("MultiMediation:", "admobAds: onUserEarnedReward: $adUnitName")
        decisionMaker.onUserRewarded(adUnitName)
    }

    /**
     * Looks up the response id from the controller that matches the unit's ad type. A null unit
     * records the event with an empty id. An unrecognised type keeps the initial empty string and
     * is still recorded. A null id from a controller skips recording entirely.
     */
    fun recordAuctionEvent(responseIdAdUnit: AdUnit?, highestOtherBid: String) {
        var responseId: String? = ""
        if (responseIdAdUnit == null) {
            AdmobDataSharing.recordAuctionEvent("", highestOtherBid)
            return
        }
        when (responseIdAdUnit.mediationAdType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> {
                responseId = getAdmobInterstitialController().getResponseId(responseIdAdUnit.name)
            }
            MediationConstants.AD_TYPE_BANNER -> {
                responseId = getAdmobBannerController().getResponseId(responseIdAdUnit.name)
            }
            MediationConstants.AD_TYPE_REWARDED -> {
                responseId = getAdmobRewardedController().getResponseId(responseIdAdUnit.name)
            }
        }
        if(responseId == null){
            return
        }
        AdmobDataSharing.recordAuctionEvent(responseId, highestOtherBid)
    }

    /**
     * Uses the same response-id lookup and null handling as recordAuctionEvent, but records an
     * impression value with its precision.
     */
    fun recordImpressionEvent(responseIdAdUnit: AdUnit?, adValue: String, precision: MediationConstants.Companion.REVENUE_PRECISION) {
        var responseId: String? = ""
        if (responseIdAdUnit == null) {
            AdmobDataSharing.recordImpressionEvent("", adValue, precision)
            return
        }
        when (responseIdAdUnit.mediationAdType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> {
                responseId = getAdmobInterstitialController().getResponseId(responseIdAdUnit.name)
            }
            MediationConstants.AD_TYPE_BANNER -> {
                responseId = getAdmobBannerController().getResponseId(responseIdAdUnit.name)
            }
            MediationConstants.AD_TYPE_REWARDED -> {
                responseId = getAdmobRewardedController().getResponseId(responseIdAdUnit.name)
            }
        }
        if(responseId == null){
            return
        }
        AdmobDataSharing.recordImpressionEvent(responseId, adValue, precision)
    }

    /**
     * The request reason is used only for interstitial loads; banner and rewarded loads get just
     * the unit.
     */
    fun requestAdUnit(adUnit: AdUnit, requestReason: String): Boolean {
        if (!getSdkInitStatus()) {
            return false
        }
        return when (adUnit.mediationAdType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> {
                getAdmobInterstitialController().loadInterstitialAd(adUnit, requestReason)
            }
            MediationConstants.AD_TYPE_BANNER -> {
                getAdmobBannerController().loadBannerAd(adUnit)
            }
            MediationConstants.AD_TYPE_REWARDED -> {
                getAdmobRewardedController().loadRewardedAd(adUnit)
            }
            else -> {
                false
            }
        }
    }

    /**
     * Sets consent through AdmobFunctionality directly rather than through the companion instance.
     */
    fun setUserConsentStatus(consentStatus: Boolean) {
        AdmobFunctionality.setConsentStatus(consentStatus)
    }

    /**
     * Returns false before initialization or for unknown ad types; otherwise returns the matching
     * controller's showAd result.
     */
    fun showAd(adUnit: AdUnit): Boolean {
        if (!getSdkInitStatus()) {
            return false
        }
        Logger.d("MultiMediation:", "admobAds: showAdUnit: " + adUnit.name)
        return when (adUnit.mediationAdType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> {
                getAdmobInterstitialController().showAd(adUnit)
            }

            MediationConstants.AD_TYPE_BANNER -> {
                getAdmobBannerController().showAd(adUnit)
            }

            MediationConstants.AD_TYPE_REWARDED -> {
                getAdmobRewardedController().showAd(adUnit)
            }

            else -> {
                false
            }
        }
    }

    /**
     * Does nothing until the SDK is initialized.
     */
    fun showMediationDebugger() {
        if (!getSdkInitStatus()) {
            return
        }
        Logger.d("MultiMediation:","admobAds: showMediationDebugger")
        getAdmobFunctionality().showMediationDebugger()
    }

    companion object {

        /**
         * One instance is created lazily and shared by every AdmobAds, which keeps SDK state
         * common to all of them.
         */
        private var admobFunctionality: AdmobFunctionality? = null

        fun getAdmobFunctionality(): AdmobFunctionality {
            if(admobFunctionality==null){
                admobFunctionality = AdmobFunctionality()
            }
            return admobFunctionality as AdmobFunctionality
        }

    }
}
