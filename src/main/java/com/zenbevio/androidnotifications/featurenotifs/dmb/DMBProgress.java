/*
 * Produces and shows a custom local notification for the progress reminder. The collapsed view
 * combines downloaded art and the title into one rounded bitmap; the expanded view carries larger
 * art, the content text and a fixed button label. ShowLocalNotification pulls the texts from the
 * intent and calls CreateLocalNotification, which returns null if either image download fails. On
 * null or on any exception, the default local notification is posted instead, and tracking is
 * skipped on those paths.
 */
package com.zenbevio.androidnotifications.featurenotifs.dmb;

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

public class DMBProgress implements LocalNotifsInterface {

    /**
     * Fetched first. A failed download ends CreateLocalNotification with null before the expanded
     * view is touched.
     */
    private static final String DMB_PROGRESS_SMALL_ART_URL = "https://cdn.example/misc_web_server/game/ArtAssets/Notifications/DMB/dmb_progress_small_art.webp";
    /**
     * Fetched second, after the collapsed content is already set on the builder. A failure still
     * returns null and the builder is dropped.
     */
    private static final String DMB_PROGRESS_LARGE_ART_URL = "https://cdn.example/misc_web_server/game/ArtAssets/Notifications/DMB/dmb_progress_large_art.webp";


    /**
     * Two remote downloads gate the result: either one returning null makes this method return
     * null. Everything else configures a single Notification.Builder in place.
     */
    @Override
    public Notification CreateLocalNotification( final Context context, final int id, String textTitle, String textContent, String packageName, Bundle extras, String channelId, JSONObject extraData) {

        PendingIntent contentIntent = NotificationBuilder.GetNotificationPendingIntent( context, id, packageName, extras);
        Resources r  = context.getResources();
        Notification.Builder notificationBuilder = new Notification.Builder(context, channelId);
        Notification.Builder notif = BaseViewHelper.applyNotificationContent( notificationBuilder, textTitle, textContent, contentIntent, true);
        // The green light cycles 3000 ms on and 3000 ms off. The vibration array starts with a
        // delay, giving a 1000 ms pause followed by 1000 ms of vibration.
        PrebidUtils.withCurrentTimeAndShow( notif, true).setSmallIcon(R.drawable.icon_small_v2).setLights(Color.GREEN, 3000, 3000) .setVibrate(new long[]{1000,1000});

        notificationBuilder.setChannelId(channelId);

        // These metrics come from the system resources rather than the context. Only widthPixels
        // is read, to size the two text bitmaps.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

        // Collapsed view: layout rendered to a bitmap
        View smallView = LayoutInflater.from(context).inflate(R.layout.small_notif_with_art_text_layout, null);
        // The layout has no parent. It exists only to be rendered off screen into a bitmap.
        ImageView icon = smallView.findViewById(R.id.icon_left);
        // The returned bitmap is the only failure check. Null means the notification cannot be
        // built.
        Bitmap artImage = RemoteImageCache.DownloadImageFromUrl(context, DMB_PROGRESS_SMALL_ART_URL);
        if (artImage == null) {
            return null; // as art failed to be loaded
        } else {
            icon.setImageBitmap(artImage);
        }
        smallView.setBackgroundResource(R.drawable.generic_bg_pattern_small);

        // RemoteViews offer no way to set a Typeface, so this font is applied by drawing the text
        // into bitmaps.
        Typeface typeface  = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // The title width is 80 percent of the screen. For 720 px that is 720 - 144 = 576 px, and
        // for 1081 px it is 864.8, truncated to 864. The size is 22 dp in pixels.
        Bitmap textImage = Util.drawText( textTitle, (int) (displayMetrics.widthPixels - displayMetrics.widthPixels*(0.20)), Util.ConvertDpToPx(22), typeface, Color.WHITE, null, null);
        // Art on icon_left and the background must be in place before this call, since the whole
        // layout is rendered here together with the title image.
        Bitmap textLayoutAsBitmap = PrebidUtils.bitmapFromViews((ImageView)smallView.findViewById(R.id.text), textImage, smallView, true, smallView);
        // The resulting bitmap goes through getCroppedBitmap with a 20 dp value in pixels, and
        // becomes the collapsed image.
        Bitmap roundedTextLayoutBitmap = Util.getCroppedBitmap(textLayoutAsBitmap, Util.ConvertDpToPx(20));
        // The collapsed layout shows only a single image view, so all collapsed content must
        // already be inside the bitmap.
        RemoteViews smallViews = new RemoteViews(context.getPackageName(), R.layout.static_image_notif);
        smallViews.setImageViewBitmap( R.id.image_notif, roundedTextLayoutBitmap);
        notificationBuilder.setContent(smallViews);

        // Expanded view
        RemoteViews bigNotif = new RemoteViews(context.getPackageName(), R.layout.big_notif_with_art_text_button_layout);
        // RemoteViews stores this as a deferred setBackgroundResource call on the bg view, applied
        // when the view is inflated for display.
        bigNotif.setInt(R.id.bg, "setBackgroundResource", com.unity3d.player.R.drawable.generic_bg_pattern_large);
        // artImage is reused for the large art. A null here abandons the collapsed view that was
        // already attached.
        artImage = RemoteImageCache.DownloadImageFromUrl(context, DMB_PROGRESS_LARGE_ART_URL);
        if (artImage == null) {
            return null; // as art failed to be loaded
        } else {
            bigNotif.setImageViewBitmap( R.id.art_image2, artImage);
        }

        typeface  = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // The content text uses half the screen width. A 1080 px screen gives 540 px, at 18 dp
        // text size.
        textImage = Util.drawText( textContent, (int) (displayMetrics.widthPixels - displayMetrics.widthPixels*(0.50)), Util.ConvertDpToPx(18), typeface, Color.WHITE, null, null);
        bigNotif.setImageViewBitmap( R.id.text, textImage);
        // The button label is fixed at 115 dp wide and 17 dp text, independent of screen width.
        textImage = Util.drawText( "Play Now", (int) (Util.ConvertDpToPx(115)), Util.ConvertDpToPx(17), typeface, Color.WHITE, null, null);

        // The expanded view, the button_text id, the label bitmap and the builder holding the
        // collapsed view go to this helper. Its result is the notification returned.
        return PrebidUtils.buildNotificationWithBitmap( bigNotif, R.id.button_text, textImage, notificationBuilder, bigNotif);
    }


