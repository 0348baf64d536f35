/*
 * Checks Track's offline queue and its timezone offset. Events tracked while the network is down
 * are appended to trackdroid.dat and reloaded when the in-memory list and the singleton are reset.
 * They are kept while the device is still offline, and removed from memory and from the file once
 * a sync runs online.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import velvinix.Util;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrackTest {

    @Test
    public void offlineEventsAreStoredRestoredAfterRestartAndClearedOnceSynced() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the network can be brought back later in the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Util.setContext(app);
        User.setContext(app);
        Track.setContext(app);

        // The stored line holds the event name and the first value between colons.
        Track.trackCounterImmediate("level_end", "w1", "", "", "", "", "", "", "");
        File stored = new File(app.getFilesDir(), "trackdroid.dat");
        assertTrue(Files.readString(stored.toPath()).contains(":level_end:w1:"));

        // A new process starts with nothing in memory and reads the file back.
        Field memory = Track.class.getDeclaredField("trackingData");
        memory.setAccessible(true);
        ((List<?>) memory.get(null)).clear();
        Track.track = null;
        assertEquals(1, Track.get().getNumEntries());

        Track.get().SyncPendingImmediateTracking();
        assertEquals("still offline: kept", 1, Track.get().getNumEntries());

        // Back online, the sync empties both the queue and the file.
        shadowOf(cm).setActiveNetworkInfo(online);
        Track.get().SyncPendingImmediateTracking();
        assertEquals(0, Track.get().getNumEntries());
        assertEquals("", Files.readString(stored.toPath()).trim());
    }

    @Test
    public void timezoneOffsetIsSentInWholeSeconds() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // Asia/Kolkata is UTC+5:30, so the offset is 5 × 3600 + 30 × 60 = 19800 seconds.
            assertEquals(19800, Track.GetLocalAndUTCTimestampDiff());
        } finally {
            // Restored so that other tests keep the JVM's default timezone.
            TimeZone.setDefault(saved);
        }
    }
}
