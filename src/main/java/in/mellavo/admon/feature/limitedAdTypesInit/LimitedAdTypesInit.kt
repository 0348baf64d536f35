/*
 * Decides once per session which crash phase a user is in, and turns that phase into limits on how
 * many ad units of each type get initialized. After the runtime config for the user's experiment
 * variant loads, a crash-data request goes to the server. The phase is then recomputed from
 * crash-day counts in the historical client and tracked. The new phase, previous phase and logic
 * mode are written to applicationData, so the next session starts from them. Phases step up
 * through the default window, drop to 0 through the revert window, and return to a remembered
 * phase through the memory window; getMaxNumOfAdUnitsToInit maps the phase to per-type limits,
 * where Int.MAX_VALUE means no limit.
 */
package `in`.mellavo.admon.feature.limitedAdTypesInit

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.automation.AutomationData
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.DownloadManager
import `in`.mellavo.admon.util.DownloadManagerCallback
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

class LimitedAdTypesInit : FeatureInterface {
    private var limitedAdTypesInitRuntime = LimitedAdTypesInitRuntime()
    private var firebaseCrash = FirebaseCrash()

    private var previousPhaseOfUser: Int = 0
    private var currentPhaseOfUser: Int = 0
    /**
     * Picks the check run at session start: 1 runs the revert-window check, 2 runs the
     * memory-window check, and any other value (-1 is the reset value) runs neither.
     */
    private var phaseLogicToRun: Int = -1

    /**
     * Label sent with the flow_logic event; it stays "default_phase" unless a phase check changes
     * it this session.
     */
    private var action: String = "default_phase"

    /**
     * Filled in by calculateUserPhaseForTheSession and reported through trackO; both stay 0 when
     * initialize stops at loadRuntime.
     */
    private var numCrashDaysInDauDayWindow: Int = 0
    private var numCrashesInDauDayWindow: Int = 0
    /**
     * Set only by updateEligibility, which initialize reaches only after loadRuntime succeeds;
     * while false, getMaxNumOfAdUnitsToInit returns no limit for every type.
     */
    var isFeatureEnabled = false
        private set

    /**
     * loadRuntime must succeed before the phase check, because the check reads window lengths and
     * thresholds from limitedAdTypesInitRuntime; when a config string is missing, loadRuntime has
     * already reset the stored phase.
     */
    override suspend fun initialize() {
        Logger.d(TAG, "LimitedAdTypes: initialize")

        if (!loadRuntime()) return

        checkAndUpdateUserPhaseForTheSession()

        updateEligibility()
    }

    override fun loadRuntime(): Boolean {
        val variant1 = admon.admonConfig.getRuntime("admon_limited_ad_types_init_var1")
        val variant2 = admon.admonConfig.getRuntime("admon_limited_ad_types_init_var2")
        val countryVariant1 = admon.admonConfig.getRuntime("admon_limited_ad_types_init_country_var1")
        val countryVariant2 = admon.admonConfig.getRuntime("admon_limited_ad_types_init_country_var2")

        // All four strings must be valid, otherwise the phase values kept in applicationData go
        // back to 0, 0 and -1 before returning false.
        if (!MediationUtil.isValidString(variant1) ||
            !MediationUtil.isValidString(variant2) ||
            !MediationUtil.isValidString(countryVariant1) ||
            !MediationUtil.isValidString(countryVariant2)
        ) {
            resetPhaseValues()
            return false
        }

        val currentVar = admon.admonConfig.getExperimentVariant("admon_limited_ad_types_init")

        var runtimeConfig = ""

        // Variant 1 joins countryVariant1 and variant1 with "##", and variant 2 does the same with
        // the second pair; any other variant leaves runtimeConfig empty, and that empty string is
        // what gets loaded.
        if (currentVar == 1) runtimeConfig = "$countryVariant1##$variant1"
        else if (currentVar == 2) runtimeConfig = "$countryVariant2##$variant2"

        val runtime = limitedAdTypesInitRuntime.loadRuntime(runtimeConfig)

        FeatureHealth.checkRuntime(
            "LimitedAdTypesInit",
            runtime, runtimeConfig, limitedAdTypesInitRuntime.toString()
        )

        // A failed load is tracked with the stored phase as "current@", or "current@previous@"
        // when the stored logic is 2: phase 2 with previous 1 gives "2@1@".
        if (!runtime) {
            var prevPh = ""
            if (admon.applicationData.phaseLogicToRun == 2)
                prevPh = admon.applicationData.previousPhase.toString() + "@"

            admon.mediation
                .track(
                    "ad_crashes_bounce",
                    "feature_eligibility", "selective_de_init", "",
                    "runtime_value_mismatch", "", "${admon.applicationData.currentPhase}@$prevPh"
                )
        }

        return runtime
    }

