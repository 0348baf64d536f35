/*
 * Records a Robolectric activity through setLastActivity and checks that the device helpers read
 * from it. With both cellular and wifi transports on the active network, wifi is reported. With no
 * active network info, the device counts as offline and reports no_internet. A second test
 * configures a 600 by 1024 dp screen at mdpi and expects the tablet check to pass.
 */
package `in`.mellavo.admon.util

import android.app.Activity
import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import `in`.mellavo.admon.AdmonMediationSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The device getters read the activity that the app's lifecycle callback recorded. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceUtilTest {

    @Test
    fun networkTypeComesFromTheRecordedActivity() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdmonMediationSettings.setLastActivity(activity)
        assertSame(activity, AdmonMediationSettings.instance.activity)

        val connectivity = activity.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // The capabilities are attached to connectivity.activeNetwork, so they describe the
        // network the getters find as active.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, caps)
        assertTrue(DeviceUtil.isOnline())
        // Both transports are present, yet wifi is reported, so wifi takes precedence over
        // cellular.
        assertEquals("wifi", DeviceUtil.getNetworkType())

        // Clearing the active network info is enough for both getters to report offline, even
        // though the capabilities set above stay attached.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // Kotlin lets Java-style getters be read as properties, so these two lines reach the same
        // getters as the two calls above.
        assertFalse(DeviceUtil.isOnline)
        assertEquals("no_internet", DeviceUtil.networkType)
    }

    @Test
    @Config(qualifiers = "w600dp-h1024dp-mdpi")
    fun sevenInchTabletIsTablet() {
        AdmonMediationSettings.setLastActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        // 600x1024 px at 160 dpi: 3.75 x 6.4 inches, a diagonal of about 7.4
        assertTrue(AndroidDeviceUtil.isTablet)
    }
}
