/*
 * Coordinates the post-bid interstitial and rewarded ad formats and gates every public entry point
 * on a successful initialize call. initialize creates one shared PostBidAdsCallback, gives it to
 * both formats, and marks the class ready only if at least one format reports the user eligible;
 * it then notifies the decision maker. Ad lifecycle events from the formats come back through the
 * callback, which looks up the ad unit for the given id and forwards each event tagged as the
 * post-bid source. The decision maker and the tracking handler live in the companion, so every
 * instance shares them and the latest initialize call sets them.
 */
package `in`.mellavo.admon.adSources.postbid

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.postbid.adFormats.PbInterstitial
import `in`.mellavo.admon.adSources.postbid.adFormats.PbRewarded
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.constants.PostBidConstants
import `in`.mellavo.admon.feature.historicalClient.HistoricalClient
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.tracking.TrackingManager

class PostBidAds {

    private var isInitialized = false
    private lateinit var pbInterstitial: PbInterstitial
    private lateinit var pbRewarded: PbRewarded

    fun getIsInitialized(): Boolean {
        return isInitialized
    }

    /**
     * Records that another mediation source loaded an ad of this type in the current session.
     * Calls made before initialization, and unknown ad types, are ignored.
     */
    fun adLoadedOtherSourcesCallback(adType: Int) {
        if(isInitialized){
            when (adType) {
                MediationConstants.AD_TYPE_INTERSTITIAL -> {
                    pbInterstitial.sessionAdLoadOtherSources = true
                }
                MediationConstants.AD_TYPE_REWARDED -> {
                    pbRewarded.sessionAdLoadOtherSources = true
                }
                else -> {
                    //Do nothing
                }
            }
        }
    }

    /**
     * Runs on the default executor, and the initialized check happens inside the task. It
     * therefore sees the flag's value when the task runs, not when this method is called.
     */
    fun checkReloadRequired() {
        ExecutorUtil.launchDefault({
            if (isInitialized.not()) {
                return@launchDefault
            }
            pbInterstitial.checkReloadRequired()
            pbRewarded.checkReloadRequired()
        })
    }


    suspend fun initialize(decisionMakerNative: MultiMediationDecisionMaker, historicClient: HistoricalClient) {
        try {
            // When the feature is off, it returns before decisionMaker and postBidTracking are
            // set, so sendPostBidTracking does nothing.
            if(AdmonMediation.instance.admonConfig.featurePostBidEnabled().not()){
                Logger.d(TAG," Feature not enabled in game, returning")
                return
            }
            Logger.d(TAG," starting initialization.")
            decisionMaker = decisionMakerNative
            postBidTracking = PostBidTrackingHandler(decisionMaker)

            // When the phase is greater than 0, decision making and tracking are already set up,
            // but no format is created and isInitialized stays false.
            if (AdmonMediation.instance.applicationData.currentPhase > 0) {
                Logger.d(TAG, " limited adTypes phase greater than 0, returning..")
                return
            }

            val callback = PostBidAdsCallback()

            // Each format is built in its own try block, so an exception from the interstitial
            // does not stop rewarded setup.
            try {
                pbInterstitial = PbInterstitial(callback, historicClient, decisionMakerNative)
                pbInterstitial.initialize()
            } catch (e: Exception) {
                Logger.e(TAG,"", e)
            }

            try {
                pbRewarded = PbRewarded(callback, historicClient, decisionMakerNative)
                pbRewarded.initialize()
            } catch (e: Exception) {
                Logger.e(TAG,"", e)
            }

            // Reads both lateinit formats. If either constructor threw above, this read throws as
            // well, and the outer catch leaves isInitialized false. The class is ready unless both
            // formats report the user ineligible.
            if(pbInterstitial.isUserEligible.not()
                && pbRewarded.isUserEligible.not()){

                Logger.d(TAG," user not eligible for any adType, returning..")
                return
            }

            isInitialized = true
            Logger.d(TAG, " marking initialization complete: $isInitialized")

            TrackingManager.instance.track(
                "ad_tracking_pb",
                "",
                "code_init_callback",
                "",
                AdmonMediation.instance.applicationData.sessionNumOfTheDay.toString(),
                "",
                "")


            // Called only after isInitialized is true, so the decision maker sees this class as
            // ready if it queries it during the call.
            decisionMakerNative.postBidInitComplete()

        } catch (e: java.lang.Exception) {
            isInitialized = false
            Logger.e(TAG,"Exception occurred",  e)
        }
    }


    fun onAppPause() {

        if(isInitialized) {
            if (pbInterstitial.isUserEligible) {
                pbInterstitial.onAppPaused()
            }
            if (pbRewarded.isUserEligible) {
                pbRewarded.onAppPaused()
            }
        }
    }

    fun onAppResume() {
        if(isInitialized) {
            if (pbInterstitial.isUserEligible) {
                pbInterstitial.onAppResume()
            }
            if (pbRewarded.isUserEligible) {
                pbRewarded.onAppResume()
            }
        }
    }


    /**
     * Dispatches on the ad unit name. Any name other than the two post-bid constants returns
     * false, as does any call made before initialization.
     */
    fun isAnyAdUnitAvailable(adUnitName: String): Boolean {
        if(isInitialized.not()){
            return false
        }
        return when (adUnitName) {
            PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME -> {
                pbInterstitial.isAdAvailable()
            }
            PostBidConstants.PB_REWARDED_AD_UNIT_NAME -> {
                pbRewarded.isAdAvailable()
            }
            else -> {
                false
            }
        }
    }