    override suspend fun updateEligibility() {
        Logger.d(TAG, "LimitedAdTypes: updateEligibility")

        // Once reached it always enables; no condition is checked beyond the runtime having loaded
        // in initialize.
        isFeatureEnabled = true
        Logger.d(TAG, "LimitedAdTypes: feature enabled")
    }

    /**
     * Order: send the crash request, recompute the phase, track it, and only then copy the three
     * phase fields into applicationData.
     */
    private fun checkAndUpdateUserPhaseForTheSession() {
        //Calculate crash days data for respective windows
        getCrashDataFromServer()

        //calculate phase for current day based on conditions
        calculateUserPhaseForTheSession()

        //track flow logic
        trackFlowLogicTracking()

        admon.applicationData.phaseLogicToRun = phaseLogicToRun
        admon.applicationData.currentPhase = currentPhaseOfUser
        admon.applicationData.previousPhase = previousPhaseOfUser
    }

    private fun calculateUserPhaseForTheSession() {
        // Starts from the values stored by the previous session; the checks below change only
        // these copies, and the caller writes them back.
        phaseLogicToRun = admon.applicationData.phaseLogicToRun
        currentPhaseOfUser = admon.applicationData.currentPhase
        previousPhaseOfUser = admon.applicationData.previousPhase

        // Under automation, a non-empty currentCrashPhase value replaces the stored phase, while
        // previous phase and logic mode still come from applicationData.
        if(admon.isAutomationRunning)
        {
            val id = AutomationData.getInstance().getPrimitiveUserData("currentCrashPhase")
            if(id.isNotEmpty()) currentPhaseOfUser = id.toInt()
        }

        //Mark: get historical data like total crash days and total crashes for the dau day window
        numCrashDaysInDauDayWindow = admon.featureController.historicalClient.getTotalCrashDaysForDauDays(
                limitedAdTypesInitRuntime.dauDayWindow,
                "default_logic"
            )

        // The total crash count plays no part in picking the phase; it only feeds trackO.
        numCrashesInDauDayWindow = admon.featureController.historicalClient.getTotalCrashesForDauDays(limitedAdTypesInitRuntime.dauDayWindow)

        // current user phase , window we used, previous user phase  decide the calculation model.
        // the logic read at session start decides the checks below, even if it changes here
        val logicToRun = phaseLogicToRun
        // Only 1 and 2 have branches; with -1 the user goes straight to the default-window check
        // below.
        when (logicToRun) {
            1 -> {
                checkPhaseUpdateUsingPhaseRevertWindowLogic()
            }

            2 -> {
                checkPhaseUpdateUsingPhaseMemoryWindowLogic()

                Logger.d(TAG,"LimitedAdTypes: current phase $currentPhaseOfUser")
                Logger.d(TAG,"LimitedAdTypes: previous phase $previousPhaseOfUser")
                Logger.d(TAG,"LimitedAdTypes: current window $phaseLogicToRun")
            }
        }

        // Skipped when the session began in memory logic, and at phase 4. Because logicToRun was
        // captured before the branch, a revert made above this session does not skip it. The
        // threshold is crashDayDiff at the current phase, or -1 when the list is too short.
        // Example: crashDayDiff [2, 3, 4], phase 1 and 3 crash days give 3 >= 3, so previous
        // becomes 1, current 2 and logic 1. At phase 3 the index is out of range, diffNeeded is -1
        // and nothing changes.
        if (logicToRun != 2 && currentPhaseOfUser != 4) {
            Logger.d(TAG,"LimitedAdTypes: total crash days for default window $numCrashDaysInDauDayWindow")
            val diffNeeded = if (limitedAdTypesInitRuntime.crashDayDiff.size <= currentPhaseOfUser) -1
            else limitedAdTypesInitRuntime.crashDayDiff[currentPhaseOfUser]

            if (diffNeeded != -1 && numCrashDaysInDauDayWindow >= diffNeeded) {

                previousPhaseOfUser = currentPhaseOfUser
                currentPhaseOfUser += 1
                phaseLogicToRun = 1
                action = "phase_change"

                // A step up clears the local crash data and requests the server delete through the
                // nested class.
                firebaseCrash.deleteCrashDataFromServer()
            }
        }

        Logger.d(TAG,"LimitedAdTypes: current phase $currentPhaseOfUser")
        Logger.d(TAG,"LimitedAdTypes: previous phase $previousPhaseOfUser")
        Logger.d(TAG,"LimitedAdTypes: current window $phaseLogicToRun")
    }

