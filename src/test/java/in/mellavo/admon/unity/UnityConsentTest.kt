/*
 * Starts the ad layer with hasConsent answered false. It then checks that granting and revoking
 * consent through the bridge changes both the mediation's consent status and AppLovin's privacy
 * setting for the activity. The final debugger call has no assertion, so the test passes as long
 * as that call does not throw.
 */
package `in`.mellavo.admon.unity

import android.app.Application
import com.applovin.sdk.AppLovinPrivacySettings
import `in`.mellavo.admon.AdmonMediation
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Unity's consent calls reach the mediation network; the debugger call is passed on without failing. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UnityConsentTest {
    @Test
    fun grantAndRevokeConsent() {
        val unity = UnityStart(mapOf("hasConsent" to false))
        val mediation = AdmonMediation.instance.mediation
        assertFalse(mediation.getConsentStatus())

        unity.bridge.grantConsent()
        assertTrue(mediation.getConsentStatus())
        assertTrue(AppLovinPrivacySettings.hasUserConsent(unity.activity))

        unity.bridge.revokeConsent()
        assertFalse(mediation.getConsentStatus())
        assertFalse(AppLovinPrivacySettings.hasUserConsent(unity.activity))
        unity.bridge.showMediationDebugger()
    }
}
