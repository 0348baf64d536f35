/*
 * Builds and posts a daily-quest progress notification with a collapsed and an expanded custom
 * layout. ShowLocalNotification pulls the title and message extras from the intent, calls
 * CreateLocalNotification and, on a non-null result, posts it and sends tracking.
 * CreateLocalNotification downloads small and large art in that order, returning null as soon as
 * either is null. It renders text with a bundled bold font into bitmaps and places them in
 * RemoteViews. Unlike the other reminder types it builds the Notification itself, setting the
 * expanded view and channel before calling build.
 */
package com.zenbevio.androidnotifications.featurenotifs.dailyquest;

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

public class DQProgress implements LocalNotifsInterface {

    /**
     * Only used for the expanded layout's art_image2, after the collapsed view has been set.
     */
    private static final String DQ_PROGRESS_LARGE_ART_URL = "https://cdn.example/misc_web_server/wordon/ArtAssets/Notifications/DailyQuest/dq_progress_large_art.webp";
    /**
     * Downloaded first; it is shown on the left of the collapsed layout.
     */
    private static final String DQ_PROGRESS_SMALL_ART_URL = "https://cdn.example/misc_web_server/wordon/ArtAssets/Notifications/DailyQuest/dq_progress_small_art.webp";

    @Override
    public Notification CreateLocalNotification(Context context, int id, String title, String message, String packageName, Bundle notifExtra, String channelId, JSONObject jsonNotif) {
        // The pending intent is keyed by the notification id and carries the intent's extras
        // bundle.
        PendingIntent resultPendingIntent = NotificationBuilder.GetNotificationPendingIntent(context, id, packageName, notifExtra);
        Notification.Builder builder = new Notification.Builder(context, channelId);
        // System display metrics, not the context's; their widthPixels sizes both text bitmaps.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Green light 3000 ms on and 3000 ms off; vibration waits 1000 ms, then runs for 1000 ms.
        PrebidUtils.withCurrentTimeAndShow(BaseViewHelper.applyNotificationContent(builder, title, message, resultPendingIntent, true), true).setSmallIcon(R.drawable.icon_small_v2).setLights(Color.GREEN, 3000, 3000).setVibrate(new long[]{1000, 1000});
        context.getResources();

        //Small Custom
        Bitmap notificationLargeIcon = RemoteImageCache.DownloadImageFromUrl(context, DQ_PROGRESS_SMALL_ART_URL);
        // A null return makes ShowLocalNotification fall back to the default notification without
        // logging.
        if (notificationLargeIcon == null) return null;
        // No parent is given because the view is only used to produce a bitmap, never attached
        // itself.
        View smallView = LayoutInflater.from(context).inflate(R.layout.small_notif_with_art_text_layout, null);

        ((ImageView) smallView.findViewById(R.id.icon_left)).setImageBitmap(notificationLargeIcon);
        smallView.setBackgroundResource(R.drawable.generic_bg_pattern_small);
        Typeface extraBold = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        int width = displayMetrics.widthPixels;
        // The title bitmap is 80% of the screen width; on a 1080 px screen, (int)(1080 - 216.0) is
        // 864.
        Bitmap bitmap = Util.drawText(title, (int) (width - width * 0.2),
                Util.ConvertDpToPx(22), extraBold,
                Color.WHITE, null, null);

        // The text ImageView, the title bitmap and the small view go in; the returned bitmap
        // replaces the title bitmap.
        bitmap = PrebidUtils.bitmapFromViews((ImageView) smallView.findViewById(R.id.text), bitmap, smallView, true, smallView);

        bitmap = Util.getCroppedBitmap(bitmap, Util.ConvertDpToPx(20));
        // RemoteViews can't host an inflated View, so the collapsed design travels as a single
        // image.
        RemoteViews custom_view = new RemoteViews(context.getPackageName(),
                R.layout.static_image_notif);
        custom_view.setImageViewBitmap(R.id.image_notif, bitmap);

        // This is the collapsed view; the expanded one is set below.
        builder.setContent(custom_view);

        //Big notification
        custom_view = new RemoteViews(context.getPackageName(), R.layout.big_notif_with_art_text_button_layout);
        // setInt calls setBackgroundResource on the bg view by name through RemoteViews.
        custom_view.setInt(R.id.bg, "setBackgroundResource", R.drawable.generic_bg_pattern_large);

        // Large art
        notificationLargeIcon = RemoteImageCache.DownloadImageFromUrl(context, DQ_PROGRESS_LARGE_ART_URL);
        // If the large art is null, the collapsed content already set is discarded along with the
        // builder.
        if (notificationLargeIcon == null) return null;
        custom_view.setImageViewBitmap(R.id.art_image2, notificationLargeIcon);

        extraBold = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        width = displayMetrics.widthPixels;
        // The message bitmap is half the screen width, e.g. 1080 px gives 540, at a 20 dp size.
        bitmap = Util.drawText(message, (int) (width - width * 0.5),
                Util.ConvertDpToPx(20), extraBold,
                Color.WHITE, null, null);
        custom_view.setImageViewBitmap(R.id.text, bitmap);

        // The "Play" label is drawn at a fixed 115 dp width and 17 dp size, independent of screen
        // width.
        Bitmap playButtonBitmap = Util.drawText("Play", (int) Util.ConvertDpToPx(115),
                Util.ConvertDpToPx(17), extraBold,
                Color.WHITE, null, null);
        custom_view.setImageViewBitmap(R.id.button_text, playButtonBitmap);

        // Only this expanded view carries the play button and large art.
        builder.setCustomBigContentView(custom_view);

        builder.setChannelId(channelId);
        // Builds with the pending intent, collapsed and expanded views applied; this is the only
        // non-null return.
        return builder.build();
    }

    @Override
    public void ShowLocalNotification(Context context, Intent intent, int id, JSONObject jsonNotif, String notifType, String channelId) {
        // Held outside the try so the second block can read them.
        String message;
        String title;
        Bundle notifExtra;
        try {
            message = intent.getStringExtra("textContent");
            title = intent.getStringExtra("textTitle");
            notifExtra = intent.getExtras();
        } catch (Exception e) {
            // Reading extras failed, so the default notification runs before the error is logged.
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, channelId);
            Util.LogException(e);
            return;
        }
        try {
            String packageName = "in.mellavo.wordbingo";
            // The fixed string becomes the packageName argument, which only feeds the pending
            // intent; jsonNotif is unused there.
            Notification notification = CreateLocalNotification(context, id, title,
                    message, packageName, notifExtra, channelId, null);
            // A null notification comes from a null art download rather than an exception, so
            // nothing is logged.
            if (notification == null) {
                PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, channelId);
                return;
            }
            PSUnityNotificationManager.Notify(context, id, notification, intent, channelId);
            // Tracking is sent only after Notify returns, with two empty strings.
            PSUnityNotificationManager.SendNotificationTracking(PSUnityNotificationManager.GetExtraDataFromIntent(intent), "", "");
        } catch (Exception e) {
            // This catch also covers Notify and tracking, so a throw from either still runs the
            // default handler.
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, channelId);
            Util.LogException(e);
        }
    }
}
