/*
 * Runs the single "APP_OPEN" app-open ad unit on the Max platform. At init it checks whether
 * either trigger path is active, makes sure an ad unit is registered, creates the ad object and
 * starts the first load. Unit state lives in name- and id-keyed maps owned by
 * maxController.maxPlatform, so methods fetch a unit, change its flags or counters and write it
 * back with updateNameToAdUnitMap. Platform events arrive in pairs: the Logic half forwards the
 * event to the single mediation decision maker, and the Properties half updates the unit and,
 * after hide or display failure, starts the next load. Load failures schedule a retry with a
 * growing delay, and initializeAdUnits must finish before isAvailable or show can succeed.
 */
package `in`.mellavo.admon.mediation.max.model.appOpen

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.health.MediationHealth
import `in`.mellavo.admon.mediation.SingleMediationDecisionMaker
import `in`.mellavo.admon.mediation.max.MaxController
import `in`.mellavo.admon.model.FullScreenAdModelInterface
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitAo
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import java.util.Objects

class MaxAppOpen(private val maxController: MaxController) : FullScreenAdModelInterface {

    /**
     * Set only at the end of a successful initializeAdUnits; until then isAvailable and show
     * return false and getLoadedAdUnitCount returns 0.
     */
    private var isInitialized : Boolean = false

    override suspend fun initializeAdUnits() {
        // The direct app-open path needs both the config flag and session eligibility from the
        // surfacing controller, while the screen-transition path below needs its own config flag
        // and feature eligibility.
        val appOpenFeatureEnabled = AdmonMediation.getInstance().admonConfig.mediationAppOpenEnabled() && maxController.maxFeatureControllerInstance.getSurfacingAppOpen().isAppOpenAdsEligibleInTheSession()
        val appOpenScreenTransitionEnabled = AdmonMediation.getInstance().admonConfig.featureScreenTransitionAdsEnabled() && AdmonMediation.getInstance().featureController.screenTransitionAds.featureEligibility

        // Health: AppOpen integration succeeds if either trigger path is active
        MediationHealth.checkIntegration("APP_OPEN", appOpenFeatureEnabled || appOpenScreenTransitionEnabled);

        // Returning here leaves isInitialized false, so with both paths off no app-open ad can
        // ever be reported available or shown.
        if (!appOpenFeatureEnabled && !appOpenScreenTransitionEnabled) {
            return
        }

        Logger.d("Mediation: Max:", "MaxAppOpen: initialize")
        // A unit can already be registered when updateAdUnit ran before init with a computed ad
        // unit id.
        var appOpenAdUnit = getAdUnitForName("APP_OPEN");
        if (appOpenAdUnit == null) {
            Logger.w("Mediation: Max:", "MaxAppOpen: adUnit not created till initialize")

            val appOpenAdUnit1 = createAppOpenAdUnit("APP_OPEN", null)
            if (appOpenAdUnit1 == null) {
                Logger.w("Mediation: Max:", "MaxAppOpen: App Open initialization skipped APP_OPEN")
                val adMediation = AdmonMediation.getInstance().mediation
                // A failed init is tracked and the method returns without loading, leaving the
                // class uninitialised.
                adMediation.trackAd("app_open", "app_open_init", "", "fail", "","")
                return
            }
            appOpenAdUnit = appOpenAdUnit1
            updateNameToAdUnitMap(appOpenAdUnit.name, appOpenAdUnit)
            updateAdUnitIdToNameMap(appOpenAdUnit.adUnitId, appOpenAdUnit.name)
        }

        // The platform ad object is created only when checkAndVerifyAdUnit accepts the unit's id,
        // but the load below is requested either way.
        createAppOpenAdObj(appOpenAdUnit)

        // Load the ad
        this.load("APP_OPEN")

        // track app open initialization
        AdmonMediation.getInstance().mediation.trackAd("app_open", "app_open_init", "", "success", "","")
        // Health: AppOpen init success
        MediationHealth.checkInitialization("APP_OPEN");

        // Set last, after the load request and the success tracking, so show cannot run against a
        // half-initialised unit.
        isInitialized = true
    }

