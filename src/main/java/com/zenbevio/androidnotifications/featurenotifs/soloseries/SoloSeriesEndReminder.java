/*
 * Builds and posts a solo series end-reminder notification whose art is chosen by a bot id from
 * the notification data. ShowLocalNotification stores that id in botId, then calls
 * CreateLocalNotification, which appends it to two art URLs. That method downloads the collapsed
 * and expanded images, draws the title and body in a bold font, and captures the collapsed layout
 * as one bitmap. The two methods share state only through botId, so CreateLocalNotification must
 * run after it is set. A failed download or any exception leads to the default notification.
 */
package com.zenbevio.androidnotifications.featurenotifs.soloseries;

import android.app.Notification;
import android.app.PendingIntent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import androidx.core.content.res.ResourcesCompat;

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper;
import com.zenbevio.androidnotifications.NotificationBuilder;
import com.zenbevio.androidnotifications.PSUnityNotificationManager;
import com.zenbevio.androidnotifications.featurenotifs.LocalNotifsInterface;
import com.unity3d.player.R;

import org.json.JSONObject;

import in.mellavo.admon.adSources.prebid.PrebidUtils;
import velvinix.RemoteImageCache;
import velvinix.Util;

public class SoloSeriesEndReminder implements LocalNotifsInterface {

    /**
     * Set on each call by ShowLocalNotification and read by CreateLocalNotification; if it is
     * still null, string concatenation makes both URLs end in "bot_null.webp".
     */
    private  String botId;

    @Override
    public Notification CreateLocalNotification(Context context, int id, String title, String textContent, String packageName, Bundle extras, String channelID, JSONObject notifData)
    {
        PendingIntent contentIntent = NotificationBuilder.GetNotificationPendingIntent(context, id, packageName, extras);

        Resources resources = context.getResources();

        String TROPHY_URL_SMALL = "https://cdn.example/ArtAssets/Notifications/SoloSeries/BotProfilesSmall/bot_";
        String TROPHY_URL_LARGE = "https://cdn.example/ArtAssets/Notifications/SoloSeries/EndReminderBotProfilesLarge/bot_";

        // Example: botId "7" gives the small and the large base URLs the same suffix,
        // "bot_7.webp".
        TROPHY_URL_LARGE+=botId+".webp";
        TROPHY_URL_SMALL+=botId+".webp";
        Notification.Builder smallNotif = new Notification.Builder(context, channelID);
        smallNotif = PrebidUtils.withCurrentTimeAndShow(BaseViewHelper.applyNotificationContent(smallNotif, title, textContent, contentIntent, true), true).setSmallIcon(R.drawable.icon_small_v2).setLights(Color.GREEN, 3000, 3000).setVibrate(new long[]{1000, 1000});
        // The channel already went to the Builder constructor; this sets it again on the builder
        // returned by the helper chain.
        smallNotif.setChannelId(channelID);
        View smallView = LayoutInflater.from(context).inflate(R.layout.small_notif_with_art_text_layout, null);
        ImageView imgIcon = (ImageView)smallView.findViewById(R.id.icon_left);


        Bitmap largeIconBg;

        largeIconBg = RemoteImageCache.DownloadImageFromUrl(context, TROPHY_URL_SMALL);

        // A missing small image returns null, and the caller posts the default notification.
        if(largeIconBg == null)
        {
            return null;
        }

        imgIcon.setImageBitmap(largeIconBg);

        final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

        Typeface typeface = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // The title may use 80% of the screen width, for example 864 px on a 1080 px screen.
        int maxTextWidth = (int) (displayMetrics.widthPixels - 0.20*displayMetrics.widthPixels);
        Bitmap bitmap = Util.drawText(title, maxTextWidth, Util.ConvertDpToPx(22), typeface, Color.WHITE, null, null);

        ImageView imgText = (ImageView)smallView.findViewById(R.id.text);

        // The title bitmap goes straight into the inflated view, and the whole view is then
        // captured by Util.getBitmapFromView.
        imgText.setImageBitmap(bitmap);

        // The root and its bg child both get the small pattern before capture, so the captured
        // bitmap includes it.
        smallView.setBackgroundResource(R.drawable.solo_series_pattern_small);
        LinearLayout view = (LinearLayout)smallView.findViewById(R.id.bg);
        view.setBackgroundResource(R.drawable.solo_series_pattern_small);
        imgIcon.setDrawingCacheEnabled(true);
        bitmap = Util.getBitmapFromView(smallView);

        // The capture is cropped with 20 dp converted to pixels and shown as the only image in the
        // collapsed layout.
        bitmap = Util.getCroppedBitmap(bitmap, Util.ConvertDpToPx(20));
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.static_image_notif);
        contentView.setImageViewBitmap(R.id.image_notif, bitmap);
        smallNotif.setContent(contentView);

        RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.big_notif_with_art_text_button_layout);
        notificationView.setInt(R.id.bg, "setBackgroundResource", R.drawable.solo_series_pattern_large);

        // largeIconBg is reused; if this download fails, the collapsed view already built is
        // discarded.
        largeIconBg = RemoteImageCache.DownloadImageFromUrl(context, TROPHY_URL_LARGE);

        if(largeIconBg == null)
        {
            return null;
        }

        notificationView.setImageViewBitmap(R.id.art_image2, largeIconBg);


        typeface = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // The body gets half the screen width, for example 540 px on a 1080 px screen, drawn at 18
        // dp.
        maxTextWidth = (int) (displayMetrics.widthPixels - 0.50*displayMetrics.widthPixels);
        bitmap = Util.drawText(textContent, maxTextWidth, Util.ConvertDpToPx(18), typeface, Color.WHITE , null, null);

        // set the bitmap to image view
        notificationView.setImageViewBitmap(R.id.text, bitmap);


        //PlayButton Code
        int buttonTextWidth = (int) Util.ConvertDpToPx(115);
        // The label is drawn at 17 dp inside a bitmap 115 dp wide, reusing the body typeface.
        Bitmap buttonTextImage = Util.drawText("Play Now", buttonTextWidth, Util.ConvertDpToPx(17), typeface, Color.WHITE, null, null);


        return PrebidUtils.buildNotificationWithBitmap(notificationView,R.id.button_text,buttonTextImage,smallNotif, notificationView);
    }

    @Override
    public void ShowLocalNotification(Context context, Intent intent, int id, JSONObject notifData,String notifType, String channelID)
    {
        String textContent;
        String title;

        try
        {
            textContent = intent.getStringExtra("textContent");
            title = intent.getStringExtra("textTitle");
            Bundle tempExtras = intent.getExtras();

            // A null notifData or a missing soloBotId key throws here; the catch below then logs
            // it and posts the default notification.
            botId = notifData.getString("soloBotId");
            // botId must be assigned before this call, because CreateLocalNotification builds its
            // URLs from the field, not from notifData.
            Notification notification = CreateLocalNotification(context, id, title, textContent, "in.mellavo.wordbingo", tempExtras, channelID,null);

            if(notification == null)
            {
                PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, channelID);
                return;
            }

            // Tracking is sent only after a successful post.
            PSUnityNotificationManager.Notify(context, id, notification, intent, channelID);

            String notif = PSUnityNotificationManager.GetExtraDataFromIntent(intent);
            PSUnityNotificationManager.SendNotificationTracking(notif, "", "");

        } catch (Exception e) {
            Util.LogException(e);
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, channelID);
        }
    }
}
