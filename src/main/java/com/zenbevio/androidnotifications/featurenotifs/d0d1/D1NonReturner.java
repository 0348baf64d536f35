/*
 * Builds and posts a custom local notification that shows the player's best word as letter tiles
 * along with their best score, both read from the JSON extra data. CreateLocalNotification draws
 * all text into bitmaps. It fills a collapsed RemoteViews with the word as a gradient title and a
 * fixed message, and an expanded RemoteViews with one tile per letter, remote art and a button
 * label. It returns null when the art cannot be loaded. ShowLocalNotification calls it, posts the
 * result and sends tracking, or falls back to the default local notification when the result is
 * null or any step throws.
 */
package com.zenbevio.androidnotifications.featurenotifs.d0d1;

import android.app.Notification;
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

import velvinix.RemoteImageCache;
import velvinix.Util;

public class D1NonReturner implements LocalNotifsInterface {
    /**
     * JSON keys read from extraData; a missing key leaves the matching value as the empty string.
     */
    private static final String KEY_BEST_SCORE = "best_score";
    private static final String KEY_BEST_WORD = "best_word";
    /**
     * Art for the expanded view; if it cannot be loaded, CreateLocalNotification returns null.
     */
    private static final String D1_NON_RETURNER_ART_URL =
            "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/D0D1/d1_non_returner_art.webp";
    /**
     * Shown as plain text in the collapsed view, drawn as a bitmap in the expanded view, and also
     * set as the standard content text.
     */
    private static final String BIG_LAYOUT_MESSAGE = "Can you beat your best score?";
    private static final String BIG_LAYOUT_BUTTON_CTA = "Play";

