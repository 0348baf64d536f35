/*
 * Shows and hides the back-to-back overlays on a bare Robolectric activity and inspects the direct
 * children of its content frame. Showing the counter twice leaves a single counter view with the
 * latest text. The loading screen ends up as the frame's last child and takes clicks. Hiding both
 * overlays leaves the frame empty.
 */
package `in`.mellavo.admon.feature

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import `in`.mellavo.admon.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Back-to-back ads: the counter over the ads and the black screen while the second ad loads. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AndroidBackToBackAdsTest {

    @Test
    fun counterAndLoadingScreenComeAndGoOnTheActivity() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val content = activity.requireViewById<FrameLayout>(android.R.id.content)

        AndroidBackToBackAds.showAdCounterOnActivity(activity, 1)
        AndroidBackToBackAds.showAdCounterOnActivity(activity, 2)
        val counters = (0 until content.childCount).map { content.getChildAt(it) }
            .filter { it.id == R.id.ad_counter_text }
        assertEquals(1, counters.size)
        assertEquals("Ad 2 of 2", (counters[0] as TextView).text.toString())

        AndroidBackToBackAds.showAdLoadingScreenOnActivity(activity)
        // The test expects the loading screen to sit above the counter as the frame's last child.
        val loading = content.getChildAt(content.childCount - 1)
        // A clickable view consumes touches, so the views under the black screen get no input
        // while it is up.
        assertTrue(loading.isClickable)
        assertEquals(View.VISIBLE, loading.requireViewById<View>(R.id.loading_ring).visibility)

        AndroidBackToBackAds.hideAdLoadingScreenOnActivity(activity)
        AndroidBackToBackAds.hideAdCounterOnActivity(activity)
        // A child count of 0 shows that both overlays were removed from the frame, not just made
        // invisible.
        assertEquals(0, content.childCount)
        assertNull(content.findViewById(R.id.ad_counter_text))
    }
}
