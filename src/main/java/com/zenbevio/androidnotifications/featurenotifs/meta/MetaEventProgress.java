/*
 * Builds and posts a local notification whose collapsed and expanded views are each drawn as
 * custom bitmaps. ShowLocalNotification reads the title and text from the intent and calls
 * CreateLocalNotification. It then either posts the result and sends tracking, or shows the
 * default local notification when null comes back or anything throws. CreateLocalNotification
 * downloads two art images and two backgrounds. Missing art yields null, and a missing small
 * background is swapped for a bundled pattern. A missing background of either size makes the
 * expanded view a plainly filled layout instead of one pre-rendered bitmap.
 */
package com.zenbevio.androidnotifications.featurenotifs.meta;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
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

public class MetaEventProgress implements LocalNotifsInterface
{
    /**
     * Images fetched through RemoteImageCache while the notification is built. Both art images are
     * required; the two backgrounds are optional.
     */
    private static final String META_PROGRESS_SMALL_ART_URL = "https://assets.example/ArtAssets/Notifications/Meta/meta_progress_small_art.webp";
    private static final String META_PROGRESS_LARGE_ART_URL = "https://assets.example/ArtAssets/Notifications/Meta/meta_progress_large_art.webp";
    private static final String SMALL_BG_URL = "https://assets.example/ArtAssets/Notifications/Meta/meta_event_notif_bg_small.webp";
    private static final String LARGE_BG_URL = "https://assets.example/ArtAssets/Notifications/Meta/meta_event_notif_bg_large.webp";

