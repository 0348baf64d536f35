/*
 * Drives the promo popup's Dart bridge. After the activity launches, initModalView must send
 * exactly one dtignite init message and a config route to Dart. Calls from Dart must then answer
 * connectionStatus and packagesAvailable from the handler's state.
 */
package in.mellavo.pspn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import in.mellavo.AppActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XPromoPopupTest {
    private static final String METHODS = "in.mellavo.flutter.method";

    /**
     * Counts the recorded Dart messages that contain text, reading the list under its lock.
     */
    private static long sent(String text) {
        synchronized (DartExecutor.sentToDart) {
            return DartExecutor.sentToDart.stream().filter(m -> m.contains(text)).count();
        }
    }

    @Test
    public void popupModuleStartsGetsItsInitAndAnswersThroughIgniteHandler() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Robolectric.buildActivity(AppActivity.class).setup();
        // Clears messages sent during launch so that the counts below see only the popup's.
        DartExecutor.sentToDart.clear();

        XPromoIgniteHandler.initModalView("prod");
        // Eight seconds of main-looper time let delayed sends run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(DartExecutor.sentToDart.toString(), sent("\"controller\":\"dtignite\",\"action\":\"init\"") == 1);
        assertTrue(sent("\"route\":\"config\"") >= 1);

        // Before any connection, connectionStatus answers false.
        assertEquals(false, DartExecutor.callLatestHandler(METHODS, "dtignite", Map.of("method", "connectionStatus", "args", "")));
        XPromoIgniteHandler.setAvailablePackages(java.util.List.of("in.mellavo.wordtrip", "in.cardgame.solitaire"));
        // The packages come back joined by commas, in the order they were given.
        assertEquals("in.mellavo.wordtrip,in.cardgame.solitaire",
                DartExecutor.callLatestHandler(METHODS, "dtignite", Map.of("method", "packagesAvailable", "args", "")));
    }

    @Test
    public void initModalViewAnswersDart() {
        // A one-element array, since the anonymous Result cannot assign a captured local.
        final boolean[] answered = {false};
        XPromoIgniteHandler.handleDartCall(new MethodCall("dtignite", Map.of("method", "initModalView", "args", "prod")), new MethodChannel.Result() {
            @Override public void success(Object result) { answered[0] = true; }
            @Override public void error(String code, String message, Object details) { answered[0] = true; }
            @Override public void notImplemented() { answered[0] = true; }
        });
        // Checked right after the call, so an answer must be given synchronously, whichever of the
        // three outcomes it is.
        assertTrue(answered[0]);
    }
}
