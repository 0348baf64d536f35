/*
 * Builds and posts a custom-drawn spinner reset notification. ShowLocalNotification reads the
 * title and body from intent extras. CreateLocalNotification renders a collapsed view and an
 * expanded view, each with downloaded art, and draws all text and the button label as bitmaps
 * instead of setting view text. A null result or any exception makes ShowLocalNotification post
 * the default notification, and tracking is sent only after a successful post.
 */
package com.zenbevio.androidnotifications.featurenotifs;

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
import com.unity3d.player.R;

import org.json.JSONObject;

import in.mellavo.admon.adSources.prebid.PrebidUtils;
import velvinix.RemoteImageCache;
import velvinix.Util;

public class SpinnerResetNotif implements LocalNotifsInterface {

    private static final String SPINNER_RESET_SMALL_ART_URL = "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/Spinner/spinner_reset_small_art.webp";
    private static final String SPINNER_RESET_LARGE_ART_URL = "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/Spinner/spinner_reset_large_art.webp";

    /**
     * Returns null whenever either art bitmap comes back null, and ShowLocalNotification reads
     * that null as a cue to post the default notification instead.
     */
    @Override
    public Notification CreateLocalNotification(Context context, int notificationId, String title, String subText, String packageName, Bundle intentExtras, String notificationChannel, JSONObject jsonExtraData) {

        PendingIntent contentIntent = NotificationBuilder.GetNotificationPendingIntent(context, notificationId, packageName, intentExtras);

        Resources res = context.getResources();
        Notification.Builder builder = new Notification.Builder(context, notificationChannel);

        // The vibration pattern waits 1000 ms, then vibrates for 1000 ms; the green light blinks
        // 3000 ms on and 3000 ms off.
        PrebidUtils.withCurrentTimeAndShow(BaseViewHelper.applyNotificationContent(builder, title, subText, contentIntent, true), true)
                .setSmallIcon(R.drawable.icon_small_v2)
                .setLights(Color.GREEN, 3000, 3000)
                .setVibrate(new long[] { 1000, 1000});

        builder.setChannelId(notificationChannel);

        DisplayMetrics metrics = Resources.getSystem()
                .getDisplayMetrics();

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated as a plain View, not as RemoteViews, so it can be flattened into a bitmap
        // below; it is never attached to a window.
        View layout = inflater.inflate(R.layout.small_notif_with_art_text_layout, null);
        ImageView artImage = layout.findViewById(R.id.icon_left);

        // A null result aborts the build, even though the layout has already been inflated.
        Bitmap artIconBmp = RemoteImageCache.DownloadImageFromUrl(context, "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/Spinner/spinner_reset_small_art.webp");
        if(artIconBmp == null)
        {
            return null;
        }
        artImage.setImageBitmap(artIconBmp);

        layout.setBackgroundResource(R.drawable.generic_pattern_small);

        Typeface titleTypeFace = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // The title may use 80% of the screen width: on a 1080 px screen, 1080 - 216 = 864 px.
        int titleMaxWidth = (int) (metrics.widthPixels - (metrics.widthPixels * 0.2));

        // Text is drawn into a bitmap so the bundled font shows, since RemoteViews cannot take a
        // Typeface.
        Bitmap textBmp = Util.drawText(title, titleMaxWidth, Util.ConvertDpToPx(22), titleTypeFace, Color.WHITE,null, null);

        // The art, background and title are flattened into one bitmap and cropped with a 20 dp
        // argument; the collapsed notification shows only this image.
        Bitmap textBtnBmp = Util.getCroppedBitmap(PrebidUtils.bitmapFromViews((ImageView) layout.findViewById(R.id.text), textBmp, layout, true, layout),Util.ConvertDpToPx(20));

        RemoteViews smallNotif = new RemoteViews(context.getPackageName(), R.layout.static_image_notif);
        smallNotif.setImageViewBitmap(R.id.image_notif,textBtnBmp);

        builder.setContent(smallNotif);

        RemoteViews bigNotifView = null;

        // Built directly as RemoteViews, so its background has to be set by method name through
        // setInt.
        bigNotifView = new RemoteViews(context.getPackageName(), R.layout.big_notif_with_art_text_button_layout);

        bigNotifView.setInt(R.id.bg, "setBackgroundResource", R.drawable.generic_pattern_large);

        Bitmap iconBmp = RemoteImageCache.DownloadImageFromUrl(context, "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/Spinner/spinner_reset_large_art.webp");
        if(iconBmp == null)
        {
            return null;
        }

        bigNotifView.setImageViewBitmap(R.id.art_image2,iconBmp);

        titleTypeFace = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // The subtitle gets half the screen width: 1080 px gives 540 px.
        titleMaxWidth = (int) (metrics.widthPixels - (metrics.widthPixels * 0.5));

        textBmp = Util.drawText(subText, titleMaxWidth, Util.ConvertDpToPx(18), titleTypeFace, Color.WHITE,null, null);

        bigNotifView.setImageViewBitmap(R.id.text, textBmp);

        textBtnBmp = Util.drawText("Spin Now", (int)Util.ConvertDpToPx(115), Util.ConvertDpToPx(17), titleTypeFace, Color.WHITE,null, null);

        // The helper receives the expanded view, the label bitmap with its target id, and the
        // builder; its result is what the caller posts.
        return PrebidUtils.buildNotificationWithBitmap(bigNotifView, R.id.button_text, textBtnBmp,builder,bigNotifView);
    }

    @Override
    public void ShowLocalNotification(Context context, Intent intent, int id, JSONObject jsonObject, String notifType, String notificationChannel) {
        try {
            String message = intent.getStringExtra("textContent");
            String title = intent.getStringExtra("textTitle");

            Bundle extras = intent.getExtras();
            // The extras are forwarded into the content pending intent, and the package name is
            // fixed.
            Notification notification = CreateLocalNotification(context, id, title, message, "in.mellavo.wordbingo", extras, notificationChannel, null);

            if (notification == null) {
                PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, notificationChannel);
                return;
            }
            PSUnityNotificationManager.Notify(context, id, notification, intent, notificationChannel);
            // Sends the intent's extra data with empty status fields; both fallback paths skip it.
            PSUnityNotificationManager.SendNotificationTracking(PSUnityNotificationManager.GetExtraDataFromIntent(intent),"","");
        } catch (Exception e) {
            Util.LogException(e);
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, notificationChannel);
        }
    }
}
