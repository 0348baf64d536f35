/*
 * Builds a custom-drawn notification from two remote art images and posts it, or falls back to the
 * default local notification. ShowLocalNotification reads the title and body from the intent and
 * passes them to CreateLocalNotification. On success it posts the result through
 * PSUnityNotificationManager.Notify and then sends tracking. CreateLocalNotification draws the
 * text into bitmaps with a bundled font, because a RemoteViews text view cannot take a custom
 * Typeface. If either art download gives null, it returns null, and the caller then posts the
 * default notification just as it does after an exception.
 */
package com.zenbevio.androidnotifications.featurenotifs.iqboost;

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

import in.mellavo.admon.adSources.prebid.PrebidUtils;

import org.json.JSONObject;

import velvinix.RemoteImageCache;
import velvinix.Util;

/**
 * The class holds no per-call state, only two constant art addresses, so one instance can serve
 * any number of calls.
 */
public class IQBoostStreakNewDayNotif implements LocalNotifsInterface {

    /**
     * The art for the collapsed view is fetched through RemoteImageCache each time
     * CreateLocalNotification runs.
     */
    private static final String SMALL_ART_URL = "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/IQBoost/iq_boost_new_day_small_art.webp";
    /**
     * The art for the expanded view is fetched only after the collapsed view is built, so a null
     * here throws away that finished work.
     */
    private static final String LARGE_ART_URL = "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/IQBoost/iq_boost_new_day_large_art.webp";


    /**
     * Builds the collapsed content as one flattened bitmap inside static_image_notif, and the
     * expanded content from big_notif_with_art_text_button_layout.
     * PrebidUtils.buildNotificationWithBitmap finishes the notification, and null means an art
     * download failed.
     */
    @Override
    public Notification CreateLocalNotification(Context context, int notificationId,String title, String message,
                                                String packageName, Bundle extras, String channel, JSONObject extraData) {
        // The pending intent is built first because it is passed into the builder below as the
        // content intent.
        PendingIntent contentIntent = NotificationBuilder.GetNotificationPendingIntent(context, notificationId, packageName, extras);

        Resources res = context.getResources();
        Notification.Builder builder = new Notification.Builder(context, channel);
        Notification.Builder notifBuilder = BaseViewHelper.applyNotificationContent(
                builder,
                title,
                message,
                contentIntent,
                true
        );
        // Sets the icon, a green light that is on for 3000 ms and off for 3000 ms, and a vibrate
        // pattern of a 1000 ms wait followed by 1000 ms of vibration. All of these go on the
        // builder that withCurrentTimeAndShow returns.
        PrebidUtils.withCurrentTimeAndShow(notifBuilder, true)
                .setSmallIcon(R.drawable.icon_small_v2)
                .setLights(Color.GREEN, 3000, 3000)
                .setVibrate(new long[]{1000, 1000});
        // Sets the channel on builder itself, which is the object that every later step and the
        // final build use.
        builder.setChannelId(channel);
        // The system display metrics give the full screen width in pixels, which sizes the text
        // bitmaps below.
        Resources rs = Resources.getSystem();
        DisplayMetrics outMetrics = rs.getDisplayMetrics();


        Bitmap bmpImage = RemoteImageCache.DownloadImageFromUrl(context, SMALL_ART_URL);
        // With no small art there is no notification: null makes ShowLocalNotification post the
        // default one.
        if(bmpImage==null) return null;
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated as an ordinary View, not as RemoteViews, so it can be drawn into
        // a bitmap. A null parent means it gets no parent layout params.
        View viewImage = inflater.inflate(R.layout.small_notif_with_art_text_layout, null);
        ImageView imageView = ((ImageView)viewImage.findViewById(R.id.icon_left));
        imageView.setImageBitmap(bmpImage);
        viewImage.setBackgroundResource(R.drawable.iq_boost_bg_small);
        Typeface typeface = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // The title gets 80% of the screen width: on a 1080-pixel screen that is 1080 - 216 = 864
        // pixels.
        int imageWidth = (int)((outMetrics.widthPixels) - (outMetrics.widthPixels * 0.2));
        Bitmap bmText = Util.drawText(title, imageWidth,Util.ConvertDpToPx(22), typeface, Color.WHITE,null,null);

        // Flattens the art, the background and the drawn title into one bitmap.
        // Util.getCroppedBitmap then reshapes it using a 20 dp value.
        Bitmap rightBitmap = PrebidUtils.bitmapFromViews((ImageView)viewImage.findViewById(R.id.text), bmText,viewImage, true, viewImage);
        rightBitmap = Util.getCroppedBitmap(rightBitmap, Util.ConvertDpToPx(20));

        RemoteViews expandedView = new RemoteViews(
                context.getPackageName(),
                R.layout.static_image_notif);
        expandedView.setImageViewBitmap(R.id.image_notif,rightBitmap);
        
        // The collapsed content is that single image.
        builder.setContent(expandedView);
        
        // The variable is reused for the expanded layout, since builder already holds the
        // collapsed RemoteViews.
        expandedView = new RemoteViews(
                context.getPackageName(),
                R.layout.big_notif_with_art_text_button_layout);

        // The background is set by method name because RemoteViews records the calls and replays
        // them on views it inflates later.
        expandedView.setInt(R.id.bg, "setBackgroundResource", R.drawable.iq_boost_bg_large);


        Bitmap bmpImageBig = RemoteImageCache.DownloadImageFromUrl(context, LARGE_ART_URL);
        if(bmpImageBig == null) return null;
        expandedView.setImageViewBitmap(R.id.art_image2, bmpImageBig);

        typeface = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // The message gets half the screen width: 1080 pixels gives 540.
        imageWidth = (int)((outMetrics.widthPixels) - (outMetrics.widthPixels * 0.5));
        Bitmap bmTextBig = Util.drawText(message, imageWidth,Util.ConvertDpToPx(18), typeface, Color.WHITE,null,null);
        expandedView.setImageViewBitmap(R.id.text, bmTextBig);

        // The button label is a fixed string, drawn 115 dp wide with 17 dp text.
        Bitmap bmpTextButton = Util.drawText("Play Now", (int)Util.ConvertDpToPx(115),Util.ConvertDpToPx(17), typeface, Color.WHITE, null,null);



        // The helper receives the label bitmap for R.id.button_text, the builder and expandedView
        // twice, and returns the finished notification.
        return PrebidUtils.buildNotificationWithBitmap(expandedView,R.id.button_text, bmpTextButton, builder,
               expandedView);

    }

