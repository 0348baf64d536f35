/*
 * Builds a host config from a dynamic proxy over UnityAdmonConfigProxy and turns on a single
 * feature by its flag, variant and runtime. It then runs the feature controller's initialize and
 * reads back the session JSON. hostConfig answers getRuntime and getExperimentVariant from the
 * given maps, returning an empty string or 0 for a missing key. Any other boolean method is true
 * only if its name is in flags. Remaining methods return an empty or zero value of their type, or
 * null otherwise. The test checks the no-ads pricing block and the exact set of blocks present.
 */
package `in`.mellavo.admon.feature

import android.app.Activity
import android.app.Application
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.unity.UnityAdmonConfig
import `in`.mellavo.admon.unity.UnityAdmonConfigProxy
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Feature start-up: features turn on by their flags and runtimes and fill the session data Unity gets. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeatureStartupTest {

    private fun hostConfig(flags: Set<String>, variants: Map<String, Int>, runtimes: Map<String, String>) =
        UnityAdmonConfig(Proxy.newProxyInstance(
            UnityAdmonConfigProxy::class.java.classLoader, arrayOf(UnityAdmonConfigProxy::class.java)
        ) { _, method, args ->
            when {
                // args[0] is the key passed to the config method.
                method.name == "getRuntime" -> runtimes[args[0]] ?: ""
                method.name == "getExperimentVariant" -> variants[args[0]] ?: 0
                // Boolean methods act as feature flags looked up by method name, so the flag set
                // turns on only the methods named in it.
                method.returnType == Boolean::class.javaPrimitiveType -> method.name in flags
                method.returnType == String::class.java -> ""
                method.returnType == Int::class.javaPrimitiveType -> 0
                method.returnType == Long::class.javaPrimitiveType -> 0L
                method.returnType == Double::class.javaPrimitiveType -> 0.0
                else -> null
            }
        } as UnityAdmonConfigProxy)

    @Test
    fun flaggedFeatureWithItsRuntimeAddsItsSessionBlock() = runBlocking {
        AdmonMediationSettings.instance.activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val admon = AdmonMediation.instance
        // The runtime key carries the variant number, 2, after "_set_".
        admon.admonConfig = hostConfig(
            flags = setOf("featureNoAdsPricingEnabled"),
            variants = mapOf("admon_no_ads_pricing" to 2),
            runtimes = mapOf("admon_no_ads_pricing_set_2" to "2_1:30_7:300_100:4.99_1.99:1_0"),
        )

        admon.featureController.initialize()
        // The controller is handed an empty JSON object and returns the blocks the features add to
        // it.
        val session = admon.featureController.getSessionData(JsonObject(emptyMap()))

        // Packs come sorted by position. Of the features that are off, only the letter reveal reports
        // itself, as disabled.
        val packs = session["noAdsPricing"]!!.jsonObject
        // The runtime lists the packs as 2_1, 30_7 and 4.99_1.99. Sorting by position reorders
        // every array the same way, giving positions [1,2], days [7,30] and prices [1.99,4.99].
        // The pack at position 2 therefore has 30 days at 4.99.
        assertEquals(listOf(1, 2), packs["napp"]!!.jsonArray.map { it.jsonPrimitive.content.toInt() })
        assertEquals(listOf(7, 30), packs["napd"]!!.jsonArray.map { it.jsonPrimitive.content.toInt() })
        assertEquals(listOf(1.99, 4.99), packs["nappr"]!!.jsonArray.map { it.jsonPrimitive.content.toDouble() })
        assertEquals(setOf("noAdsPricing", "w2eLetterRevealV2"), session.keys)
        assertEquals("false", session["w2eLetterRevealV2"]!!.jsonObject["fe"]!!.jsonPrimitive.content)
    }
}
