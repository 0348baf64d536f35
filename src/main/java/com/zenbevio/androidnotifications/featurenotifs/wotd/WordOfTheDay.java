/*
 * Builds and posts a word-of-the-day notification whose word is drawn as images: a gradient
 * heading in the collapsed view and one lettered tile per character in the expanded view.
 * ShowLocalNotification reads the word from the intent, calls CreateLocalNotification and posts
 * the result. When building returns null because a remote image could not be fetched, or when
 * anything throws, it shows the default local notification instead. Apart from the collapsed body
 * line, every piece of text is rendered into a bitmap with a bundled typeface.
 */
package com.zenbevio.androidnotifications.featurenotifs.wotd;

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
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.content.res.ResourcesCompat;

import com.zenbevio.androidnotifications.NotificationBuilder;
import com.zenbevio.androidnotifications.PSUnityNotificationManager;
import com.zenbevio.androidnotifications.featurenotifs.LocalNotifsInterface;
import com.unity3d.player.R;

import org.json.JSONObject;

import velvinix.RemoteImageCache;
import velvinix.Util;

public class WordOfTheDay implements LocalNotifsInterface {
    private static final String TAG             = "WordOfTheDay";
    /**
     * ShowLocalNotification always passes this as the content text, so the intent supplies only
     * the word, never the body.
     */
    private static final String WOTD_MESSAGE_TEXT         = "Today's word of the day";
    // Remote image URL for WOTD logo - used in both small and big views
    private static final String WOTD_LOGO_URL             = "https://cdn.example/misc_web_server/wordon/ArtAssets/Notifications//Wotd/wotd_logo.webp";
    private static final String BIG_LAYOUT_BUTTON_CTA     = "Learn More";   
    
    @Override
    public Notification CreateLocalNotification(Context context, int notificationId, String textTitle, String textContent, String packageName, Bundle intentBundle, String channelId, JSONObject extraIntentData)
    {
        PendingIntent notifsPI      = NotificationBuilder.GetNotificationPendingIntent(context, notificationId, packageName, intentBundle);
        // The builder constructor that takes a channel id exists only from API 26 on.
        Notification.Builder builder       = new Notification.Builder(context, channelId);
        builder.setSmallIcon(R.drawable.icon_small_v2);

        builder.setContentTitle(textTitle)
                .setContentText(textContent)
                .setContentIntent(notifsPI)
                .setAutoCancel(true)
                .setShowWhen(true);
        // Vibration pattern: wait 1000 ms, then vibrate for 1000 ms.
        builder.setVibrate(new long[]{1000, 1000});
        // System metrics give the full display width in pixels, and the widths below are derived
        // from it.
        DisplayMetrics metrics     = Resources.getSystem().getDisplayMetrics();



        RemoteViews contentView     = new RemoteViews(context.getPackageName(), R.layout.small_text_notif_with_tile);

        Typeface textTypeface       = ResourcesCompat.getFont(context, R.font.tile_font);
        // Two-color vertical gradient over the same 20 dp height the heading is drawn at; CLAMP
        // keeps the end colors beyond that span.
        LinearGradient gradientTitleText = new LinearGradient(0, 0, 0,  Util.ConvertDpToPx(20), new int[]{Color.parseColor("#FFD771"),Color.parseColor("#E19727")}, null, Shader.TileMode.CLAMP);
        Bitmap headingBitmap;
        // The second argument is the display width less 200 px, e.g. 880 on a 1080 px wide
        // display; the expanded body below uses less 150, giving 930.
        headingBitmap = Util.drawText(textTitle, (metrics.widthPixels - 200),  Util.ConvertDpToPx(20), textTypeface, Color.WHITE, Layout.Alignment.ALIGN_NORMAL, gradientTitleText);
        contentView.setImageViewBitmap(R.id.title, headingBitmap);
        contentView.setTextViewText(R.id.text, textContent);
        // The body text color depends on the dark-mode check, lighter gray in dark mode and
        // near-black otherwise.
        int textColor = (Util.IsDarkMode()) ? 0xFFD4D4D4 : 0xFF212121;
        contentView.setTextColor(R.id.text,textColor);
        // A failed logo download returns null from the whole build, and ShowLocalNotification
        // answers that with the default notification. On success this one bitmap is reused in the
        // expanded view.
        Bitmap bitmap = RemoteImageCache.DownloadImageFromUrl(context, WOTD_LOGO_URL);
        if (bitmap == null)
        {
            return null;
        }
        contentView.setImageViewBitmap(R.id.image_holder, bitmap);
        Log.d(TAG, "Using remote WOTD logo in small view");
        builder.setCustomContentView(contentView);
        RemoteViews bContentView    = new RemoteViews(context.getPackageName(), R.layout.big_notif_tile_layout);
        bContentView.setInt(R.id.bg, "setBackgroundResource", R.drawable.wotd_bg_pattern_large);
        
        Typeface extraBoldTypeface  = ResourcesCompat.getFont(context, R.font.lato_extra_bold);

        Bitmap txtBitmap;
        txtBitmap = Util.drawText(textContent, (metrics.widthPixels - 150), Util.ConvertDpToPx(22), extraBoldTypeface, Color.WHITE, Layout.Alignment.ALIGN_CENTER, null);
        bContentView.setImageViewBitmap(R.id.text, txtBitmap);

        // The tile row is emptied first, so only the tiles added below appear.
        bContentView.removeAllViews(R.id.tile_holder);

        Bitmap tileBitmap;
        String tileIconURL = "https://cdn.example/misc_web_server/wordon/ArtAssets/Notifications/tile_icon.webp";
        // The tile image is required as well; if it cannot be fetched the method returns null even
        // though the collapsed view is already set.
        tileBitmap = RemoteImageCache.DownloadImageFromUrl(context, tileIconURL);
        if (tileBitmap == null)
        {
            return null;
        }

        // Tiles are counted on the original word and lettered from its uppercased form, so "apple"
        // gives five tiles reading A, P, P, L, E.
        for (int i = 0; i < textTitle.length(); ++i)
        {
            RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.tile_layout);
            view.setImageViewBitmap(R.id.tile, tileBitmap);

            // Each letter bitmap gets 24 dp, truncated to int, and 16 dp as its size arguments.
            Bitmap letterBitmap = Util.drawText(Character.toString(textTitle.toUpperCase().charAt(i)), (int) Util.ConvertDpToPx(24),  Util.ConvertDpToPx(16), extraBoldTypeface, 0xE5271000, Layout.Alignment.ALIGN_CENTER, null);
            view.setImageViewBitmap(R.id.tile_letter, letterBitmap);
            bContentView.addView(R.id.tile_holder, view);
        }
        bContentView.setImageViewBitmap(R.id.image, bitmap);
        Log.d(TAG, "Using remote WOTD logo in big view");
        Bitmap learnMoreBitmap = Util.drawText(BIG_LAYOUT_BUTTON_CTA, (int) Util.ConvertDpToPx(115),  Util.ConvertDpToPx(17), extraBoldTypeface, Color.WHITE, Layout.Alignment.ALIGN_CENTER, null);
        bContentView.setImageViewBitmap(R.id.button_text, learnMoreBitmap);
        