    /**
     * Every failure path hands the intent to HandleDefaultLocalNotif in place of the custom
     * notification.
     */
    @Override
    public void ShowLocalNotification(Context context, Intent intent, int defaultNotificationId,
                                      JSONObject data, String notifType, String channel) {
        // The tap target package is a fixed string and is not taken from the context.
        String packageName = "in.mellavo.wordbingo";
        String body = "";
        String subject = "";
        Bundle extras = null;
        try {
            // A missing extra gives null rather than an exception, so the title or body can reach
            // the builder as null.
            body = intent.getStringExtra("textContent");
            subject = intent.getStringExtra("textTitle");
            extras = intent.getExtras();
        } catch (Exception e) {
            PSUnityNotificationManager.HandleDefaultLocalNotif(context,intent,defaultNotificationId,channel);
            Util.LogException(e);
            return;
        }
        try {
            Notification notification = CreateLocalNotification(context, defaultNotificationId,subject, body,
                    packageName, extras, channel, null);

            // Null here means one of the art downloads failed.
            if(notification==null){
                PSUnityNotificationManager.HandleDefaultLocalNotif(context,intent,defaultNotificationId,channel);
                return;
            }

            // NOTIFY THE NOTIFICATION
            int notifyId = defaultNotificationId;
            // The default id is passed as it is, unlike in Lapser2Notif, where the channel takes
            // part in the id.
            PSUnityNotificationManager.Notify(context, notifyId, notification, intent, channel);

            // send notification tracking
            String extraData = PSUnityNotificationManager.GetExtraDataFromIntent(intent);
            // Tracking is sent only after Notify has returned without throwing.
            PSUnityNotificationManager.SendNotificationTracking(extraData,"","");
        } catch (Exception e) {
            // An exception from building, posting or tracking lands here.
            PSUnityNotificationManager.HandleDefaultLocalNotif(context,intent,defaultNotificationId,channel);
            Util.LogException(e);
        }
    }

}
