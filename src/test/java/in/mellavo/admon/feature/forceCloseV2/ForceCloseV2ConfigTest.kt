package `in`.mellavo.admon.feature.forceCloseV2

import android.app.Application
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.unity.UnityAdmonConfig
import `in`.mellavo.admon.unity.UnityAdmonConfigProxy
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Force close v2: each placement's experiment picks its runtime set; times are kept per placement and ad type. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ForceCloseV2ConfigTest {

    @Test
    fun experimentVariantPicksTheRuntimeSetOfItsPlacement() = runBlocking {
        val variants = mapOf("admon_inter_force_close_x_button" to 2, "admon_w2e_force_close_x_button" to 1)
        val runtimes = mapOf(
            // Interstitials, set 2: normal close after 30 then 45 s, X button after 5 s.
            "admon_inter_force_close_x_button_set2" to "1:0:1_1:it@30*45:all:1:0:1_1:it@5:all:none:none",
            // Videos, set 1: the normal close is switched off, the X button is on for non-payers.
            "admon_w2e_force_close_x_button_set1" to "0:0:1_1:rv@20:all:1:0:0_1:rv@8:all:none:none",
        )
        AdmonMediation.instance.admonConfig = UnityAdmonConfig(Proxy.newProxyInstance(
            UnityAdmonConfigProxy::class.java.classLoader, arrayOf(UnityAdmonConfigProxy::class.java)
        ) { _, method, args ->
            when {
                method.name == "featureForceClose" -> true
                method.name == "getExperimentVariant" -> variants[args[0]] ?: 0
                method.name == "getRuntime" -> runtimes[args[0]] ?: ""
                method.returnType == Boolean::class.javaPrimitiveType -> false
                method.returnType == String::class.java -> ""
                method.returnType == Int::class.javaPrimitiveType -> 0
                method.returnType == Long::class.javaPrimitiveType -> 0L
                method.returnType == Double::class.javaPrimitiveType -> 0.0
                else -> null
            }
        } as UnityAdmonConfigProxy)

        val controller = ForceCloseV2Controller()
        controller.initialize()

        // Placements whose experiment is in control (mid puzzle, back to back) add nothing.
        assertEquals(
            mapOf(
                "interstitials_it" to listOf("30", "45"),
                "interstitials_it_x_button" to listOf("5"),
                "videos_rv_x_button" to listOf("8"),
            ),
            controller.placementsForceCloseTimeMap,
        )
    }
}
