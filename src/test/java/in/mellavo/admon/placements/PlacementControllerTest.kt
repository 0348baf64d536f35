package `in`.mellavo.admon.placements

import android.app.Application
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.unity.UnityStart
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A placement evaluated again drops the ad types whose sub-feature no longer passes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlacementControllerTest {

    @Test
    fun interstitialsLeaveTheRewardedPlacementOnceNoLongerEligible() = runBlocking {
        UnityStart()
        val runtime = object : PlacementRuntime(3) {
            override fun loadRuntime(): Boolean { _runtimeId = 1; return true }
        }
        val mediation = AdmonMediation.instance.mediation
        val rewarded = mediation.getAdUnitNamesForAdType("REWARDED")
        val interstitials = mediation.getAdUnitNamesForAdType("INTERSTITIAL")
        assertTrue(interstitials.isNotEmpty())
        val placement = PlacementController()

        // interstitials may show in the rewarded placement from calendar day 0
        runtime._adTypesToShow = mapOf("IT" to listOf(0, 0))
        placement.initialize(3, runtime)
        assertEquals((rewarded + interstitials).toSet(), placement.getAdUnitsToShow().toSet())

        // the rule is switched off (-1): only rewarded ad units are left
        runtime._adTypesToShow = mapOf("IT" to listOf(-1, -1))
        placement.initialize(3, runtime)
        assertEquals(rewarded.toSet(), placement.getAdUnitsToShow().toSet())
    }
}