    /**
     * Exceptions never escape. Every failure posts the default notification, and tracking follows
     * only a successful custom post.
     */
    @Override
    public void ShowLocalNotification( final Context context, final Intent intent, final int id, JSONObject data, String notifType, String channelId) {
        String textContent;
        String textTitle;
        Bundle extras;
        try {
            // getStringExtra returns null for an absent key instead of throwing. Null texts can
            // reach CreateLocalNotification, and what they cause is caught by the second try
            // block.
            textContent = intent.getStringExtra("textContent");
            textTitle = intent.getStringExtra("textTitle");
            extras = intent.getExtras();
        } catch (Exception e) {
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, channelId);
            Util.LogException(e);
            return;
        }
        try {
            // The package name is hardcoded rather than taken from the context, and no extraData
            // is passed.
            Notification customNotification = CreateLocalNotification(context, id, textTitle, textContent, "in.mellavo.wordbingo", extras, channelId, null);
            // A null result comes from a failed art download.
            if (customNotification == null) {
                PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, channelId);
                return;
            }
            PSUnityNotificationManager.Notify(context, id, customNotification, intent, channelId);
            // Tracking runs only once Notify has returned. Both empty strings are passed through
            // as they are.
            PSUnityNotificationManager.SendNotificationTracking(PSUnityNotificationManager.GetExtraDataFromIntent(intent), "", "");
        } catch (Exception e) {
            // This covers errors in building and in Notify alike. If posting failed, the default
            // notification replaces the custom one.
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, channelId);
            Util.LogException(e);
        }
    }
}
