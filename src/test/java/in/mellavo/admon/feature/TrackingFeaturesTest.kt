package `in`.mellavo.admon.feature

import android.app.Application
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * The tracking-only features, each turned on by its flag from Unity's start, send their events to the tracking file.
 * One start for all four: the ad layer is started once a JVM.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrackingFeaturesTest {
    @Test
    fun memoryLatencyItAvailabilityAndSoundAreTracked() {
        // game 20 has an audio app key; audio runtime as in AudioMediationTest (one ad a puzzle from puzzle 0);
        // memory runtime "amtus": every event sampled, views tracked
        val unity = UnityStart(mapOf("gameId" to 20,
            "featureMemoryTrackingEnabled" to true, "getExperimentVariant(admon_memory_tracking)" to 1, "getRuntime(amtus)" to "1:1",
            "featureLatencyTrackingEnabled" to true, "getExperimentVariant(admon_latency_api)" to 1,
            "featureSoundTracking" to true, "getExperimentVariant(admon_sound_tracking)" to 1,
            "featureAudioAdsEnabled" to true, "getAudioTriggerScreens" to arrayOf("GamePlay"),
            "getExperimentVariant(admon_audioads)" to 1, "getRuntime(admon_audio_var1)" to "1:0_1:0:1:0:0_0_0:120_60_10:0:0:70:3:1:1"))
        { it.setPuzzleNum(5) }
        val file = File(unity.activity.filesDir.parent, "Admon/tracking_data.bin")
        fun tracked(what: String, vararg parts: String) =
            unity.waitFor("$what tracked", 30) { file.exists() && file.readText().let { t -> parts.all { it in t } } }

        tracked("memory", "\"p\":\"memory_tracking_session_start\"")
        tracked("latency", "\"k\":\"ad_tracking_max_l\",\"p\":\"interstitial@")

        // the event reports whether an interstitial is ready at the opportunity; wait until one is
        unity.waitFor("interstitial ready") { AdmonMediation.instance.mediation.isInterstitialAvailable(false) }
        unity.bridge.onAction("{\"action\":\"adOpportunity\",\"adType\":\"INTERSTITIAL\",\"coolDownStatus\":false}")
        tracked("IT availability", "\"p\":\"interstitial\",\"c\":\"puzzle_clear\",\"o\":\"\",\"f\":\"available@")

        unity.waitFor("audio ad loaded") { unity.toUnity.contains("A.onAudioAdLoaded") }
        unity.bridge.onAction("{\"action\":\"onScreenChange\",\"currScreen\":\"GamePlay\",\"isPopup\":false,\"soundStatus\":true,\"puzzleNum\":5}")
        tracked("sound", "\"c\":\"sound_tracking\",\"o\":\"start\"", "\"c\":\"sound_tracking\",\"o\":\"end\"")
    }
}
