/*
 * Builds an AdMob request with a floor of "1.15" and reads the AdMob adapter's extras bundle back.
 * The value must be 115, where truncating the product would give 114.
 */
package `in`.mellavo.admon.adSources.admob

import android.app.Application
import com.google.ads.mediation.admob.AdMobAdapter
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The CPM floor goes to AdMob in whole cents ("rusd"). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdmobFunctionalityTest {

    @Test
    fun floorIsSentInWholeCents() {
        // Only the construction of UnityStart matters here; the object itself is never used.
        UnityStart()
        // 1.15 * 100 is 114.999... as a double
        val extras = AdmobFunctionality.createAdRequestWithConsentParams("1.15", "fm1", "AMBN0").build()
            .getNetworkExtrasBundle(AdMobAdapter::class.java)
        assertEquals("115", extras.getString("rusd"))
    }
}