    /**
     * Phase 0 has nothing to revert. Otherwise the window length is revertWindow at the current
     * phase. Zero crash days in it drop the user to phase 0: the old phase is remembered with
     * logic 2 when runPhaseMemoryWindowLogic is 1, and forgotten with logic -1 otherwise. Any
     * crash day keeps the phase and logic 1.
     */
    private fun checkPhaseUpdateUsingPhaseRevertWindowLogic() {
        if (currentPhaseOfUser == 0) return

        //check crash days in revert window
        val revertWindowCrashDays = admon.featureController.historicalClient.getTotalCrashDaysForDauDays(
                limitedAdTypesInitRuntime.revertWindow[currentPhaseOfUser],
                "revert_logic"
            )
        Logger.d(TAG,"LimitedAdTypes: total crash days for phase revert window $revertWindowCrashDays")
        if (revertWindowCrashDays <= 0) {
            //no crashes in revert window: move to phase memory window logic or reset
            if (limitedAdTypesInitRuntime.runPhaseMemoryWindowLogic == 1) {

                previousPhaseOfUser = currentPhaseOfUser
                phaseLogicToRun = 2
                action = "reverted"

            } else {
                previousPhaseOfUser = 0
                phaseLogicToRun = -1
                action = "reset"
            }
            currentPhaseOfUser = 0

            // Crash data is cleared in both revert outcomes: first the local reset, then the
            // server delete.
            firebaseCrash.deleteCrashDataFromServer()
        }
    }

    /**
     * Runs only for sessions that start with logic 2. When runPhaseMemoryWindowLogic is 0
     * everything resets; otherwise, at phase 0, the window length is phaseMemoryWindow indexed by
     * the remembered previous phase.
     */
    private fun checkPhaseUpdateUsingPhaseMemoryWindowLogic() {

        if (limitedAdTypesInitRuntime.runPhaseMemoryWindowLogic == 0) {
            currentPhaseOfUser = 0
            previousPhaseOfUser = 0
            phaseLogicToRun = -1
            action = "reset"
            return
        }

        if (currentPhaseOfUser == 0) {
            action = "default_reverted"
            //check crash days in phase memory window
            val memoryWindowCrashDays = admon.featureController.historicalClient.getTotalCrashDaysForDauDays(
                    limitedAdTypesInitRuntime.phaseMemoryWindow[previousPhaseOfUser],
                    "phase_logic"
                )

            Logger.d(
                TAG,
                "LimitedAdTypes: total crash days for phase memory window $memoryWindowCrashDays"
            )

            // Forgets the remembered phase only when getTotalCrashesEntries exceeds the window
            // length and the window had no crash day. Otherwise, with zero crash days, the state
            // stays at phase 0, logic 2 and the remembered phase, so the check repeats next
            // session. Example: window 5 with 7 entries resets, and with 4 entries nothing
            // changes.
            if (admon.featureController.historicalClient.getTotalCrashesEntries() > limitedAdTypesInitRuntime.phaseMemoryWindow[previousPhaseOfUser] &&
                memoryWindowCrashDays == 0
            ) {
                previousPhaseOfUser = 0
                phaseLogicToRun = -1
                action = "reset"

            }

            // Any crash day in the window restores the remembered phase directly: previous 3 with
            // 1 crash day gives current 3, previous 0 and logic 1. This and the reset above cannot
            // both fire, since the reset needs zero crash days.
            if (memoryWindowCrashDays > 0) {
                currentPhaseOfUser = previousPhaseOfUser
                previousPhaseOfUser = 0
                phaseLogicToRun = 1
                action = "phase_reverted_change"

                firebaseCrash.deleteCrashDataFromServer()
            }

        }
    }

