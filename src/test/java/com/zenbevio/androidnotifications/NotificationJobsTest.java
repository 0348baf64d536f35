/*
 * Runs each notification path from its entry point. Unity schedules local notifications whose
 * alarms are fired through ShadowAlarmManager, FCM data goes to
 * MellaVoFirebaseMessaging.onMessageReceived, and a WorkManager request carries the data as input.
 * Each path either posts a notification, read back through Util.GetNotificationManager, or, while
 * AppActivity.isVisible is set, hands the data to Unity through UnityPlayer.sentMessages. Feature
 * notifications are checked with and without art placed in the RemoteImageCache directory, under
 * the names the cache computes itself. setUp resets that cache and the static visibility, message
 * and context state before each test.
 */
package com.zenbevio.androidnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zenbevio.androidnotifications.featurenotifs.gameplay.GameNudgeNotif;
import com.zenbevio.androidnotifications.featurenotifs.lapser.Lapser2Notif;

import in.mellavo.AppActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import velvinix.RemoteImageCache;
import velvinix.Util;

/** The notification jobs, each from where Android, Unity or FCM starts it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    /**
     * Passed as notifAndroidClassName so the notification data names the Lapser2Notif class.
     */
    private static final String LAPSER2 = Lapser2Notif.class.getName();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Deletes cached art so no test finds art unless it calls cacheArt. listFiles returns null
        // when the directory is missing, which the loop allows.
        File[] art = artDir().listFiles();
        for (int i = 0; art != null && i < art.length; i++) {
            art[i].delete();
        }
        RemoteImageCache.getInstance(app).clearMemoryCache();
        AppActivity.isVisible = false;
        UnityPlayer.sentMessages.clear();
        PSUnityNotificationManager.currentActivity = null;
        Util.setContext(app);
        // Every notification scheduled in these tests uses the WordBingo channel registered here.
        UnityNotificationManager.getNotificationManagerImpl(app)
                .registerNotificationChannel("WordBingo", "Word Bingo", NotificationManager.IMPORTANCE_DEFAULT, "game reminders");
    }

    @After
    public void tearDown() {
        // isVisible is static, so it is reset after each test as well as before.
        AppActivity.isVisible = false;
    }

    /** Unity schedules; the alarm fires the receiver; the text notification is posted and its stored intent dropped. */
    @Test
    public void scheduledLocalNotificationIsShownWhenItsAlarmFires() throws Exception {
        UnityNotificationManager manager = UnityNotificationManager.getNotificationManagerImpl(app);
        // A repeat interval of 0 makes this a one-shot alarm, unlike the daily one in the next
        // test.
        manager.scheduleNotification(7, "WordBingo", "Come back!", "Your board is waiting",
                "{\"notifType\":\"local\",\"notif\":\"reminder\"}", System.currentTimeMillis() + 60_000, 0);

        fireNextAlarm();
        Notification n = awaitNotifications(1).get(0);

        assertEquals("Come back!", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your board is waiting", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("WordBingo", n.getChannelId());
        // After a one-shot notification is shown, looking up id 7 by intent yields null.
        assertNull(manager.getNotificationFromIntent(new Intent().putExtra("id", 7)));
    }

    /** A repeating notification keeps its stored intent after it is shown, so the next alarm can rebuild it. */
    @Test
    public void repeatingNotificationKeepsItsStoredIntent() throws Exception {
        UnityNotificationManager manager = UnityNotificationManager.getNotificationManagerImpl(app);
        manager.scheduleNotification(8, "WordBingo", "Daily", "Spin again",
                "{\"notifType\":\"local\",\"notif\":\"daily\"}", System.currentTimeMillis() + 60_000, AlarmManager.INTERVAL_DAY);

        fireNextAlarm();
        awaitNotifications(1);

        assertEquals("Daily", manager.getNotificationFromIntent(new Intent().putExtra("id", 8)).extras.getString(Notification.EXTRA_TITLE));
    }

    /** While the game is visible the alarm's data goes to Unity and nothing is posted. */
    @Test
    public void visibleGameGetsTheLocalDataInstead() throws Exception {
        AppActivity.isVisible = true;
        UnityNotificationManager.getNotificationManagerImpl(app).scheduleNotification(9, "WordBingo", "t", "x",
                "{\"notifType\":\"local\",\"notif\":\"reminder\"}", System.currentTimeMillis() + 60_000, 0);

        fireNextAlarm();
        String message = awaitUnityMessage();

        assertTrue(message, message.contains("LocalNotifDataReceiver"));
        assertEquals(0, shadowOf(Util.GetNotificationManager()).getAllNotifications().size());
    }

    /** The feature class named in the data builds its custom layouts once its art is cached. */
    @Test
    public void featureNotificationUsesItsCustomLayouts() throws Exception {
        // Both images are cached before scheduling; the next test shows that with no art the plain
        // text notification is posted instead.
        cacheArt("https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/tile_icon.webp");
        cacheArt(constant(Lapser2Notif.class, "REMINDERV2_AND_LAPSER2_ART_URL"));
        scheduleFeature(11, LAPSER2);

        fireNextAlarm();
        Notification n = awaitNotifications(1).get(0);

        // contentView holds the collapsed layout and bigContentView the expanded one.
        assertEquals(R.layout.small_text_notif_with_tile, n.contentView.getLayoutId());
        assertEquals(R.layout.big_notif_tile_layout, n.bigContentView.getLayoutId());
    }

    /** Without cached art the feature notification falls back to the text one. */
    @Test
    public void featureNotificationWithoutArtFallsBackToText() throws Exception {
        scheduleFeature(12, LAPSER2);

        fireNextAlarm();
        Notification n = awaitNotifications(1).get(0);

        assertNull(n.contentView);
        // The fallback keeps the title that scheduleFeature passes to scheduleNotification.
        assertEquals("Lapser", n.extras.getString(Notification.EXTRA_TITLE));
    }

    /** An FCM nudge while the game is in the background becomes a nudge notification and is stored. */
    @Test
    public void pushNudgeIsShownWhenTheGameIsHidden() throws Exception {
        cacheArt(constant(GameNudgeNotif.class, "NUDGE_ART_URL"));
        MellaVoFirebaseMessaging service = Robolectric.buildService(MellaVoFirebaseMessaging.class).create().get();
        // The nudge is JSON stored as a string under the nudgeData key; its name field becomes the
        // title.
        String nudge = new JSONObject().put("gameId", "g1").put("message", "hi").put("senderRefId", "r1").put("name", "Ann").toString();

        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("nudgeData", nudge)));
        Notification n = awaitNotifications(1).get(0);

        assertEquals("Ann", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("has nudged you to play!", n.extras.getString(Notification.EXTRA_TEXT));
        // The received data is also written to firebaseInfo.dat in app storage.
        assertTrue(Util.ReadFileContents(app, "firebaseInfo.dat", false).contains("nudgeData"));
    }

    /** A chat push names its sender and shows the whole text after the first colon. */
    @Test
    public void pushChatKeepsColonsInItsText() throws Exception {
        MellaVoFirebaseMessaging service = Robolectric.buildService(MellaVoFirebaseMessaging.class).create().get();
        String chat = new JSONObject().put("senderSyncId", "r1").put("notifText", "Ann: see you at 5:30").toString();

        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("chatNotif", chat)));
        Notification n = awaitNotifications(1).get(0);

        assertEquals("Ann sent you a message", n.extras.getString(Notification.EXTRA_TITLE));
        // The text is split at its first colon only, so "Ann: see you at 5:30" yields the sender
        // Ann and the text "see you at 5:30", keeping its own colon and dropping the leading
        // space.
        assertEquals("see you at 5:30", n.extras.getString(Notification.EXTRA_TEXT));
    }

    /** An FCM message while the game is visible goes to Unity only. */
    @Test
    public void pushWhileVisibleGoesToUnity() {
        AppActivity.isVisible = true;
        MellaVoFirebaseMessaging service = Robolectric.buildService(MellaVoFirebaseMessaging.class).create().get();

        // Even an empty JSON chat payload goes to Unity while the game is visible.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("chatNotif", "{}")));

        // Checked without waiting, so the message is sent before onMessageReceived returns, and
        // exactly one is sent.
        assertEquals(1, UnityPlayer.sentMessages.size());
        assertTrue(UnityPlayer.sentMessages.get(0).contains("NotifDataReceiver"));
        assertEquals(0, shadowOf(Util.GetNotificationManager()).getAllNotifications().size());
    }

    /** The queries Unity makes on NotificationPermissionHandler follow the device's state. */
    @Test
    @Config(qualifiers = "night")
    public void permissionAndDarkModeQueries() {
        // The night qualifier on this test puts the device in dark mode, which IsDarkMode must
        // report.
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        NotificationPermissionHandler.Initialize(activity);
        // Replaces the application context set in setUp with this activity.
        Util.setContext(activity);

        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertFalse(NotificationPermissionHandler.IsNotificationPermissionGranted());
        assertEquals(0, NotificationPermissionHandler.GetNotifPopupShownCount());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        assertTrue(NotificationPermissionHandler.ShouldShowPermissionRationale());
        // The count goes from 0 to 1 across the rationale query that returned true.
        assertEquals(1, NotificationPermissionHandler.GetNotifPopupShownCount());
        assertTrue(NotificationPermissionHandler.IsDarkMode());
    }

    /** The background worker shows the notification for its input data and its observer sees it succeed. */
    @Test
    public void backgroundWorkerShowsItsNotification() throws Exception {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(NotificationBackgroundWorker.class)
                .setInputData(new Data.Builder().putString("inputData", "{\"notifType\":\"local\",\"notif\":\"worker\"}").build())
                .build();
        WorkManager.getInstance(app).enqueue(request);
        NotificationWorkerObserver.Observer(request, app);

        awaitNotifications(1);
        WorkInfo info = null;
        // Up to 250 passes of 20 ms each; the main looper is idled every pass because LiveData
        // delivers its values on the main thread.
        for (int i = 0; i < 250 && (info == null || !info.getState().isFinished()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            info = WorkManager.getInstance(app).getWorkInfoByIdLiveData(request.getId()).getValue();
            Thread.sleep(20);
        }
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
    }

    /**
     * Schedules a one-shot local notification 60 s ahead, titled Lapser, whose data names the
     * class that builds it.
     */
    private void scheduleFeature(int id, String className) throws Exception {
        String data = new JSONObject().put("notifType", "local").put("notif", "lapser2")
                .put("notifAndroidClassName", className).put("tileRack", "WORD").toString();
        UnityNotificationManager.getNotificationManagerImpl(app)
                .scheduleNotification(id, "WordBingo", "Lapser", "We miss you", data, System.currentTimeMillis() + 60_000, 0);
    }

    private void fireNextAlarm() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Fires the earliest scheduled alarm, then drains the main looper so the receiver the
        // alarm triggers can run.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> awaitNotifications(int count) throws InterruptedException {
        // Up to 250 passes of 20 ms, about 5 s. It returns every posted notification once at least
        // count exist, so the list can be longer than count.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Notification> posted = shadowOf(Util.GetNotificationManager()).getAllNotifications();
            if (posted.size() >= count) {
                return posted;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no notification posted");
    }

    private String awaitUnityMessage() throws InterruptedException {
        // Only sleeps and never advances the main looper; it returns the first Unity message after
        // at most about 5 s.
        for (int i = 0; i < 250 && UnityPlayer.sentMessages.isEmpty(); i++) {
            Thread.sleep(20);
        }
        return UnityPlayer.sentMessages.get(0);
    }

    /** Puts an image in the art cache as an earlier download would have. */
    private void cacheArt(String url) throws Exception {
        RemoteImageCache cache = RemoteImageCache.getInstance(app);
        // Uses the cache's own private naming method, so the file has the same name the cache
        // derives for this URL.
        Method name = RemoteImageCache.class.getDeclaredMethod("generateHashedFileName", String.class);
        name.setAccessible(true);
        File file = new File(artDir(), (String) name.invoke(cache, url));
        // Creates the cache directory in case it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 64×64 PNG written at that path is what the cache finds as already-downloaded art.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private File artDir() throws Exception {
        // cacheDir is private, so it is read by reflection from the shared cache instance.
        Field dir = RemoteImageCache.class.getDeclaredField("cacheDir");
        dir.setAccessible(true);
        return (File) dir.get(RemoteImageCache.getInstance(app));
    }

    private static String constant(Class<?> owner, String field) throws Exception {
        // Reads a private static String constant; get(null) works because the field is static.
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        return (String) f.get(null);
    }
}
