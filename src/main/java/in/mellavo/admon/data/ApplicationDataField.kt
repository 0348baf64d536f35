/*
 * Keeps the ad logic's mutable state in one object and converts a fixed subset of it to and from a
 * flat JSON object. toJson reads this object and its nested AdDataField, BannerTrackingField and
 * CrashDataField and writes each value under a fixed key. parseJson looks up the same keys and
 * writes the values back into the nested objects in place rather than replacing them. Many keys
 * are short forms that differ from the property names, so a key renamed in one method must also be
 * renamed in the other, or data saved earlier will no longer be read.
 */
package `in`.mellavo.admon.data

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/**
 * Application state shared by the ad logic.
 *
 * Only part of it is written by [toJson] and read back by [parseJson]: the
 * day/session counters, the ad, banner and crash data and the back to back
 * shown count. Everything else lives only in memory.
 */
class ApplicationDataField {
    var clientId: Int = 0

    /**
     * These three are separate from the phase values of the same names on crashDataField, and
     * neither method reads or writes them. Only the crashDataField copies go into the JSON.
     */
    var previousPhase = 0
    var currentPhase = 0
    var phaseLogicToRun = -1

    // Banner variables
    var bannerTrackingField = BannerTrackingField()

    var calendarDay = 0

    var buildNumber = 0

    var totalSoftLaunchInADay = 0
    var sessionNumOfTheDay = 0
    var firstSessionOfDay = false

    /**
     * Only its currentPhase, previousPhase and phaseLogicToRun are saved and restored.
     */
    var crashDataField = CrashDataField()

    /**
     * Neither toJson nor parseJson touches anything in this object.
     */
    var puzzleDataField = PuzzleDataField()
    var adDataField = AdDataField()

    var payerStatus = false
    var lastPurchaseDay = 0

    var isBackToBackFirstAdPlaying = false

    var appPause = false
    var appPauseTime: Long = 0
    var appSoundStatus = false
    var popup = false

    var adAppPauseStatus = ""

    /**
     * Starts as true on every new instance because it is never restored from JSON.
     */
    var shouldForceCloseBackToBackAd = true

    var screen = ""

    var lastScreen = ""

    var w2eTriggerSource = ""
    /**
     * Apart from the day and session counters, this is the only top-level property that toJson
     * writes.
     */
    var backToBackShownCount = 0

    var automationEnabled = false

