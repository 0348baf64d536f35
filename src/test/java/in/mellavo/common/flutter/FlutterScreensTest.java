/*
 * Checks the Flutter screens that Unity-side calls open and the answers Dart sends back. The first
 * test starts AppActivity, idles the main looper for four seconds and clears both message logs. It
 * then asks for the privacy screen and the help center, building a FlutterViewActivity after each
 * and checking the route and data sent to Dart. Next it calls the newest method-channel handlers
 * as Dart would and expects the matching messages to Unity. The second test wires a popup engine
 * to an operator on a plain activity and answers a contacts call from Dart.
 */
package in.mellavo.common.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import in.mellavo.AppActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.time.Duration;
import java.util.Map;

import library.PrivacyPolicy;
import library.SupportUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlutterScreensTest {
    private static final String METHODS = "in.mellavo.flutter.method";

    /**
     * Only entries sent on the in.mellavo.flutter.message channel count, and the text may appear
     * anywhere in them; the list is locked for the scan.
     */
    private static boolean sentToDart(String text) {
        synchronized (DartExecutor.sentToDart) {
            return DartExecutor.sentToDart.stream().anyMatch(m -> m.startsWith("in.mellavo.flutter.message: ") && m.contains(text));
        }
    }

    @Test
    public void unityOpensSupportAndPrivacyScreensAndGetsTheAnswers() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Robolectric.buildActivity(AppActivity.class).setup();
        // Four seconds of main-looper time let delayed startup tasks run before the logs are
        // cleared, so their messages don't count toward the checks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        DartExecutor.sentToDart.clear();
        UnityPlayer.sentMessages.clear();

        PrivacyPolicy.showPrivacy("US", "US", "https://signup.example", 1);
        // A FlutterViewActivity is built after each request, and the route is checked only once it
        // exists.
        Robolectric.buildActivity(FlutterViewActivity.class).setup();
        assertTrue(DartExecutor.sentToDart.toString(), sentToDart("\"route\":\"privacy\""));

        SupportUserInfo.openHelpCenter("game", "cfg", "scripts", "Ann", "ann@example.com", false, "1.0", "v", "10",
                "p", "20", "m", "info", "2024-01-02", false, "in.mellavo.wordbingo", false, "{}");
        Robolectric.buildActivity(FlutterViewActivity.class).setup();
        assertTrue(sentToDart("\"route\":\"helpCenter\""));
        // cn carries the name passed to openHelpCenter.
        assertTrue(sentToDart("\"cn\":\"Ann\""));

        // Each handler gets the argument type its call uses here: a JSON string for data_privacy,
        // null for acceptPrivacyPolicy and a map for mopub.
        DartExecutor.callLatestHandler(METHODS, "data_privacy", "{\"ccpa\":\"optOut\"}");
        // acceptPrivacyPolicy must answer 1 and the mopub call true; the return of data_privacy is
        // not checked.
        assertEquals(1, DartExecutor.callLatestHandler(METHODS, "acceptPrivacyPolicy", null));
        assertEquals(true, DartExecutor.callLatestHandler(METHODS, "mopub",
                Map.of("a", "updateMopubConsentStatus", "optedOut", "false", "optReason", "user")));
        String all = UnityPlayer.sentMessages.toString();
        assertTrue(all, all.contains("{\"handle\":\"SendDataToCCPAv3\",\"data\":\"{\\\"ccpa\\\":\\\"optOut\\\"}\"}"));
        assertTrue(all, all.contains("{\"handle\":\"CapturePrivacyPolicyEvents\",\"data\":\"{\\\"type\\\":\\\"acceptPrivacyPolicy\\\"}\"}"));
        // The consent message joins value and reason with $: optedOut false with reason user
        // arrives as true$user.
        assertTrue(all, all.contains("{\"handle\":\"UpdateUserConsent\",\"data\":\"true$user\"}"));
    }

    @Test
    public void popupEngineAnswersDartContactsCall() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FlutterEngineInfo engine = new FlutterEngineInfo(host, "test_popup_engine");
        // The operator is kept only for its effect on the engine, where it provides the handler
        // that callFromDart reaches.
        new FlutterEngineOperator(host, engine, new FlutterChannelCriticalQueue(), FlutterPopupActivity.class);

        // The contacts argument packs its fields with :: separators, and the expected answer is 1.
        assertEquals(1, engine.getEngine().getDartExecutor().callFromDart(METHODS, "contacts", "555::Ann::0"));
    }
}
