/*
 * Keeps the mediation state for the current game (ad unit lists, per-format user types and
 * variants, app-open, banner, cooldown and reward-popup values) in one MediationDataField and
 * persists it as a JSON file named after the cached game id. Unlike AudioMediationData, nothing is
 * read on construction: initialize() must run loadData before stored values replace the defaults.
 * Setters and counters only change mediationDataField; saveData is what writes the file. Read,
 * parse and write errors are logged and swallowed, so loading or saving never throws to the
 * caller.
 */
package `in`.mellavo.admon.data

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.mediation.config.model.AdUnitConfig
import `in`.mellavo.admon.mediation.config.model.UserConfig
import `in`.mellavo.admon.util.FileManager
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

class MediationData {

    private val mediationDataField : MediationDataField = MediationDataField()

    /**
     * Scopes the file per game, e.g. cachedGameId 42 gives "42-MediationData.json"; the id is read
     * on each call, so load and save use whatever id is current then.
     */
    private fun getDataFileName() :String = "${AdmonMediation.instance.applicationData.cachedGameId}-MediationData.json"

    /**
     * Called only from initialize. The outer catch handles read failures and the inner one JSON
     * parse failures, logging the raw text; on either failure the current in-memory values stay as
     * they are.
     */
    private fun loadData() {
        Logger.d("Data:", "MediationData: loadData")
        try {
            val data = FileManager.readFile(getDataFileName())
            Logger.d("Data:", "MediationData: loadData: loaded - $data")
            if (MediationUtil.isValidString(data)) {
                try {
                    mediationDataField.parseJson(Json.parseToJsonElement(data).jsonObject)
                } catch (e: Exception) {
                    Logger.e(
                        "Data:",
                        "MediationData: Could not parse data of loadData $data",
                        e
                    )
                }
            }
        } catch (e: Exception) {
            Logger.e(
                "Data:",
                "MediationData: Could not parse data of loadData",
                e
            )
        }
    }

    /**
     * Stops at zero: a gap of 1 becomes 0, and a gap of 0 stays 0.
     */
    fun decAppOpenPuzzleGap() {
        if(mediationDataField.surfacingAppOpenData.appOpenPuzzleGap > 0)
            mediationDataField.surfacingAppOpenData.appOpenPuzzleGap -= 1
    }

    /**
     * Has no lower bound, unlike decAppOpenPuzzleGap, so a gap of 0 becomes -1 and keeps falling
     * on each call.
     */
    fun decPopupShownPuzzleGap() {
        mediationDataField.rvAfterRewardData.popupShownPuzzleGap -= 1
    }

    /**
     * Gives internal callers the ad unit config held in mediationDataField, which saveData writes
     * out.
     */
    internal fun getAdUnitConfig() : AdUnitConfig = mediationDataField.adUnitConfig

    internal fun getUserConfig() : UserConfig = mediationDataField.userConfig

    /**
     * toMutableList builds a new list, so later changes to the caller's list do not alter the
     * stored ad units; the same holds for the other ad unit setters.
     */
    fun setAppOpenAdUnit(appOpenAdUnit : List<String>) {
        mediationDataField.adUnitConfig.appOpenAdUnit = appOpenAdUnit.toMutableList()
    }

    fun getAppOpenPuzzleGap() : Int = mediationDataField.surfacingAppOpenData.appOpenPuzzleGap

    fun setAppOpenPuzzleGap(appOpenPuzzleGap : Int) {
        mediationDataField.surfacingAppOpenData.appOpenPuzzleGap = appOpenPuzzleGap
    }

    /**
     * The tracking flag and fraction pairs for app open, multiple banner and RV cooldown payers
     * are stored as plain values with no range check on the flag or fraction.
     */
    fun getAppOpenTrackingFlag() :  Int = mediationDataField.surfacingAppOpenData.appOpenTrackingFlag

    fun setAppOpenTrackingFlag(appOpenTrackingFlag : Int) {
        mediationDataField.surfacingAppOpenData.appOpenTrackingFlag = appOpenTrackingFlag
    }

    fun getAppOpenTrackingFraction() :  Double = mediationDataField.surfacingAppOpenData.appOpenTrackingFraction

    fun setAppOpenTrackingFraction(appOpenTrackingFraction : Double) {
        mediationDataField.surfacingAppOpenData.appOpenTrackingFraction = appOpenTrackingFraction
    }

    /**
     * The user type and variant setters for app open, banner, interstitial and video each write
     * one field of userConfig, and only internal getUserConfig reads them back.
     */
    fun setAppOpenUserType(appOpenUserType : String) {
        mediationDataField.userConfig.appOpenUserType = appOpenUserType
    }

    fun setAppOpenVariant(appOpenVariant : Int) {
        mediationDataField.userConfig.appOpenVariant = appOpenVariant
    }

    fun setBannerAdUnit(bannerAdUnit : List<String>) {
        mediationDataField.adUnitConfig.bannerAdUnit = bannerAdUnit.toMutableList()
    }

    fun setBannerUserType(bannerUserType : String) {
        mediationDataField.userConfig.bannerUserType = bannerUserType
    }

    fun setBannerVariant(bannerVariant: Int) {
        mediationDataField.userConfig.bannerVariant = bannerVariant
    }

    fun setInterstitialAdUnit(interstitialAdUnit : List<String>) {
        mediationDataField.adUnitConfig.interstitialAdUnit = interstitialAdUnit.toMutableList()
    }

    fun setInterstitialUserType(interstitialUserType : String) {
        mediationDataField.userConfig.interstitialUserType = interstitialUserType
    }

    fun setInterstitialVariant(interstitialVariant: Int) {
        mediationDataField.userConfig.interstitialVariant = interstitialVariant
    }

