/*
 * Builds and posts a local notification with a custom look, using only bundled background
 * patterns. ShowLocalNotification takes the title and text from the intent and calls
 * CreateLocalNotification. A null result or any exception leads to the default local notification;
 * otherwise the notification is posted and tracking is sent. CreateLocalNotification needs both
 * downloaded art images and returns null if either is missing. The collapsed view is rendered to
 * one bitmap, while the expanded view is a RemoteViews layout filled with images and passed, with
 * the builder, to a helper that returns the finished Notification.
 */
package com.zenbevio.androidnotifications.featurenotifs.seasons;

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

public class SeasonsEventEndReminderNotif implements LocalNotifsInterface
{
    /**
     * Both art images are required; a failed download of either makes CreateLocalNotification
     * return null.
     */
    private static final String SEASONS_EVENT_END_REMINDER_SMALL_ART_URL = "https://assets.example/ArtAssets/Notifications/Seasons/seasons_event_end_reminder_small_art.webp";
    private static final String SEASONS_EVENT_END_REMINDER_LARGE_ART_URL = "https://assets.example/ArtAssets/Notifications/Seasons/seasons_event_end_reminder_large_art.webp";

    /**
     * Title and content are drawn in white onto bitmaps. Tapping fires the pending intent built
     * from notifId, packageName and extraData.
     */
    @Override
    public Notification CreateLocalNotification(Context context, int notifId, String title, String content, String packageName, Bundle extraData, String channelID, JSONObject extraNotifData)
    {
        PendingIntent pendingIntent = NotificationBuilder.GetNotificationPendingIntent(context, notifId, packageName, extraData);

        Notification.Builder builder = new Notification.Builder(context,channelID);
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        Notification.Builder configuredBuilder;
        configuredBuilder = BaseViewHelper.applyNotificationContent(builder, title, content, pendingIntent, true);
        configuredBuilder = PrebidUtils.withCurrentTimeAndShow(configuredBuilder, true);
        configuredBuilder = configuredBuilder.setSmallIcon(R.drawable.icon_small_v2);
        // The LED is green, 3000 ms on and 3000 ms off. The vibration waits 1000 ms, then buzzes
        // for 1000 ms. On Android 8.0 and later, the channel's settings take precedence.
        configuredBuilder = configuredBuilder.setLights(Color.GREEN, 3000, 3000);
        configuredBuilder.setVibrate(new long[]{1000L, 1000L});
        //small notification
        int barWidth = 0;
        float barHeight = 0;

        Resources res = context.getResources();
        // Small art is fetched before anything is inflated, so a missing image returns null with
        // no layout work done.
        Bitmap logoImage = RemoteImageCache.DownloadImageFromUrl(context, SEASONS_EVENT_END_REMINDER_SMALL_ART_URL);
        if(logoImage == null)
            return  null;
        View customView;
        LayoutInflater inflater;
        inflater = LayoutInflater.from(context);
        customView = inflater.inflate(R.layout.small_notif_with_art_text_layout, null);
        ImageView imageView = customView.findViewById(R.id.icon_left);
        imageView.setImageBitmap(logoImage);
        // The background is always the bundled small pattern; no background image is downloaded
        // here.
        customView.setBackgroundResource(R.drawable.generic_bg_pattern_small);
        // 80% of the screen width, e.g. 1080 px gives 864 px for the title.
        barWidth = (int) (metrics.widthPixels - metrics.widthPixels * 0.2);
        barHeight = Util.ConvertDpToPx(22.f);
        Typeface fontFace;
        fontFace = ResourcesCompat.getFont(context,R.font.lato_extra_bold);
        Bitmap titleImage = Util.drawText(title, barWidth, barHeight, fontFace, Color.WHITE, null, null);
        ImageView textImageView = customView.findViewById(R.id.text);

        // The title bitmap and the inflated layout are combined into one bitmap. It is
        // corner-cropped with 20 dp and shown as the only image of the collapsed view.
        Bitmap bmp = PrebidUtils.bitmapFromViews(textImageView, titleImage, customView, true, customView);
        Bitmap croppedBmp = Util.getCroppedBitmap(bmp, Util.ConvertDpToPx(20.f));
        RemoteViews smallContentView = new RemoteViews(context.getPackageName(), R.layout.static_image_notif);
        smallContentView.setImageViewBitmap(R.id.image_notif, croppedBmp);
        builder.setContent(smallContentView);

        //big notification
        RemoteViews bigContentViewSmall = new RemoteViews(context.getPackageName(), R.layout.big_notif_with_art_text_button_layout);
        // The expanded view is filled directly through RemoteViews: background by resource id,
        // then art, content and button images.
        bigContentViewSmall.setInt(R.id.bg, "setBackgroundResource", R.drawable.generic_bg_pattern_large);

        // Missing large art drops the notification even though the collapsed view is ready.
        Bitmap artImage2 = RemoteImageCache.DownloadImageFromUrl(context, SEASONS_EVENT_END_REMINDER_LARGE_ART_URL);
        if(artImage2 == null)
            return  null;
        bigContentViewSmall.setImageViewBitmap(R.id.art_image2, artImage2);

        Typeface bigFontFace;
        bigFontFace = ResourcesCompat.getFont(context,R.font.lato_extra_bold);
        barHeight = Util.ConvertDpToPx(20.f);
        // Content is half the screen wide (540 px on a 1080 px screen) and 20 dp tall. The button
        // label is a fixed 115 dp by 17 dp.
        barWidth = (int) (metrics.widthPixels - metrics.widthPixels * 0.5);
        Bitmap contentImage = Util.drawText(content, barWidth, barHeight, bigFontFace, Color.WHITE, null, null);
        bigContentViewSmall.setImageViewBitmap(R.id.text, contentImage);

        int buttonTextWidth = (int) Util.ConvertDpToPx(115.f);
        barHeight = Util.ConvertDpToPx(17.f);
        Bitmap bitmapButtontext = Util.drawText("Play", buttonTextWidth, barHeight, bigFontFace, Color.WHITE, null, null);

        // The helper receives the expanded RemoteViews twice, plus the button-text id with its
        // bitmap and the builder. Its return value is the notification handed back to the caller.
        return PrebidUtils.buildNotificationWithBitmap(bigContentViewSmall, R.id.button_text, bitmapButtontext, builder, bigContentViewSmall);
    }

    @Override
    public void ShowLocalNotification(Context context, Intent intent, int notifId, JSONObject extraNotifData, String notifType, String channelId)
    {
        try
        {
            String content = intent.getStringExtra("textContent");
            String title = intent.getStringExtra("textTitle");

            Bundle extrasData = intent.getExtras();

            String packageName = "in.mellavo.wordbingo";
            // Fixed package name for the tap intent; the extras bundle travels with it and
            // extraNotifData is null.
            Notification notification = CreateLocalNotification(context, notifId, title, content, packageName, extrasData, channelId, null);
            // Null here means one of the two art downloads failed.
            if(notification == null)
            {
                PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, notifId, channelId);
                return;
            }
            // Tracking follows only a successful post of the custom notification.
            PSUnityNotificationManager.Notify(context, notifId, notification, intent, channelId);

            PSUnityNotificationManager.SendNotificationTracking(PSUnityNotificationManager.GetExtraDataFromIntent(intent), "", "");
        }
        catch(Exception ex)
        {
            // Any exception on the way also shows the default notification and is logged.
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, notifId, channelId);
            Util.LogException(ex);
        }
    }
}
