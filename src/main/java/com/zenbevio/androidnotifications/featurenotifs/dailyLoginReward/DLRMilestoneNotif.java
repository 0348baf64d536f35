/*
 * Builds and posts a daily login reward milestone notification with a Claim button label. The
 * collapsed view is a single pre-rendered image, and the expanded view shows remote art, body text
 * and the button. CreateLocalNotification fetches small and large art, returning null if either is
 * missing. It draws the inflated small layout with the title into one bitmap, then fills the
 * expanded layout and hands it to a helper that returns the Notification. ShowLocalNotification
 * takes the title and text from the intent, posts the result and sends tracking, or shows the
 * default local notification when the build returns null or throws.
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

public class DLRMilestoneNotif implements LocalNotifsInterface {

    /**
     * Small art for the collapsed image; a failed download returns null before any layout work.
     */
    private static final String DLR_MILESTONE_SMALL_ART_URL = "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/DailyLoginReward/dlr_milestone_small_art.webp";
    /**
     * Large art for the expanded view, fetched after the collapsed image is already built.
     */
    private static final String DLR_MILESTONE_LARGE_ART_URL = "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/DailyLoginReward/dlr_milestone_large_art.webp";


    @Override
    public Notification CreateLocalNotification(Context context, int notification_id, String title, String text, String packageName, Bundle extraBundle, String channel, JSONObject extraData) {
        PendingIntent pIntent = NotificationBuilder.GetNotificationPendingIntent(context, notification_id, packageName, extraBundle);
        Notification.Builder builder = new Notification.Builder(context, channel);
        // The LED blinks green with 3000 ms on and 3000 ms off; the vibration pattern is a 1000 ms
        // delay, then 1000 ms of vibration.
        PrebidUtils.withCurrentTimeAndShow(BaseViewHelper.applyNotificationContent(builder, title, text, pIntent, true), true)
                .setSmallIcon(R.drawable.icon_small_v2)
                .setLights(Color.GREEN, 3000, 3000)
                .setVibrate(new long[]{1000, 1000});
        context.getResources();
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

        Bitmap notifBitmap = RemoteImageCache.DownloadImageFromUrl(context, DLR_MILESTONE_SMALL_ART_URL);
        if (notifBitmap == null)
            return null;

        // Inflated as an ordinary View without a parent so it can be drawn to a bitmap here, which
        // RemoteViews cannot be.
        View headsup = LayoutInflater.from(context).inflate(R.layout.small_notif_with_art_text_layout, null);

        ImageView imageView = (ImageView) headsup.findViewById(R.id.icon_left);
        imageView.setImageBitmap(notifBitmap);
        headsup.setBackgroundResource(R.drawable.dlr_bg_pattern_small);

        Typeface typeface = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // The title gets 80% of the screen width, e.g. 864 px of 1080, at 22 dp tall.
        Bitmap TextBitmap = Util.drawText(title, (int)(metrics.widthPixels - (metrics.widthPixels*0.2)), Util.ConvertDpToPx(22), typeface, Color.WHITE, null,null);

        ImageView textView = (ImageView) headsup.findViewById(R.id.text);
        // bitmapFromViews takes the text view, the title bitmap and the layout, and its bitmap
        // result goes to getCroppedBitmap with a 20 dp value.
        Bitmap smallNotifBitmap = PrebidUtils.bitmapFromViews(textView, TextBitmap, headsup, true,headsup);
        smallNotifBitmap = Util.getCroppedBitmap(smallNotifBitmap, Util.ConvertDpToPx(20));

        // The collapsed view is only this image, so its title must already be drawn into the
        // bitmap.
        RemoteViews customNotif = new RemoteViews(context.getPackageName(), R.layout.static_image_notif);
        customNotif.setImageViewBitmap(R.id.image_notif, smallNotifBitmap);

        // setContent installs the collapsed custom view.
        builder.setContent(customNotif);

        RemoteViews customNotifExpanded = new RemoteViews(context.getPackageName(), R.layout.big_notif_with_art_text_button_layout);
        customNotifExpanded.setInt(R.id.bg, "setBackgroundResource", R.drawable.dlr_bg_pattern_large);

        Bitmap largeArt = RemoteImageCache.DownloadImageFromUrl(context, DLR_MILESTONE_LARGE_ART_URL);
        // Null here means the large art failed, and the caller then falls back to the default
        // notification.
        if (largeArt == null)
            return null;

        customNotifExpanded.setImageViewBitmap(R.id.art_image2, largeArt);

        //drawing texting and setting it as bitmap
        Typeface textFontLato = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // Body text uses half the screen width, e.g. 540 px on a 1080 px screen, at 20 dp tall.
        Bitmap bodyTextBitmap = Util.drawText(text, (int)(metrics.widthPixels - (metrics.widthPixels*0.5)), Util.ConvertDpToPx(20), textFontLato, Color.WHITE, null,null);
        customNotifExpanded.setImageViewBitmap(R.id.text, bodyTextBitmap);

        //drawing button text and setting it as bitmap
        Bitmap buttonTextBitmap = Util.drawText("Claim", (int)Util.ConvertDpToPx(115), Util.ConvertDpToPx(17), textFontLato, Color.WHITE, null,null);
        // The helper receives the expanded views, the button id, the label bitmap and the builder,
        // and its Notification is returned unchanged.
        return PrebidUtils.buildNotificationWithBitmap(customNotifExpanded,R.id.button_text,buttonTextBitmap,builder,customNotifExpanded);
    }

    @Override
    public void ShowLocalNotification(Context context, Intent intent, int notification_id, JSONObject extras, String notifType, String channelId) {
        Notification n = null;
        try {
            String text = intent.getStringExtra("textContent");
            String title = intent.getStringExtra("textTitle");
            // No extra data is passed, since CreateLocalNotification here does not use it.
            n = CreateLocalNotification(context, notification_id, title, text, "in.mellavo.wordbingo", intent.getExtras(), channelId, null);

            // A null result means an art download failed, so the default local notification is
            // posted instead.
            if (n == null) {
                PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, notification_id, channelId);
                return;
            }


            PSUnityNotificationManager.Notify(context, notification_id, n, intent, channelId);
            // Tracking runs only once Notify has returned without throwing.
            PSUnityNotificationManager.SendNotificationTracking(PSUnityNotificationManager.GetExtraDataFromIntent(intent), "", "");
        } catch (Exception e) {
            // Any exception falls back to the default notification before the error is logged.
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, notification_id, channelId);
            Util.LogException(e);
        }
    }

}
