/*
 * Builds and posts a custom-drawn local notification announcing that a meta event is live.
 * CreateLocalNotification downloads remote art and backgrounds, draws the title, content and
 * button label as bitmaps, and renders inflated layouts into images placed in RemoteViews for the
 * collapsed and expanded states. If the large background or large art is missing, or the snapshot
 * fails, a RemoteViews-only fallback is tried. ShowLocalNotification reads the texts from the
 * intent, builds and posts the notification, and shows the default local notification whenever
 * building returns null or throws.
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

import in.mellavo.admon.adSources.prebid.PrebidUtils;

import org.json.JSONObject;

import velvinix.RemoteImageCache;
import velvinix.Util;

public class MetaEventLive implements LocalNotifsInterface {
    /**
     * The two background URLs match those in MetaEventEndReminder; only the two art URLs are
     * specific to the live event.
     */
    private static final String SMALL_BG_URL = "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/Meta/meta_event_notif_bg_small.webp";
    private static final String META_EVENT_LIVE_SMALL_ART_URL = "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/Meta/meta_event_live_small_art.webp";
    private static final String LARGE_BG_URL = "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/Meta/meta_event_notif_bg_large.webp";
    private static final String META_EVENT_LIVE_LARGE_ART_URL = "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/Meta/meta_event_live_large_art.webp";

    @Override
    public Notification CreateLocalNotification(Context context, int id, String textTitle, String textContent, String pkgName, Bundle extras, String channelId, JSONObject cardConfig) {
        PendingIntent contentIntent = NotificationBuilder.GetNotificationPendingIntent(context, id, pkgName, extras);
        Resources res = context.getResources();

        Notification.Builder notificationBuilder = new Notification.Builder(context, channelId);
        // The title, content and tap intent are passed in before the icon, lights and vibration
        // are chained onto the returned builder.
        PrebidUtils.withCurrentTimeAndShow(BaseViewHelper.applyNotificationContent(notificationBuilder, textTitle, textContent, contentIntent, true), true)
                .setSmallIcon(R.drawable.icon_small_v2)
                .setLights(Color.GREEN, 3000, 3000)
                .setVibrate(new long[]{1000, 1000});

        notificationBuilder.setChannelId(channelId);

        // System display metrics give the full screen width in pixels, which is used to size the
        // drawn text bitmaps.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        LayoutInflater inflater = LayoutInflater.from(context);
        // This inflated view is only drawn into a bitmap, never shown directly, because a
        // notification can carry only RemoteViews.
        View smallView = inflater.inflate(R.layout.small_notif_with_art_text_layout, null);
        ImageView icon_left = (ImageView) smallView.findViewById(R.id.icon_left);

        Bitmap richImageIcon = RemoteImageCache.DownloadImageFromUrl(context, META_EVENT_LIVE_SMALL_ART_URL);

        // Without the small art there is no collapsed view, so the method stops before building
        // the expanded view.
        if (richImageIcon == null) {
            return null;
        }
        icon_left.setImageBitmap(richImageIcon);

        Bitmap smallbg = RemoteImageCache.DownloadImageFromUrl(context, SMALL_BG_URL);

        // A missing small background falls back to a bundled pattern drawable instead of failing.
        if (smallbg == null) {
            smallView.setBackgroundResource(R.drawable.generic_bg_pattern_small);
        } else {
            smallView.setBackground(new BitmapDrawable(res, smallbg));
        }

        Typeface titleTypeface = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        int ws = displayMetrics.widthPixels;
        // The title may use 80% of the screen width, with the cast truncating: 1080 px gives 864,
        // and 1081 px gives 864.8, which becomes 864.
        ws = (int) (ws - (ws * 0.2));
        Bitmap header_title_bitmap = Util.drawText(textTitle, ws, Util.ConvertDpToPx(22), titleTypeface, 0xff863c12, null, null);
        ImageView textImageView = smallView.findViewById(R.id.text);
        // The title bitmap is passed along with the text ImageView and the inflated view; the
        // bitmap returned here becomes the collapsed notification's only image.
        Bitmap header_bitmap = PrebidUtils.bitmapFromViews(textImageView, header_title_bitmap, smallView, true, smallView);
        Bitmap rc = Util.getCroppedBitmap(header_bitmap, Util.ConvertDpToPx(20));
        // static_image_notif holds a single image, so the collapsed layout reaches the system as
        // one bitmap.
        RemoteViews smallNotif = new RemoteViews(context.getPackageName(), R.layout.static_image_notif);
        smallNotif.setImageViewBitmap(R.id.image_notif, rc);
        notificationBuilder.setContent(smallNotif);

        // bigNotif is used only by the fallback in the catch block; bigView is the same layout,
        // inflated for the snapshot path.
        RemoteViews bigNotif = new RemoteViews(context.getPackageName(), R.layout.big_notif_with_art_text_button_layout);
        View bigView = inflater.inflate(R.layout.big_notif_with_art_text_button_layout, null);

        Typeface bigTypeface = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        ws = displayMetrics.widthPixels;
        // The content text gets half the screen width, for example 540 px on a 1080 px screen.
        ws = (int) (ws - (ws * 0.5));
        Bitmap big_notif_content_text_bitmap = Util.drawText(textContent, ws, Util.ConvertDpToPx(18), bigTypeface, 0xff863c12, null, null);
        // The button label is fixed text drawn in white into a 115 dp wide bitmap.
        Bitmap big_notif_button_text_bitmap = Util.drawText("Play Now", (int) Util.ConvertDpToPx(115), Util.ConvertDpToPx(17), bigTypeface, Color.WHITE, null, null);
        try {
            Bitmap bg = RemoteImageCache.DownloadImageFromUrl(context, LARGE_BG_URL);
            Bitmap largeArt = RemoteImageCache.DownloadImageFromUrl(context, META_EVENT_LIVE_LARGE_ART_URL);

            // Either image missing sends control to the catch block. Unlike the end reminder, a
            // missing large art image is retried there instead of ending at once.
            if (bg == null || largeArt == null) {
                throw new Exception();
            }
            bigView.setBackground(new BitmapDrawable(res, bg));
            ImageView bigtaskimage = bigView.findViewById(R.id.art_image2);
            bigtaskimage.setImageBitmap(largeArt);

            ImageView bigHeader = bigView.findViewById(R.id.text);
            bigHeader.setImageBitmap(big_notif_content_text_bitmap);

            ImageView buttonText = bigView.findViewById(R.id.button_text);
            buttonText.setImageBitmap(big_notif_button_text_bitmap);

            RemoteViews bigImageNotif = new RemoteViews(context.getPackageName(), R.layout.static_image_notif);
            // The snapshot is taken only after the background, art, content text and button label
            // are set on the inflated view.
            Bitmap headerBitmap = Util.getBitmapFromView(bigView);

            Bitmap roundcornerbitmap = Util.getCroppedBitmap(headerBitmap, Util.ConvertDpToPx(20));
            bigImageNotif.setImageViewBitmap(R.id.image_notif, roundcornerbitmap);
            notificationBuilder.setCustomBigContentView(bigImageNotif);
        } catch (Exception ex) {
            // Fall back to the layout's pattern background without a rendered snapshot
            bigNotif.setInt(R.id.bg, "setBackgroundResource", R.drawable.generic_bg_pattern_large);
            // The art is downloaded again; if it is still unavailable, the method returns null and
            // no notification is built.
            Bitmap largeArt = RemoteImageCache.DownloadImageFromUrl(context, META_EVENT_LIVE_LARGE_ART_URL);

            if (largeArt == null) {
                return null;
            }

            bigNotif.setImageViewBitmap(R.id.art_image2, largeArt);
            bigNotif.setImageViewBitmap(R.id.text, big_notif_content_text_bitmap);
            bigNotif.setImageViewBitmap(R.id.button_text, big_notif_button_text_bitmap);
            notificationBuilder.setCustomBigContentView(bigNotif);
        }

        // Reached only when the collapsed view and either the snapshot or the fallback expanded
        // view were set.
        return notificationBuilder.build();
    }

    @Override
    public void ShowLocalNotification(Context context, Intent intent, int id, JSONObject cardConfig, String notifType, String channelId) {
        Notification notif;
        String textContent, textTitle;
        Bundle extras;
        try {
            textContent = intent.getStringExtra("textContent");
            textTitle = intent.getStringExtra("textTitle");
            // Absent extras yield null texts, which are passed on unchanged.
            extras = intent.getExtras();
        } catch (Exception ex) {
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, channelId);
            Util.LogException(ex);
            return;
        }
        try {
            // A fixed package name is passed, and cardConfig is not forwarded.
            notif = CreateLocalNotification(context, id, textTitle, textContent, "in.mellavo.wordbingo", extras, channelId, null);
            // A null result means a required image was missing, so the default notification
            // replaces this one.
            if (notif == null) {
                PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, channelId);
                return;
            }
            PSUnityNotificationManager.Notify(context, id, notif, intent, channelId);
            // Tracking is sent only after Notify returns without throwing.
            PSUnityNotificationManager.SendNotificationTracking(PSUnityNotificationManager.GetExtraDataFromIntent(intent), "", "");
        } catch (Exception ex) {
            // Exceptions from building or posting fall back to the default notification and are
            // logged.
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, channelId);
            Util.LogException(ex);
        }
    }
}
