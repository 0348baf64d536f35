/*
 * Routes a fired local-notification intent using its JSON data extra. While the app activity
 * reports itself visible, the payload is forwarded to Unity. Otherwise a class named in the
 * payload builds the notification, or the default notification is posted. A missing type ends
 * quietly, and every other non-empty payload ends with a tracking event.
 */
package com.zenbevio.androidnotifications.featurenotifs;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenbevio.androidnotifications.PSUnityNotificationManager;
import com.unity3d.player.UnityPlayer;

import in.mellavo.AppActivity;

import org.json.JSONObject;

import velvinix.Util;

public class NotificationsHandler {

    public static void HandleShowLocalNotif(Context context, Intent intent, int notifId) {
        String data = intent.getStringExtra("data");
        // Fixed default, replaced when the intent carries a channelID extra.
        String channelId = "WordBingo";
        if (intent.hasExtra("channelID")) {
            channelId = intent.getStringExtra("channelID");
        }

        if (data != null && !data.isEmpty()) {
            data = data.trim();

            String notifType = PSUnityNotificationManager.GetNotifTypeFromIntent(intent);

            // No type means no notification and no tracking.
            if(notifType == null || notifType.isEmpty())
            {
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(data.trim());

                Log.d("WORDROLL", "##### Notif Type"+notifType);
                // Type wotd always takes the notification path, even while the activity is
                // visible.
                if (AppActivity.isVisible && !notifType.equals("wotd")) {
                    UnityPlayer.UnitySendMessage("NativeCallbackHandler", "HandleBridgeCall", Util.GetCallbackToUnityData(jsonObject.toString(),"LocalNotifDataReceiver").toString());
                } else {
                    if (jsonObject.has("notifAndroidClassName")) {
                        // Loaded by reflection, so the class must implement LocalNotifsInterface
                        // with a public no-argument constructor; any failure lands in the catch
                        // below.
                        Class correctLocalNotifClazz = Class.forName(jsonObject.getString("notifAndroidClassName"));

                        LocalNotifsInterface notificationObject = (LocalNotifsInterface) correctLocalNotifClazz.newInstance();

                        notificationObject.ShowLocalNotification(context, intent, notifId, jsonObject, notifType, channelId);

                    }

                    else {
                        PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, notifId, channelId);
                    }
                }
            } catch (Exception e) {

                PSUnityNotificationManager.SendNotificationTracking(data.trim(),"alarm_triggered","exception");
                e.printStackTrace();
                Util.LogException(e);
            }
            // Runs whether or not the try block threw.
            PSUnityNotificationManager.SendNotificationTracking(data.trim(),"alarm_triggered","");
        }
    }
}
