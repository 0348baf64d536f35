/*
 * Builds and posts a custom-drawn local notification for a seasons event reset, or falls back to
 * the default one. ShowLocalNotification reads the title and body from the intent extras, calls
 * CreateLocalNotification, then posts the result and sends tracking. CreateLocalNotification
 * downloads one art image for the collapsed view and one for the expanded view. It draws the
 * title, body and button label into bitmaps in a bold font and gives both layouts to a helper that
 * returns the Notification. If either download fails it returns null, and the caller then shows
 * the default notification.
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

public class SeasonsEventResetNotif implements LocalNotifsInterface {

    //Small
    private static final String SEASONS_EVENT_RESET_SMALL_ART_URL = "https://cdn.example/ArtAssets/Notifications/Seasons/seasons_event_reset_progress_small_art.webp";
    //Large
    private static final String SEASONS_EVENT_RESET_LARGE_ART_URL = "https://cdn.example/ArtAssets/Notifications/Seasons/seasons_event_reset_large_art.webp";

    /**
     * Returns null if either art image can't be downloaded. The collapsed view is inflated and
     * drawn off-screen into a single bitmap, while the expanded view is filled in directly as
     * RemoteViews.
     */
    @Override
    public Notification CreateLocalNotification(Context context, int id, String title, String textContent, String packageName, Bundle extras, String channelID, JSONObject notifData)
    {
        // The tap action comes from the shared builder, keyed by the notification id and carrying
        // the intent's extras.
        PendingIntent contentIntent = NotificationBuilder.GetNotificationPendingIntent(context, id, packageName, extras);

        Notification.Builder smallNotif = new Notification.Builder(context, channelID);
        // The builder holds the plain title, text, green lights and vibration here; its custom
        // content is set further down, once the collapsed view has been rendered.
        smallNotif = PrebidUtils.withCurrentTimeAndShow(BaseViewHelper.applyNotificationContent(smallNotif, title, textContent, contentIntent, true), true).setSmallIcon(R.drawable.icon_small_v2).setLights(Color.GREEN, 3000, 3000).setVibrate(new long[]{1000, 1000});
        // System display metrics give the full screen width in pixels, which sizes the text
        // bitmaps below.
        final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        Resources resources = context.getResources();

        Bitmap largeIconBg;

        largeIconBg = RemoteImageCache.DownloadImageFromUrl(context, SEASONS_EVENT_RESET_SMALL_ART_URL);


        // Without art there is no custom notification; returning null makes ShowLocalNotification
        // post the default one.
        if(largeIconBg == null)
        {
            return null;
        }

        // Inflated without a parent; the view is never shown itself but is drawn to a bitmap
        // below.
        View smallView = LayoutInflater.from(context).inflate(R.layout.small_notif_with_art_text_layout, null);
        ImageView imgIcon = (ImageView)smallView.findViewById(R.id.icon_left);
        imgIcon.setImageBitmap(largeIconBg);
        smallView.setBackgroundResource(R.drawable.generic_bg_pattern_small);

        Typeface typeface = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // The title may use 80% of the screen width, so a 1080 px screen gives 1080 - 216 = 864
        // px.
        int maxTextWidth = (int) (displayMetrics.widthPixels - 0.20*displayMetrics.widthPixels);
        Bitmap bitmap = Util.drawText(title, maxTextWidth, Util.ConvertDpToPx(22), typeface,Color.WHITE, null, null);

        // The helper takes the title bitmap, the text ImageView and the populated view; its bitmap
        // is then cropped by Util.getCroppedBitmap with 20 dp converted to pixels.
        bitmap = PrebidUtils.bitmapFromViews((ImageView)smallView.findViewById(R.id.text), bitmap, smallView,true, smallView);
        bitmap = Util.getCroppedBitmap(bitmap, Util.ConvertDpToPx(20));
        // The whole collapsed view becomes one image in a static layout.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.static_image_notif);
        contentView.setImageViewBitmap(R.id.image_notif, bitmap);
        smallNotif.setContent(contentView);

        RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.big_notif_with_art_text_button_layout);
        notificationView.setInt(R.id.bg, "setBackgroundResource", R.drawable.generic_bg_pattern_large);

        // largeIconBg is reused for the expanded art; if this download fails, the collapsed view
        // built above is discarded.
        largeIconBg = RemoteImageCache.DownloadImageFromUrl(context, SEASONS_EVENT_RESET_LARGE_ART_URL);

        if(largeIconBg == null)
        {
            return null;
        }

        notificationView.setImageViewBitmap(R.id.art_image2, largeIconBg);


        typeface = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // The body gets half the screen width, for example 540 px on a 1080 px screen, drawn at 20
        // dp.
        maxTextWidth = (int) (displayMetrics.widthPixels - 0.50*displayMetrics.widthPixels);
        bitmap = Util.drawText(textContent, maxTextWidth, Util.ConvertDpToPx(20), typeface, Color.WHITE, null, null);

        // set the bitmap to image view
        notificationView.setImageViewBitmap(R.id.text, bitmap);


        //PlayButton Code
        int buttonTextWidth = (int) Util.ConvertDpToPx(115);
        // The label is drawn at 17 dp inside a bitmap 115 dp wide, with the same typeface as the
        // body.
        Bitmap buttonTextImage = Util.drawText("Play", buttonTextWidth, Util.ConvertDpToPx(17), typeface, Color.WHITE, null, null);


        // The expanded layout, the button text id and its bitmap go to the helper with the
        // builder, which returns the finished Notification.
        return PrebidUtils.buildNotificationWithBitmap(notificationView,R.id.button_text,buttonTextImage,smallNotif, notificationView);
    }

    /**
     * Any exception from downloading or drawing is caught, and the default notification is posted
     * in its place.
     */
    @Override
    public void ShowLocalNotification(Context context, Intent intent, int id, JSONObject notifData,String notifType, String channelID)
    {
        String textContent;
        String title;

        Bundle tempExtras = null;
        try
        {
            textContent = intent.getStringExtra("textContent");
            title = intent.getStringExtra("textTitle");
            tempExtras = intent.getExtras();

            // notifData is passed as null; CreateLocalNotification here does not read it.
            Notification notification = CreateLocalNotification(context, id, title, textContent, "in.mellavo.wordbingo", tempExtras, channelID,null);

            if(notification == null)
            {
                PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, channelID);
                return;
            }

            // Tracking is sent only after a successful post; the null and exception paths skip it.
            PSUnityNotificationManager.Notify(context, id, notification, intent, channelID);

            String notif = PSUnityNotificationManager.GetExtraDataFromIntent(intent);
            PSUnityNotificationManager.SendNotificationTracking(notif, "", "");

        } catch (Exception e) {
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, channelID);
            Util.LogException(e);
        }
    }
}
