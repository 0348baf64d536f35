/*
 * Builds and posts a solo series progress notification whose art comes from a bot id in the
 * notification data. ShowLocalNotification reads the title and body from the intent and the id
 * from notifData into botId, then calls CreateLocalNotification. That method turns botId into a
 * small and a large art URL and downloads both images. It captures the collapsed layout, with the
 * art and the drawn title, as one bitmap and fills the expanded layout directly. Null from either
 * download or any exception makes the caller post the default notification; otherwise it posts the
 * result and sends tracking.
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

public class SoloSeriesProgress implements LocalNotifsInterface {

    /**
     * Shared between the two methods: ShowLocalNotification writes it before
     * CreateLocalNotification reads it, and a null value becomes "null" in the URLs.
     */
    private  String botId;

    @Override
    public Notification CreateLocalNotification(Context context, int id, String title, String textContent, String packageName, Bundle extras, String channelID, JSONObject notifData)
    {
        PendingIntent contentIntent = NotificationBuilder.GetNotificationPendingIntent(context, id, packageName, extras);

        Resources resources = context.getResources();

        String TROPHY_URL_SMALL = "https://cdn.example/ArtAssets/Notifications/SoloSeries/BotProfilesSmall/bot_";
        String TROPHY_URL_LARGE = "https://cdn.example/ArtAssets/Notifications/SoloSeries/ProgressBotProfilesLarge/bot_";

        // Example: botId "2" makes the large URL end in "ProgressBotProfilesLarge/bot_2.webp"; the
        // small one uses the shared small-profile folder.
        TROPHY_URL_LARGE+=botId+".webp";
        TROPHY_URL_SMALL+=botId+".webp";
        Notification.Builder smallNotif = new Notification.Builder(context, channelID);
        smallNotif = PrebidUtils.withCurrentTimeAndShow(BaseViewHelper.applyNotificationContent(smallNotif, title, textContent, contentIntent, true), true).setSmallIcon(R.drawable.icon_small_v2).setLights(Color.GREEN, 3000, 3000).setVibrate(new long[]{1000, 1000});
        // Repeats the channel already given to the Builder constructor, on the builder returned by
        // the helper chain.
        smallNotif.setChannelId(channelID);
        View smallView = LayoutInflater.from(context).inflate(R.layout.small_notif_with_art_text_layout, null);
        ImageView imgIcon = (ImageView)smallView.findViewById(R.id.icon_left);


        Bitmap largeIconBg;

        largeIconBg = RemoteImageCache.DownloadImageFromUrl(context, TROPHY_URL_SMALL);

        // Returning null here makes ShowLocalNotification post the default notification.
        if(largeIconBg == null)
        {
            return null;
        }

        imgIcon.setImageBitmap(largeIconBg);

        final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

        Typeface typeface = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // Title width is 80% of the screen, for example 864 px on a 1080 px screen.
        int maxTextWidth = (int) (displayMetrics.widthPixels - 0.20*displayMetrics.widthPixels);
        Bitmap bitmap = Util.drawText(title, maxTextWidth, Util.ConvertDpToPx(22), typeface, Color.WHITE, null, null);

        ImageView imgText = (ImageView)smallView.findViewById(R.id.text);

        // The drawn title is set into the inflated view so that the capture below includes it next
        // to the art.
        imgText.setImageBitmap(bitmap);

        // The pattern is set on both the root and its bg child before capture.
        smallView.setBackgroundResource(R.drawable.solo_series_pattern_small);
        LinearLayout view = (LinearLayout)smallView.findViewById(R.id.bg);
        view.setBackgroundResource(R.drawable.solo_series_pattern_small);
        imgIcon.setDrawingCacheEnabled(true);
        bitmap = Util.getBitmapFromView(smallView);

        // Cropped using 20 dp converted to pixels, then used as the whole collapsed content.
        bitmap = Util.getCroppedBitmap(bitmap, Util.ConvertDpToPx(20));
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.static_image_notif);
        contentView.setImageViewBitmap(R.id.image_notif, bitmap);
        smallNotif.setContent(contentView);

        RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.big_notif_with_art_text_button_layout);
        notificationView.setInt(R.id.bg, "setBackgroundResource", R.drawable.solo_series_pattern_large);

        // The same variable is reused; a failed download discards the collapsed view built so far.
        largeIconBg = RemoteImageCache.DownloadImageFromUrl(context, TROPHY_URL_LARGE);

        if(largeIconBg == null)
        {
            return null;
        }

        notificationView.setImageViewBitmap(R.id.art_image2, largeIconBg);


        typeface = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // Body width is half the screen, for example 540 px on a 1080 px screen, drawn at 18 dp.
        maxTextWidth = (int) (displayMetrics.widthPixels - 0.50*displayMetrics.widthPixels);
        bitmap = Util.drawText(textContent, maxTextWidth, Util.ConvertDpToPx(18), typeface, Color.WHITE , null, null);

        // set the bitmap to image view
        notificationView.setImageViewBitmap(R.id.text, bitmap);


        //PlayButton Code
        int buttonTextWidth = (int) Util.ConvertDpToPx(115);
        // The button label is drawn at 17 dp within 115 dp and sent with the layout to the helper
        // that builds the Notification.
        Bitmap buttonTextImage = Util.drawText("Play", buttonTextWidth, Util.ConvertDpToPx(17), typeface, Color.WHITE, null, null);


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

            // getString throws if soloBotId is absent, and a null notifData throws too; either is
            // caught below.
            botId = notifData.getString("soloBotId");
            // The notifData argument is null; the bot id reaches CreateLocalNotification only
            // through the field.
            Notification notification = CreateLocalNotification(context, id, title, textContent, "in.mellavo.wordbingo", tempExtras, channelID,null);

            if(notification == null)
            {
                PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, channelID);
                return;
            }

            // Tracking follows only a successful post.
            PSUnityNotificationManager.Notify(context, id, notification, intent, channelID);

            String notif = PSUnityNotificationManager.GetExtraDataFromIntent(intent);
            PSUnityNotificationManager.SendNotificationTracking(notif, "", "");

        } catch (Exception e) {
            Util.LogException(e);
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, channelID);
        }
    }
}
