package com.zenbevio.androidnotifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Java side of Unity's local notifications: Unity registers channels and schedules
 * notifications here; each one is stored under its id and fired by AlarmManager as a broadcast
 * to PSUnityNotificationManager, which rebuilds it with getNotificationFromIntent.
 */
public class UnityNotificationManager extends BroadcastReceiver {

    private static final String STORE = "zenbevio_scheduled_notifications";

    private Context context;

    public UnityNotificationManager() {
    }

    /** Alarms of scheduled notifications arrive here and go to the app's handling. */
    @Override
    public void onReceive(Context context, Intent intent) {
        PSUnityNotificationManager.onIntentReceived(context, intent, goAsync());
    }

    /** All of its state lies in AlarmManager and the store, so any instance serves. */
    public static UnityNotificationManager getNotificationManagerImpl(Context context) {
        UnityNotificationManager impl = new UnityNotificationManager();
        Context appContext = context.getApplicationContext();
        impl.context = appContext != null ? appContext : context;
        return impl;
    }

    public void registerNotificationChannel(String id, String name, int importance, String description) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription(description);
        getNotificationManager().createNotificationChannel(channel);
    }

    /**
     * fireTime is in epoch milliseconds; a repeatInterval above 0 (milliseconds) fires it again
     * each interval. Scheduling the same id again replaces the earlier one.
     */
    public void scheduleNotification(int id, String channelId, String title, String text, String data, long fireTime, long repeatInterval) {
        JSONObject stored = new JSONObject();
        try {
            stored.put("id", id);
            stored.put("channelID", channelId);
            stored.put("textTitle", title);
            stored.put("textContent", text);
            stored.put("data", data);
            stored.put("fireTime", fireTime);
            stored.put("repeatInterval", repeatInterval);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        getStore().edit().putString(Integer.toString(id), stored.toString()).apply();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (repeatInterval > 0) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, fireTime, repeatInterval, getAlarmIntent(id));
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, fireTime, getAlarmIntent(id));
        }
    }

    /**
     * Rebuilds the stored notification whose id the alarm intent carries, with id, title, text,
     * repeatInterval, data and fireTime in its extras; null when none is stored under that id.
     */
    public Notification getNotificationFromIntent(Intent intent) {
        int id = intent.getIntExtra("id", -1);
        String json = getStore().getString(Integer.toString(id), null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject stored = new JSONObject(json);
            Bundle extras = new Bundle();
            extras.putInt("id", id);
            extras.putLong("repeatInterval", stored.optLong("repeatInterval"));
            extras.putString("data", stored.optString("data"));
            extras.putLong("fireTime", stored.optLong("fireTime"));
            return new Notification.Builder(context, stored.optString("channelID"))
                    .setContentTitle(stored.optString("textTitle"))
                    .setContentText(stored.optString("textContent"))
                    .addExtras(extras)
                    .build();
        } catch (JSONException e) {
            return null;
        }
    }

    public void deleteExpiredNotificationIntent(String id) {
        getStore().edit().remove(id).apply();
    }

    private PendingIntent getAlarmIntent(int id) {
        Intent intent = new Intent(context, PSUnityNotificationManager.class);
        intent.putExtra("id", id);
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private SharedPreferences getStore() {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
