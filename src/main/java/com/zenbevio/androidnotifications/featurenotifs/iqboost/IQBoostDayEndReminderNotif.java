/*
 * Builds and shows the IQ Boost day-end reminder. The collapsed view is a small-art layout with
 * the title, drawn on an IQ Boost background and flattened into one cropped bitmap. The expanded
 * layout shows large art, a body-text bitmap and a "Play Now" button bitmap. ShowLocalNotification
 * pulls title and body from the intent, posts through Notify and sends tracking. It falls back to
 * the default notification when CreateLocalNotification returns null, which happens when either
 * art download fails, or when anything throws.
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

import org.json.JSONObject;

import java.util.HashMap;

import in.mellavo.admon.adSources.prebid.PrebidUtils;
import velvinix.RemoteImageCache;
import velvinix.Util;

public class IQBoostDayEndReminderNotif implements LocalNotifsInterface
{
    /**
     * Collapsed-view art. It is downloaded first, so a miss stops creation before the large art is
     * fetched.
     */
    private static final String SMALL_ART_URL = "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/IQBoost/iq_boost_day_end_small_art.webp";
    /**
     * Expanded-view art, requested only after the collapsed view is complete.
     */
    private static final String LARGE_ART_URL = "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/IQBoost/iq_boost_day_end_large_art.webp";

    /**
     * Returns null as soon as either download yields no bitmap. Otherwise it returns the result of
     * buildNotificationWithBitmap. data is not read.
     */
    @Override
    public Notification CreateLocalNotification(Context context, int notifyId, String title, String text, String packageName, Bundle extras, String channelId, JSONObject data ) {

        PendingIntent contentIntent = NotificationBuilder.GetNotificationPendingIntent(context, notifyId, packageName, extras);
        Resources resources = context.getResources();

        Notification.Builder builder = new Notification.Builder(context,channelId);

        // The icon and a green light cycling 3000 ms on and 3000 ms off are applied to whatever
        // withCurrentTimeAndShow returns.
        PrebidUtils.withCurrentTimeAndShow(BaseViewHelper.applyNotificationContent(builder, title, text, contentIntent,true),true).
                setSmallIcon( R.drawable.icon_small_v2 ).setLights(Color.GREEN, 3000, 3000);

        // A 1000 ms delay followed by 1000 ms of vibration.
        builder.setVibrate(new long[] { 1000, 1000 });

        // Sets the same channel the builder was constructed with.
        builder.setChannelId(channelId);
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

        // Small Layout
        Bitmap smallLayoutBitmap = RemoteImageCache.DownloadImageFromUrl(context, SMALL_ART_URL);
        if(smallLayoutBitmap == null)
        {
            return null;
        }

        // Inflated as an ordinary parentless View so it can be turned into a bitmap, since
        // RemoteViews cannot carry a live View.
        View smallView = LayoutInflater.from(context).inflate(R.layout.small_notif_with_art_text_layout, null, false);
        ImageView vIc = (ImageView) smallView.findViewById(R.id.icon_left);
        vIc.setImageBitmap(smallLayoutBitmap);
        // Uses the IQ Boost small background, which separates this collapsed look from the other
        // notifications built on the same layout.
        smallView.setBackgroundResource(R.drawable.iq_boost_bg_small);

        Typeface font = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // Title width is 80% of the screen, truncated to int, e.g. 1080 px gives 864 px.
        Bitmap textBitmap = Util.drawText(title, (int) (metrics.widthPixels - (metrics.widthPixels * 0.2)), Util.ConvertDpToPx(22), font, Color.WHITE, null, null);
        ImageView textView = (ImageView) smallView.findViewById(R.id.text);
        // Merges the title bitmap, its ImageView and the root view into one bitmap, then crops it
        // using a 20 dp value.
        Bitmap bitmap = PrebidUtils.bitmapFromViews(textView,textBitmap, smallView, true, smallView);
        bitmap = Util.getCroppedBitmap(bitmap, Util.ConvertDpToPx(20));

        RemoteViews customLayout = new RemoteViews(context.getPackageName(), R.layout.static_image_notif);
        customLayout.setImageViewBitmap(R.id.image_notif, bitmap);
        // The flattened bitmap is the entire collapsed content.
        builder.setContent(customLayout);

        // Large Layout
        RemoteViews layout= new RemoteViews(context.getPackageName(), R.layout.big_notif_with_art_text_button_layout);
        // RemoteViews invokes setBackgroundResource on bg when applied, putting the large IQ Boost
        // background behind the expanded view.
        layout.setInt(R.id.bg, "setBackgroundResource", R.drawable.iq_boost_bg_large);

        // Fetched after the collapsed view is built, so a null here throws that work away.
        Bitmap imageBitmap = RemoteImageCache.DownloadImageFromUrl(context, LARGE_ART_URL);
        if(imageBitmap == null)
        {
            return null;
        }
        layout.setImageViewBitmap(R.id.art_image2, imageBitmap);

        Typeface boldFont = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // Body text uses half the screen width (1080 px gives 540 px) and an 18 dp size value.
        Bitmap bodyTextBitmap = Util.drawText(text, (int) (metrics.widthPixels - (metrics.widthPixels * 0.5)), Util.ConvertDpToPx(18), boldFont, Color.WHITE, null, null);
        layout.setImageViewBitmap(R.id.text, bodyTextBitmap);

        Bitmap buttonBitmap = Util.drawText("Play Now", (int) Util.ConvertDpToPx(115), Util.ConvertDpToPx(17), boldFont, Color.WHITE, null, null);
        // The button bitmap, its button_text id, the expanded layout and the builder go to
        // buildNotificationWithBitmap, and its return value is the notification.
        return PrebidUtils.buildNotificationWithBitmap(layout, R.id.button_text, buttonBitmap, builder, layout);
    }

    @Override
    public void ShowLocalNotification(Context applicationContext, Intent intent, int notifyId, JSONObject notifData, String notifType, String channelId ) {
        // Any exception, e.g. from a missing textTitle extra, shows the default notification and
        // is then logged.
        try
        {
            String textContent = intent.getStringExtra("textContent");
            String textTitle = intent.getStringExtra("textTitle");
            Bundle extras = intent.getExtras();

            // A fixed package string stands in for packageName, and notifData is not forwarded.
            Notification notification = CreateLocalNotification(applicationContext,notifyId,textTitle,textContent,"in.mellavo.wordbingo",extras,channelId,null);
            if (notification == null) {
                PSUnityNotificationManager.HandleDefaultLocalNotif(applicationContext, intent, notifyId, channelId);
                return;
            }
            // Notify receives the intent and channel as well as notifyId and does the posting.
            PSUnityNotificationManager.Notify(applicationContext,notifyId,notification,intent,channelId);

            // Tracking follows only a successful custom post.
            String data = PSUnityNotificationManager.GetExtraDataFromIntent(intent);
            PSUnityNotificationManager.SendNotificationTracking(data, "", "");
        }
        catch (Exception ex)
        {
            PSUnityNotificationManager.HandleDefaultLocalNotif(applicationContext, intent, notifyId, channelId);
            Util.LogException(ex);
        }
    }
}