    /**
     * Reports ready only when init has completed, a unit is registered under the name, its loaded
     * flag is set and the platform's appOpenIsReady also agrees.
     */
    override fun isAvailable(placementName: String): Boolean {
        Logger.d("Mediation: Max:", "MaxAppOpen: isAvailable: placement - $placementName")

        if (!isInitialized) {
            return false
        }

        val adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "MaxAppOpen: adUnit not present for app open in isAvailable $placementName")
            return false
        }

        return if (!adUnit.loaded) {
            false
        } else maxController.maxPlatform.appOpenIsReady(adUnit)
    }

    /**
     * Returns true when a load is already running or already done, so false means only that the
     * unit is missing or the platform refused the request.
     */
    override fun load(placementName: String): Boolean {
        Logger.d("Mediation: Max:", "MaxAppOpen: load: placement - $placementName")

        val adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "MaxAppOpen: adUnit not present for app open in load")
            return false
        }

        if (adUnit.loadInProgress) {
            Logger.d("Mediation: Max:", "MaxAppOpen: App Open load already in progress")
            return true
        }

        if (adUnit.loaded) {
            Logger.d("Mediation: Max:", "MaxAppOpen: App Open loaded already")
            return true
        }

        Logger.d("Mediation: Max:", "MaxAppOpen: Calling to load app open")

        // Setting loadInProgress before the platform call makes any repeated load call return
        // early at the check above until a load callback clears it.
        adUnit.incRequestCount()
        adUnit.setLoadInProgress(true)
        adUnit.setRequestTimeStamp()

        // Writes the updated counters and flags back into the platform's name map.
        updateNameToAdUnitMap(adUnit.name, adUnit)

        // setting uid before loading
        val featureController = AdmonMediation.getInstance().featureController
        val uidIntegration = featureController.getUIDIntegration()
        uidIntegration.setUidTokenToNetworks()

        // On refusal only the in-progress flag is cleared, so a later load can try again; the
        // request count and timestamp stay advanced.
        if (!maxController.maxPlatform.appOpenLoad(adUnit)) {
            adUnit.setLoadInProgress(false)
            return false
        }

        // A retryCount of 2 or more gives a "retry@" prefix and 0 or 1 gives "fresh@", followed by
        // the CPM ceiling and floor joined by "@".
        val cpmInfo = (if (adUnit.retryCount > 1) "retry" else "fresh") + "@" + adUnit.cpmCeil + "@" + adUnit.cpmFloor
        // For example, id "abc" on its third request gives "abc@@@3".
        val requestInfo = adUnit.adUnitId + "@@@" + adUnit.requestCount

        AdmonMediation.getInstance().mediation.trackAdWithAdUnit(
            adUnit,
            "request",
            adUnit.adTimeSinceView.toString(),
            cpmInfo,
            requestInfo,
        )

        return true
    }

    /**
     * The decision maker is always told about the fixed "APP_OPEN" key, whatever adUnitName is,
     * and the !! throws if no decision maker has been set.
     */
    override fun onAdClickedLogic(adUnitName: String) {
        Logger.d("Mediation: Max:", "MaxAppOpen: App Open clicked $adUnitName")

        val singleMediationDecisionMaker = AdmonMediation.getInstance().mediation.singleMediationDecisionMaker

        singleMediationDecisionMaker!!.onAdClicked("APP_OPEN")
    }

    override fun onAdClickedProperties(adUnitName: String) {
        Logger.d("Mediation: Max:", "MaxAppOpen: App Open clicked clicked property $adUnitName")
    }

    /**
     * Marks an app-open view in the application data, notifies the decision maker and the
     * surfacing controller, and records "appOpen" as the screen after the app pause.
     */
    override fun onAdDisplayedLogic(adUnitName: String) {
        Logger.d("Mediation: Max:", "MaxAppOpen: App Open view $adUnitName")

        AdmonMediation.getInstance().applicationData.appOpenView = true

        val singleMediationDecisionMaker = AdmonMediation.getInstance().mediation.singleMediationDecisionMaker

        singleMediationDecisionMaker!!.onAdDisplayed("APP_OPEN")

        val surfacingAppOpen = this.maxController.maxFeatureControllerInstance.getSurfacingAppOpen()

        surfacingAppOpen.handleAppOpenAdShown()

        val admonMediationInstance = AdmonMediation.getInstance()

        val adMediation = admonMediationInstance.mediation

        val mediationData = adMediation.mediationData

        mediationData.setScreenAfterAppPause("appOpen")
    }

    override fun onAdDisplayedProperties(adUnitName: String) {
        Logger.d("Mediation: Max:", "MaxAppOpen: AppOpen view property $adUnitName")

        val adUnit = getAdUnitForName(adUnitName)
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "MaxAppOpen: adUnit not present for AppOpen in onAdDisplayed")
            return
        }

        // Clearing loaded makes isAvailable false straight away; no reload starts here, because
        // the next load is started when the ad is hidden.
        adUnit.setRevenue(0.0)
        adUnit.incViewCount()
        adUnit.setLoaded(false)
        adUnit.setViewTimeStamp()

        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    override fun onAdDisplayFailedLogic(adUnitName: String, error: String) {
        Logger.d("Mediation: Max:", "MaxAppOpen: App Open view failed $adUnitName")

        val singleMediationDecisionMaker = AdmonMediation.getInstance().mediation.singleMediationDecisionMaker

        singleMediationDecisionMaker!!.onAdDisplayFailed("APP_OPEN", error)
    }

    override fun onAdDisplayFailedProperties(adUnitName: String) {
        Logger.d("Mediation: Max:", "MaxAppOpen: App Open view failed property $adUnitName")

        val adUnit = getAdUnitForName(adUnitName)
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "MaxAppOpen: adUnit not present for app open in onAdDisplayedFailed")
            return
        }

        adUnit.setRevenue(0.0)
        adUnit.setLoaded(false)
        updateNameToAdUnitMap(adUnit.name, adUnit)

        // Falls back to the unit's own name when adUnitName is not a valid string, so the reload
        // below targets a registered unit.
        var placement = adUnitName
        if (!MediationUtil.isValidString(placement)) {
            placement = adUnit.name
        }

        // Every unit's game placement goes back to the app-open value before the replacement load
        // is requested.
        this.resetInterpretedAdType()
        this.load(placement)
    }

    override fun onAdHiddenLogic(adUnitName: String, waterfallName: String) {
        Logger.d("Mediation: Max:", "MaxAppOpen: App Open hidden $adUnitName")
        val singleMediationDecisionMaker: SingleMediationDecisionMaker = AdmonMediation.getInstance().mediation.singleMediationDecisionMaker!!
        singleMediationDecisionMaker.onAdHidden("APP_OPEN")
    }

    /**
     * Hiding the ad resets placements and starts the next load, which pairs with
     * onAdDisplayedProperties clearing the loaded flag.
     */
    override fun onAdHiddenProperties(adUnitName: String) {
        Logger.d("Mediation: Max:", "MaxAppOpen: App Open hidden property $adUnitName")

        val adUnit = getAdUnitForName(adUnitName)
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "MaxAppOpen: adUnit not present for app open in onAdHiddenProperties")
            return
        }

        this.resetInterpretedAdType()
        this.load(adUnitName)
    }

    override fun onAdLoadFailed(adUnitId: String, error: String, waterfallName: String?) {
        Logger.d("Mediation: Max:", "MaxAppOpen: App Open load failed $adUnitId")
        // Load failures arrive with an ad unit id rather than a name, so the unit is looked up
        // through the id-keyed platform map.
        val adUnit = getAdUnitForAdUnitId(adUnitId) as AdUnitAo?
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "MaxAppOpen: adUnit not present for app open in onAdLoadFailed")
            return
        }

        Logger.d("Mediation: Max:", "MaxAppOpen: load fail placement name " + adUnit.name)

        // The count is raised before the delay is computed, so the first failure waits 2^1 s =
        // 2000 ms, the third waits 8000 ms, and the sixth and every later one wait 64000 ms.
        adUnit.incRetryCount()
        adUnit.setLoadInProgress(false)
        adUnit.setLoaded(false)
        updateNameToAdUnitMap(adUnit.name, adUnit)

        // auto retry with exponential backoff, capped at 2^6 seconds
        val delays = (java.lang.Math.pow(2.0, java.lang.Math.min(6, adUnit.retryCount).toDouble()) * 1000).toLong()

        // After the delay it tracks the retry with "id@waterfall", such as "abc@" when
        // waterfallName is null, then calls load by name, which returns early if a load is already
        // running.
        val handler: suspend () -> Unit = {
            val networkName = waterfallName ?: ""
            val adNetworkName = adUnit.adUnitId + "@" + networkName
            val mediation = AdmonMediation.getInstance().mediation
            mediation.trackAdWithAdUnit(adUnit, "retry", "" + adUnit.retryCount, "", adNetworkName)

            this.load(adUnit.name)
        }

        // If scheduling fails the error is only logged, and no retry happens until something else
        // calls load.
        ExecutorUtil.scheduleTask(
            handler,
            delays,
            { e: Exception ->
                Logger.e("Mediation: Max:", "Could not schedule retrying load", e)
            }
        )
    }

    /**
     * Clearing the retry count here means the next failure starts the backoff again at 2000 ms.
     */
    override fun onAdLoaded(adUnitName: String) {
        Logger.d("Mediation: Max:", "MaxAppOpen: App Open loaded $adUnitName")

        val adUnit = getAdUnitForName(adUnitName)
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "MaxAppOpen: adUnit not present for app open in onAdLoaded")
            return
        }

        Logger.d("Mediation: Max:", "MaxAppOpen: loaded placement name " + adUnit.name)

        adUnit.setLoadInProgress(false)
        adUnit.resetRetryCount()
        updateNameToAdUnitMap(adUnit.name, adUnit)

        val singleMediationDecisionMaker: SingleMediationDecisionMaker = AdmonMediation.getInstance().mediation.singleMediationDecisionMaker!!
        singleMediationDecisionMaker.onAdLoaded("APP_OPEN")
    }

    override fun onUserRewardedLogic(adUnitName: String) {
        TODO("Not yet implemented")
    }

    override fun onUserRewardedProperties(adUnitName: String) {
        TODO("Not yet implemented")
    }

    override fun reload(placementName: String, gamePlacement: Int, reason: String) {
        // app open does not require to implement reload
        return
    }

    /**
     * Only the first id is used; the health check gets an empty string when the list is empty.
     */
    override fun updateAdUnit(placementName: String, adUnitIds: List<String>) {
        // Health: AppOpen ad units computed
        val adUnitOut = if (adUnitIds.isNotEmpty()) adUnitIds[0] else "";
        MediationHealth.checkAdUnitsComputed(placementName, adUnitOut);

        Logger.d("Mediation: Max:", "MaxAppOpen: updateAdUnit ${adUnitIds.getOrNull(0)}")
        // createAppOpenAdUnit returns null for any placementName other than "APP_OPEN" or for a
        // missing id, and then both maps stay unchanged.
        val newAdUnit: AdUnitAo? = createAppOpenAdUnit(placementName, adUnitIds.getOrNull(0))
        if (newAdUnit == null) {
            Logger.w("Mediation: Max:", "MaxAppOpen: AppOpen could not assign ad unit Id")
            return
        }

        updateNameToAdUnitMap(newAdUnit.name, newAdUnit)
        updateAdUnitIdToNameMap(newAdUnit.adUnitId, newAdUnit.name)
    }

    override fun getAdUnitForAdUnitId(adUnitId: String): AdUnit? {
        return maxController.maxPlatform.getAppOpenAdUnitForAdUnitId(adUnitId)
    }

    override fun getNameForAdUnitId(adUnitId: String): String? {
        return maxController.maxPlatform.getAppOpenNameForAdUnitId(adUnitId)
    }

    /**
     * A missing unit is ignored; otherwise the new placement type is stored and written back until
     * resetInterpretedAdType restores the app-open value.
     */
    override fun setInterpretedAdType(placementName: String, interpretedAdType: Int) {
        val adUnit = getAdUnitForName(placementName) ?: return
        adUnit.setGamePlacement(interpretedAdType)
        updateNameToAdUnitMap(adUnit.name, adUnit)
    }

    override fun resetInterpretedAdType() {
        // Each non-null unit in the shared platform map is reset and written back under its own
        // name.
        for (setEntry in getNameToAdUnitMap().entries.iterator()) {
            val adUnitFromMap = setEntry.value
            if (adUnitFromMap != null) {
                adUnitFromMap.setGamePlacement(MediationConstants.AD_GAME_PLACEMENT_APP_OPEN)
                updateNameToAdUnitMap(adUnitFromMap.name, adUnitFromMap)
            }
        }
    }

    override fun hide(): Boolean {
        // no use case
        return false
    }

    /**
     * Returns false when init has not run, no unit is registered, or the platform refuses to show
     * an ad that was reported ready.
     */
    override fun show(placementName: String): Boolean {
        Logger.d("Mediation: Max:", "MaxAppOpen: show: placement - $placementName")

        if (!isInitialized) {
            return false
        }

        val adUnit = getAdUnitForName(placementName)
        if (adUnit == null) {
            Logger.e("Mediation: Max:", "MaxAppOpen: adUnit not present for app open in show")
            return false
        }

        if (isAvailable(placementName)) {
            if (maxController.maxPlatform.appOpenShow(adUnit)) {
                // For example, id "abc" with requestCount 3 and gameViewRequestCount 2 gives
                // "abc@@@3@2".
                val adNetwork = adUnit.adUnitId + "@@@" + adUnit.requestCount + "@" + adUnit.gameViewRequestCount
                AdmonMediation.getInstance().mediation.trackAdWithAdUnit(
                    adUnit,
                    "view_request",
                    "",
                    "",
                    adNetwork
                )
                return true
            }

            // ad is ready but show just failed
            AdmonMediation.getInstance().mediation.trackAdWithAdUnit(adUnit, "request_fail", "", "", "")
            return false
        }

        // not ready
        Logger.e("Mediation: Max:", "MaxAppOpen: ad is not ready to show $placementName")
        return true
    }

    override fun getMaxApplicableAdUnits(): Int {
        return 1
    }

    override fun getLoadedAdUnitCount(): Int {
        // Gives either 0 or 1, because only the "APP_OPEN" unit is checked.
        return if (!isAvailable("APP_OPEN")) {
            0
        } else 1
    }

    override fun getNumberOfAdUnitsInitialised(): Int {
        return 1
    }

    private fun getAdUnitForName(name: String?): AdUnitAo? {
        // A null name returns null without asking the platform.
        return maxController.maxPlatform.getAppOpenAdUnitForName(name ?: return null)
    }

    fun updateNameToAdUnitMap(name: String, adUnit: AdUnitAo) {
        maxController.maxPlatform.updateAppOpenNameToAdUnitMap(name, adUnit)
    }

    fun getNameToAdUnitMap(): HashMap<String, AdUnitAo> {
        // Returns the platform's own map, so changes made through it affect every lookup by name.
        return maxController.maxPlatform.appOpenNameToAdUnitMap
    }

    override fun getCPMDataForAllAdUnits(): String {
        var rev = 0.0
        val adUnit = getAdUnitForName("APP_OPEN")
        if (adUnit != null) {
            // Revenue is scaled by 1000, so 0.5 gives "AO-500.0"; a missing unit gives "AO-0.0",
            // as does a unit whose revenue was cleared on display.
            rev = adUnit.revenue * 1000
        }
        return "AO-$rev"
    }

    // for new ad object
    private fun createAppOpenAdObj(adUnit: AdUnitAo?) {

        if (adUnit != null) {
            if (maxController.checkAndVerifyAdUnit(adUnit.adUnitId)) {
                maxController.maxPlatform.appOpenCreateAdObj(adUnit)
            }
        }
    }

    // for getting app open ad unit from adUnitId
    private fun createAppOpenAdUnit(name: String?, adUnitId: String?): AdUnitAo? {
        Logger.d("Mediation: Max:", "MaxAppOpen: createAppOpenAdUnit: name - $name adUnitId - $adUnitId")

        // The name must be valid and exactly "APP_OPEN", and the id must be valid; otherwise no
        // unit is built.
        if (!MediationUtil.isValidString(name)) return null
        if (name != "APP_OPEN") return null
        if (!MediationUtil.isValidString(adUnitId)) return null

        // adUnitId was validated just above, so !! only narrows the type.
        return AdUnitAo(name, MediationConstants.AD_TYPE_APP_OPEN, MediationConstants.AD_GAME_PLACEMENT_APP_OPEN, adUnitId!!, "app_open", MediationConstants.AD_MEDIATION_SOURCE_MAX)
    }

    // below is the mapping of adUnitId to name
    private fun updateAdUnitIdToNameMap(adUnitId: String, name: String) {
        // Called next to updateNameToAdUnitMap whenever a unit is registered, so the id and name
        // maps stay in step.
        maxController.maxPlatform.updateAppOpenAdUnitIdToNameMap(adUnitId, name)
    }
}
