/*
 * Starts the game through UnityStart with audio ads on and a local HTTP server that serves one ad.
 * It then checks that a screen change to GamePlay leads to a displayed audio ad whose view is
 * placed inside the activity's ad rectangle. startAdServer runs before UnityStart. It starts the
 * server on a free loopback port, writes the server's URLs into the SDK's shared preferences and
 * gives the active network internet capabilities. The server answers the request path with the ad
 * JSON and every other path with 204 and no body. The server is stopped after each test.
 */
package `in`.mellavo.admon.audio.evtaVio

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.ViewGroup
import com.sun.net.httpserver.HttpServer
import `in`.mellavo.admon.unity.UnityStart
import `in`.mellavo.wordbingo.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.InetSocketAddress

/**
 * The mediated layer (admon_audio_mediation) picks EvtaVio: its skippable banner is laid over the activity
 * and plays an ad from an ad server on this machine (the SDK's request URL is a stored setting).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AndroidEvtaVioMediationTest {
    /**
     * Port 0 lets the system choose a free port; the real port is read back from server.address
     * when the URLs are built.
     */
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @After
    fun stopServer() = server.stop(0)

    private fun startAdServer() {
        val base = "http://127.0.0.1:${server.address.port}"
        // The creative URL points back at this server. Only the request path returns a body, so
        // the audio file request gets an empty 204.
        val ad = """{"id":"req-1","ad_unit":{"id":"skippable_320x50","placement":"FOREGROUND","banner_size":"MOBILE_LEADERBOARD"},
          "ads":[{"id":"ad-1","ecpm":{"value":2500000,"currency":"USD"},
            "creative":{"url":"$base/audio.mp3","mime_type":"audio/mpeg","duration":3000,"tracking_events":{}},
            "verification":{"type":"omid","nodes":[]},"tracking_events":{"acknowledged":[]},
            "features":{"progressbar":{"duration":{"time":3,"unit":"s"},"initial_value":{"time":0,"unit":"s"}},
              "countdown":{"initial_value":{"time":3,"unit":"s"}},"skip":{"delay":{"time":1,"unit":"s"}},
              "mute":{"delay":{"time":60,"unit":"s"}},"playback":{"volume_threshold":0}}}]}""".toByteArray()
        server.createContext("/") { exchange ->
            val body = if (exchange.requestURI.path == "/v2/aaf/requests") ad else ByteArray(0)
            // A length of -1 tells HttpServer that no body follows, which is what a 204 needs; 200
            // answers send the exact byte count.
            exchange.sendResponseHeaders(if (body.isEmpty()) 204 else 200, if (body.isEmpty()) -1 else body.size.toLong())
            if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
            exchange.close()
        }
        server.start()
        val app = RuntimeEnvironment.getApplication()
        // commit, unlike apply, finishes writing before it returns, so the URLs and timeout are
        // stored before start-up begins.
        app.getSharedPreferences("EVTAVIO_PREFERENCES", Context.MODE_PRIVATE).edit()
            .putString("non_tracking_url", "$base/v2/aaf/requests").putString("error_url", "$base/v2/errors")
            .putInt("request_timeout", 5).commit()
        // Adding INTERNET and VALIDATED to the active network's capabilities makes any
        // connectivity check against it under Robolectric see usable internet.
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @Test
    fun mediatedLayerPlaysEvtaVioBannerOverActivity() {
        startAdServer()
        val unity = UnityStart(mapOf("gameId" to 9, "featureAudioAdsEnabled" to true,
            "mediationInterstitialEnabled" to false, "mediationRewardedVideoEnabled" to false, "mediationBannerEnabled" to false,
            "getAudioTriggerScreens" to arrayOf("GamePlay"),
            "getExperimentVariant(admon_audioads)" to 1, "getExperimentVariant(admon_audio_mediation)" to 1,
            // ad switch 1, payers 0_1, from puzzle 0, 1 ad a puzzle, day 0, no cooldowns, 3 s toaster, sound on
            "getRuntime(admon_audio_var1)" to "1:0_1:0:1:0:0_0_0:120_60_10:0:0:70:3:1:1",
            // both SDKs, any volume, EvtaVio first above CPM -1, mediation logic on
            "getRuntime(admon_audio_mediation_var1)" to "1_1_1:-1:20:1.1:3:0:1:-1.0:1")) { it.setPuzzleNum(5) }
        // A fixed three-second pause gives start-up time to run before the screen change; nothing
        // here signals that start-up has finished.
        Thread.sleep(3000)
        // GamePlay is the one listed trigger screen. Sound is on and the puzzle number 5 matches
        // setPuzzleNum.
        unity.bridge.onAction("{\"action\":\"onScreenChange\",\"currScreen\":\"GamePlay\",\"isPopup\":false,\"soundStatus\":true,\"puzzleNum\":5}")
        unity.waitFor("A.onAudioAdDisplayed", 30) { unity.toUnity.any { it.startsWith("A.onAudioAdDisplayed") } }
        // A child inside the rectangle shows that the ad's view was laid over the activity, not
        // just reported.
        assertTrue(unity.activity.findViewById<ViewGroup>(R.id.evtavio_ad_rectangle)!!.childCount > 0)
    }
}
