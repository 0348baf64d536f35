/*
 * Builds and shows a word-reveal notification. The collapsed view shows the title with every
 * character after the second replaced by "?". The expanded view lays out one letter tile per title
 * character under a fixed header, with remote art and a "Play Now" button bitmap.
 * ShowLocalNotification reads the title and body from the intent and calls
 * CreateLocalNotification. It then either posts the result and sends tracking, or falls back to
 * the default notification when the result is null. All custom text is drawn into bitmaps with
 * bundled fonts, and the only explicit null return comes when the art download gives no bitmap.
 */
package com.zenbevio.androidnotifications.featurenotifs.gameplay;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import androidx.core.content.res.ResourcesCompat;

import com.zenbevio.androidnotifications.NotificationBuilder;
import com.zenbevio.androidnotifications.PSUnityNotificationManager;
import com.zenbevio.androidnotifications.featurenotifs.LocalNotifsInterface;
import com.unity3d.player.R;

import org.json.JSONObject;

import java.util.HashMap;

import in.mellavo.admon.adSources.prebid.PrebidUtils;
import velvinix.RemoteImageCache;
import velvinix.Util;

public class WordRevealNotif implements LocalNotifsInterface
{
    /**
     * Remote art for the expanded view. If it cannot be loaded as a bitmap,
     * CreateLocalNotification returns null and the caller shows the default notification instead.
     */
    private static final String WORD_REVEAL_NOTIF_ART_URL = "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/Gameplay/word_reveal_notif_art.webp";

    /**
     * Drawn as a centred bitmap across the top of the expanded view, above the letter tiles.
     */
    private static final String BIG_LAYOUT_TITLE = "Here's your word";
    private static final String BIG_LAYOUT_BUTTON_CTA = "Play Now";