    /**
     * Game and client ids are read here only for the log line; the nested class builds the request
     * itself.
     */
    private fun getCrashDataFromServer() {
        val gameId = admon.applicationData.cachedGameId
        val clientId = admon.applicationData.clientId

        Logger.d(TAG,"LimitedAdTypes: getCrashDataFromServer ${gameId}_$clientId")

        firebaseCrash.getCrashDataFromServer()
    }

    /**
     * Holds request state shared by the get and delete calls. reqInProgress lets only one request
     * run at a time, and deletePending remembers a delete asked for while a request was running.
     * Every callback clears reqInProgress first and then runs a pending delete, whether the reply
     * is empty, parsed or failed.
     */
    class FirebaseCrash {
        private var reqInProgress = false
        private var deletePending = false

        /**
         * Does nothing without a valid access key and tracking id. A get asked for while any
         * request is in flight is dropped, not queued, unlike a delete.
         */
        fun getCrashDataFromServer() {

            val accessKey = admon.applicationData.cachedUserHashParams
            val gameId = admon.applicationData.cachedGameId
            val clientId = admon.applicationData.clientId
            val trackingId = admon.applicationData.cachedTrackingId

            Logger.d(TAG,"LimitedAdTypes: getCrashDataFromServer $trackingId")

            if (MediationUtil.isValidString(accessKey) && MediationUtil.isValidString(trackingId)) {

                if (reqInProgress) return


                // cachedTestMode picks the staging endpoint over production; delete makes the same
                // choice.
                val configuration = if (admon.applicationData.cachedTestMode) {
                    "https://staging.admon-backend.example/admon/rest"
                } else {
                    "https://prod.admon-backend.example/admon/rest"
                }

                // Game id, client id and tracking id are sent under the keys g, c and tr; delete
                // sends the same map.
                val params: MutableMap<String, String> = mutableMapOf(
                    "g" to gameId.toString(),
                    "c" to clientId.toString(),
                    "tr" to trackingId
                )

                Logger.d(TAG,"LimitedAdTypes: getCrashDataFromServer $configuration $params")

                // Set before sending, so a delete called during this request is deferred instead
                // of sent.
                reqInProgress = true
                DownloadManager.sendRequest(
                    configuration,
                    "firebaseCrashes",
                    "get",
                    params,
                    accessKey,
                    object : DownloadManagerCallback {
                        override fun onSuccess(data: String) {
                            Logger.d(
                                TAG,
                                "LimitedAdTypes: getCrashDataFromServer: downloaded data $data"
                            )

                            reqInProgress =false

                            if (!MediationUtil.isValidString(data)) {
                                if (deletePending) {
                                    deletePending = false
                                    deleteCrashDataFromServer()

                                    return
                                }

                                return
                            } else {
                                try {
                                    val json: JsonObject =
                                        Json.parseToJsonElement(data).jsonObject
                                    // The reply is accepted only when it echoes the
                                    // firebaseCrashes controller and the get action and carries a
                                    // d object; otherwise local data stays as it was.
                                    if (MediationUtil.isValidJSONObject(json) &&
                                        json["c"]?.jsonPrimitive?.contentOrNull == "firebaseCrashes" &&
                                        json["a"]?.jsonPrimitive?.contentOrNull == "get" &&
                                        json["d"]?.jsonObject != null
                                    ) {
                                        Logger.d(
                                            TAG,
                                            "LimitedAdTypes: getCrashDataFromServer: config is successfully downloaded $json"
                                        )

                                        val store = json["d"]?.jsonObject ?: buildJsonObject { }

                                        // Missing or non-numeric crc and lc fields count as 0, so
                                        // such a reply writes zeros. lc is read as a long, and
                                        // toInt keeps only its low 32 bits.
                                        val crashes = store["crc"]?.jsonPrimitive?.intOrNull ?: 0
                                        val logCount = store["lc"]?.jsonPrimitive?.longOrNull ?: 0L

                                        admon.featureController.historicalClient.updateCrashesData(
                                            logCount.toInt(),
                                            crashes
                                        )

                                    } else {
                                        Logger.w(
                                            TAG,
                                            "LimitedAdTypes: getCrashDataFromServer: Downloaded config is invalid $json"
                                        )
                                    }
                                } catch (e: Exception) {
                                    Logger.w(
                                        TAG,
                                        "LimitedAdTypes: getCrashDataFromServer: Error in Downloaded config"
                                    )
                                }

                                // The pending delete runs after updateCrashesData, so its local
                                // reset clears the counts just written.
                                if (deletePending) {
                                    deletePending = false
                                    deleteCrashDataFromServer()
                                }
                            }
                        }

                        override fun onFailure(error: String?) {
                            Logger.w(
                                TAG,
                                "LimitedAdTypes: Config failed to download. Reason - $error"
                            )
                            reqInProgress = false
                            if (deletePending) {
                                deletePending = false
                                deleteCrashDataFromServer()
                            }
                        }
                    })
            }
        }