    /**
     * Returns null when either art image cannot be downloaded, so the caller can fall back.
     * Otherwise the returned notification's collapsed view is always a single pre-rendered bitmap.
     */
    @Override
    public Notification CreateLocalNotification(Context context, int notifId, String title, String content, String packageName, Bundle extraData, String channelID, JSONObject extraNotifData)
    {
        // Tapping the notification fires this intent, built from notifId, packageName and extraData.
        PendingIntent pendingIntent = NotificationBuilder.GetNotificationPendingIntent(context, notifId, packageName, extraData);
        Resources res = context.getResources();

        // The chained calls below configure the builder through the reference each call returns,
        // while the custom views further down are set on builder itself.
        Notification.Builder builder = new Notification.Builder(context,channelID);
        Notification.Builder configuredBuilder;
        configuredBuilder = BaseViewHelper.applyNotificationContent(builder, title, content, pendingIntent, true);
        configuredBuilder = PrebidUtils.withCurrentTimeAndShow(configuredBuilder, true);
        configuredBuilder = configuredBuilder.setSmallIcon(R.drawable.icon_small_v2);
        // The LED is green, on for 3000 ms and off for 3000 ms. The vibration pattern waits 1000
        // ms, then vibrates for 1000 ms. On Android 8.0 and later, the channel's own light and
        // vibration settings apply instead.
        configuredBuilder = configuredBuilder.setLights(Color.GREEN, 3000, 3000);
        configuredBuilder.setVibrate(new long[]{1000L, 1000L});

        builder.setChannelId(channelID);
        //small notification
        int barWidth = 0;
        float barHeight = 0;

        // System display metrics give the full screen width in pixels, not tied to the context's
        // configuration; the text widths below are fractions of it.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        LayoutInflater inflater;
        View customView;
        inflater = LayoutInflater.from(context);
        // Inflated without a parent only so it can be drawn into a bitmap, because a notification
        // itself can only carry RemoteViews.
        customView = inflater.inflate(R.layout.small_notif_with_art_text_layout, null);
        ImageView imageView = customView.findViewById(R.id.icon_left);
        // The small art is required: without it null is returned, and ShowLocalNotification posts
        // the default notification instead.
        Bitmap logoImage = RemoteImageCache.DownloadImageFromUrl(context, META_PROGRESS_SMALL_ART_URL);
        if(logoImage == null)
            return null;
        imageView.setImageBitmap(logoImage);
        // A missing small background is not fatal here and is replaced by the bundled pattern. The
        // expanded view below checks bgImage again, though.
        Bitmap bgImage = RemoteImageCache.DownloadImageFromUrl(context, SMALL_BG_URL);
        if(bgImage == null)
            customView.setBackgroundResource(R.drawable.generic_bg_pattern_small);
        else
            customView.setBackground(new BitmapDrawable(res, bgImage));
        // The title gets 80% of the screen width, e.g. on a 1080 px wide screen 1080 - 216 = 864
        // px.
        barWidth = (int) (metrics.widthPixels - metrics.widthPixels * 0.2);
        barHeight = Util.ConvertDpToPx(22.f);
        Typeface fontFace;
        fontFace = ResourcesCompat.getFont(context,R.font.lato_extra_bold);
        // Opaque ARGB colour, used for the title here and for the expanded content text below.
        int inColor = 0xFF863C12;
        Bitmap titleImage = Util.drawText(title, barWidth, barHeight, fontFace, inColor, null, null);
        ImageView textImageView = customView.findViewById(R.id.text);
        // The title bitmap and the inflated small layout are merged into one bitmap. It is
        // corner-cropped with a 20 dp value and shown as the single image of static_image_notif.
        Bitmap bmp = PrebidUtils.bitmapFromViews(textImageView, titleImage, customView, true, customView);
        Bitmap croppedBmp = Util.getCroppedBitmap(bmp, Util.ConvertDpToPx(20.f));
        RemoteViews smallContentView = new RemoteViews(context.getPackageName(), R.layout.static_image_notif);
        smallContentView.setImageViewBitmap(R.id.image_notif, croppedBmp);
        builder.setContent(smallContentView);

        //big notification
        RemoteViews bigContentViewSmall = new RemoteViews(context.getPackageName(), R.layout.big_notif_with_art_text_button_layout);
        View bigView;
        bigView = inflater.inflate(R.layout.big_notif_with_art_text_button_layout, null);

        Typeface bigFontFace;
        bigFontFace = ResourcesCompat.getFont(context,R.font.lato_extra_bold);
        barHeight = Util.ConvertDpToPx(18.f);
        // Content text gets half the screen width, e.g. 1080 px gives 540 px. The button label is
        // a fixed 115 dp by 17 dp.
        barWidth = (int) (metrics.widthPixels - metrics.widthPixels * 0.5);
        Bitmap contentImage = Util.drawText(content, barWidth, barHeight, bigFontFace, 0xFF863C12, null, null);
        int buttonTextWidth = (int) Util.ConvertDpToPx(115.f);
        barHeight = Util.ConvertDpToPx(17.f);
        Bitmap bitmapButtontext = Util.drawText("Play Now", buttonTextWidth, barHeight, bigFontFace, Color.WHITE, null, null);

        // render the big layout into a single bitmap; fall back to the plain layout if a background is missing
        try {
            Bitmap artImage2 = RemoteImageCache.DownloadImageFromUrl(context, META_PROGRESS_LARGE_ART_URL);
            // Missing large art drops the whole notification, even though the collapsed view is
            // already built.
            if(artImage2 == null)
                return null;
            Bitmap bgImageLarge = RemoteImageCache.DownloadImageFromUrl(context, LARGE_BG_URL);

            // If either background is missing, control jumps to the catch block. Any other
            // exception thrown while rendering the expanded view lands there as well.
            if(bgImageLarge == null || bgImage == null)
                throw new Exception();
            bigView.setBackground(new BitmapDrawable(res, bgImageLarge));
            ImageView bigImageView = bigView.findViewById(R.id.art_image2);
            bigImageView.setImageBitmap(artImage2);

            bigImageView = bigView.findViewById(R.id.text);
            bigImageView.setImageBitmap(contentImage);
            bigImageView = bigView.findViewById(R.id.button_text);
            bigImageView.setImageBitmap(bitmapButtontext);

            RemoteViews smallBigCustomView = new RemoteViews(context.getPackageName(), R.layout.static_image_notif);
            // The entire expanded layout is drawn into one bitmap, cropped like the collapsed one,
            // and set as the big content view.
            Bitmap bigCroppedBmp = Util.getBitmapFromView(bigView);
            bigCroppedBmp = Util.getCroppedBitmap(bigCroppedBmp, Util.ConvertDpToPx(20.f));
            smallBigCustomView.setImageViewBitmap(R.id.image_notif, bigCroppedBmp);
            builder.setCustomBigContentView(smallBigCustomView);
        }
        catch (Exception e)
        {
            // Fallback expanded view: the same layout is filled piece by piece through
            // RemoteViews, with the bundled large pattern as background. The large art is fetched
            // again, and null is returned if it is still missing.
            bigContentViewSmall.setInt(R.id.bg, "setBackgroundResource", R.drawable.generic_bg_pattern_large);

            Bitmap artImage2 = RemoteImageCache.DownloadImageFromUrl(context, META_PROGRESS_LARGE_ART_URL);
            if(artImage2 == null)
                return  null;
            bigContentViewSmall.setImageViewBitmap(R.id.art_image2, artImage2);

            bigContentViewSmall.setImageViewBitmap(R.id.text, contentImage);
            bigContentViewSmall.setImageViewBitmap(R.id.button_text, bitmapButtontext);

            builder.setCustomBigContentView(bigContentViewSmall);
        }

        return builder.build();
    }

    /**
     * Entry point for a scheduled notification of this kind; nothing escapes, since every failure
     * ends in the default notification.
     */
    @Override
    public void ShowLocalNotification(Context context, Intent intent, int notifId, JSONObject extraNotifData, String notifType, String channelId)
    {
        try
        {
            // Title and text come from the intent extras. The whole extras bundle is passed on so
            // the tap intent carries it.
            String content = intent.getStringExtra("textContent");
            String title = intent.getStringExtra("textTitle");

            Bundle extrasData = intent.getExtras();

            // The tap intent always targets this fixed package name, and extraNotifData is passed
            // as null.
            String packageName = "in.mellavo.wordbingo";
            Notification notification = CreateLocalNotification(context, notifId, title, content, packageName, extrasData, channelId, null);
            // Null means a required art image could not be downloaded.
            if(notification == null)
            {
                PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, notifId, channelId);
                return;
            }
            // Tracking is sent only after the custom notification was posted, with the intent's
            // extra data and two empty strings.
            PSUnityNotificationManager.Notify(context, notifId, notification, intent, channelId);

            PSUnityNotificationManager.SendNotificationTracking(PSUnityNotificationManager.GetExtraDataFromIntent(intent), "", "");
        }
        catch(Exception ex)
        {
            // Any exception, from reading the intent through posting, also falls back to the
            // default notification and is then logged.
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, notifId, channelId);
            Util.LogException(ex);
        }
    }
}
