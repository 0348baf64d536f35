/*
 * Sets the audio SDK's failLoads flag before start-up and then starts the game with audio ads on.
 * It waits for a load_fail entry in the tracking file and then checks that Unity received no
 * loaded callback.
 */
package `in`.mellavo.admon.audioMediation

import android.app.Application
import io.oblatec.sdk.OblatecSDK
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** Audio ads as in AudioMediationTest, but Oblatec has no fill: Unity must not hear that an ad loaded. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AudioNoFillTest {

    @Test
    fun noFillIsNotReportedAsLoaded() {
        OblatecSDK.failLoads = true
        val unity = UnityStart(mapOf("gameId" to 20, "featureAudioAdsEnabled" to true,
            "mediationInterstitialEnabled" to false, "mediationRewardedVideoEnabled" to false, "mediationBannerEnabled" to false,
            "getAudioTriggerScreens" to arrayOf("GamePlay"), "getExperimentVariant(admon_audioads)" to 1,
            "getRuntime(admon_audio_var1)" to "1:0_1:0:1:0:0_0_0:120_60_10:0:0:70:3:1:1")) { it.setPuzzleNum(5) }
        val file = File(unity.activity.filesDir.parent, "Admon/tracking_data.bin")
        // Waiting for the tracked failure first means the load attempt has already ended, so the
        // absence check below is not made too early.
        unity.waitFor("Oblatec load failure tracked", 30) {
            file.exists() && "\"c\":\"load_fail\"" in file.readText()
        }
        // The message list is passed as the failure text, so a failing run shows what Unity did
        // receive.
        assertFalse(unity.toUnity.toString(), unity.toUnity.any { it.startsWith("A.onAudioAdLoaded") })
    }
}
