package `in`.mellavo.admon.util.tracking

import android.app.Application
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/** Events tracked before tracking is initialized are replayed once it is. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrackingQueueTest {
    /** A queued event whose placement name holds a ':' keeps every later field in its own slot. */
    @Test
    fun queuedEventWithColonKeepsItsFields() {
        val unity = UnityStart(before = {
            TrackingManager.getInstance().track("kq", "ad:unit", "c1", "o1", "f1", "g1", "s1")
        })
        unity.waitFor("replay") {
            ShadowLog.getLogs().any { it.msg.contains("Sending tracking: k=kq ") }
        }
        unity.waitFor("replay with fields in place", 1) {
            ShadowLog.getLogs().any { it.msg.contains("Sending tracking: k=kq p=ad-unit c=c1 o=o1 f=f1 g=g1 s=s1") }
        }
    }
}
