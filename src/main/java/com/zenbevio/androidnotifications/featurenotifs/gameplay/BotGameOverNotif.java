/*
 * Builds and posts a game-over notification. CreateLocalNotification fills the shared
 * art-text-button layout with downloaded art and fixed text, captures it as a BigPictureStyle
 * picture, and uses a player picture as the large icon. ShowLocalNotification reads the title and
 * body from the intent, replaces the push JSON with a new object, posts the result through
 * PSUnityNotificationManager and sends tracking. A null notification or any exception leads to the
 * default local notification instead.
 */
package com.zenbevio.androidnotifications.featurenotifs.gameplay;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper;
import com.zenbevio.androidnotifications.NotificationBuilder;
import com.zenbevio.androidnotifications.PSUnityNotificationManager;
import com.zenbevio.androidnotifications.featurenotifs.LocalNotifsInterface;
import com.unity3d.player.R;

import in.mellavo.admon.adSources.prebid.PrebidUtils;

import org.json.JSONException;
import org.json.JSONObject;

import velvinix.RemoteImageCache;
import velvinix.Util;

public class BotGameOverNotif implements LocalNotifsInterface {

    private static final String GAME_END_ART_URL = "https://cdn.example/misc_web_server/game/ArtAssets/Notifications/Gameplay/game_end_art.webp";

    @SuppressLint("RestrictedApi")
    @Override
    public Notification CreateLocalNotification(Context context, int id, String notificationTitle,
            String notificationBody, String packageName, Bundle deeplinkParams,
            String channelID, JSONObject pushInfoObj) {
        View bigView = LayoutInflater.from(context).inflate(R.layout.big_notif_with_art_text_button_layout, null);
        LinearLayout notifBG = (LinearLayout) bigView.findViewById(R.id.bg);
        notifBG.setBackgroundResource(R.drawable.generic_bg_pattern_large);
        ImageView art = (ImageView) bigView.findViewById(R.id.art_image);

        Bitmap largeArt = RemoteImageCache.DownloadImageFromUrl(context, GAME_END_ART_URL);
        // A failed art download returns null, which ShowLocalNotification turns into the default
        // notification.
        if (largeArt == null)
            return null;

        art.setImageBitmap(largeArt);

        LinearLayout notifActionContainer = (LinearLayout) bigView.findViewById(R.id.notif_action);
        ViewGroup.LayoutParams buttonLayoutParams = notifActionContainer.getLayoutParams();
        // The button area is 130 x 50 dp, leaving room for the 115 dp label.
        buttonLayoutParams.width = (int) Util.ConvertDpToPx(130f);
        buttonLayoutParams.height = (int) Util.ConvertDpToPx(50f);
        notifActionContainer.setLayoutParams(buttonLayoutParams);


        Typeface typeface = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        final Resources resources = Resources.getSystem();
        // The text gets half the system display width: 1440 px gives 1440 - 720.0 = 720 px for the
        // "Look who won?" bitmap.
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        Bitmap textBitmap = Util.drawText("Look who won?", (int) (metrics.widthPixels - (metrics.widthPixels * 0.50)), Util.ConvertDpToPx(27f), typeface, Color.WHITE, null, null);
        ImageView textHolder = bigView.findViewById(R.id.text);
        textHolder.setImageBitmap(textBitmap);

        Bitmap buttonTextBitmap = Util.drawText("Check Now", (int) Util.ConvertDpToPx(115f), Util.ConvertDpToPx(19f), typeface, Color.WHITE, null, null);
        ImageView buttonTextHolder = bigView.findViewById(R.id.button_text);
        buttonTextHolder.setImageBitmap(buttonTextBitmap);
        // This is turned on once all images are set, ahead of the capture below.
        bigView.setDrawingCacheEnabled(true);

        // When called from ShowLocalNotification, the key is always present and holds the fixed
        // refId literal. An absent key keeps the empty default, and a failed read is only logged.
        String refId = "";
        if (pushInfoObj.has("refId")) {
            try {
                refId = pushInfoObj.getString("refId");
            } catch (JSONException e) {
                Util.LogException(e);
            }
        }

        // The picture is built from refId and the bot picture string. Unlike the art, it has no
        // null check.
        Bitmap smallArt = Util.GetPlayerImageWithProfile(refId, PSUnityNotificationManager.GetBotPicStringFromJsonObject(pushInfoObj));

        Notification.Builder builder = new Notification.Builder(context, channelID);
        // The constructor that takes a channel needs API 26+. The light blinks green 3000 ms on
        // and 3000 ms off, and the vibration waits 1000 ms, then runs 1000 ms.
        PrebidUtils.withCurrentTimeAndShow(BaseViewHelper.applyNotificationContent(builder, notificationTitle, notificationBody, NotificationBuilder.GetNotificationPendingIntent(context, id, packageName, deeplinkParams), true), true)
                .setSmallIcon(R.drawable.icon_small_v2)
                .setLights(Color.GREEN, 3000, 3000)
                .setVibrate(new long[]{1000, 1000});

        builder.setLargeIcon(smallArt);
        builder.setChannelId(channelID);

        Notification.BigPictureStyle style = new Notification.BigPictureStyle().bigPicture(Util.getBitmapFromView(bigView));
        builder.setStyle(style);

        return builder.build();
    }

    @Override
    public void ShowLocalNotification(Context context, Intent intent, int id, JSONObject pushInfoObj, String notifType, String channelId) {
        // One try covers building, posting and tracking. Any exception, including one thrown from
        // CreateLocalNotification, ends in the logged fallback below.
        try {
            String notificationTitle = intent.getStringExtra("textTitle");
            String notificationBody = intent.getStringExtra("textContent");
            // A new JSON object replaces pushInfoObj for the build. Only botPic is copied across
            // and refId is forced to the fixed literal, so the avatar never comes from the
            // incoming refId.
            JSONObject playersInfo = new JSONObject();
            playersInfo.put("refId", "%BOT%^");
            playersInfo.put("botPic", PSUnityNotificationManager.GetBotPicStringFromJsonObject(pushInfoObj));
            // A fixed package name and the intent's whole extras bundle are passed on for the
            // pending intent.
            Notification notification = CreateLocalNotification(context, id, notificationTitle, notificationBody, "in.mellavo.wordbingo", intent.getExtras(), channelId, playersInfo);

            // Null can only mean the art download failed, and the default notification is posted
            // instead.
            if (notification == null) {
                PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, channelId);
                return;
            }

            PSUnityNotificationManager.Notify(context, id, notification, intent, channelId);

            // Tracking runs only after Notify returns. It passes the intent's extra data and two
            // empty strings.
            String extraData = PSUnityNotificationManager.GetExtraDataFromIntent(intent);

            PSUnityNotificationManager.SendNotificationTracking(extraData, "", "");
        } catch (Exception exception) {
            Util.LogException(exception);
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, channelId);
        }
    }
}
