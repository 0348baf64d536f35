/*
 * Persists two audio-ad integers for the current game as a JSON file. The object loads the file as
 * soon as it is constructed, and the two properties then read and write the in-memory
 * AudioMediationDataField. Nothing reaches disk until saveData runs. Read, parse and write errors
 * are logged and never thrown, so a missing or broken file just leaves the defaults of 0.
 */
package `in`.mellavo.admon.data

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.FileManager
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

class AudioMediationData {

    private var audioMediationDataField : AudioMediationDataField = AudioMediationDataField()

    /**
     * getDataFileName reads AdmonMediation.instance here, so that instance and its applicationData
     * must already exist when this object is built.
     */
    init {
        Logger.d("Data:", "AudioMediationData: trying to load data")
        loadData()
    }

    /**
     * Scopes the file per game, e.g. a cachedGameId of 42 gives "42-AudioMediationData.json".
     */
    private fun getDataFileName() :String = "${AdmonMediation.instance.applicationData.cachedGameId}-AudioMediationData.json"

    /**
     * The outer catch covers read failures and the inner one covers JSON parse failures, logging
     * the raw text; either way the fields keep their current values.
     */
    private fun loadData() {
        Logger.d("Data:", "AudioMediationData: loadData")
        try {
            val data = FileManager.readFile(getDataFileName())
            Logger.d("Data:", "AudioMediationData: loadData: loaded - $data")
            if (MediationUtil.isValidString(data)) {
                try {
                    audioMediationDataField.parseJson(Json.parseToJsonElement(data).jsonObject)
                } catch (e: Exception) {
                    Logger.e(
                        "Data:",
                        "AudioMediationData: Could not parse data of loadData $data",
                        e
                    )
                }
            }
        } catch (e: Exception) {
            Logger.e(
                "Data:",
                "AudioMediationData: Could not parse data of loadData",
                e
            )
        }
    }

    /**
     * Both properties pass straight through to the field object, so a change is lost on restart
     * unless saveData runs after it.
     */
    var numAudioSeenOnAPuzzle : Int
        get() {return audioMediationDataField.numAudioSeenOnAPuzzle}
        set(newValue) {audioMediationDataField.numAudioSeenOnAPuzzle = newValue}

    var audioAdPuzzleGap : Int
        get() {return audioMediationDataField.audioAdPuzzleGap}
        set(newValue) {audioMediationDataField.audioAdPuzzleGap = newValue}

    fun saveData() {
        Logger.d("Data:", "AudioMediationData: saveRuntime")
        try {
            val data = audioMediationDataField.toJson()
            if(MediationUtil.isValidJSONObject(data)) {
                FileManager.writeFile(getDataFileName(), data.toString())
            }
        } catch (e: Exception) {
            Logger.e(
                "Data:",
                "AudioMediationData: Could not parse data of saveData",
                e
            )
        }
    }

}
