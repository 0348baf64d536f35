/*
 * Builds and posts a custom-drawn reminder notification. ShowLocalNotification reads the title and
 * body from the intent's "textTitle" and "textContent" extras, passes them to
 * CreateLocalNotification, and posts the result through PSUnityNotificationManager, then sends a
 * tracking call. CreateLocalNotification fetches two remote art images, draws the text as bitmaps
 * in a bundled font, and fills a collapsed layout and an expanded layout with them. If either
 * image is missing it returns null, and the caller then shows the manager's default notification;
 * any exception leads to the same fallback.
 */
package com.zenbevio.androidnotifications.featurenotifs.dbh;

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

/**
 * The only fields are constants, so an instance keeps no state between calls.
 */
public class DBHEndReminder implements LocalNotifsInterface {

    /**
     * Art for the collapsed view and the expanded view, each fetched through RemoteImageCache when
     * the notification is built.
     */
    private static final String DBH_END_REMINDER_SMALL_ART_URL = "https://cdn.example/misc_web_server/wordon/ArtAssets/Notifications/DBH/dbh_end_reminder_small_art.webp";
    private static final String DBH_END_REMINDER_LARGE_ART_URL = "https://cdn.example/misc_web_server/wordon/ArtAssets/Notifications/DBH/dbh_end_reminder_large_art.webp";

    @Override
    public Notification CreateLocalNotification(Context context, int id, String titleMessage, String textMessage, String packageName, Bundle contentIntentExtras, String channelId, JSONObject payloadJson) {
        // The tap action is built first so the builder can carry it; id also serves as the id the
        // notification is posted under in ShowLocalNotification.
        PendingIntent contentIntent = NotificationBuilder.GetNotificationPendingIntent(context, id, packageName, contentIntentExtras);
        Notification.Builder builder = new Notification.Builder(context, channelId);
        // The chained setters give a small icon, a green light blinking 3000 ms on and 3000 ms
        // off, and a vibration pattern that waits 1000 ms and then vibrates for 1000 ms.
        PrebidUtils.withCurrentTimeAndShow(BaseViewHelper.applyNotificationContent(builder, titleMessage, textMessage, contentIntent, true), true)
                .setSmallIcon(R.drawable.icon_small_v2).setLights(Color.GREEN, 3000, 3000)
                .setVibrate(new long[]{1000, 1000});
        context.getResources();

        // If the small image is missing, the method returns before the large image is fetched, and
        // the null result makes the caller show the default notification.
        Bitmap smallArt = RemoteImageCache.DownloadImageFromUrl(context,DBH_END_REMINDER_SMALL_ART_URL);
        if (smallArt == null) {
            return null;
        }

        // The system display metrics give the full screen width in pixels, which sizes the drawn
        // text below.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

        // The collapsed view is put together in an inflated layout that is never attached to the
        // screen: art on the left, background pattern, and the title bitmap passed to
        // bitmapFromViews along with the layout's text ImageView.
        View smallTextView = LayoutInflater.from(context).inflate(R.layout.small_notif_with_art_text_layout, null);
        ImageView artImage = (ImageView) smallTextView.findViewById(R.id.icon_left);
        artImage.setImageBitmap(smallArt);
        smallTextView.setBackgroundResource(R.drawable.generic_bg_pattern_small);

        Typeface newFont = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // The title gets 80% of the screen width, for example 1080 - 216 = 864 px on a 1080 px
        // screen, with a size argument of 22 dp converted to pixels.
        Bitmap smallTitle = Util.drawText(titleMessage, (int) (displayMetrics.widthPixels - (displayMetrics.widthPixels * 0.2)), Util.ConvertDpToPx(22), newFont, Color.WHITE, null, null);
        ImageView dummyContent = (ImageView) smallTextView.findViewById(R.id.text);
        Bitmap smallBitmap = PrebidUtils.bitmapFromViews(dummyContent, smallTitle, smallTextView, true, smallTextView);
        Bitmap croppedBitmap = Util.getCroppedBitmap(smallBitmap, Util.ConvertDpToPx(20));
        // The collapsed notification shows only the single composed and cropped bitmap.
        RemoteViews smallNotif = new RemoteViews(context.getPackageName(), R.layout.static_image_notif);
        smallNotif.setImageViewBitmap(R.id.image_notif, croppedBitmap);
        builder.setContent(smallNotif);

        // RemoteViews.setInt calls setBackgroundResource by name on the view inside the
        // notification.
        RemoteViews customLayout = new RemoteViews(context.getPackageName(), R.layout.big_notif_with_art_text_button_layout);
        customLayout.setInt(R.id.bg, "setBackgroundResource", R.drawable.generic_bg_pattern_large);

        Bitmap artImage2 = RemoteImageCache.DownloadImageFromUrl(context,DBH_END_REMINDER_LARGE_ART_URL);
        if (artImage2 == null) {
            return null;
        }
        customLayout.setImageViewBitmap(R.id.art_image2, artImage2);

        String remaining = textMessage;

        Typeface bigFont = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // The body text gets half the screen width, for example 540 px on a 1080 px screen.
        Bitmap remainingBitmap = Util.drawText(remaining, (int) (displayMetrics.widthPixels - (displayMetrics.widthPixels * 0.5)), Util.ConvertDpToPx(20), bigFont, Color.WHITE, null, null);
        customLayout.setImageViewBitmap(R.id.text, remainingBitmap);

        // The button label is drawn 115 dp wide, and the final helper's return value is the
        // Notification this method hands back.
        Bitmap buttonText = Util.drawText("Play", (int) Util.ConvertDpToPx(115), Util.ConvertDpToPx(17), bigFont, Color.WHITE, null, null);
        return PrebidUtils.buildNotificationWithBitmap(customLayout, R.id.button_text, buttonText, builder, customLayout);
    }

    @Override
    public void ShowLocalNotification(Context context, Intent intent, int id, JSONObject payload, String notifType,
                                      String notifChannelId) {
        try {
            String contentMessage = intent.getStringExtra("textContent");
            String titleMessage = intent.getStringExtra("textTitle");
            Bundle contentIntentExtras = intent.getExtras();

            // CreateLocalNotification here reads nothing from the JSON, so null is passed.
            Notification notification = CreateLocalNotification(context, id, titleMessage, contentMessage, "in.mellavo.wordbingo", contentIntentExtras, notifChannelId, null);
            // A null result means an image was missing, so the default notification is shown
            // instead.
            if (notification == null) {
                PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, notifChannelId);
                return;
            }
            // Tracking is sent only after the custom notification is posted; both fallback paths
            // skip it.
            PSUnityNotificationManager.Notify(context, id, notification, intent, notifChannelId);
            String extraData = PSUnityNotificationManager.GetExtraDataFromIntent(intent);
            PSUnityNotificationManager.SendNotificationTracking(extraData, "", "");
        } catch (Exception e) {
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, notifChannelId);
            Util.LogException(e);
        }
    }
}
