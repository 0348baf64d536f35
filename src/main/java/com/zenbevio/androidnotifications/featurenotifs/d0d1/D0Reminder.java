/*
 * Builds and posts a reminder notification. The collapsed view shows the title as gradient text.
 * The expanded view spells the title as one letter tile per character over downloaded art.
 * ShowLocalNotification takes the tile text from the config's "tileRack" value and calls
 * CreateLocalNotification. If that returns null or anything throws, it falls back to
 * PSUnityNotificationManager's default notification. Both remote images must download, or the
 * result is null and the default path is taken. On success it posts under an id derived from
 * channel and id, then sends tracking.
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

import in.mellavo.admon.adSources.prebid.PrebidUtils;

import org.json.JSONObject;

import velvinix.RemoteImageCache;
import velvinix.Util;

public class D0Reminder implements LocalNotifsInterface {
    private static final String REMINDERV2_AND_LAPSER2_ART_URL = "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/D0D1/reminderv2_and_lapser2_art.webp";
    private static final String BIG_LAYOUT_TITLE = "Can you spot a word here?";
    private static final String BIG_LAYOUT_BUTTON_CTA = "Play your turn";

    /**
     * Assembles the builder, then the small view, then the big view, and returns null as soon as
     * either remote image is missing.
     */
    @Override
    public Notification CreateLocalNotification(Context context, int id, String title, String textContent, String packageName, Bundle extras, String channelID, JSONObject data) {
        PendingIntent pIntent = NotificationBuilder.GetNotificationPendingIntent(context, id, packageName, extras);

        Notification.Builder builder = new Notification.Builder(context, channelID);
        builder.setSmallIcon(R.drawable.icon_small_v2);
        builder.setContentTitle(title).setContentText(textContent).setContentIntent(pIntent).setAutoCancel(true).setShowWhen(true);
        // In Android's vibration pattern the first value is the delay and the second the on time,
        // so the device waits 1000 ms and then vibrates for 1000 ms.
        builder.setVibrate(new long[]{1000, 1000});

        // width and height of notification
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

        //set custom content view & title view
        RemoteViews remoteViewSmall = new RemoteViews(context.getPackageName(), R.layout.small_text_notif_with_tile);
        // The title is drawn into a bitmap because RemoteViews cannot apply a custom Typeface or a
        // shader to a TextView. The gradient spans the same 20 dp as the bitmap's height, and
        // CLAMP holds the end colors beyond it.
        Typeface titleFont = ResourcesCompat.getFont(context, R.font.tile_font);
        // gradient for title text
        LinearGradient textGradient = new LinearGradient(0, 0, 0, Util.ConvertDpToPx(20), new int[] {Color.parseColor("#FFD771"), Color.parseColor("#E19727")}, null, Shader.TileMode.CLAMP);
        // Width is the screen width less 200 px; on a 1080 px wide screen the bitmap is 880 px.
        Bitmap titleTextBitmap = Util.drawText(title ,displayMetrics.widthPixels- 200, Util.ConvertDpToPx(20), titleFont, Color.WHITE, Layout.Alignment.ALIGN_NORMAL, textGradient);
        remoteViewSmall.setImageViewBitmap(R.id.title,titleTextBitmap);
        remoteViewSmall.setTextViewText(R.id.text, textContent);
        remoteViewSmall.setImageViewResource(R.id.image_holder, R.drawable.icon_large_without_bg);

        // Picks one of two fixed colors depending on Util.IsDarkMode.
        int textColor = (Util.IsDarkMode()) ? -2829100 : -14606047;
        remoteViewSmall.setTextColor(R.id.text, textColor);
        builder.setCustomContentView(remoteViewSmall);

        // ------- remote view BIG-----------
        RemoteViews bigNotifRemoteView = new RemoteViews(context.getPackageName(), R.layout.big_notif_tile_layout);

        Typeface boldFont = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        Bitmap titleTextBitmapBigLayout = Util.drawText(BIG_LAYOUT_TITLE ,displayMetrics.widthPixels - 150, Util.ConvertDpToPx(22), boldFont, Color.WHITE, Layout.Alignment.ALIGN_CENTER, null);
        bigNotifRemoteView.setImageViewBitmap(R.id.text,titleTextBitmapBigLayout);
        // Clears the holder so it contains only the tiles added in the loop below.
        bigNotifRemoteView.removeAllViews(R.id.tile_holder);

        // Downloaded once and shared by every tile; a failed download aborts the whole
        // notification so the caller shows the default one.
        Bitmap tileBitmap = RemoteImageCache.DownloadImageFromUrl(context, "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/tile_icon.webp");
        if(tileBitmap == null) return null;

        // One tile per character of the title: "cat" yields three tiles lettered C, A, T. An empty
        // title adds none.
        for(int i = 0; i < title.length() ; i++) {
            RemoteViews remoteViewTile = new RemoteViews(context.getPackageName(), R.layout.tile_layout);
            remoteViewTile.setImageViewBitmap(R.id.tile, tileBitmap);

            Bitmap tile_letter_bitmap = Util.drawText(Character.toString(title.toUpperCase().charAt(i)), (int) Util.ConvertDpToPx(24), Util.ConvertDpToPx(16), boldFont, 0xE5271000, Layout.Alignment.ALIGN_CENTER, null);
            remoteViewTile.setImageViewBitmap(R.id.tile_letter, tile_letter_bitmap);

            bigNotifRemoteView.addView(R.id.tile_holder, remoteViewTile);
        }

        Bitmap artBitmap = RemoteImageCache.DownloadImageFromUrl(context, REMINDERV2_AND_LAPSER2_ART_URL);
        if(artBitmap == null) return null;

        bigNotifRemoteView.setImageViewBitmap(R.id.image,artBitmap);

        int buttonTextHorizontalPaddingDP = 47;
        // Button text width is (47 * 2 + 21) = 115 dp, converted to pixels.
        Bitmap buttonTextBitmap = Util.drawText(BIG_LAYOUT_BUTTON_CTA, (int) Util.ConvertDpToPx(buttonTextHorizontalPaddingDP * 2 + 21), Util.ConvertDpToPx(17), boldFont, Color.WHITE, Layout.Alignment.ALIGN_CENTER, null);
        // The finished builder, the big view and the bitmap for R.id.button_text go to
        // PrebidUtils.buildNotificationWithBitmap, whose result is returned unchanged.
        return PrebidUtils.buildNotificationWithBitmap(bigNotifRemoteView, R.id.button_text, buttonTextBitmap, builder, bigNotifRemoteView);
    }

    @Override
    public void ShowLocalNotification(Context context, Intent intent, int id, JSONObject config, String notifType, String channelID) {
        try{
            // Body text comes from the intent's "textTitle" extra, while the title comes from the
            // config.
            String textContent = intent.getStringExtra("textTitle");

            Bundle extras = intent.getExtras();
            // A missing "tileRack" key makes getString throw, which lands in the catch and shows
            // the default notification.
            Notification notif = CreateLocalNotification(context, id, config.getString("tileRack"), textContent, "in.mellavo.wordbingo", extras, channelID, null);
            if(notif == null) {
                PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, channelID);
                return;
            }

            // Util.GetNotifyId combines channel and id, and that value, not the raw id, is passed
            // to Notify.
            int uniqueNotifId = Util.GetNotifyId(channelID, id);
            PSUnityNotificationManager.Notify(context, uniqueNotifId, notif, intent, channelID);

            String data = PSUnityNotificationManager.GetExtraDataFromIntent(intent);
            PSUnityNotificationManager.SendNotificationTracking(data, "", "");

        }catch(Exception e){
            Util.LogException(e);
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, channelID);
        }
    }
}
