/*
 * Posts a chat notification whose large icon is the opponent's profile image.
 * ShowLocalNotification copies the opponent sync id and bot picture from the payload into a small
 * JSON object. CreateLocalNotification builds a standard notification from that object, with a
 * REPLY label drawn as the big picture. Any exception falls back to the default notification.
 */
package com.zenbevio.androidnotifications.featurenotifs.chat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.util.DisplayMetrics;

import androidx.core.content.res.ResourcesCompat;

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper;
import com.zenbevio.androidnotifications.NotificationBuilder;
import com.zenbevio.androidnotifications.PSUnityNotificationManager;
import com.zenbevio.androidnotifications.featurenotifs.LocalNotifsInterface;
import com.unity3d.player.R;

import org.json.JSONObject;

import velvinix.Util;

public class ChatLocalNotification implements LocalNotifsInterface {

    @Override
    public void ShowLocalNotification(Context context, Intent intent, int id, JSONObject jsonObject, String notifType, String notificationChannel) {
        try {
            String title = intent.getStringExtra("textTitle");
            String message = intent.getStringExtra("textContent");

            JSONObject jsonData = new JSONObject();

            // A payload without oppSyncId throws here, which sends the alarm to the default
            // notification.
            jsonData.put("syncId",jsonObject.getString("oppSyncId"));
            jsonData.put("botPic",PSUnityNotificationManager.GetBotPicStringFromJsonObject(jsonObject));

            Bundle extras = intent.getExtras();

            // The result is posted as is; this builder has no null-returning path.
            Notification notification = CreateLocalNotification(context, id, title, message, "in.mellavo.wordbingo", extras, notificationChannel, jsonData);

            PSUnityNotificationManager.Notify(context, id, notification, intent, notificationChannel);

            // Reached only when posting did not throw.
            PSUnityNotificationManager.SendNotificationTracking(PSUnityNotificationManager.GetExtraDataFromIntent(intent),"","");
        }
        catch (Exception e)
        {
            Util.LogException(e);
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, notificationChannel);
        }
    }

    @Override
    public Notification CreateLocalNotification(Context context, int notificationId, String title, String subText, String packageName, Bundle intentExtras, String notificationChannel, JSONObject jsonData) {
        DisplayMetrics metrics = null;

        Resources res = context.getResources();
        Notification.Builder builder = new Notification.Builder(context, notificationChannel);
        builder.setSmallIcon(R.drawable.icon_small_v2);

        // Stays empty when the key is absent or reading fails; a read failure is logged, not
        // rethrown.
        String syncId = "";
        try {
            if (jsonData.has("syncId")) {
                syncId = jsonData.getString("syncId");
            }
        } catch (Exception e) {
            Util.LogException(e);
        }
        // The image comes from the sync id and the bot picture string read back from jsonData.
        Bitmap icon = Util.GetPlayerImageWithProfile(syncId, PSUnityNotificationManager.GetBotPicStringFromJsonObject(jsonData));

        builder.setLargeIcon(icon);

        PendingIntent contentIntent = NotificationBuilder.GetNotificationPendingIntent(context, notificationId, "in.mellavo.wordbingo", intentExtras);

        BaseViewHelper.applyNotificationContent(builder, title,subText, contentIntent, true)
                .setShowWhen(true)
                .setVibrate(new long[] { 1000, 1000});

        // The label colour follows dark mode: black normally, white in dark mode.
        int textColor = Color.BLACK;

        if(Util.IsDarkMode())
        {
            textColor = Color.WHITE;
        }

        metrics = Resources.getSystem().getDisplayMetrics();
        Typeface typeface = ResourcesCompat.getFont(context, R.font.roboto_bold);
        // The width is the screen width less 250 px, e.g. 1080 - 250 = 830 px on a 1080 px screen.
        Bitmap btnTxt = Util.drawText("REPLY", (metrics.widthPixels -250), Util.ConvertDpToPx(10),
                typeface, textColor, Layout.Alignment.ALIGN_NORMAL, null);

        // The REPLY label image becomes the expanded big picture.
        builder.setStyle(new Notification.BigPictureStyle().bigPicture(btnTxt));

        return builder.build();
    }
}
