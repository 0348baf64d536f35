/*
 * Answers notification-permission questions for Unity through static methods that share the
 * activity stored by Initialize, which must run first because both fields start as null.
 */
package com.zenbevio.androidnotifications;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.unity3d.player.UnityPlayerActivity;

import velvinix.Util;

public class NotificationPermissionHandler {

    private static Context context = null;
    private static Activity activity = null;
    private static String NOTIF_PERMISSION_STRING = Manifest.permission.POST_NOTIFICATIONS;
    public static void Initialize(UnityPlayerActivity activity)
    {
        NotificationPermissionHandler.context = activity;
        NotificationPermissionHandler.activity = activity;
    }

    public static boolean IsDarkMode()
    {
        return Util.IsDarkMode();
    }
    public static boolean IsNotificationPermissionGranted()
    {
        // areNotificationsEnabled is false both when the permission is denied and when the user
        // has turned off notifications for the app.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean ShouldShowPermissionRationale()
    {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, NOTIF_PERMISSION_STRING);
    }

    /**
     * Returns 1 when the system would show a rationale, which it does after the user has denied
     * the request once, and 0 otherwise; it never counts past 1.
     */
    public static int GetNotifPopupShownCount()
    {
        int value = 0;
        if(ActivityCompat.shouldShowRequestPermissionRationale(activity,NOTIF_PERMISSION_STRING))
        {
            value = 1;
        }
        return value;
    }


}
