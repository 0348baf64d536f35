/*
 * Holds the two audio counters and converts them to and from a JSON object whose keys match the
 * property names, the form AudioMediationData reads and writes.
 */
package `in`.mellavo.admon.data

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class AudioMediationDataField {

    var numAudioSeenOnAPuzzle: Int = 0
    var audioAdPuzzleGap: Int = 0

    /**
     * A missing key leaves the field unchanged; a present key whose primitive is not an integer,
     * e.g. "abc" or null, resets it to 0.
     */
    fun parseJson(data: JsonObject) {
        if(data.containsKey("numAudioSeenOnAPuzzle"))
            numAudioSeenOnAPuzzle = data["numAudioSeenOnAPuzzle"]?.jsonPrimitive?.intOrNull ?: 0
        if(data.containsKey("audioAdPuzzleGap"))
            audioAdPuzzleGap = data["audioAdPuzzleGap"]?.jsonPrimitive?.intOrNull ?: 0
    }

    fun toJson() : JsonObject {
        return buildJsonObject {
            put("numAudioSeenOnAPuzzle", numAudioSeenOnAPuzzle)
            put("audioAdPuzzleGap", audioAdPuzzleGap)
        }
    }

}
