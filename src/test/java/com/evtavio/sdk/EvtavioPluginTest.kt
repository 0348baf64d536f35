/*
 * Drives the ad plugin end to end against a loopback HTTP server. startPlugin points the stored
 * ad-request and error URLs at that server, marks the network as validated, initializes the plugin
 * and attaches a Recorder. Every test asserts on the Recorder's "kind:value" log. The server
 * answers ad requests with an empty 204 until adAvailable is set, then with the JSON from adJson,
 * whose tracking URLs lead back to /t/<event>, so the hits list shows which events fired. Playback
 * and networking run off the test thread, so waitFor and the polling loops alternately advance the
 * Robolectric main looper and sleep in real time until an expected event or view state appears.
 */
package com.evtavio.sdk

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.evtavio.sdk.data.callbacks.AdPlaybackStatus
import com.evtavio.sdk.data.callbacks.EvtavioAdData
import com.evtavio.sdk.data.callbacks.EvtavioAdEcpm
import com.evtavio.sdk.data.callbacks.EvtavioAdSequence
import com.evtavio.sdk.data.enums.BannerSize
import com.evtavio.sdk.data.enums.FailureReason
import com.evtavio.sdk.data.enums.InitializationStatus
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.models.BannerConfiguration
import com.evtavio.sdk.data.models.CountdownConfiguration
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.data.models.ReportAdConfiguration
import com.evtavio.sdk.data.models.SkippableBannerAdConfiguration
import com.evtavio.sdk.data.network.RemoteDataSource
import com.evtavio.sdk.interfaces.managers.IEvtavioCallback
import com.evtavio.sdk.interfaces.utility.IEvtavioApi
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EvtavioPluginTest {

    /**
     * Turns each callback into a "kind:value" string; for example, onAdPaid with an ecpm of 2.5
     * becomes "paid:2.5". The data-available and click callbacks are not recorded, so no test can
     * assert on them.
     */
    private class Recorder : IEvtavioCallback {
        /**
         * Synchronized because callbacks can arrive on SDK threads while the test thread reads and
         * searches the list.
         */
        val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
        override fun onSDKInitialized(initializationStatus: InitializationStatus) { events.add("init:$initializationStatus") }
        override fun onAdDataAvailable(adData: EvtavioAdData) {}
        override fun onAdPlaybackStatusChanged(adSequence: EvtavioAdSequence?, adPlaybackStatus: AdPlaybackStatus) { events.add("status:$adPlaybackStatus") }
        override fun onAdPlaybackPaused(pauseAdEnum: PauseAdEnum) { events.add("paused:$pauseAdEnum") }
        override fun onAdPaid(evtavioAdEcpm: EvtavioAdEcpm) { events.add("paid:${evtavioAdEcpm.ecpm}") }
        override fun onAdFailed(adUnitId: String, failureReason: FailureReason) { events.add("failed:$adUnitId:$failureReason") }
        override fun onAdClicked(adUnitId: String) {}
    }

    /**
     * Bound to loopback on port 0 so the OS picks a free port, which base() reads back. It is
     * created with the test instance but serves nothing until startAdServer starts it.
     */
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * Request paths in arrival order, covering the ad-request, error and tracking endpoints alike.
     */
    private val hits: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val errorBodies: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /**
     * Volatile because the test thread sets it while the server's handler thread reads it on each
     * request.
     */
    @Volatile private var adAvailable = false

    /** The plugin and its manager are process singletons; each test starts them afresh on its own application. */
    @Before
    fun resetSingletons() {
        // Both owners keep a private static field named instance, so it is reached by reflection
        // and set with a null receiver.
        for (owner in listOf(EvtavioPlugin::class.java, com.evtavio.sdk.managers.EvtavioPluginManager::class.java)) {
            owner.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }

    @After
    fun stopServer() {
        // Stops without delay. The player's failWithError hook is static, so it is cleared here
        // rather than left set for later tests.
        server.stop(0)
        androidx.media3.exoplayer.ExoPlayer.failWithError = null
    }

    private fun base() = "http://127.0.0.1:${server.address.port}"

    private fun adJson(): String {
        // For the name start this yields "start":[<base>/t/start], one tracking URL per event
        // name, all served by the local server.
        val t = { name: String -> "\"$name\":[\"${base()}/t/$name\"]" }
        val time = { v: Int, u: String -> "{\"time\":$v,\"unit\":\"$u\"}" }
        // One ad with an ecpm value of 2500000, a 3000 duration that matches the 3 s progress bar
        // and countdown, and a 1 s skip delay. The play test's paid:2.5, the skip button before
        // FINISHED, and the ad-1 id in error bodies all rest on these values.
        return """{"id":"req-1","ad_unit":{"id":"skippable_320x50","placement":"FOREGROUND","banner_size":"MOBILE_LEADERBOARD"},
          "ads":[{"id":"ad-1","ecpm":{"value":2500000,"currency":"USD"},
            "creative":{"url":"${base()}/audio.mp3","mime_type":"audio/mpeg","duration":3000,
              "tracking_events":{${listOf("attempt_start", "impression", "start", "first_quartile", "midpoint", "third_quartile", "complete", "pause", "resume", "cancel", "skip", "stop", "mute", "unmute").joinToString(",") { t(it) }}}},
            "verification":{"type":"omid","nodes":[]},
            "tracking_events":{"acknowledged":[]},
            "features":{"progressbar":{"duration":${time(3, "s")},"initial_value":${time(0, "s")}},
              "countdown":{"initial_value":${time(3, "s")}},"skip":{"delay":${time(1, "s")}},
              "mute":{"delay":${time(60, "s")}},"playback":{"volume_threshold":0}}}]}"""
    }

    private fun startAdServer() {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            // The error body is stored before the path is added to hits, so once waitForHits sees
            // /v2/errors its body is already in errorBodies.
            if (path == "/v2/errors") errorBodies.add(exchange.requestBody.bufferedReader().readText())
            hits.add(path)
            // Only the ad-request endpoint ever returns content, and only while adAvailable is
            // set; every other path gets an empty body.
            val body = if (path == "/v2/aaf/requests" && adAvailable) adJson().toByteArray() else ByteArray(0)
            // A length of -1 tells HttpServer there is no body. Empty answers are 200 for /t/
            // tracking paths and 204 otherwise, so an ad request with no ad comes back as 204 with
            // nothing to parse.
            exchange.sendResponseHeaders(if (body.isEmpty()) (if (path.startsWith("/t/")) 200 else 204) else 200, if (body.isEmpty()) -1 else body.size.toLong())
            if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
            exchange.close()
        }
        server.start()
    }

    /**
     * Never asserts: it returns when the event appears or after 20 s of real time, and callers
     * check recorder.events afterwards.
     */
    private fun waitFor(recorder: Recorder, event: String) {
        val deadline = System.currentTimeMillis() + 20_000
        do {
            // Each pass advances the main-looper clock by 50 ms and then sleeps 10 ms of real
            // time, so both main-thread tasks and work on network or player threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        } while (event !in recorder.events && System.currentTimeMillis() < deadline)
    }

    private fun startPlugin(recorder: Recorder, backgroundMode: Boolean = false): EvtavioPlugin {
        startAdServer()
        val app = RuntimeEnvironment.getApplication()
        // Written before initialize, so the ad-request and error URLs point at the local server
        // from the plugin's first call.
        app.getSharedPreferences("EVTAVIO_PREFERENCES", Context.MODE_PRIVATE).edit()
            .putString("non_tracking_url", "${base()}/v2/aaf/requests").putString("error_url", "${base()}/v2/errors")
            .putInt("request_timeout", 5).commit()
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        // The active network is given internet and validated capabilities so the plugin sees a
        // working connection.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val plugin = EvtavioPlugin.initialize(app, "test-api-key", backgroundMode)
        plugin.setCallbacks(recorder)
        // Runs the queued main-thread work, which is why the play test can assert init:SUCCESS as
        // soon as this returns.
        shadowOf(Looper.getMainLooper()).idle()
        return plugin
    }

    private fun skippableConfig(): SkippableBannerAdConfiguration {
        // Views need a live activity context. Each call builds a fresh set, while the play test
        // reuses one set for both of its requests.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        return SkippableBannerAdConfiguration(
            BannerConfiguration(BannerSize.MOBILE_LEADERBOARD, FrameLayout(activity)),
            CountdownConfiguration(TextView(activity), ProgressBar(activity)),
            ReportAdConfiguration(ImageView(activity), Button(activity)),
            View(activity), View(activity), View(activity)
        )
    }

    private fun waitForHits(vararg paths: String) {
        val deadline = System.currentTimeMillis() + 5_000
        // Only sleeps and never advances the main looper, so it waits on requests already under
        // way. The assertion message lists every hit seen.
        while (!hits.containsAll(paths.toList()) && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(hits.toString(), hits.containsAll(paths.toList()))
    }

    /**
     * Start, then two ad requests against an ad server on this machine (the non-tracking URL is a
     * stored setting): "no ad" fails the request; an ad plays with its banner, countdown and (after
     * the 1 s skip delay) skip button to its end, and fires its tracking.
     */
    @Test
    fun startThenNoAdFailsThenAnAdPlaysToTheEnd() {
        val recorder = Recorder()
        val plugin = startPlugin(recorder)
        // Before any ad is requested, the init result is the only recorded event.
        assertEquals(listOf("init:SUCCESS"), recorder.events)

        val config = skippableConfig()
        plugin.playAd(config, "skippable_320x50", Moment("0-1-0"))
        // The first request meets a 204 with no ad, which the plugin reports as REQUEST_FAILED.
        waitFor(recorder, "failed:skippable_320x50:REQUEST_FAILED")
        // An exact list, so the empty answer produced no status or paid event.
        assertEquals(listOf("init:SUCCESS", "failed:skippable_320x50:REQUEST_FAILED"), recorder.events)

        adAvailable = true
        plugin.playAd(config, "skippable_320x50", Moment("0-1-0"))
        waitFor(recorder, "status:STARTED")
        // Half a second of looper time lets the countdown and banner be drawn before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val countdown = config.countdownConfiguration.countdownText
        assertEquals(View.VISIBLE, countdown.visibility)
        assertTrue(countdown.text.isNotEmpty())
        assertTrue(config.bannerConfiguration.bannerContainer.childCount > 0)
        // AdTimer runs on the wall clock: the skip button appears once 1 s of the ad has played.
        val skipDeadline = System.currentTimeMillis() + 5_000
        while (config.skipButton.visibility != View.VISIBLE && System.currentTimeMillis() < skipDeadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        assertEquals(View.VISIBLE, config.skipButton.visibility)
        // The skip button shows after 1 s of a 3 s ad, so playback must still be under way here.
        assertTrue("status:FINISHED" !in recorder.events)
        waitFor(recorder, "status:FINISHED")
        // paid:2.5 is the 2500000 ecpm value from adJson scaled down by a million.
        assertTrue(recorder.events.toString(), recorder.events.containsAll(listOf("status:STARTED", "paid:2.5", "status:FINISHED")))
        assertTrue(recorder.events.indexOf("status:STARTED") < recorder.events.indexOf("status:FINISHED"))
        // These paths come from adJson's tracking URLs, proving the start, impression and complete
        // events were sent.
        waitForHits("/t/start", "/t/impression", "/t/complete")
    }

    /** A playing ad is paused, resumed and stopped through the plugin; each step is reported and tracked. */
    @Test
    fun pauseResumeAndStopAPlayingAd() {
        val recorder = Recorder()
        val plugin = startPlugin(recorder)
        adAvailable = true
        plugin.playAd(skippableConfig(), "skippable_320x50", Moment("0-1-0"))
        waitFor(recorder, "status:STARTED")

        plugin.pauseAd()
        waitFor(recorder, "paused:PauseMethodCalled")
        plugin.resumePausedAd()
        waitFor(recorder, "status:RESUMED")
        plugin.stopAd()
        waitFor(recorder, "status:STOPPED")

        // The filter keeps only these events in arrival order, so extra callbacks such as paid are
        // ignored. A missing, repeated or misordered step still fails, and the PAUSED status must
        // come before the paused callback.
        val order = listOf("status:STARTED", "status:PAUSED", "paused:PauseMethodCalled", "status:RESUMED", "status:STOPPED")
        assertEquals(recorder.events.toString(), order, recorder.events.filter { it in order })
        assertTrue("status:FINISHED" !in recorder.events)
        // The pause, resume and stop tracking URLs from adJson must each have been requested.
        waitForHits("/t/pause", "/t/resume", "/t/stop")
    }

    /**
     * An ad that became ready while the app was in the background starts playing when the app
     * comes back, before any start event; stopping it then ends it as STOPPED.
     */
    @Test
    fun anAdResumedFromTheBackgroundBeforeItsStartEventCanBeStopped() {
        val recorder = Recorder()
        val plugin = startPlugin(recorder)
        adAvailable = true
        plugin.pauseLifeCycle()
        val config = skippableConfig()
        plugin.playAd(config, "skippable_320x50", Moment("0-1-0"))
        // The ad's controls are set up (skip button hidden) in the same step that readies its player.
        val deadline = System.currentTimeMillis() + 20_000
        while (config.skipButton.visibility != View.GONE && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        // Drains the remaining main-looper work before the app returns to the foreground.
        shadowOf(Looper.getMainLooper()).idle()
        plugin.resumeLifeCycle()
        // Stop follows the resume at once, with no wait for a STARTED event.
        plugin.stopAd()
        waitFor(recorder, "status:STOPPED")
        assertTrue(recorder.events.toString(), "status:STOPPED" in recorder.events)
    }

    /** Background mode without the foreground-service permission fails the start and says so. */
    @Test
    fun backgroundModeWithoutPermissionReportsAFailedStart() {
        val recorder = Recorder()
        startPlugin(recorder, backgroundMode = true)
        waitFor(recorder, "init:FAILED")
        // An exact list, so the failure is the only init result, with no SUCCESS before it.
        assertEquals(listOf("init:FAILED"), recorder.events)
        // The failure is also posted to the error URL that startPlugin stored.
        waitForHits("/v2/errors")
    }

    /** A player error fails the ad as a playback failure and is reported, with the ad's id, to the error endpoint. */
    @Test
    fun playbackErrorFailsTheAdAndIsReported() {
        val recorder = Recorder()
        val plugin = startPlugin(recorder)
        adAvailable = true
        // A static hook on the player makes playback fail with this error code; stopServer clears
        // it.
        androidx.media3.exoplayer.ExoPlayer.failWithError = 4001
        plugin.playAd(skippableConfig(), "skippable_320x50", Moment("0-1-0"))
        waitFor(recorder, "failed:skippable_320x50:PLAYBACK_FAILED")

        assertTrue(recorder.events.toString(), "failed:skippable_320x50:PLAYBACK_FAILED" in recorder.events)
        assertTrue("status:FINISHED" !in recorder.events)
        waitForHits("/v2/errors")
        // The ad id from adJson as it appears inside a JSON error body.
        val withAdId = "\"ad\":{\"id\":\"ad-1\"}"
        val deadline = System.currentTimeMillis() + 5_000
        // Any of the posted error bodies may carry the id, so the loop waits until one does or 5 s
        // pass.
        while (errorBodies.none { withAdId in it } && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(errorBodies.toString(), errorBodies.any { withAdId in it })
    }

    /**
     * Availability and price come from the stored session ad units. The session host cannot be
     * reached here, and a failed session marks every unit available again but keeps its price.
     */
    @Test
    fun failedSessionMakesStoredUnitsAvailableAndKeepsTheirPrice() {
        // Stored before startPlugin, so the plugin starts with this unit marked unavailable at an
        // ecpm value of 1500000 in EUR.
        RuntimeEnvironment.getApplication().getSharedPreferences("EVTAVIO_PREFERENCES", Context.MODE_PRIVATE).edit()
            .putString("ad_units", """[{"id":"skippable_320x50","available":false,"caching_enabled":false,"ecpm":{"value":1500000,"currency":"EUR"}}]""")
            .commit()
        val plugin = startPlugin(Recorder())

        val deadline = System.currentTimeMillis() + 20_000
        // Polled because availability only changes once the session attempt has failed.
        while (!plugin.isAdAvailable("skippable_320x50") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        assertTrue(plugin.isAdAvailable("skippable_320x50"))
        val ecpm = plugin.getAdEcpm("skippable_320x50")
        // 1500000 reads back as 1.5, the same scale as 2500000 becoming 2.5 in the play test.
        assertEquals(1.5f, ecpm.value, 0.0001f)
        assertEquals("EUR", ecpm.currency)
        // A unit missing from storage gets an ecpm of 0 in USD rather than an error.
        assertEquals(0f, plugin.getAdEcpm("unknown_unit").value, 0f)
        assertEquals("USD", plugin.getAdEcpm("unknown_unit").currency)
    }

    /** An API built with no base URL still sends a call that carries an absolute URL. */
    @Test
    fun apiWithoutBaseUrlSendsToAnAbsoluteUrl() {
        startAdServer()
        // Built with a null argument, a timeout of 5 and an empty base URL. No plugin is started,
        // so the server sees only this call.
        val api = RemoteDataSource(null).buildApi(IEvtavioApi::class.java, 5, "")

        val response = runBlocking { api.sendPlaybackIntervalEvents("${base()}/t/start") }

        assertEquals(200, response.code())
        // The /t/ path answers 200 with no body, and it is the only request made.
        assertEquals(listOf("/t/start"), hits)
    }
}