    /**
     * Returns whatever the matching format's showRequest reports; false means the request was not
     * sent or the name is unknown.
     */
    fun showAnyAdUnitAvailable(adUnitName: String): Boolean {
        if(isInitialized.not()){
            return false
        }
        Logger.d(TAG, "sending show request to $adUnitName")
        return when (adUnitName) {
            PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME -> {
                pbInterstitial.showRequest()
            }
            PostBidConstants.PB_REWARDED_AD_UNIT_NAME -> {
                pbRewarded.showRequest()
            }
            else -> {
                false
            }
        }
    }

    /**
     * Returns the interstitial format's eligibility, but always false before initialization, even
     * if the format itself reports the user eligible.
     */
    fun isItEnabledForUser(): Boolean {
        if(isInitialized.not()){
            return false
        }
        return pbInterstitial.isUserEligible
    }

    /**
     * Same as the interstitial check, but reports the rewarded format's eligibility.
     */
    fun isRvEnabledForUser(): Boolean {
        if(isInitialized.not()){
            return false
        }
        return pbRewarded.isUserEligible
    }

    /**
     * As an inner class, it reads the outer isInitialized, so events that arrive before
     * initialization or after a failed one are dropped. Events whose ad unit id the decision maker
     * cannot resolve are also dropped by the ?.let.
     */
    inner class PostBidAdsCallback : CallbackInterface {
        override fun onAdClicked(adUnitId: String, networkPlacement: String, requestId: Int) {
            if(isInitialized.not()){
                return
            }
            val adUnit = decisionMaker.getAdUnitForAdUnitId(adUnitId)
            adUnit?.let {
                decisionMaker.onAdClicked(MediationConstants.AD_MEDIATION_SOURCE_PB,it.name)
            }
        }

        override fun onAdDisplayed(
            adUnitId: String,
            revenue: Double,
            network: String,
            networkPlacement: String,
            requestId: Int,
            loadedRevenue: Double
        ) {
            if(isInitialized.not()){
                return
            }
            val adUnit = decisionMaker.getAdUnitForAdUnitId(adUnitId)
            adUnit?.let {
                decisionMaker.onAdDisplayed(MediationConstants.AD_MEDIATION_SOURCE_PB,it.name, loadedRevenue)
                // onAdDisplayed receives the revenue reported at load, while onRevenuePaid
                // receives the displayed revenue both as a Double and as a non-scientific string,
                // along with the network name.
                decisionMaker.onRevenuePaid(3 , it.name, revenue, true, MediationUtil.toNonScientificString(revenue), "", "", network)
            }
        }

        override fun onAdDisplayFailed(
            adUnitId: String,
            networkPlacement: String,
            requestId: Int,
            errorMessage: String
        ) {
            if(isInitialized.not()){
                return
            }
            val adUnit = decisionMaker.getAdUnitForAdUnitId(adUnitId)
            adUnit?.let {
                decisionMaker.onAdDisplayFailed(MediationConstants.AD_MEDIATION_SOURCE_PB,it.name, errorMessage)
                // The game placement is reset only here and after the ad is hidden, not on click,
                // load or reward.
                it.resetGamePlacement()
            }
        }

        override fun onAdHidden(adUnitId: String, networkPlacement: String, requestId: Int) {
            if(isInitialized.not()){
                return
            }
            val adUnit = decisionMaker.getAdUnitForAdUnitId(adUnitId)
            adUnit?.let {
                decisionMaker.onAdHidden(MediationConstants.AD_MEDIATION_SOURCE_PB,it.name)
                it.resetGamePlacement()
            }
        }

        override fun onAdLoadFailed(adUnitId: String, networkKey: String, errorMessage: String) {
            if(isInitialized.not()){
                return
            }
            val adUnit = decisionMaker.getAdUnitForAdUnitId(adUnitId)
            adUnit?.let {
                decisionMaker.onAdLoadFailed(MediationConstants.AD_MEDIATION_SOURCE_PB,it.name, errorMessage)
            }
        }

        override fun onAdLoaded(
            adUnitId: String,
            revenue: Double,
            networkKey: String,
            networkPlacement: String,
            creativeId: String?,
            actualNetworkName: String?
        ) {
            if(isInitialized.not()){
                return
            }
            val adUnit = decisionMaker.getAdUnitForAdUnitId(adUnitId)
            adUnit?.let {
                decisionMaker.onAdLoaded(MediationConstants.AD_MEDIATION_SOURCE_PB,it.name, revenue)
            }
        }

        /**
         * Intentionally empty; SDK initialization needs no forwarding for the post-bid source.
         */
        override fun onSdkInitialized(network: String) {
            //Not required to do anything here
        }

        override fun onUserRewarded(
            adUnitId: String,
            networkPlacement: String,
            requestId: Int
        ) {
            if(isInitialized.not()){
                return
            }
            val adUnit = decisionMaker.getAdUnitForAdUnitId(adUnitId)
            adUnit?.let {
                decisionMaker.onUserRewarded(it.name)
            }
        }

    }

    companion object {
        private lateinit var decisionMaker: MultiMediationDecisionMaker
        private const val TAG = "PostBid:"
        private var postBidTracking: PostBidTrackingHandler? = null

        /**
         * Until initialize gets past the feature check and creates the handler, postBidTracking is
         * null and this call does nothing.
         */
        fun sendPostBidTracking(trackC: String, placementType: Int, trackingData: Map<String, String>) {
            postBidTracking?.sendPostBidTracking(trackC, placementType, trackingData)
        }
    }
}
