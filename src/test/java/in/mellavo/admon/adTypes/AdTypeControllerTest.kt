/*
 * Drives AdTypeController for ad type 4 against a fixed runtime, AoRuntime, and a recording model,
 * Model. The model logs the units it is asked to initialize and reports whatever loaded count the
 * test sets. initialize wires the runtime and model in. initializeAdUnits may finish its work
 * after it returns, so the first test polls the model for completion. The tests check three
 * things: how many units one session initializes, that a runtime which fails to load leaves the
 * controller off, and how the loaded count selects a request bucket with its reload cap, floor,
 * ceiling and destroy eligibility.
 */
package `in`.mellavo.admon.adTypes

import android.app.Activity
import `in`.mellavo.admon.AdmonConfig
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class AdTypeControllerTest {

    /** App-open runtime as a loaded config set gives it; loaded = false is a user with no variant. */
    private class AoRuntime(private val loaded: Boolean) : AdTypeRuntime(4) {
        /**
         * When loaded is false it returns (false, "null") and sets no field. Otherwise it fills
         * the protected fields and returns (true, "set1"). The bucket lists are read by index: the
         * tests show that 1 loaded unit picks index 0 (cap 3, floor 1.0) and 2 loaded units pick
         * index 1 (cap 1, floor 1.5, ceiling 3.0).
         */
        override fun loadRuntime(): Pair<Boolean, String> {
            if (!loaded) return Pair(false, "null")
            _runtimeId = 0
            _adUnitsToInit = listOf("MXAO0", "AMAO0", "MXAO1")
            _minMemoryBucket = listOf(0)
            _maxAdUnitsBucket = listOf(2)
            _timeToInitialize = 0
            _adLoadedBuckets = listOf(0, 2)
            _bucketReloadCap = listOf(3, 1)
            _bucketFloorMultiplier = listOf(listOf(1.0), listOf(1.5))
            _bucketCeilMultiplier = listOf(listOf(4.0), listOf(3.0))
            return Pair(true, "set1")
        }
    }

    /** The ad type's model: records what the controller asks of it. */
    private class Model : AdTypeInterface {
        /**
         * The list is synchronized and the completion field is volatile because the controller may
         * call the model off the test thread while the test is polling these fields.
         */
        val initialized: MutableList<String> = Collections.synchronizedList(mutableListOf())
        /**
         * -1 means "not finished yet"; the wait loop keeps going while the value is negative.
         */
        @Volatile var initCompletedWith = -1
        var loaded = 0

        /**
         * Names come back unchanged and every delay is 0, so the init order the test sees is the
         * controller's own and no unit waits.
         */
        override fun getAdUnitNamesToInit(adUnitsToInit: List<String>): List<String> = adUnitsToInit
        override fun getAdUnitInitDelays(adUnitsToInit: List<String>): List<Int> = adUnitsToInit.map { 0 }
        override suspend fun initializeAdUnit(adUnitName: String, trackingData: String, sendInitTracking: Boolean, timeToInitialize: Int) {
            initialized.add(adUnitName)
        }
        override suspend fun onAdUnitsInitialized(maxAdUnitsToInit: Int) {
            initCompletedWith = maxAdUnitsToInit
        }
        /**
         * The test sets loaded directly to choose a bucket; the post-bid argument is ignored.
         */
        override fun getLoadedAdUnitCount(shouldConsiderPostBidAdUnits: Boolean): Int = loaded
    }

    /** A game config with multi mediation off (the default), which the controller asks for its log prefix. */
    private class GameConfig : AdmonConfig() {
        override fun trackingId() = "t"
        override fun getRuntime(key: String) = ""
        override fun userHashParams() = ""
        override fun hasConsent() = true
        override fun installTimestamp() = 0L
        override fun walletBalance() = 0
        override fun purchaseTimestamp() = 0L
        override fun isSubscriber() = false
        override fun totalIAPAmount() = 0.0
        override fun getExperimentVariant(key: String) = 0
        override fun syncId() = ""
        override fun logException(e: Exception) {}
        override fun gameId() = 8
    }

    @Before
    fun setActivity() {
        // Available memory is read through the game's activity.
        AdmonMediationSettings.setActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        // The config is set on the shared instance before any controller is built, so every test's
        // controller reads this config.
        AdmonMediation.instance.admonConfig = GameConfig()
    }

    @Test
    fun initializesTheSessionsShareOfAdUnitsOneAfterAnother() = runBlocking {
        val model = Model()
        val controller = AdTypeController()
        controller.initialize(4, model, AoRuntime(true))
        assertTrue(controller.isFeatureEnabled)

        controller.initializeAdUnits()
        // The loop polls every 20 ms for up to five seconds until onAdUnitsInitialized records a
        // value, because the units may still be initializing after initializeAdUnits returns.
        val end = System.currentTimeMillis() + 5000
        while (model.initCompletedWith < 0 && System.currentTimeMillis() < end) Thread.sleep(20)

        // maxAdUnitsBucket allows two of the three configured units this session.
        assertEquals(listOf("MXAO0", "AMAO0"), model.initialized.toList())
        // The count handed to the model is the session cap of 2, not the 3 configured units.
        assertEquals(2, model.initCompletedWith)
    }

    @Test
    fun aUserWithoutRuntimeVariantKeepsTheAdTypeOff() = runBlocking {
        val model = Model()
        val controller = AdTypeController()
        controller.initialize(4, model, AoRuntime(false))
        // Calling initializeAdUnits after a failed runtime load still initializes nothing.
        controller.initializeAdUnits()

        assertFalse(controller.isFeatureEnabled)
        assertTrue(model.initialized.isEmpty())
        assertNull(controller.calculateAndGetRequestBucketData())
        assertFalse(controller.getDestroyEligibility())
    }

    @Test
    fun requestBucketAndDestroyEligibilityFollowTheLoadedCount() = runBlocking {
        val model = Model()
        val controller = AdTypeController()
        controller.initialize(4, model, AoRuntime(true))

        // With 1 loaded unit the count is below the second threshold (2) in the loaded-bucket
        // list, so bucket 0 applies. The floor comes back as the string form of the multiplier.
        model.loaded = 1
        val low = controller.calculateAndGetRequestBucketData()!!
        assertEquals(0, low.bucketIndex)
        assertEquals(3, low.reloadCap)
        assertEquals("1.0", low.floor)
        assertFalse(controller.getDestroyEligibility())

        // At 2 loaded units the second threshold is reached, so every value comes from index 1 of
        // the runtime lists.
        model.loaded = 2
        val high = controller.calculateAndGetRequestBucketData()!!
        assertEquals(1, high.bucketIndex)
        assertEquals(1, high.reloadCap)
        assertEquals("1.5", high.floor)
        assertEquals("3.0", high.ceiling)
        // At the session's two units a loaded one may be destroyed for a reload.
        assertTrue(controller.getDestroyEligibility())
    }
}
