/*
 * Builds a Robolectric activity, records it as the last activity and initializes the Unity bridge
 * with a config and three listener sets built as dynamic proxies. The config proxy answers from a
 * map of defaults overlaid by the caller's answers. Each listener proxy appends its call, with a
 * prefix and the arguments, to toUnity. The before hook runs after the callbacks are set and
 * before initialize. The constructor returns only once an M.onInitialized call with a brace-led
 * argument has been recorded.
 */
package `in`.mellavo.admon.unity

import android.app.Activity
import android.app.ActivityManager
import android.os.Looper
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.unity.callbacks.UnityAudioMediationListeners
import `in`.mellavo.admon.unity.callbacks.UnityFeatureListeners
import `in`.mellavo.admon.unity.callbacks.UnityMediationListeners
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/** Starts the ad layer as Unity does (see UnityAdmonMediationTest) and records what comes back to Unity. */
class UnityStart(answers: Map<String, Any> = emptyMap(), before: (UnityAdmonMediation) -> Unit = {}) {
    val toUnity = CopyOnWriteArrayList<String>()
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val bridge = UnityAdmonMediation.instance

    // Every interface method goes to answer under its name; for a one-argument method starting
    // with get, the argument is appended, so getX called with k is looked up as "getX(k)". A null
    // answer is replaced by false, zero, an empty string or an empty array to match the return
    // type. A proxy returning null for a primitive return type would throw.
    private inline fun <reified T> unityProxy(crossinline answer: (String, Array<Any?>?) -> Any?): T =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, m, args ->
            answer(m.name + (if (m.parameterCount == 1 && m.name.startsWith("get")) "(${args!![0]})" else ""), args)
                ?: when (m.returnType) {
                    java.lang.Boolean.TYPE -> false
                    Integer.TYPE -> 0
                    java.lang.Long.TYPE -> 0L
                    java.lang.Double.TYPE -> 0.0
                    String::class.java -> ""
                    Array<String>::class.java -> arrayOf<String>()
                    else -> null
                }
        } as T

    // Returns null so the proxy falls through to the default for the return type. Arguments are
    // joined as (a,b), and a call without arguments gets no parentheses.
    private fun recorder(prefix: String): (String, Array<Any?>?) -> Any? = { name, args ->
        toUnity.add(prefix + name + (args?.joinToString(",", "(", ")") ?: ""))
        null
    }

    // The memory values are in bytes: shl 20 multiplies by 1,048,576, so 2048L shl 20 is 2 GiB.
    init {
        // a device reports its memory (2 GB of 4 GB free); Robolectric's reports none
        shadowOf(activity.getSystemService(ActivityManager::class.java)).setMemoryInfo(ActivityManager.MemoryInfo()
            .apply { availMem = 2048L shl 20; totalMem = 4096L shl 20; threshold = 256L shl 20 })
        AdmonMediationSettings.setLastActivity(activity)
        // The caller's answers come after the plus, so their keys replace the defaults, e.g.
        // hasConsent mapped to false. logException maps to Unit only so the lookup is non-null;
        // for a method with no return value the proxy's result is ignored.
        val given = mapOf<String, Any>("gameId" to 8, "trackingId" to "t-1", "userHashParams" to "{}", "hasConsent" to true,
            "mediationInterstitialEnabled" to true, "mediationRewardedVideoEnabled" to true,
            "mediationBannerEnabled" to true, "logException" to Unit) + answers
        val config = unityProxy<UnityAdmonConfigProxy> { name, _ -> given[name] }
        bridge.setCallbacks(unityProxy<UnityMediationListeners>(recorder("M.")),
            unityProxy<UnityFeatureListeners>(recorder("F.")), unityProxy<UnityAudioMediationListeners>(recorder("A.")))
        before(bridge)
        bridge.initialize(UnityAdmonConfig(config))
        waitFor("initialized") { toUnity.any { it.startsWith("M.onInitialized({") } }
    }

    // done is checked once before the loop, so a condition that is already true returns without
    // idling. Each round then runs the main looper's pending tasks and sleeps 20 ms. At the
    // deadline, the assertion message lists everything sent to Unity so far.
    fun waitFor(what: String, seconds: Int = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        var happened = done()
        while (System.currentTimeMillis() < end && !happened) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            happened = done()
        }
        assertTrue("$what did not happen; to Unity: $toUnity", happened)
    }
}
