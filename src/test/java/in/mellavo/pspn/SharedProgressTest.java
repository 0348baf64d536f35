/*
 * Checks the round trip of cross-game progress through the Flutter method channel. A
 * shareDataBetweenGames call must store a row that SharedDataProvider serves for game id 20. A
 * later gettingSharedData call for that package and id must then send a processSharedData message
 * back to Dart carrying the saved progress.
 */
package in.mellavo.pspn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import in.mellavo.AppActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedProgressTest {
    private static final String METHODS = "in.mellavo.flutter.method";
    private static final String ALL_GAMES = "20:a:b:c:d:e:38400000-8cf0-11bd-b23e-10b96e40000d";

    /**
     * Asks the provider for the row of game id 20, passed as the only selection argument.
     */
    private static Cursor ownRow() {
        return RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://in.mellavo.wordbingo.PROVIDER"), null, null, new String[]{"20"}, null);
    }

    @Test
    public void progressSavedFromDartIsServedToSisterGamesAndReadBack() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Registered under the app's own authority, so the query in ownRow reaches this provider
        // in-process.
        Robolectric.setupContentProvider(SharedDataProvider.class, "in.mellavo.wordbingo.PROVIDER");
        Robolectric.buildActivity(AppActivity.class).setup();
        // Four seconds of main-looper time let the activity's posted startup work finish before
        // any channel call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals(0, ownRow().getCount());
        DartExecutor.callLatestHandler(METHODS, "shareDataBetweenGames",
                Map.of("allGamesData", ALL_GAMES, "crossGameProgress", "{\"lvl\":7}"));
        // The save runs on a background task; the provider is asked until the row is there.
        Cursor row = ownRow();
        // Up to 500 tries 10 ms apart, about 5 s in all; each empty cursor is closed before the
        // next query.
        for (int i = 0; i < 500 && row.getCount() == 0; i++) {
            row.close();
            Thread.sleep(10);
            row = ownRow();
        }
        assertTrue(row.moveToFirst());
        assertEquals(ALL_GAMES, row.getString(row.getColumnIndex("allGamesData")));
        assertEquals("{\"lvl\":7}", row.getString(row.getColumnIndex("crossGameProgress")));
        row.close();

        // Cleared so that the search below sees only messages sent after this call.
        DartExecutor.sentToDart.clear();
        DartExecutor.callLatestHandler(METHODS, "gettingSharedData",
                Map.of("androidBundleIds", "in.mellavo.wordbingo", "androidGameIds", "20"));
        String reply = null;
        // The main looper is idled on each pass so that a reply posted to it is delivered;
        // sentToDart is read under its lock.
        for (int i = 0; i < 500 && reply == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (DartExecutor.sentToDart) {
                reply = DartExecutor.sentToDart.stream().filter(m -> m.contains("processSharedData")).findFirst().orElse(null);
            }
            Thread.sleep(10);
        }
        // The escaped quotes show that game_id sits inside a JSON string nested in the message.
        assertTrue(String.valueOf(reply), reply != null && reply.contains("\\\"game_id\\\":20"));
        assertTrue(reply, reply.contains("lvl"));
    }
}
