/*
 * Builds and posts a daily-login-reward notification whose collapsed and expanded layouts are
 * filled with downloaded art and with text drawn into bitmaps. ShowLocalNotification reads the
 * title and message from the intent extras, calls CreateLocalNotification, and hands the result to
 * PSUnityNotificationManager.Notify. When creation returns null or anything throws, it posts the
 * default local notification instead. CreateLocalNotification returns null as soon as either art
 * download gives no bitmap, so no notification is built without its art. Tracking is sent only
 * after Notify returns.
 */
package com.zenbevio.androidnotifications.featurenotifs.dailyLoginReward;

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

public class DlrLapserNotif implements LocalNotifsInterface {
    /**
     * Both art URLs are fixed. The small image feeds the collapsed view and the large one feeds
     * the expanded view.
     */
    private static final String DLR_LAPSER_SMALL_ART_URL = "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/DailyLoginReward/dlr_lapser_small_art.webp";
    private static final String DLR_LAPSER_LARGE_ART_URL = "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/DailyLoginReward/dlr_lapser_large_art.webp";

    @Override
    public Notification CreateLocalNotification(Context context, int notificationId,
                                                String notificationTitle, String notificationMessage,
                                                String packageName, Bundle bundle, String channelName, JSONObject featureExtras)
    {
        PendingIntent notificationTouchPendingIntent;
        notificationTouchPendingIntent = NotificationBuilder.GetNotificationPendingIntent(context, notificationId, packageName, bundle);
        Notification.Builder builder = new Notification.Builder(context, channelName);
        Notification.Builder builderNotif =
                BaseViewHelper.applyNotificationContent(builder, notificationTitle, notificationMessage, notificationTouchPendingIntent, true);
        int color = Color.GREEN;
        int ledOnMS = 3000;
        int ledOffMS = 3000;
        PrebidUtils.withCurrentTimeAndShow(builderNotif, true).setSmallIcon(R.drawable.icon_small_v2).setLights(color, ledOnMS, ledOffMS) . setVibrate(new long[] {1000,1000});
        context.getResources();
        // The system display metrics give the full screen width in pixels, which sets the width of
        // the drawn text bitmaps.
        final DisplayMetrics disp = Resources.getSystem().getDisplayMetrics();

        Bitmap iconSmallBitmap = RemoteImageCache.DownloadImageFromUrl(context,DLR_LAPSER_SMALL_ART_URL);
        // Returning null here makes ShowLocalNotification post the default notification instead.
        if (iconSmallBitmap == null) {return null;}

        // The view is inflated with no parent only so it can be rendered into a bitmap, because a
        // RemoteViews cannot host an inflated view.
        View view = LayoutInflater.from(context).inflate(R.layout.small_notif_with_art_text_layout, null);
        ((ImageView)view.findViewById(R.id.icon_left)).setImageBitmap(iconSmallBitmap);
        view.setBackgroundResource(R.drawable.dlr_bg_pattern_small);

        Typeface typeface = ResourcesCompat.getFont( context, R.font.lato_extra_bold );
        // The title bitmap is 80% of the screen width: on a 1080 px screen, 1080 - 216 = 864 px,
        // with a text size of 22 dp.
        Bitmap dynamicTextBitmap = Util.drawText(notificationTitle, (int) (disp.widthPixels - (disp.widthPixels*0.2)), Util.ConvertDpToPx(22), typeface, Color.WHITE, null, null);
        ImageView dynamicTextImageView =  (ImageView)view.findViewById(R.id.text);
        Bitmap croppedSmallNotifArt = PrebidUtils.bitmapFromViews( dynamicTextImageView, dynamicTextBitmap, view, true, view );
        // The rendered collapsed art goes through getCroppedBitmap with a 20 dp value before it
        // becomes the only image in the static_image_notif layout.
        croppedSmallNotifArt = Util.getCroppedBitmap(croppedSmallNotifArt, Util.ConvertDpToPx(20));
        RemoteViews smallNotificationView = new RemoteViews(context.getPackageName(), R.layout.static_image_notif);
        smallNotificationView.setImageViewBitmap(R.id.image_notif, croppedSmallNotifArt);
        // setContent makes this single image the collapsed custom view.
        builder.setContent(smallNotificationView);

        RemoteViews bigNotificationView =  new RemoteViews(context.getPackageName(), R.layout.big_notif_with_art_text_button_layout);
        bigNotificationView.setInt(R.id.bg, "setBackgroundResource", R.drawable.dlr_bg_pattern_large);

        Bitmap iconLargeBitmap = RemoteImageCache.DownloadImageFromUrl(context,DLR_LAPSER_LARGE_ART_URL);
        // The collapsed view is already set at this point, but returning null still means nothing
        // is posted.
        if (iconLargeBitmap == null) {return null;}

        bigNotificationView.setImageViewBitmap(R.id.art_image2, iconLargeBitmap);
        typeface = ResourcesCompat.getFont( context, R.font.lato_extra_bold );
        // The message bitmap takes half the screen width, for example 540 px on a 1080 px screen,
        // with a text size of 20 dp.
        Bitmap textDynamicTextBitmap = Util.drawText(notificationMessage, (int) (disp.widthPixels - (disp.widthPixels*0.5)), Util.ConvertDpToPx(20), typeface, Color.WHITE, null, null);

        bigNotificationView.setImageViewBitmap(R.id.text, textDynamicTextBitmap);
        // The button label has a fixed width of 115 dp, so unlike the other text it does not scale
        // with the screen width.
        Bitmap buttonTextBitmap = Util.drawText("Play", (int) Util.ConvertDpToPx(115), Util.ConvertDpToPx(17), typeface, Color.WHITE, null, null);

        return PrebidUtils.buildNotificationWithBitmap( bigNotificationView,R.id.button_text, buttonTextBitmap, builder, bigNotificationView);
    }

    @Override
    public void ShowLocalNotification(Context context, Intent intent, int notificationId, JSONObject featureExtras, String notifType, String channelName)
    {
        Notification n;
        try{
            String message = intent.getStringExtra("textContent");
            String title = intent.getStringExtra("textTitle");

            String packageName = "in.mellavo.wordbingo";
            Bundle bundle = intent.getExtras();

            // featureExtras is passed as null, which is fine because CreateLocalNotification here
            // never reads it.
            n = CreateLocalNotification(context, notificationId, title, message, packageName, bundle, channelName, null);

            if(n == null)
            {
                // A null result means one of the two art downloads failed.
                PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, notificationId, channelName);
                return;
            }

            PSUnityNotificationManager.Notify(context, notificationId, n, intent, channelName);

            String inAppData = PSUnityNotificationManager.GetExtraDataFromIntent(intent);
            PSUnityNotificationManager.SendNotificationTracking(inAppData, "", "");

        }catch (Exception e) {
            // Any exception, from downloads, rendering or posting, is logged and replaced by the
            // default notification.
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, notificationId, channelName);
            Util.LogException(e);
        }
    }
}