        /**
         * Local crash data is cleared at once, even when credentials are missing or the server
         * call is deferred. While a request is in flight only deletePending is set: several calls
         * in that time still give one later delete, but each call repeats the local reset.
         */
        fun deleteCrashDataFromServer() {
            Logger.d(TAG, "LimitedAdTypes: deleteCrashDataFromServer")

            //Mark: clear locally stored crash data of the user
            admon.featureController.historicalClient.resetCrashesDataForUser()

            val accessKey = admon.applicationData.cachedUserHashParams
            val gameId = admon.applicationData.cachedGameId
            val clientId = admon.applicationData.clientId
            val trackingId = admon.applicationData.cachedTrackingId

            if (MediationUtil.isValidString(accessKey) && MediationUtil.isValidString(trackingId)) {

                if (reqInProgress) {
                    deletePending = true
                    return
                }

                val configuration = if (admon.applicationData.cachedTestMode) {
                    "https://staging.admon-backend.example/admon/rest"
                } else {
                    "https://prod.admon-backend.example/admon/rest"
                }

                val params: MutableMap<String, String> = mutableMapOf(
                    "g" to gameId.toString(),
                    "c" to clientId.toString(),
                    "tr" to trackingId
                )

                Logger.d(
                    TAG,
                    "LimitedAdTypes: deleteCrashDataFromServer $configuration $params"
                )

                reqInProgress = true

                DownloadManager.sendRequest(
                    configuration,
                    "firebaseCrashes",
                    "delete",
                    params,
                    accessKey,
                    object : DownloadManagerCallback {
                        override fun onSuccess(data: String) {
                            Logger.d(
                                TAG,
                                "LimitedAdTypes: deleteCrashDataFromServer: downloaded data $data"
                            )

                            reqInProgress = false

                            if (!MediationUtil.isValidString(data)) {
                                if (deletePending) {
                                    deletePending = false
                                    deleteCrashDataFromServer()

                                    return
                                }

                                return
                            } else {
                                try {
                                    val json: JsonObject =
                                        Json.parseToJsonElement(data).jsonObject
                                    // The reply is only checked and logged; nothing from a delete
                                    // reply is stored.
                                    if (MediationUtil.isValidJSONObject(json) &&
                                        json["c"]?.jsonPrimitive?.contentOrNull == "firebaseCrashes" &&
                                        json["a"]?.jsonPrimitive?.contentOrNull == "delete" &&
                                        json["d"]?.jsonObject != null
                                    ) {
                                        Logger.d(
                                            TAG,
                                            "LimitedAdTypes: deleteCrashDataFromServer: config is successfully downloaded"
                                        )

                                    } else {
                                        Logger.w(
                                            TAG,
                                            "LimitedAdTypes: deleteCrashDataFromServer:  Downloaded config is invalid"
                                        )
                                    }
                                } catch (e: Exception) {
                                    Logger.w(
                                        TAG,
                                        "LimitedAdTypes: deleteCrashDataFromServer: Error in Downloaded config"
                                    )
                                }

                                // A delete asked for during this delete is sent once more here.
                                if (deletePending) {
                                    deletePending = false
                                    deleteCrashDataFromServer()
                                }
                            }
                        }

                        override fun onFailure(error: String?) {
                            Logger.w(
                                TAG,
                                "LimitedAdTypes: Config failed to download. Reason - $error"
                            )
                            reqInProgress = false
                            if (deletePending) {
                                deletePending = false
                                deleteCrashDataFromServer()
                            }
                        }
                    })
            }

        }
    }

    /**
     * Restores the starting state: phase 0, no previous phase and logic -1.
     */
    private fun resetPhaseValues() {
        admon.applicationData.currentPhase = 0
        admon.applicationData.previousPhase = 0
        admon.applicationData.phaseLogicToRun = -1
    }