    fun getMultipleBannerTrackingFlag() :  Int = mediationDataField.multipleBannerData.multipleBannerTrackingFlag

    fun setMultipleBannerTrackingFlag(multipleBannerTrackingFlag : Int) {
        mediationDataField.multipleBannerData.multipleBannerTrackingFlag = multipleBannerTrackingFlag
    }

    fun getMultipleBannerTrackingFraction() :  Double = mediationDataField.multipleBannerData.multipleBannerTrackingFraction

    fun setMultipleBannerTrackingFraction(multipleBannerTrackingFraction : Double) {
        mediationDataField.multipleBannerData.multipleBannerTrackingFraction = multipleBannerTrackingFraction
    }

    /**
     * The daily count is stored as set; nothing here resets it when the day changes, so callers
     * must set it back to 0 themselves.
     */
    fun getNumW2eDoneFromPopupForDay() : Int = mediationDataField.rvAfterRewardData.numW2eDoneFromPopupForDay

    fun setNumW2eDoneFromPopupForDay(numW2eDoneFromPopupForDay : Int) {
        mediationDataField.rvAfterRewardData.numW2eDoneFromPopupForDay = numW2eDoneFromPopupForDay
    }

    fun getPopupShownPuzzleGap() : Int = mediationDataField.rvAfterRewardData.popupShownPuzzleGap

    fun getRuntimeDownloadTime() : Long = mediationDataField.runtimeDownloadTime

    /**
     * Takes no argument and stamps the current time from MediationUtil.getCurrentTimestamp, so the
     * stored value is whenever this runs, not when a download actually finished.
     */
    fun setRuntimeDownloadTime() {
        mediationDataField.runtimeDownloadTime = MediationUtil.getCurrentTimestamp()
    }

    fun setRvBackfillAdUnit(rvBackfillAdUnit : List<String>) {
        mediationDataField.adUnitConfig.rvBackfillAdUnit = rvBackfillAdUnit.toMutableList()
    }

    fun getRvCoolDownPayersTrackingFlag() :  Int = mediationDataField.rvCoolDownPayersData.rvCoolDownPayersTrackingFlag

    fun setRvCoolDownPayersTrackingFlag(rvCoolDownPayersTrackingFlag : Int) {
        mediationDataField.rvCoolDownPayersData.rvCoolDownPayersTrackingFlag = rvCoolDownPayersTrackingFlag
    }

    fun getRvCoolDownPayersTrackingFraction() :  Double = mediationDataField.rvCoolDownPayersData.rvCoolDownPayersTrackingFraction

    fun setRvCoolDownPayersTrackingFraction(rvCoolDownPayersTrackingFraction : Double) {
        mediationDataField.rvCoolDownPayersData.rvCoolDownPayersTrackingFraction = rvCoolDownPayersTrackingFraction
    }

    fun getScreenAfterAppPause() :  String = mediationDataField.surfacingAppOpenData.screenAfterAppPause

    fun setScreenAfterAppPause(screen : String) {
        mediationDataField.surfacingAppOpenData.screenAfterAppPause = screen
    }

    fun setVideoAdUnit(videoAdUnit : List<String>) {
        mediationDataField.adUnitConfig.videoAdUnit = videoAdUnit.toMutableList()
    }

    fun setVideoUserType(videoUserType : String) {
        mediationDataField.userConfig.videoUserType = videoUserType
    }

    fun setVideoVariant(videoVariant: Int) {
        mediationDataField.userConfig.videoVariant = videoVariant
    }

    fun getDsModelCurrentPayerPrediction() : Double = mediationDataField.rvCoolDownPayersData.dsModelCurrentPayerPrediction

    fun setDsModelCurrentPayerPrediction(dsModelCurrentPayerPrediction : Double) {
        mediationDataField.rvCoolDownPayersData.dsModelCurrentPayerPrediction = dsModelCurrentPayerPrediction
    }

    fun getDsModelFirstPayerPrediction() : Double = mediationDataField.rvCoolDownPayersData.dsModelFirstPayerPrediction

    fun setDsModelFirstPayerPrediction(dsModelFirstPayerPrediction : Double) {
        mediationDataField.rvCoolDownPayersData.dsModelFirstPayerPrediction = dsModelFirstPayerPrediction
    }

    /**
     * Adds one with no cap, e.g. 2 becomes 3, alongside the plain setter above.
     */
    fun incNumW2eDoneFromPopupForDay() {
        mediationDataField.rvAfterRewardData.numW2eDoneFromPopupForDay += 1
    }

    /**
     * The only path to loadData; until it runs, every getter returns the defaults of a fresh
     * MediationDataField.
     */
    fun initialize() {
        Logger.d("Data:", "MediationData: initialize")
        loadData()
    }

    /**
     * Writes the whole state only when toJson gives a valid JSON object; otherwise the file is
     * left untouched, and any exception is logged rather than thrown.
     */
    fun saveData() {
        Logger.d("Data:", "MediationData: saveData")
        try {
            val data = mediationDataField.toJson()
            if(MediationUtil.isValidJSONObject(data)) {
                FileManager.writeFile(getDataFileName(), data.toString())
            }
        } catch (e: Exception) {
            Logger.e(
                "Data:",
                "MediationData: Could not parse data of saveData",
                e
            )
        }
    }

    /**
     * Sets the gap directly; decPopupShownPuzzleGap then counts it down one per call with no
     * floor.
     */
    fun setPopupShownPuzzleGap(popupShownPuzzleGap : Int) {
        mediationDataField.rvAfterRewardData.popupShownPuzzleGap = popupShownPuzzleGap
    }


}