        builder.setCustomBigContentView(bContentView);

        Log.d(TAG, "WOTD notification built successfully with remote images");
        return builder.build();
    }
    
    @Override
    public void ShowLocalNotification(Context context, Intent intent, int notificationId, JSONObject extraIntentData, String notifType, String channelId) {
        try
        {
            // A missing extra makes getStringExtra return null and equals throw, which the catch
            // turns into the default notification; an empty word returns with nothing shown.
            String bigTitle     = intent.getStringExtra("textTitle");
            if (bigTitle.equals(""))  { return; }
            Log.d(TAG, "Building WOTD notification for ID: " + notificationId);
            Bundle bundle               = intent.getExtras();
            // A fixed package name is passed on instead of the context's own package name.
            String packageName               = "in.mellavo.wordbingo";
            
            // The intent's word serves as both the gradient heading and the tiled letters.
            Notification notification   = CreateLocalNotification(context, notificationId, bigTitle, WOTD_MESSAGE_TEXT, packageName, bundle, channelId, extraIntentData);
            
            if (notification != null)
            {
                PSUnityNotificationManager.Notify(context, notificationId, notification, intent, channelId);
                PSUnityNotificationManager.SendNotificationTracking(PSUnityNotificationManager.GetExtraDataFromIntent(intent), "", "wotd_remote_images_success");
                Log.d(TAG, "Successfully showed WOTD notification: " + notificationId);
            }
            else
            {
                Log.e(TAG, "WOTD notification failed, showing fallback");
                // Null comes only from a failed image download, so the default local notification
                // is shown and the user still gets one.
                PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, notificationId, channelId);
            }
        }
        catch (Exception e)
        {
            // Any exception while reading, building or posting lands here and also ends in the
            // default notification.
            Log.e(TAG, "Error in ShowLocalNotification", e);
            Util.LogException(e);
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, notificationId, channelId);
        }
    }

}
