/*
 * Starts AppActivity under Robolectric and checks what it forwards to Unity through the
 * UnityPlayer.sentMessages list and to Flutter through DartExecutor.sentToDart. setUp gives the
 * device an ANDROID_ID and clears the shared message list, and messagesWith filters that list by
 * the JSON handle field. The tests send connectivity broadcasts, new intents carrying a link or
 * notification extras, and Dart method calls, then compare the bridge messages they produce.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Prefix of every bridge message; the expected strings append the JSON payload and a closing
     * parenthesis.
     */
    private static final String BRIDGE = "NativeCallbackHandler.HandleBridgeCall(";

    @Before
    public void setUp() {
        // A device always has an ANDROID_ID; Robolectric's settings start without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // sentMessages is static, so it carries over between tests unless cleared here.
        UnityPlayer.sentMessages.clear();
    }

    private static List<String> messagesWith(String handle) {
        List<String> found = new ArrayList<>();
        // Scans under the list's own lock so a concurrent append cannot disturb the iteration.
        synchronized (UnityPlayer.sentMessages) {
            for (String m : UnityPlayer.sentMessages) {
                // Matches the exact handle key and value pair, so a name that appears only inside
                // the data does not count.
                if (m.contains("\"handle\":\"" + handle + "\"")) {
                    found.add(m);
                }
            }
        }
        return found;
    }

    @Test
    public void startReportsConnectivityChangesToUnity() {
        ActivityController<AppActivity> host = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = host.get();
        assertTrue(AppActivity.isVisible);

        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkType", 1);
        activity.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the second broadcast is expected to report false, while the
        // first, sent before this call, reports true.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(
                BRIDGE + "{\"handle\":\"InternetConnectivityChangeDetected\",\"data\":\"true\"})",
                BRIDGE + "{\"handle\":\"InternetConnectivityChangeDetected\",\"data\":\"false\"})"),
                messagesWith("InternetConnectivityChangeDetected"));
    }

    @Test
    public void linksAndNotificationClicksReachUnity() {
        ActivityController<AppActivity> host = Robolectric.buildActivity(AppActivity.class).setup();
        // Cleared again so messages sent during launch do not count toward the exact counts below.
        UnityPlayer.sentMessages.clear();

        // Three intents: a view link whose data query value must show up in the link message, a
        // data extra with a notification class name, and a data extra without one, which goes to a
        // different handle.
        host.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://wordroll.example/open?data=room42")));
        host.newIntent(new Intent().putExtra("data", "{\"notifAndroidClassName\":\"Daily\",\"id\":3}"));
        host.newIntent(new Intent().putExtra("data", "{\"campaign\":\"spring\"}"));

        assertEquals(1, messagesWith("HandleDynamicLinkReceivedFromIntent").size());
        assertTrue(messagesWith("HandleDynamicLinkReceivedFromIntent").get(0).contains("\"data\":\"room42\""));
        assertEquals(1, messagesWith("SetLocalNotificationData").size());
        assertEquals(1, messagesWith("NotifDataReceiver").size());
        assertTrue(messagesWith("NotifDataReceiver").get(0).contains("spring"));
    }

    @Test
    public void flutterModuleStartsAfterLaunchAndRelaysDartCalls() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // The Flutter config message is expected within four seconds of looper time after setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        synchronized (DartExecutor.sentToDart) {
            assertTrue(DartExecutor.sentToDart.toString(),
                    DartExecutor.sentToDart.stream().anyMatch(m -> m.startsWith("in.mellavo.flutter.message: {\"route\":\"config\"")));
        }
        DartExecutor.callLatestHandler("in.mellavo.flutter.method", "contacts", "555::Ann::0");
        assertEquals(List.of(BRIDGE + "{\"handle\":\"SaveContactsData\",\"data\":\"555::Ann::0\"})"),
                messagesWith("SaveContactsData"));
        // Unknown methods answer notImplemented; showNativeToast answers null, and its toast is
        // checked only after the next idle.
        assertEquals("notImplemented", DartExecutor.callLatestHandler("in.mellavo.flutter.method", "noSuchCall", null));
        assertEquals(null, DartExecutor.callLatestHandler("in.mellavo.flutter.method", "showNativeToast", java.util.Map.of("msg", "hello")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
