/*
 * Builds and posts an image-based local notification with a "Play Now" label, using its own small
 * and large downloaded art. The collapsed view joins the small art and the rendered title into one
 * bitmap. The expanded view shows the large art, the rendered body text and the button label.
 * CreateLocalNotification returns null if either image is missing. ShowLocalNotification then, or
 * on any exception, uses the default notification path; otherwise it posts and sends tracking.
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

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper;
import com.zenbevio.androidnotifications.NotificationBuilder;
import com.zenbevio.androidnotifications.PSUnityNotificationManager;
import com.zenbevio.androidnotifications.featurenotifs.LocalNotifsInterface;
import com.unity3d.player.R;

import in.mellavo.admon.adSources.prebid.PrebidUtils;

import java.util.Map;

import org.json.JSONObject;

import velvinix.RemoteImageCache;
import velvinix.Util;

/**
 * Its only fields are the two art locations; no other state is kept between calls.
 */
public class Lapser6Notif implements LocalNotifsInterface {
    /**
     * Art for the expanded view's art_image2 slot, downloaded after the collapsed image is
     * finished.
     */
    private static final String LAPSER6_LARGE_ART_URL = "https://cdn.example/misc_web_server/wordon/ArtAssets/Notifications/Lapser/lapser6_large_art.webp";
    /**
     * Collapsed-view icon art, downloaded before any drawing begins.
     */
    private static final String LAPSER6_SMALL_ART_URL = "https://cdn.example/misc_web_server/wordon/ArtAssets/Notifications/Lapser/lapser6_small_art.webp";

    @Override
    public Notification CreateLocalNotification(Context context, int id, String title, String text, String packageName, Bundle bundle, String channelId, JSONObject jsonData) {
        // Must exist before the content helper call, which receives it with the title and text.
        PendingIntent pendingIntent = NotificationBuilder.GetNotificationPendingIntent(context, id, packageName, bundle);
        context.getResources();
        Notification.Builder notificationBuilder = new Notification.Builder(context, channelId);

        // styledBuilder's settings reach the final notification only if the helpers return the
        // same builder, because the final build is given notificationBuilder.
        Notification.Builder styledBuilder = BaseViewHelper.applyNotificationContent(notificationBuilder, title, text, pendingIntent, true);
        styledBuilder = PrebidUtils.withCurrentTimeAndShow(styledBuilder, true);

        // Green LED blinking 3000 ms on and 3000 ms off, and vibration of 1000 ms after a 1000 ms
        // delay.
        styledBuilder.setSmallIcon(R.drawable.icon_small_v2)
                .setLights(Color.GREEN, 3000, 3000)
                .setVibrate(new long[]{1000, 1000});

        notificationBuilder.setChannelId(channelId);

        // Uses the whole screen's pixel width from the system display to size the text.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

        // A parentless template that bitmapFromViews flattens into the collapsed image.
        View smallView = LayoutInflater.from(context).inflate(R.layout.small_notif_with_art_text_layout, null);
        ImageView imageView = smallView.findViewById(R.id.icon_left);
        Bitmap img;

        // A missing small image returns null before any text is rendered.
        img = RemoteImageCache.DownloadImageFromUrl(context, LAPSER6_SMALL_ART_URL);
        if (img == null) {
            return null;
        }
        // No scaling applied to the downloaded icon.
        imageView.setImageBitmap(img);

        smallView.setBackgroundResource(R.drawable.generic_bg_pattern_small);
        Typeface typeface = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // The title is drawn white at 22 dp into 80% of the screen width, 864 px on a 1080 px
        // screen.
        Bitmap smallViewImage = Util.drawText(title, (int) (metrics.widthPixels - metrics.widthPixels * 0.2), Util.ConvertDpToPx(22), typeface, Color.WHITE, null, null);
        ImageView textView = smallView.findViewById(R.id.text);
        // The combined bitmap replaces the title image and is then cropped with a 20 dp argument.
        smallViewImage = PrebidUtils.bitmapFromViews(textView, smallViewImage, smallView, true, smallView);
        smallViewImage = Util.getCroppedBitmap(smallViewImage, Util.ConvertDpToPx(20));
        // The collapsed layout holds one image, so all of its content must already be drawn into
        // smallViewImage.
        RemoteViews smallNotif = new RemoteViews(context.getPackageName(), R.layout.static_image_notif);
        smallNotif.setImageViewBitmap(R.id.image_notif, smallViewImage);
        notificationBuilder.setContent(smallNotif);

        // Expanded layout with one art slot, art_image2.
        RemoteViews bigNotif = new RemoteViews(context.getPackageName(), R.layout.big_notif_with_art_text_button_layout);
        // RemoteViews only record calls, so the background is applied by reflection when the views
        // are shown.
        bigNotif.setInt(R.id.bg, "setBackgroundResource", R.drawable.generic_bg_pattern_large);

        // A null here drops the finished collapsed view and makes the caller use its fallback.
        Bitmap bitmap = RemoteImageCache.DownloadImageFromUrl(context, LAPSER6_LARGE_ART_URL);
        if (bitmap == null) {
            return null;
        }

        bigNotif.setImageViewBitmap(R.id.art_image2, bitmap);

        typeface = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // Body text width is half the screen at 18 dp, for example 540 px on a 1080 px screen.
        bitmap = Util.drawText(text, (int) (metrics.widthPixels - metrics.widthPixels * 0.5), Util.ConvertDpToPx(18), typeface, Color.WHITE, null, null);
        bigNotif.setImageViewBitmap(R.id.text, bitmap);

        // The label box is 115 dp whatever the screen width.
        bitmap = Util.drawText("Play Now", (int) Util.ConvertDpToPx(115), Util.ConvertDpToPx(17), typeface, Color.WHITE, null, null);
        // Puts the label bitmap in button_text and builds from notificationBuilder, which already
        // has the collapsed content.
        return PrebidUtils.buildNotificationWithBitmap(bigNotif, R.id.button_text, bitmap, notificationBuilder, bigNotif);
    }

    @Override
    public void ShowLocalNotification(Context context, Intent intent, int id, JSONObject jsonData, String notifType, String channelId) {
        String text;
        String title;
        Bundle extra;
        Notification notification;
        try {
            text = intent.getStringExtra("textContent");
            title = intent.getStringExtra("textTitle");
            extra = intent.getExtras();
            // Forwards the intent's title, text and extras bundle with a fixed package name.
            notification = CreateLocalNotification(context, id, title, text, "in.mellavo.wordbingo", extra, channelId, null);
            // Null is returned when either remote art image could not be obtained.
            if (notification == null) {
                PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, channelId);
                return;
            }
            // Tracking is sent only after Notify completes without throwing.
            PSUnityNotificationManager.Notify(context, id, notification, intent, channelId);
            String extraData = PSUnityNotificationManager.GetExtraDataFromIntent(intent);
            PSUnityNotificationManager.SendNotificationTracking(extraData, "", "");
        } catch (Exception e) {
            // Any failure in building, posting or tracking switches to the default notification,
            // then the exception is logged.
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, channelId);
            Util.LogException(e);
        }
    }
}
