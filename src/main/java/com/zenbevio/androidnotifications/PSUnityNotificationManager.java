/*
 * Receives notification broadcasts on top of UnityNotificationManager and decides whether a local
 * notification is shown and how it is tracked. onIntentReceived moves the work to a background
 * executor and sets the shared contexts. It then rebuilds the intent from a stored Notification
 * when one exists, and sendNotifications passes it on only when notifications are enabled and the
 * data JSON names a type. HandleDefaultLocalNotif tags that JSON, builds the notification, posts
 * it through Notify and reports it through SendNotificationTracking. The static currentActivity
 * context is shared by these paths and must be set before sendNotifications or tracking runs.
 */
package com.zenbevio.androidnotifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.zenbevio.androidnotifications.featurenotifs.NotificationsHandler;

import in.mellavo.Experiment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Scanner;

import library.Track;
import library.User;

import org.json.JSONException;
import org.json.JSONObject;

import velvinix.BackgroundExecutor;
import velvinix.Util;

public class PSUnityNotificationManager extends UnityNotificationManager{

    /**
     * Holds any Context, not only an activity. onIntentReceived overwrites it with the application
     * context, while setCurrentActivity fills it only when it is empty.
     */
    public static Context currentActivity = null;

    public static ArrayList<String> timer = new ArrayList<String>();

    public PSUnityNotificationManager() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    public static void onIntentReceived (Context context, Intent intent)
    {
        onIntentReceived(context, intent, null);
    }

    /**
     * When given, pendingResult keeps the broadcast open while the background work runs. finish is
     * called in finally, so the broadcast completes whether processing succeeds or throws.
     */
    public static void onIntentReceived(Context context, Intent intent, final BroadcastReceiver.PendingResult pendingResult) {
        if(context.getApplicationContext() != null)
        {
            // Prefers the application context, so the static field does not hold a short-lived
            // receiver or activity context.
            context = context.getApplicationContext();
        }
        currentActivity = context;
        Util.setContext(context);
        Log.d("WORDROLL","onIntentReceived: " );
        BackgroundExecutor backgroundExecutor = new BackgroundExecutor();
        final android.content.Context appContext = context;
        backgroundExecutor.executeInBackground(new Runnable() {
            public void run() {
                try {
                    // Must run before processing, because ParseDataAndGetIntentToSend builds its
                    // intent from Util.getContext().
                    setContext(appContext);
                    processNotificationIntent(appContext, intent);
                } catch (Exception e) {
                    Util.LogException(e);
                } finally {
                    if (pendingResult != null) {
                        pendingResult.finish();
                    }
                    // Each call makes its own executor and shuts it down after this single task.
                    backgroundExecutor.shutdownExecutor();
                }
            }
        });
    }

    private static void processNotificationIntent(Context context, Intent intent) {
        // A stored Notification takes precedence: its extras are copied into a new intent and the
        // incoming intent is discarded.
        Notification notification = UnityNotificationManager.getNotificationManagerImpl(context).getNotificationFromIntent(intent);
        if (notification != null) {
            intent = ParseDataAndGetIntentToSend(notification);
        } else {
            Bundle bundle = intent.getExtras();
            // Without a stored notification, the original intent goes on only if it carries a
            // "channelID" extra; otherwise nothing is shown.
            if (bundle != null && bundle.containsKey("channelID")) {
            } else {
                return;
            }
        }
        sendNotifications(intent);
    }

    /**
     * Returns "" when the key is missing or its value cannot be read as a string.
     */
    public static String GetBotPicStringFromJsonObject(JSONObject jsonObject)
    {
        try {
            if(jsonObject.has("botPic"))
            {
                return jsonObject.getString("botPic");
            }
        } catch (Exception e)
        {
        }
        return "";
    }

    public static void SendNotificationTracking(String data, String trackStatus, String trackSValue)
    {
        // The three-argument form uses "image" as the default track_s value.
        SendNotificationTracking(data, trackStatus, trackSValue, "image");
    }