    @Override
    public Notification CreateLocalNotification(Context context, int notification_id, String title, String text, String packageName, Bundle extraBundle, String channel, JSONObject extraData) {
        // Tap action built from the caller's bundle; it is attached with setContentIntent near the
        // end of the build.
        PendingIntent pIntent = NotificationBuilder.GetNotificationPendingIntent(context, notification_id, packageName, extraBundle);
        Notification.Builder builder = new Notification.Builder(context, channel);

        // Empty defaults: with an empty best word no tiles are added, and the title bitmap is
        // drawn from empty text.
        String bestScore = "", bestWord = "";

        // A null extraData makes has() throw a NullPointerException, which this catch also takes,
        // so both values stay empty and the build goes on.
        try {
            if (extraData.has(KEY_BEST_SCORE))
                bestScore = extraData.getString(KEY_BEST_SCORE);
            if (extraData.has(KEY_BEST_WORD))
                bestWord = extraData.getString(KEY_BEST_WORD);
        } catch (Exception e) {
            Util.LogException(e);
        }

        // collapsed
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        RemoteViews customNotif = new RemoteViews(context.getPackageName(), R.layout.small_text_notif_with_tile);
        Typeface typeConfigurationTile = ResourcesCompat.getFont(context, R.font.tile_font);
        // Vertical gradient spanning the 20 dp title height; CLAMP repeats the edge colors past
        // that span.
        LinearGradient lineGradient = new LinearGradient(0, 0, 0, Util.ConvertDpToPx(20), new int[]{Color.parseColor("#FFD771"), Color.parseColor("#E19727"),}, null, Shader.TileMode.CLAMP);
        // Title width is the screen width minus 200 px, e.g. 880 px on a 1080 px wide screen, with
        // the gradient passed as the fill.
        Bitmap textBitmap = Util.drawText(bestWord, metrics.widthPixels - 200, Util.ConvertDpToPx(20), typeConfigurationTile, Color.WHITE, Layout.Alignment.ALIGN_NORMAL, lineGradient);
        customNotif.setImageViewBitmap(R.id.title, textBitmap);
        customNotif.setTextViewText(R.id.text, BIG_LAYOUT_MESSAGE);

        customNotif.setImageViewResource(R.id.image_holder, R.drawable.icon_large_without_bg);

        //setting text color according to dark mode on or not
        int textColor = Util.IsDarkMode() ? 0xFFD4D4D4 : 0xFF212121;
        // Only the plain text view follows dark mode; the title is a bitmap that carries its own
        // gradient.
        customNotif.setTextColor(R.id.text, textColor);

        builder.setCustomContentView(customNotif);

        //expanded
        RemoteViews customNotifExpanded = new RemoteViews(context.getPackageName(), R.layout.big_notif_tile_layout);

        Typeface typeConfigurationText = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // Centered message as wide as the screen minus 150 px and 22 dp tall.
        Bitmap messageBitmap = Util.drawText(BIG_LAYOUT_MESSAGE, metrics.widthPixels - 150, Util.ConvertDpToPx(22), typeConfigurationText, Color.WHITE, Layout.Alignment.ALIGN_CENTER, null);
        customNotifExpanded.setImageViewBitmap(R.id.text, messageBitmap);

        // Clears tile_holder so it holds only the tiles added below.
        customNotifExpanded.removeAllViews(R.id.tile_holder);

        // Adding Tiles of the word
        for (int i = 0; i < bestWord.length(); i++) {
            // The last-letter check comes first, so a one-letter word gets only the score tile and
            // no left-margin tile. For "CAT", C uses the left-margin layout, A the plain layout,
            // and T the layout that also carries the score.
            if (i == bestWord.length() - 1) {
                RemoteViews tile_layout = new RemoteViews(context.getPackageName(), R.layout.tile_layout_with_score);
                // Each tile holds one upper-cased character, drawn 24 dp wide and 16 dp tall.
                String tileData = Character.toString(bestWord.toUpperCase().charAt(i));

                Bitmap BitmapTile = Util.drawText(tileData, (int) Util.ConvertDpToPx(24), Util.ConvertDpToPx(16), typeConfigurationText, 0xE5271000, Layout.Alignment.ALIGN_CENTER, null);

                Typeface typeFontLato = ResourcesCompat.getFont(context, R.font.lato_bold);
                // The score goes only on the last tile, in a smaller 18 by 8 dp bitmap; an empty
                // score is drawn as empty text.
                Bitmap scoreBitmap = Util.drawText(bestScore, (int) Util.ConvertDpToPx(18), (int) Util.ConvertDpToPx(8), typeFontLato, 0xFF393B6B, Layout.Alignment.ALIGN_CENTER, null);
                tile_layout.setImageViewBitmap(R.id.tile_letter, BitmapTile);
                tile_layout.setImageViewBitmap(R.id.score_text, scoreBitmap);
                customNotifExpanded.addView(R.id.tile_holder, tile_layout);
            } else if (i == 0) {
                RemoteViews tile_layout = new RemoteViews(context.getPackageName(), R.layout.tile_layout_with_left_margin);

                String tileData = Character.toString(bestWord.toUpperCase().charAt(i));
                Bitmap BitmapTile = Util.drawText(tileData, (int) Util.ConvertDpToPx(24), Util.ConvertDpToPx(16), typeConfigurationText, 0xE5271000, Layout.Alignment.ALIGN_CENTER, null);
                tile_layout.setImageViewBitmap(R.id.tile_letter, BitmapTile);
                customNotifExpanded.addView(R.id.tile_holder, tile_layout);
            } else {
                RemoteViews tile_layout = new RemoteViews(context.getPackageName(), R.layout.tile_layout);
                String tileData = Character.toString(bestWord.toUpperCase().charAt(i));
                Bitmap BitmapTile = Util.drawText(tileData, (int) Util.ConvertDpToPx(24), Util.ConvertDpToPx(16), typeConfigurationText, 0xE5271000, Layout.Alignment.ALIGN_CENTER, null);
                tile_layout.setImageViewBitmap(R.id.tile_letter, BitmapTile);
                customNotifExpanded.addView(R.id.tile_holder, tile_layout);
            }
        }

        // Downloaded after the tiles are built; a null bitmap makes the method return null, which
        // ShowLocalNotification answers with the default notification.
        Bitmap artBitmap = RemoteImageCache.DownloadImageFromUrl(context, D1_NON_RETURNER_ART_URL);
        if (artBitmap == null)
            return null;

        customNotifExpanded.setImageViewBitmap(R.id.image, artBitmap);

        // setInt calls setBackgroundResource on the bg view when the RemoteViews is applied.
        customNotifExpanded.setInt(R.id.bg, "setBackgroundResource", R.drawable.generic_bg_pattern_large);

        Bitmap buttonTextBitmap = Util.drawText(BIG_LAYOUT_BUTTON_CTA, (int) Util.ConvertDpToPx(115), Util.ConvertDpToPx(17), typeConfigurationText, Color.WHITE, Layout.Alignment.ALIGN_CENTER, null);
        customNotifExpanded.setImageViewBitmap(R.id.button_text, buttonTextBitmap);

        // The vibration pattern waits 1000 ms and then vibrates for 1000 ms; auto-cancel dismisses
        // the notification when it is tapped.
        builder.setSmallIcon(R.drawable.icon_small_v2)
                .setContentTitle(bestWord)
                .setContentText(BIG_LAYOUT_MESSAGE)
                .setContentIntent(pIntent)
                .setAutoCancel(true)
                .setShowWhen(true)
                .setVibrate(new long[]{1000, 1000});
        builder.setCustomBigContentView(customNotifExpanded);

        return builder.build();

    }

    @Override
    public void ShowLocalNotification(Context context, Intent intent, int notification_id, JSONObject extras, String notifType, String channelId) {
        Notification n = null;
        try {
            // The intent extras become the tap intent's bundle.
            n = this.CreateLocalNotification(context, notification_id, intent.getStringExtra("textTitle"), intent.getStringExtra("textContent"), "in.mellavo.wordbingo", intent.getExtras(), channelId, extras);
            // Null means the art could not be loaded, so the default local notification is shown
            // instead.
            if (n == null) {
                PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, notification_id, channelId);
                return;
            }
            // Tracking is sent only after Notify returns without throwing.
            PSUnityNotificationManager.Notify(context, notification_id, n, intent, channelId);
            PSUnityNotificationManager.SendNotificationTracking(PSUnityNotificationManager.GetExtraDataFromIntent(intent), "", "");
        } catch (Exception e) {
            // Any exception while building or posting is logged, and then the default notification
            // is requested.
            Util.LogException(e);
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, notification_id, channelId);
        }
    }
}
