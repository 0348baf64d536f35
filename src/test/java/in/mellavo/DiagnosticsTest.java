/*
 * Checks that launch diagnostics reach Unity's tracking bridge. Before AppActivity starts, the
 * test gives the device an ANDROID_ID and records a low-memory exit in the shadow ActivityManager.
 * After start it sets a DNS server on the active network and fires onAvailable on every registered
 * network callback. tracked then polls the message list until a reply holding each expected record
 * appears.
 */
package in.mellavo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

    /** Waits until a tracking request whose record holds the text has been answered to Unity. */
    private static boolean tracked(String text) throws InterruptedException {
        // 500 rounds of idling plus a 10 ms sleep wait roughly five seconds before returning
        // false, which fails the assertion.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (UnityPlayer.sentMessages) {
                if (UnityPlayer.sentMessages.stream().anyMatch(m ->
                        m.startsWith("ConnectionController.HandleRequestAndResultDataFromAndroid(") && m.contains(text))) {
                    return true;
                }
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void exitReasonsAdguardDnsAndFirstLaunchReachTracking() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The exit reason and the 5000 timestamp are the fields the app_close_reason record is
        // expected to carry.
        shadowOf(am).addApplicationExitInfo(ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                .setReason(ApplicationExitInfo.REASON_LOW_MEMORY).setTimestamp(5000L).build());
        // Cleared once the fakes are in place, so only messages from this launch are searched.
        UnityPlayer.sentMessages.clear();

        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        LinkProperties adguard = new LinkProperties();
        adguard.addDnsServer(InetAddress.getByName("94.140.14.14"));
        // Link properties are set before onAvailable is fired, so the callbacks see the DNS server
        // when they look it up.
        shadowOf(cm).setLinkProperties(network, adguard);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }

        // Records are matched by substring, so only the colon-separated fields shown need to
        // appear in the reply.
        assertTrue(tracked(":debug:app_close_reason:" + ApplicationExitInfo.REASON_LOW_MEMORY + ":5000:"));
        assertTrue(tracked(":debug:dns_check:adguard_dns:"));
        assertTrue(tracked(":pii_first_launch:start:"));
        assertTrue(tracked(":session:app_launch_native:"));
    }
}