    /**
     * A key whose value is an object or array makes jsonPrimitive throw IllegalArgumentException,
     * which stops parsing partway. Keys handled before that point keep their new values.
     */
    fun parseJson(data: JsonObject) {
        // Only keys present in data are applied; a present key without a usable value gets the default
        if (data.containsKey("calendarDay")) {
            // With {"calendarDay": null} or {"calendarDay": "x"}, calendarDay becomes 0. If the
            // key is absent, the current value is kept.
            calendarDay = data["calendarDay"]?.jsonPrimitive?.intOrNull ?: 0
        }

        if (data.containsKey("sessionNumOfTheDay")) {
            sessionNumOfTheDay = data["sessionNumOfTheDay"]?.jsonPrimitive?.intOrNull ?: 0
        }

        if (data.containsKey("totalSoftLaunchInADay")) {
            totalSoftLaunchInADay = data["totalSoftLaunchInADay"]?.jsonPrimitive?.intOrNull ?: 0
        }

        if (data.containsKey("lastRVCloseTime")) {
            // Timestamps and durations use longOrNull, so values beyond the Int range survive the
            // round trip. A fractional value such as 12.5 yields null and is stored as 0.
            adDataField.lastRewardedVideoCloseTime = data["lastRVCloseTime"]?.jsonPrimitive?.longOrNull ?: 0
        }

        if (data.containsKey("lastITCloseTime")) {
            adDataField.lastInterstitialCloseTime = data["lastITCloseTime"]?.jsonPrimitive?.longOrNull ?: 0
        }

        if (data.containsKey("lastRVShowTime")) {
            adDataField.lastRewardedVideoShowTime = data["lastRVShowTime"]?.jsonPrimitive?.longOrNull ?: 0
        }

        if (data.containsKey("lastAudioViewTime")) {
            adDataField.lastAudioViewTime = data["lastAudioViewTime"]?.jsonPrimitive?.longOrNull ?: 0
        }

        if (data.containsKey("lastAudioCloseTime")) {
            adDataField.lastAudioCloseTime = data["lastAudioCloseTime"]?.jsonPrimitive?.longOrNull ?: 0
        }

        if (data.containsKey("capRVCount")) {
            adDataField.capRVCount = data["capRVCount"]?.jsonPrimitive?.intOrNull ?: 0
        }

        if (data.containsKey("prevSessionCoinGranted")) {
            // Writes the prev* fields, while toJson reads the session* fields. After a save with
            // sessionRVWatched = 3 and a later parseJson, prevSessionRVWatched is 3 and
            // sessionRVWatched is left unchanged.
            adDataField.prevSessionCoinGranted = data["prevSessionCoinGranted"]?.jsonPrimitive?.intOrNull ?: 0
        }

        if (data.containsKey("prevSessionRVCapHit")) {
            adDataField.prevSessionRVCapHit = data["prevSessionRVCapHit"]?.jsonPrimitive?.intOrNull ?: 0
        }

        if (data.containsKey("prevSessionRVWatched")) {
            adDataField.prevSessionRVWatched = data["prevSessionRVWatched"]?.jsonPrimitive?.intOrNull ?: 0
        }

        if (data.containsKey("lastAdViewName")) {
            // contentOrNull returns null only for JSON null, which is mapped to "". A number such
            // as 5 is stored as the text "5".
            adDataField.lastAdViewName = data["lastAdViewName"]?.jsonPrimitive?.contentOrNull ?: ""
        }

        if (data.containsKey("lastAdViewTime")) {
            adDataField.lastAdViewTime = data["lastAdViewTime"]?.jsonPrimitive?.longOrNull ?: 0
        }

        if (data.containsKey("timeSinceLastIT")) {
            adDataField.timeSinceLastIT = data["timeSinceLastIT"]?.jsonPrimitive?.longOrNull ?: 0
        }

        if (data.containsKey("timeSinceLastRV")) {
            adDataField.timeSinceLastRV = data["timeSinceLastRV"]?.jsonPrimitive?.longOrNull ?: 0
        }

        if (data.containsKey("timeSinceLastAO")) {
            adDataField.timeSinceLastAO = data["timeSinceLastAO"]?.jsonPrimitive?.longOrNull ?: 0
        }

        if (data.containsKey("timeSinceLastMP")) {
            adDataField.timeSinceLastMP = data["timeSinceLastMP"]?.jsonPrimitive?.longOrNull ?: 0
        }

        if (data.containsKey("timeSinceLastSTA")) {
            adDataField.timeSinceLastSTA = data["timeSinceLastSTA"]?.jsonPrimitive?.longOrNull ?: 0
        }

        if (data.containsKey("timeSinceLastAudio")) {
            adDataField.timeSinceLastAudio = data["timeSinceLastAudio"]?.jsonPrimitive?.longOrNull ?: 0
        }

        if (data.containsKey("lastAudioCloseTimestamp")) {
            adDataField.lastAudioCloseTimestamp = data["lastAudioCloseTimestamp"]?.jsonPrimitive?.longOrNull ?: 0
        }

        if (data.containsKey("bannerRequestTrackingFlag")) {
            // This flag defaults to -1, not 0, when its key is present but unusable. Code that
            // tests the flag therefore sees -1 rather than 0 in that case.
            bannerTrackingField.bannerRequestTrackingFlag = data["bannerRequestTrackingFlag"]?.jsonPrimitive?.intOrNull ?: -1
        }

        if (data.containsKey("bannerRequestTrackingFraction")) {
            // doubleOrNull also accepts whole numbers, so a saved 1 is read back as 1.0.
            bannerTrackingField.bannerRequestTrackingFraction = data["bannerRequestTrackingFraction"]?.jsonPrimitive?.doubleOrNull ?: 0.0
        }

        if (data.containsKey("bannerPositionTrackingFlag")) {
            bannerTrackingField.bannerPositionTrackingFlag = data["bannerPositionTrackingFlag"]?.jsonPrimitive?.intOrNull ?: -1
        }

        if (data.containsKey("bannerPositionTrackingFraction")) {
            bannerTrackingField.bannerPositionTrackingFraction = data["bannerPositionTrackingFraction"]?.jsonPrimitive?.doubleOrNull ?: 0.0
        }

        if (data.containsKey("currentPhase")) {
            // Restores into crashDataField, not into the top-level currentPhase property.
            crashDataField.currentPhase = data["currentPhase"]?.jsonPrimitive?.intOrNull ?: 0
        }

        if (data.containsKey("previousPhase")) {
            crashDataField.previousPhase = data["previousPhase"]?.jsonPrimitive?.intOrNull ?: 0
        }

        if (data.containsKey("phaseLogicToRun")) {
            // Defaults to -1, the same starting value as the top-level phaseLogicToRun.
            crashDataField.phaseLogicToRun = data["phaseLogicToRun"]?.jsonPrimitive?.intOrNull ?: -1
        }

        if (data.containsKey("backToBackShownCount")) {
            backToBackShownCount = data["backToBackShownCount"]?.jsonPrimitive?.intOrNull ?: 0
        }
    }