    /**
     * Sets the collapsed view directly on the builder. The expanded layout and the button bitmap
     * go to buildNotificationWithBitmap, whose result is returned. title must be non-null, since
     * its length drives both the mask loop and the tile loop.
     */
    @Override
    public Notification CreateLocalNotification(Context context, int notifyId, String title, String text, String packageName, Bundle extras, String channelId, JSONObject data ) {

        // The tap intent is keyed by notifyId and carries the incoming extras, so the same data
        // reaches the app when the notification is opened.
        PendingIntent contentIntent = NotificationBuilder.GetNotificationPendingIntent(context, notifyId, packageName, extras);

        Notification.Builder builder = new Notification.Builder(context,channelId);

        builder.setSmallIcon( R.drawable.icon_small_v2 );

        builder.setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setShowWhen(true);
        // In the platform's vibration pattern format this waits 1000 ms, then vibrates for 1000
        // ms.
        builder.setVibrate(new long[] { 1000, 1000 });
        // System display metrics give the full screen width in pixels, which sizes the title and
        // header bitmaps below.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

        // Small Layout
        RemoteViews smallLayout= new RemoteViews(context.getPackageName(), R.layout.small_text_notif_with_tile);

        Typeface font = ResourcesCompat.getFont(context, R.font.tile_font);

        // Vertical gradient from 0 to the same 20 dp value passed to drawText for the masked word.
        // CLAMP repeats the end colours beyond that span.
        LinearGradient shader = new LinearGradient(
                0, 0, 0, Util.ConvertDpToPx(20),
                new int[]{Color.parseColor("#FFD771"), Color.parseColor("#E19727")},
                null,
                Shader.TileMode.CLAMP);

        // Only the first two letters are revealed, the rest are masked
        String sampleWord = "";
        // Example: "PLANET" becomes "PL????". A one- or two-letter title stays unchanged, and an
        // empty title yields an empty string.
        for(int i=0;i<title.length();i++) {
            if(i < 2)
                sampleWord += title.charAt(i);
            else
                sampleWord += "?";
        }

        // Width is screen width minus 200 px, so a 1080 px screen gives 880 px. Only this bitmap
        // uses the gradient shader; the others pass null.
        Bitmap bestBitmap = Util.drawText(sampleWord, metrics.widthPixels - 200, Util.ConvertDpToPx(20), font, Color.WHITE, Layout.Alignment.ALIGN_NORMAL, shader);
        smallLayout.setImageViewBitmap(R.id.title, bestBitmap);

        smallLayout.setTextViewText(R.id.text, text);
        smallLayout.setImageViewResource(R.id.image_holder, R.drawable.icon_large_without_bg);
        // Light grey in dark mode and near-black otherwise, so the body text contrasts with the
        // system background.
        int color = Util.IsDarkMode() ? 0xffd4d4d4 : 0xff212121;
        smallLayout.setTextColor(R.id.text, color);

        builder.setCustomContentView(smallLayout);

        // Large Layout
        RemoteViews layout= new RemoteViews(context.getPackageName(), R.layout.big_notif_tile_layout);

        Typeface boldFont = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        Bitmap titleBitmap = Util.drawText(BIG_LAYOUT_TITLE, metrics.widthPixels - 150, Util.ConvertDpToPx(22), boldFont, Color.WHITE, Layout.Alignment.ALIGN_CENTER, null);
        layout.setImageViewBitmap(R.id.text, titleBitmap);

        // Clears the holder first so it ends up with exactly one tile per title character, e.g.
        // five tiles for a five-letter title.
        layout.removeAllViews(R.id.tile_holder);
        for(int i=0;i<title.length();i++) {
            RemoteViews tileLayout = new RemoteViews(context.getPackageName(), R.layout.tile_layout);
            // Each tile shows the i-th character of the upper-cased title, drawn centred into a 24
            // dp wide bitmap.
            Bitmap tileLetterBitmap = Util.drawText(Character.toString(title.toUpperCase().charAt(i)), (int) Util.ConvertDpToPx(24), Util.ConvertDpToPx(16), boldFont, 0xe5271000, Layout.Alignment.ALIGN_CENTER, null);
            tileLayout.setImageViewBitmap(R.id.tile_letter, tileLetterBitmap);
            layout.addView(R.id.tile_holder, tileLayout);
        }

        // The download happens after both views are built, so a null bitmap discards that work and
        // makes the caller fall back.
        Bitmap imageBitmap = RemoteImageCache.DownloadImageFromUrl(context, WORD_REVEAL_NOTIF_ART_URL);
        if(imageBitmap == null)
        {
            return null;
        }
        layout.setImageViewBitmap(R.id.image, imageBitmap);

        Bitmap buttonBitmap = Util.drawText(BIG_LAYOUT_BUTTON_CTA, (int) Util.ConvertDpToPx(115), Util.ConvertDpToPx(17), boldFont, Color.WHITE, Layout.Alignment.ALIGN_CENTER, null);
        // The builder, the expanded layout and the button bitmap with its button_text id all go to
        // buildNotificationWithBitmap. ShowLocalNotification posts what it returns, or uses the
        // default notification if it is null.
        return PrebidUtils.buildNotificationWithBitmap(layout, R.id.button_text, buttonBitmap, builder, layout);
    }

    /**
     * Reads title and text from the intent extras. A null build falls back to the default
     * notification. An exception is only logged, with no fallback.
     */
    @Override
    public void ShowLocalNotification(Context applicationContext, Intent intent, int notifyId, JSONObject notifData, String notifType, String channelId ) {
        try
        {
            // A missing textTitle extra gives null here, and CreateLocalNotification then throws
            // when it reads the title's length.
            String textTitle = intent.getStringExtra("textTitle");
            String textContent = intent.getStringExtra("textContent");
            Bundle extras = intent.getExtras();
            // notifData is forwarded, but CreateLocalNotification does not read it.
            Notification notification = CreateLocalNotification(applicationContext, notifyId, textTitle, textContent, "in.mellavo.wordbingo", extras, channelId, notifData);
            if (notification != null) {
                NotificationManager notifyManager = Util.GetNotificationManager();
                // The posted id comes from Util.GetNotifyId applied to channelId and notifyId.
                notifyManager.notify(Util.GetNotifyId(channelId, notifyId), notification);

                // Tracking is sent only after a successful post; the default-notification branch
                // skips it.
                String data = PSUnityNotificationManager.GetExtraDataFromIntent(intent);
                PSUnityNotificationManager.SendNotificationTracking(data, "", "");
            } else
                PSUnityNotificationManager.HandleDefaultLocalNotif(applicationContext, intent, notifyId, channelId);
        }
        catch (Exception ex)
        {
            Util.LogException(ex);
        }
    }
}
