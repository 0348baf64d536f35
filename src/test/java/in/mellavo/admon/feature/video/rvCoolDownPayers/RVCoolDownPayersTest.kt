package `in`.mellavo.admon.feature.video.rvCoolDownPayers

import android.app.Application
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Payer rewarded-video cooldown: a payer whose purchase Unity reports gets the caps of the purchase's day bucket, once. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RVCoolDownPayersTest {
    @Test
    fun payerTenDaysAfterAPurchaseGetsTheSecondBucketsCaps() {
        // from day 0, no score model, extra caps on; buckets 0-7 and 8+ days since purchase: base 3/2, extra 1/2 worth 5/10
        val runtime = "0:0:1:0_7:3_2:1_2:0.9_0.8:1_2:5_10:0.1"
        val purchase = System.currentTimeMillis() / 1000 - 10 * 86400L
        val unity = UnityStart(mapOf("purchaseTimestamp" to purchase, "getVideoLimit" to 5,
            "featureRVCoolDownPayersEnabled" to true, "getExperimentVariant(admon_payer_rv_cooldown)" to 1,
            "getRuntime(admon_payer_rv_cooldown_var1)" to runtime, "getRuntime(admon_payer_rv_cooldown_var2)" to runtime))
        val data = "F.rvCoolDownPayersData({\"incrementCapsUsed\":2,\"additionalCapsUsed\":2,\"additionalRewardUsed\":10})"
        unity.waitFor("payer caps sent to Unity") { data in unity.toUnity }
        Thread.sleep(500)
        assertEquals(1, unity.toUnity.count { it.startsWith("F.rvCoolDownPayersData") })
    }
}