    /**
     * Builds a new object on each call and always writes every key that parseJson reads. A save
     * followed by a load therefore restores each persisted value, except the session counters,
     * which come back as their prev* counterparts.
     */
    fun toJson(): JsonObject {
        return buildJsonObject {
            put("calendarDay", calendarDay)
            put("sessionNumOfTheDay", sessionNumOfTheDay)
            put("totalSoftLaunchInADay", totalSoftLaunchInADay)
            put("lastITCloseTime", adDataField.lastInterstitialCloseTime)
            put("lastRVShowTime", adDataField.lastRewardedVideoShowTime)
            put("lastRVCloseTime", adDataField.lastRewardedVideoCloseTime)
            put("lastAudioViewTime", adDataField.lastAudioViewTime)
            put("lastAudioCloseTime", adDataField.lastAudioCloseTime)
            put("capRVCount", adDataField.capRVCount)
            // the current session's values become the "prevSession" ones on the next load
            put("prevSessionCoinGranted", adDataField.sessionCoinGranted)
            put("prevSessionRVCapHit", adDataField.sessionRVCapHit)
            put("prevSessionRVWatched", adDataField.sessionRVWatched)
            put("lastAdViewName", adDataField.lastAdViewName)
            put("lastAdViewTime", adDataField.lastAdViewTime)
            put("timeSinceLastIT", adDataField.timeSinceLastIT)
            put("timeSinceLastRV", adDataField.timeSinceLastRV)
            put("timeSinceLastAO", adDataField.timeSinceLastAO)
            put("timeSinceLastMP", adDataField.timeSinceLastMP)
            put("timeSinceLastSTA", adDataField.timeSinceLastSTA)
            put("timeSinceLastAudio", adDataField.timeSinceLastAudio)
            put("lastAudioCloseTimestamp", adDataField.lastAudioCloseTimestamp)

            // Both flags are written even when they are -1, so a later load restores -1 rather
            // than keeping the current value.
            put("bannerRequestTrackingFlag", bannerTrackingField.bannerRequestTrackingFlag)
            put("bannerRequestTrackingFraction", bannerTrackingField.bannerRequestTrackingFraction)
            put("bannerPositionTrackingFlag", bannerTrackingField.bannerPositionTrackingFlag)
            put("bannerPositionTrackingFraction", bannerTrackingField.bannerPositionTrackingFraction)

            // Only the crashDataField phase values are written. The top-level phase properties
            // exist only in memory.
            put("currentPhase", crashDataField.currentPhase)
            put("previousPhase", crashDataField.previousPhase)
            put("phaseLogicToRun", crashDataField.phaseLogicToRun)

            put("backToBackShownCount", backToBackShownCount)
        }
    }
}
