/*
 * Builds and posts a custom local notification in two sizes, with fixed remote artwork.
 * ShowLocalNotification takes the title and body from the intent extras and passes them to
 * CreateLocalNotification. It posts the result through PSUnityNotificationManager.Notify and then
 * sends tracking. CreateLocalNotification downloads the small and large art and draws its text
 * into bitmaps with a bundled font. It returns null if either image cannot be fetched, and that
 * null, like any exception, makes the caller show the default notification instead.
 */
package com.zenbevio.androidnotifications.featurenotifs.lapser;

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

import com.zenbevio.androidnotifications.NotificationBuilder;
import com.zenbevio.androidnotifications.PSUnityNotificationManager;
import com.zenbevio.androidnotifications.featurenotifs.LocalNotifsInterface;
import com.unity3d.player.R;

import in.mellavo.admon.adSources.prebid.PrebidUtils;

import org.json.JSONObject;

import velvinix.RemoteImageCache;
import velvinix.Util;

public class Lapser7Notif implements LocalNotifsInterface {

    /**
     * Both art URLs are fixed for this type and are fetched through RemoteImageCache each time a
     * notification is built, the small one first.
     */
    private static final String LAPSER7_SMALL_ART_URL = "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/Lapser/lapser7_small_art.webp";
    private static final String LAPSER7_LARGE_ART_URL = "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/Lapser/lapser7_large_art.webp";

    @Override
    public Notification CreateLocalNotification(Context context, int notificationId, String textTitle, String textContent, String targetActivityPackageName, Bundle bundle, String channelId, JSONObject notifData){


        // The tap action is built from notificationId, the target package and the extras bundle.
        PendingIntent pendingIntent = NotificationBuilder.GetNotificationPendingIntent(context, notificationId, targetActivityPackageName, bundle);

        Resources res = context.getResources();


        Notification.Builder builder = new Notification.Builder(context, channelId)
                        ;
        PrebidUtils.withCurrentTimeAndShow(com.mbridge.msdk.dycreator.baseview.BaseViewHelper.applyNotificationContent(builder, textTitle, textContent, pendingIntent, true), true)
                .setSmallIcon(R.drawable.icon_small_v2)
                .setLights(Color.GREEN, 3000, 3000)
                .setVibrate(new long[]{1000, 1000});


        builder = builder.setChannelId(channelId);

        // customize OS notification
        // small notification

        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

        LayoutInflater inflater = LayoutInflater.from(context);
        // The small layout is inflated off screen with no parent, filled in and then rendered to a
        // single bitmap, because a RemoteViews can carry images but not an inflated view.
        View little = inflater.inflate(R.layout.small_notif_with_art_text_layout, null);
        ImageView artImage = little.findViewById(R.id.icon_left);
        // If the small art fails to download, the method returns null before the large art is
        // requested.
        Bitmap bm = RemoteImageCache.DownloadImageFromUrl(context, LAPSER7_SMALL_ART_URL);
        if (bm == null)
            return null;

        artImage.setImageBitmap(bm);

        little.setBackgroundResource(R.drawable.generic_bg_pattern_small);

        Typeface tf = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        int screenWidth = metrics.widthPixels;
        // The title is drawn in white at 80% of the screen width; on a display 1080 px wide that
        // is 1080 - 216 = 864 px. The metrics come from Resources.getSystem(), so the width is the
        // device display's, not this context's.
        Bitmap textBm = Util.drawText(textTitle, (int) (screenWidth - 0.2 * screenWidth), Util.ConvertDpToPx(22), tf, Color.WHITE, null, null);
        Bitmap movedTextBitmap = PrebidUtils.bitmapFromViews(little.findViewById(R.id.text), textBm, little, true, little);

        // The rendered view bitmap goes through getCroppedBitmap with 20 dp in pixels before it
        // becomes the only image of the collapsed view.
        movedTextBitmap = Util.getCroppedBitmap(movedTextBitmap, Util.ConvertDpToPx(20));
        RemoteViews smallNotifView = new RemoteViews(context.getPackageName(), R.layout.static_image_notif);
        smallNotifView.setImageViewBitmap(R.id.image_notif, movedTextBitmap);

        builder.setContent(smallNotifView);

        // large notif

        RemoteViews bigNotifView = new RemoteViews(context.getPackageName(), R.layout.big_notif_with_art_text_button_layout);

        // A RemoteViews cannot call View methods directly, so the background is set by naming
        // setBackgroundResource for the remote side to invoke.
        bigNotifView.setInt(R.id.bg,"setBackgroundResource", R.drawable.generic_bg_pattern_large);

        bm = RemoteImageCache.DownloadImageFromUrl(context, LAPSER7_LARGE_ART_URL);
        if (bm == null)
            return null;

        bigNotifView.setImageViewBitmap(R.id.art_image2, bm);

        tf = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        screenWidth = metrics.widthPixels;
        // The body text gets half the screen width, for example 540 px on a display 1080 px wide.
        textBm = Util.drawText(textContent, (int) (screenWidth - 0.5 * screenWidth), Util.ConvertDpToPx(18), tf, Color.WHITE, null, null);

        bigNotifView.setImageViewBitmap(R.id.text, textBm);

        // The button label is a fixed string drawn into a bitmap 115 dp wide. It is passed with
        // the expanded view and the builder to buildNotificationWithBitmap, whose result is
        // returned.
        Bitmap buttonBtmp = Util.drawText("Play Now", (int)Util.ConvertDpToPx(115), Util.ConvertDpToPx(17), tf, Color.WHITE, null, null);
        return PrebidUtils.buildNotificationWithBitmap(bigNotifView, R.id.button_text, buttonBtmp, builder, bigNotifView);
    }

    @Override
    public void ShowLocalNotification(Context context, Intent intent, int notificationId, JSONObject notifData, String notifType, String channelId)
    {
        try {

            // A missing extra comes back as null and is passed on unchanged.
            String contentMsg = intent.getStringExtra("textContent");
            String titleMsg = intent.getStringExtra("textTitle");



            Bundle b = intent.getExtras();
            String packageName = "in.mellavo.wordbingo";
            // CreateLocalNotification here never reads notifData, so null is passed.
            Notification newNotification = CreateLocalNotification(context, notificationId, titleMsg, contentMsg, packageName, b, channelId, null);
            if (newNotification == null) {
                PSUnityNotificationManager.HandleDefaultLocalNotif(context,intent, notificationId, channelId);
                return;
            }
            PSUnityNotificationManager.Notify(context,  notificationId,  newNotification, intent, channelId);

            // Tracking is sent only after a custom notification has been posted; neither fallback
            // path sends it from here.
            PSUnityNotificationManager.SendNotificationTracking(PSUnityNotificationManager.GetExtraDataFromIntent(intent), "", "");
        }catch (Exception ex)
        {
            // Any exception while building, posting or tracking also falls back to the default
            // notification, and is then logged.
            PSUnityNotificationManager.HandleDefaultLocalNotif(context,intent, notificationId, channelId);
            Util.LogException(ex);
        }
    }
}