    private fun trackFlowLogicTracking(){
        val groupVal = "$currentPhaseOfUser@${
            if (currentPhaseOfUser == 1) "${phase1Strength}" else ""
        }@$previousPhaseOfUser"

        admon.mediation
            .track("ad_crashes_bounce", "flow_logic", "selective_de_init", action, "", "",groupVal )
    }

    /**
     * Returns the most units of adType to initialize. A disabled feature, multi-mediation without
     * runForMultiMediationSwitch, and unknown types all get Int.MAX_VALUE. The phase is read from
     * featureController.limitedAdTypesInit, not from this object's own field.
     */
    fun getMaxNumOfAdUnitsToInit(adType: String): Int {
        if (!isFeatureEnabled) return Int.MAX_VALUE
        if (admon.mediation.getIsMultiMediationEnabled() && limitedAdTypesInitRuntime.runForMultiMediationSwitch == 0) return Int.MAX_VALUE

        val currentPhase = admon.featureController.limitedAdTypesInit.currentPhase

        return when (adType) {
            "BANNER" -> {
                // Banners go to 0 from phase 3. Phases 1 and 2 allow 1, or 2 in single mediation
                // when the max controller's double-banner feature is on. Phase 0 has no limit.
                if (currentPhase >= 3) 0
                else if (currentPhase >=1) {
                    if(admon.mediation.getIsMultiMediationEnabled())
                        1
                    else {
                        val bMaxers =
                            admon.mediation.singleMediationDecisionMaker?.maxController?.maxFeatureControllerInstance?.getDoubleBanners()?.getIsFeatureEnabled()
                                ?: false
                        if (bMaxers) 2 else 1
                    }
                }
                else Int.MAX_VALUE
            }

            "INTERSTITIAL" -> {
                // Interstitials go to 0 from phase 4 and 1 from phase 2; at phase 1 they are
                // capped at 1 only when phase1Strength is at least 2. App open below follows the
                // same rule.
                if (currentPhase >= 4) 0
                else if (currentPhase == 1 && admon.featureController.limitedAdTypesInit.phase1Strength >= 2) 1
                else if (currentPhase >= 2) 1
                else Int.MAX_VALUE
            }

            "REWARDED" -> {
                // Rewarded never goes to 0: it is capped at 1 from phase 2, or at phase 1 with
                // strength 2 or more.
                if (currentPhase == 1 && admon.featureController.limitedAdTypesInit.phase1Strength >= 2) 1
                else if (currentPhase >= 2) 1
                else Int.MAX_VALUE
            }
            "RV_BACKFILL" -> {
                // At phase 1, backfill needs strength 3 to be switched off, one step more than the
                // other types. Example: phase 1 with strength 2 caps interstitials at 1 but leaves
                // backfill unlimited.
                if (currentPhase == 1 && admon.featureController.limitedAdTypesInit.phase1Strength >= 3) 0
                else if (currentPhase >= 2) 0
                else Int.MAX_VALUE
            }
            "APP_OPEN" -> {
                if (currentPhase >= 4) 0
                else if (currentPhase == 1 && admon.featureController.limitedAdTypesInit.phase1Strength >= 2) 1
                else if (currentPhase >= 2) 1
                else Int.MAX_VALUE
            }
            else -> Int.MAX_VALUE
        }
    }

    val bannerRefreshRate: Int
        get() = limitedAdTypesInitRuntime.bannerRefreshRate

    val phase1Strength: Int
        get() = limitedAdTypesInitRuntime.phase1Strength

    val currentPhase: Int
        get() = currentPhaseOfUser

    /**
     * Total crashes and crash days in the DAU window: 5 crashes over 3 days gives "5@3".
     */
    val trackO: String
        get() =  "$numCrashesInDauDayWindow@$numCrashDaysInDauDayWindow"

    /**
     * Same format as the flow_logic group value, but read from applicationData. That holds this
     * session's phase once initialize writes it, or the reset values after a failed config check.
     */
    val trackS:String
        get() = "${admon.applicationData.currentPhase}@${
            if (admon.applicationData.currentPhase == 1) "${phase1Strength}" else ""
        }@${admon.applicationData.previousPhase}"

    companion object {
        private const val TAG = "Feature:"

        /**
         * Resolved on every access rather than cached, so each use goes to whatever
         * AdmonMediation.getInstance returns at that moment.
         */
        private val admon: AdmonMediation
            get() = AdmonMediation.getInstance()
    }
}
