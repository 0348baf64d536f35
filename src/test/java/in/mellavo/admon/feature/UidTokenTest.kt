/*
 * Builds a dynamic-proxy config that answers the UID feature flags and an email, starts the
 * feature controller and lets its main-looper work run, then checks three things: the token
 * derived from the normalised email's SHA-256 hash, that it is handed out for one network name and
 * not another, and that pushing tokens reaches InMobi's unified id.
 */
package `in`.mellavo.admon.feature

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.inmobi.sdk.InMobiSdk
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.unity.UnityAdmonConfig
import `in`.mellavo.admon.unity.UnityAdmonConfigProxy
import java.lang.reflect.Proxy
import java.security.MessageDigest
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** UID2: the user's normalised, hashed email gets a token that goes only to the runtime's networks. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UidTokenTest {

    /**
     * The body ends with assertEquals, so runBlocking yields Unit and JUnit sees a void test
     * method.
     */
    @Test
    fun tokenFromTheNormalisedEmailReachesEligibleNetworksOnly() = runBlocking {
        AdmonMediationSettings.instance.activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val admon = AdmonMediation.instance
        // Any method not named below returns a zero-like default for its return type, so every
        // other Boolean flag reads false.
        admon.admonConfig = UnityAdmonConfig(Proxy.newProxyInstance(
            UnityAdmonConfigProxy::class.java.classLoader, arrayOf(UnityAdmonConfigProxy::class.java)
        ) { _, method, args ->
            when (method.name) {
                "featureUIDIntegration", "hasConsent" -> true
                "userEmail" -> " John.Doe+games@Gmail.com"
                "getExperimentVariant" -> if (args[0] == "admon_uid_integration") 1 else 0
                "getRuntime" -> if ((args[0] as String).startsWith("admon_uid_integration_var")) "im|pr:0" else ""
                else -> when (method.returnType) {
                    // Returning null for a primitive return type would make the proxy throw a
                    // NullPointerException on unboxing, so each primitive gets its own default.
                    Boolean::class.javaPrimitiveType -> false
                    String::class.java -> ""
                    Int::class.javaPrimitiveType -> 0
                    Long::class.javaPrimitiveType -> 0L
                    Double::class.javaPrimitiveType -> 0.0
                    else -> null
                }
            }
        } as UnityAdmonConfigProxy)

        admon.featureController.initialize()
        // Robolectric's paused main looper runs posted tasks only when idled, so work that
        // initialize posts happens here.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(Looper.getMainLooper()).idle()

        // Gmail addresses lose dots and the +suffix before hashing; the UID2 stand-in derives its
        // token from the hash it is sent.
        val hash = Base64.getEncoder().encodeToString(
            MessageDigest.getInstance("SHA-256").digest("johndoe@gmail.com".toByteArray())
        )
        // The expected value is rebuilt from the Base64 text of the digest of the normalised
        // address, then the hex of that string's hashCode.
        val token = AndroidUIDIntegration.token
        assertEquals("UID2-" + Integer.toHexString(hash.hashCode()), token)

        // The runtime lists "im", so that name gets the token while "al" gets an empty string;
        // setUidTokenToNetworks then pushes it, checked through InMobiSdk's publisher-provided
        // unified id under the uidapi.com key.
        val uid = admon.featureController.uidIntegration
        assertEquals(token, uid.getUidToken("im"))
        assertEquals("", uid.getUidToken("al"))
        uid.setUidTokenToNetworks()
        assertEquals(token, InMobiSdk.publisherProvidedUnifiedId.getString("uidapi.com"))
    }
}
