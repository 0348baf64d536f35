/*
 * Builds the audio surfacing and mediated layer features and exposes their eligibility flags and
 * session data. The suspending initialize must run first: surfacing is always initialised, but the
 * mediated layer is initialised only when surfacing reports itself enabled. Session data comes
 * only from surfacing.
 */
package `in`.mellavo.admon.audioMediation.audio.feature

import `in`.mellavo.admon.audioMediation.audio.feature.audioMediatedLayer.AudioMediatedLayer
import `in`.mellavo.admon.audioMediation.audio.feature.audioSurfacing.AudioSurfacing

import kotlinx.serialization.json.JsonObject

class AudioFeatureController {

    val audioSurfacing = AudioSurfacing()
    val audioMediatedLayer = AudioMediatedLayer()

    suspend fun initialize() {
        audioSurfacing.initialize()
        // The mediated layer is only set up when surfacing is enabled
        if (!audioSurfacing.featureEnabled) return
        audioMediatedLayer.initialize()
    }

    fun getAudioSurfacingEligibility(): Boolean {
        return audioSurfacing.featureEnabled
    }


    fun getAudioMediatedLayerEligibility(): Boolean {
        return audioMediatedLayer.getFeatureEnabled()
    }

    fun getSessionData(oldSessionData: JsonObject): JsonObject {
        return audioSurfacing.getSessionData(oldSessionData)
    }

}
