/*
 * Builds and posts a solo series reset notification showing bot art and a weekday label taken from
 * the same bot id. ShowLocalNotification stores the id from notifData in botId and then calls
 * CreateLocalNotification. That method downloads small and large art chosen by botId and fills a
 * collapsed layout whose title and weekday are TextViews, not drawn bitmaps. It captures that
 * layout as one bitmap, then fills the expanded layout with the large art, the drawn body and a
 * button label. A failed download or any exception, including a bad weekday index, ends in the
 * default notification.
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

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

public class SoloSeriesReset implements LocalNotifsInterface {

    /**
     * Written by ShowLocalNotification before each CreateLocalNotification call. It selects both
     * art files and the weekday label, so it must parse as an integer from 0 to 6.
     */
    private  String botId;

    /**
     * Seven labels at indexes 0 to 6, starting with Sunday.
     */
    String daysOfWeek[] = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
    @Override
    public Notification CreateLocalNotification(Context context, int id, String title, String textContent, String packageName, Bundle extras, String channelID, JSONObject notifData)
    {
        PendingIntent contentIntent = NotificationBuilder.GetNotificationPendingIntent(context, id, packageName, extras);

        Resources resources = context.getResources();

        String TROPHY_URL_SMALL = "https://cdn.example/ArtAssets/Notifications/SoloSeries/BotProfilesSmall/bot_";
        String TROPHY_URL_LARGE = "https://cdn.example/ArtAssets/Notifications/SoloSeries/ResetBotProfilesLarge/bot_";

        TROPHY_URL_LARGE+=botId+".webp";
        TROPHY_URL_SMALL+=botId+".webp";
        Notification.Builder smallNotif = new Notification.Builder(context, channelID);
        smallNotif = PrebidUtils.withCurrentTimeAndShow(BaseViewHelper.applyNotificationContent(smallNotif, title, textContent, contentIntent, true), true).setSmallIcon(R.drawable.icon_small_v2).setLights(Color.GREEN, 3000, 3000).setVibrate(new long[]{1000, 1000});
        smallNotif.setChannelId(channelID);
        // This layout has two text slots, the title and the weekday, next to the left art.
        View smallView = LayoutInflater.from(context).inflate(R.layout.small_notif_with_art_text_art_text_layout, null);
        ImageView imgIcon = (ImageView)smallView.findViewById(R.id.icon_left);


        Bitmap largeIconBg;


        largeIconBg = RemoteImageCache.DownloadImageFromUrl(context, TROPHY_URL_SMALL);

        // Returning null here makes the caller post the default notification.
        if(largeIconBg == null)
        {
            return null;
        }

        imgIcon.setImageBitmap(largeIconBg);
        TextView textView = (TextView)smallView.findViewById(R.id.text);
        textView.setText(title);
        // The size is given in raw pixels, converted from 14 dp by Util, so the system's sp font
        // scaling does not apply.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.ConvertDpToPx(14));

        // the bot id doubles as the day-of-week index
        textView = (TextView)smallView.findViewById(R.id.text1);
        // Example: "3" shows "WED". A non-numeric id throws NumberFormatException and an id
        // outside 0 to 6 throws ArrayIndexOutOfBoundsException; both reach ShowLocalNotification's
        // catch.
        textView.setText(daysOfWeek[Integer.parseInt(botId)]);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.ConvertDpToPx(15));

        // The pattern is set on both the root and its bg child before the capture below.
        smallView.setBackgroundResource(R.drawable.solo_series_pattern_small);
        LinearLayout view = (LinearLayout)smallView.findViewById(R.id.bg);
        view.setBackgroundResource(R.drawable.solo_series_pattern_small);
        imgIcon.setDrawingCacheEnabled(true);

        // The capture includes both filled TextViews, so the collapsed content is one image with
        // no live text.
        Bitmap bitmap = Util.getBitmapFromView(smallView);

        // Cropped using 20 dp converted to pixels.
        bitmap = Util.getCroppedBitmap(bitmap, Util.ConvertDpToPx(20));
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.static_image_notif);
        contentView.setImageViewBitmap(R.id.image_notif, bitmap);
        smallNotif.setContent(contentView);

        RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.big_notif_with_art_text_button_layout);
        notificationView.setInt(R.id.bg, "setBackgroundResource", R.drawable.solo_series_pattern_large);

        // If the large art fails to download, the collapsed view already built is discarded and
        // null is returned.
        largeIconBg = RemoteImageCache.DownloadImageFromUrl(context, TROPHY_URL_LARGE);

        if(largeIconBg == null)
        {
            return null;
        }

        notificationView.setImageViewBitmap(R.id.art_image2, largeIconBg);


        final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

        Typeface typeface = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // The body gets half the screen width, for example 540 px on a 1080 px screen, drawn at 18
        // dp.
        int maxTextWidth = (int) (displayMetrics.widthPixels - 0.5*displayMetrics.widthPixels);
        bitmap = Util.drawText(textContent, maxTextWidth, Util.ConvertDpToPx(18), typeface, Color.WHITE , null, null);

        // set the bitmap to image view
        notificationView.setImageViewBitmap(R.id.text, bitmap);


        //PlayButton Code
        int buttonTextWidth = (int) Util.ConvertDpToPx(115);
        // The label is drawn at 17 dp within 115 dp and passed with the expanded layout to the
        // helper that returns the Notification.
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

            // A null notifData or a missing key throws here, and the catch posts the default
            // notification.
            botId = notifData.getString("soloBotId");
            Notification notification = CreateLocalNotification(context, id, title, textContent, "in.mellavo.wordbingo", tempExtras, channelID,null);

            if(notification == null)
            {
                PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, channelID);
                return;
            }

            // Tracking is sent only after this post succeeds.
            PSUnityNotificationManager.Notify(context, id, notification, intent, channelID);

            String notif = PSUnityNotificationManager.GetExtraDataFromIntent(intent);
            PSUnityNotificationManager.SendNotificationTracking(notif, "", "");

        } catch (Exception e) {
            // The exception is logged first, then the default notification replaces the custom
            // one.
            Util.LogException(e);
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, channelID);
        }
    }
}
