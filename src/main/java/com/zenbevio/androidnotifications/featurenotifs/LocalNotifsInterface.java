package com.zenbevio.androidnotifications.featurenotifs;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * A feature notification that NotificationsHandler creates by the class name in the payload's
 * notifAndroidClassName. The class needs a public no-argument constructor.
 */
public interface LocalNotifsInterface {

    /**
     * Builds the notification that launches packageName with extras, or returns null when its art
     * is not cached yet, so the caller falls back to the text notification.
     */
    Notification CreateLocalNotification(Context context, int id, String title, String text, String packageName, Bundle extras, String channelId, JSONObject data);

    /** Builds, posts and tracks the notification for a fired alarm intent. */
    void ShowLocalNotification(Context context, Intent intent, int id, JSONObject data, String notifType, String channelId);
}
