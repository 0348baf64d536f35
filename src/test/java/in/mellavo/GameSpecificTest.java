/*
 * Robolectric tests of GameSpecific's callback queue and its restart rule. Results are read from
 * UnityPlayer.sentMessages, a list of "Target.method(arg)" strings, which setUp clears before each
 * test. The first test pauses an AppActivity and sends two callbacks, then checks which one goes
 * out at once and which is held back. On resume the held callback comes back inside a single
 * replay message; once it is removed by its id, a later resume replays nothing. The second test
 * moves the background time across a 300 unit boundary measured from PSUtil's current timestamp.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import in.mellavo.common.PSUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameSpecificTest {

    @Before
    public void setUp() {
        // Each test starts with a fixed ANDROID_ID in Robolectric's secure settings and an empty
        // message list, so messages from one test never reach the next.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        UnityPlayer.sentMessages.clear();
    }

    /**
     * Returns, in send order, the sent messages that start with prefix. The scan runs under the
     * list's own lock so that it never interleaves with writers that lock the same list.
     */
    private static List<String> messagesTo(String prefix) {
        List<String> found = new ArrayList<>();
        synchronized (UnityPlayer.sentMessages) {
            for (String m : UnityPlayer.sentMessages) {
                if (m.startsWith(prefix)) {
                    found.add(m);
                }
            }
        }
        return found;
    }

    @Test
    public void callbacksWhileHiddenAreReplayedOnResumeUntilUnityAcksThem() {
        // setup() takes the activity through create, start and resume. Pausing it puts the game in
        // the hidden state, and the clear drops whatever start-up sent.
        ActivityController<AppActivity> host = Robolectric.buildActivity(AppActivity.class).setup();
        host.pause();
        UnityPlayer.sentMessages.clear();

        GameSpecific.sendCallBack("PspnFlutterBridge", "HandleAddCash", "{\"cash\":5}");
        GameSpecific.sendCallBack("PspnFlutterBridge", "onQuestOpened", "{}");
        // While paused, onQuestOpened is sent straight away but HandleAddCash is not, so the list
        // holds exactly one entry.
        assertEquals(List.of("PspnFlutterBridge.onQuestOpened({})"), UnityPlayer.sentMessages);

        host.resume();
        // On resume the held call comes back as "target.method:payload:id" inside one replay
        // message.
        List<String> replay = messagesTo("NativeCallbackHandler.ParseInfoFromStorageAndExecuteCallBacks(");
        assertEquals(1, replay.size());
        String entry = replay.get(0);
        assertTrue(entry, entry.contains("PspnFlutterBridge.HandleAddCash:{\"cash\":5}:"));

        // The payload has colons of its own, so the id is taken after the last colon and stops
        // before the closing parenthesis. For "...{\"cash\":5}:abc)" this gives abc.
        String id = entry.substring(entry.lastIndexOf(':') + 1, entry.length() - 1);
        // Acknowledging the id the way Unity would takes it out of the queue, so the second pause
        // and resume must send no replay.
        GameSpecific.removeFunctionCallFromQueue(id);
        host.pause();
        UnityPlayer.sentMessages.clear();
        host.resume();
        assertEquals(List.of(), messagesTo("NativeCallbackHandler.ParseInfoFromStorageAndExecuteCallBacks("));
    }

    @Test
    public void gameRestartsOnlyAfterMoreThanFiveMinutesInBackground() {
        long now = PSUtil.getCurrentTimestamp();
        // A time of 0 gives false. A gap of exactly 300 also gives false and 301 gives true, so a
        // restart needs a gap strictly greater than 300. The last call sets the time back to 0 so
        // the value does not carry into other tests.
        GameSpecific.setActivityBackgroundTime(0);
        assertFalse(GameSpecific.shouldGameRestart());
        GameSpecific.setActivityBackgroundTime(now - 300);
        assertFalse(GameSpecific.shouldGameRestart());
        GameSpecific.setActivityBackgroundTime(now - 301);
        assertTrue(GameSpecific.shouldGameRestart());
        GameSpecific.setActivityBackgroundTime(0);
    }
}