    public static void SendNotificationTracking(String data, String trackStatus, String trackSValue, String trackSDefaultValue)
    {
        if(data == null || data.isEmpty() || data.equals(""))
        {
            return;
        }
        try {
            String track_c = "";
            String track_o = "";
            String track_g = "";
            String track_s = trackSDefaultValue;
            String track_f = "";
            JSONObject jsonObject = new JSONObject(data);

            // An empty status defaults to "sent".
            if(trackStatus == null || trackStatus.isEmpty() || trackStatus.equals("") )
            {
                trackStatus = "sent";
            }
            SharedPreferences prefs = currentActivity.getSharedPreferences("in.mellavo.wordbingo.v2.playerprefs", Context.MODE_PRIVATE);
            String last_pause_time_stamp_str = prefs.getString("APP_PAUSE", "0");
            Log.e("WORDROLL","Last pause time stamp parsed : " + last_pause_time_stamp_str);
            // APP_PAUSE is read as seconds since the epoch and scaled to milliseconds below. A
            // non-numeric value throws here; the outer catch logs it and no tracking is sent, even
            // when trackSValue was given.
            long last_pause_time_stamp = Long.parseLong(last_pause_time_stamp_str);
            int consecutivedaysPlayed = prefs.getInt("CONSECUTIVE_DAYS_PLAYED",0);
            if(trackSValue == null || trackSValue.isEmpty() || trackSValue.equals(""))
            {
                Date time = new Date( last_pause_time_stamp * 1000);
                // Whole days since the last pause, rounded down. For example, 3 days gives
                // diffInDays 3 and "L2". Anything under 2 days takes the other branch: 47 hours
                // gives 1, and 5 consecutive days played then gives "C4".
                long diffInDays = (new Date().getTime() - time.getTime()) / (1000 * 60 * 60 * 24);
                if( diffInDays > 1) {
                    trackSValue = "L"+(diffInDays-1);
                }
                else
                {
                    consecutivedaysPlayed--;
                    trackSValue = "C" +consecutivedaysPlayed;
                }
            }
            if(jsonObject.has("notifType"))
            {
                String notification_type = jsonObject.getString("notifType");
                String campaign_identifier = "";

                if(jsonObject.has("notif"))
                {
                    campaign_identifier = jsonObject.getString("notif");
                }
                // Any track_* key switches to the payload's values. Each missing key keeps its
                // default, and track_f replaces the derived sValue.
                if(jsonObject.has("track_c") || jsonObject.has("track_o") || jsonObject.has("track_g") || jsonObject.has("track_s") || jsonObject.has("track_f"))
                {
                    if(jsonObject.has("track_c")) track_c = jsonObject.getString("track_c");
                    if(jsonObject.has("track_o")) track_o = jsonObject.getString("track_o");
                    if(jsonObject.has("track_g")) track_g = jsonObject.getString("track_g");
                    if(jsonObject.has("track_s")) track_s = jsonObject.getString("track_s");
                    if(jsonObject.has("track_f")) trackSValue = jsonObject.getString("track_f");

                    // A botGameStart notification reported as alarm_triggered always gets track_o
                    // "new_game_other", whatever the payload says.
                    if(notification_type.equals("botGameStart")
                            && trackStatus.equals("alarm_triggered"))
                    {
                        track_o = "new_game_other";
                    }
                }
                // The first argument is fixed to "local" on this path.
                Track.trackCounterImmediate("local", trackStatus, track_c, track_o, trackSValue, track_g, track_s, "", "");
            }
            else //if track_k is there, do below
            {
                // Without notifType, tracking happens only if track_k exists. track_p, track_c,
                // track_o, track_f, track_g and track_s are then all required: a missing one makes
                // getString throw, and the call is skipped and logged.
                if(jsonObject.has("track_k"))
                {
                    Track.trackCounterImmediate(jsonObject.getString("track_k"), jsonObject.getString("track_p"), jsonObject.getString("track_c"), jsonObject.getString("track_o"), jsonObject.getString("track_f"), jsonObject.getString("track_g"), jsonObject.getString("track_s"), "", "");
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            Util.LogException(e);
        }
    }

    /**
     * Tags the data JSON with track_s "text" before building, so the tap intent and the later
     * tracking call both see it, and tracking reports "text" instead of its "image" default.
     */
    public static void HandleDefaultLocalNotif(Context context,Intent intent, int id, String channelId)
    {
        String notifJsonData = PSUnityNotificationManager.GetExtraDataFromIntent(intent);

        try {
            // Empty data skips the tag, but the notification is still built and shown.
            if (notifJsonData != null && !notifJsonData.isEmpty()) {
                JSONObject jsonObject = new JSONObject(notifJsonData);

                // Add track_s for local notification (plain text)
                jsonObject.put("track_s", "text");

                // Get the extras from intent and replace the data
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // getExtras returns a copy of the intent's extras, so the edited bundle must
                    // be written back with replaceExtras to take effect.
                    extras.putString("data", jsonObject.toString());

                    // Replace the intent's extras with the updated ones
                    intent.replaceExtras(extras);
                }
            }
        } catch (JSONException e) {
            // Log exception to Firebase
            String errorMessage = "HandleDefaultLocalNotif: Failed to update track_s in notification data. " +
                                "ID: " + id + ", ChannelId: " + channelId + ", Data: " + notifJsonData;
            // JSON failures are logged with the id, channel and raw data, and the notification is
            // still shown with the unchanged extras.
            Util.LogMessageOnFirebase(errorMessage);
            Util.LogException(e);
        }

        // Must come after the extras are replaced, because CreateTextNotif copies the intent's
        // extras into the tap PendingIntent.
        Notification notification = NotificationBuilder.CreateTextNotif(context,intent,channelId);

        // Sample Log listing all values of the bundle
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                Log.e("WORDROLL", key + " : " + (value != null ? value : "NULL"));
            }
        }
        // Posts before tracking. Tracking gets an empty status and sValue, so it records "sent"
        // with a value derived from the last pause time.
        Notify(context,id,notification,intent, channelId);
        SendNotificationTracking(GetExtraDataFromIntent(intent), "", "");
    }

    /**
     * "android.title" and "android.text" are the platform's title and text extras; the other keys
     * are custom, and the channel comes from the notification itself. Defaults are id -1 and 0 for
     * repeatInterval and fireTime.
     */
    public static Intent ParseDataAndGetIntentToSend(Notification notification) {
        Intent intent = new Intent(Util.getContext(), UnityNotificationManager.class);

        int id = notification.extras.getInt("id", -1);
        String textTitle = notification.extras.getString("android.title");
        String textContent = notification.extras.getString("android.text");
        long repeatInterval = notification.extras.getLong("repeatInterval", 0L);
        String data = notification.extras.getString("data");
        long fireTime = notification.extras.getLong("fireTime", 0);
        String channelID = notification.getChannelId();
        intent.putExtra("id", id);
        intent.putExtra("textTitle", textTitle);
        intent.putExtra("textContent", textContent);
        intent.putExtra("repeatInterval", repeatInterval);
        intent.putExtra("data", data);
        intent.putExtra("fireTime", fireTime);
        intent.putExtra("channelID", channelID);
        return intent;
    }

    /**
     * The "\\A" delimiter makes the first token the whole input, so the file is read as one
     * string; an empty file gives "".
     */
    public static String ReadFileContents(Context context, String fileName) throws IOException, NullPointerException, FileNotFoundException {
        File file=null;
        Scanner scanner;
        String contents="";
        Util.setContext(context);
        try{
            String m_file_loc = Util.GetInternalPath()+"/";
            file= new File(m_file_loc + fileName);
            // A file missing under the internal path is looked up in the external files directory
            // instead. That path has its last four characters dropped and is joined directly to
            // fileName, with no separator.
            if(!file.exists())
            {
                String extDirPath = context.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()).getAbsolutePath();
                extDirPath = extDirPath.substring(0,extDirPath.length()-4);
                File _f = new File(extDirPath+fileName);
                file=_f;
            }
            scanner=new Scanner(file).useDelimiter("\\A");
            if(scanner.hasNext()){
                contents=scanner.next();
            }
            scanner.close();
        }
        catch (FileNotFoundException e)
        {
            // A FileNotFoundException retries the external location once. A failure there only
            // prints a stack trace, and "" is returned.
            try {
                String extDirPath = context.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()).getAbsolutePath();
                extDirPath = extDirPath.substring(0,extDirPath.length()-4);
                file = new File(extDirPath + fileName);
                scanner = new Scanner(file).useDelimiter("\\A");
                if (scanner.hasNext()) {
                    contents = scanner.next();
                }
                scanner.close();
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Util.LogException(e);
        }
        return contents;
    }

    /**
     * {"notifType":"local","notif":"daily"} gives "daily", {"notifType":"local"} gives "", and
     * {"notifType":"promo"} gives "promo". Malformed JSON gives "" and logs the exception.
     */
    public static String GetNotifTypeFromIntent(Intent intent)
    {
        String notifType = "";
        String dataString = intent.getStringExtra("data");

        if(dataString == null || dataString.isEmpty())
        {
            return notifType;
        }
        dataString = dataString.trim();

        try {
            JSONObject jsonObject = new JSONObject(dataString.trim());
            if(jsonObject.has("notifType"))
            {
                notifType = jsonObject.getString("notifType");
            }
            if(notifType.equals("local"))
            {
                if(jsonObject.has("notif"))
                {
                    notifType = jsonObject.getString("notif");
                }
                else
                {
                    notifType = "";
                }
            }
            if(notifType.isEmpty())
            {
                Util.LogException(new Exception("Cannot Find Notif Type, data string : " + dataString));
            }

        }catch (Exception e)
        {
            e.printStackTrace();
            Util.LogException(e);
        }
        return  notifType;
    }

    /**
     * Returns the trimmed "data" extra, or "" when there are no extras, no such key, or a null
     * value.
     */
    public static String GetExtraDataFromIntent(Intent intent)
    {
        Bundle bundle_data = intent.getExtras();
        if(bundle_data != null)
        {
            if (bundle_data.containsKey("data")) {
                String dataString = bundle_data.getString("data");
                if(dataString == null) dataString = "";
                dataString = dataString.trim();
                return dataString;
            }
        }
        return "";
    }

    public static void sendNotifications(Intent intent)
    {
        // Needs currentActivity to be set; on the broadcast path, onIntentReceived sets it before
        // this runs.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(currentActivity);
        if(notificationManagerCompat.areNotificationsEnabled())
        {
            Log.d("WORDROLL","Send notificaiotn: ");
            int id = intent.getIntExtra("id", -1);
            String notifType = GetNotifTypeFromIntent(intent);
            // Notifications whose data names no type are dropped here without being shown.
            if(notifType != null && !notifType.isEmpty())
            {
                NotificationsHandler.HandleShowLocalNotif(currentActivity,intent, id);
            }
        }
    }

    /**
     * Failures from Experiment.Get are logged and not rethrown, so notification handling carries
     * on.
     */
    public static void setContext(Context context) {
        User.setContext(context);
        Track.setContext(context);
        Util.setContext(context);
        Experiment.SetContext(context);
        try {
            Experiment.Get();
        } catch (Exception e) {
            e.printStackTrace();
            Util.LogException(e);
        }
    }

    public static void Notify(Context context, int id, Notification notification, Intent intent, String channelId)
    {
        NotificationManager notificationManager = Util.GetNotificationManager();
        // With the experiment flag off, all of this app's notifications are cancelled first, so at
        // most one stays visible.
        if(!Util.IsExpNotifChannelsEnabled()) notificationManager.cancelAll();
        // The posted id comes from Util.GetNotifyId, which takes both the channel and the id, not
        // the id alone.
        notificationManager.notify(Util.GetNotifyId(channelId,id), notification);
        // Repeating notifications keep their stored intent
        if(intent.getLongExtra("repeatInterval", 0) > 0)
            return;

        UnityNotificationManager notificationManagerImpl = UnityNotificationManager.getNotificationManagerImpl(context);
        // Once shown, a one-shot notification has its stored intent deleted, keyed by the string
        // form of its id.
        notificationManagerImpl.deleteExpiredNotificationIntent(Integer.toString(id));
    }

    public static void setCurrentActivity(Context currentActivity) {
        // Only the first non-null context is kept; later calls change nothing until
        // onIntentReceived overwrites it.
        if(PSUnityNotificationManager.currentActivity == null)
        {
            PSUnityNotificationManager.currentActivity = currentActivity;
        }
    }
}
