/*
 * Builds and posts a tile-themed notification in which each character of a rack string, taken from
 * the JSON data, is drawn as a letter tile. ShowLocalNotification uses that rack as the title and
 * the intent's textTitle extra as the body. CreateLocalNotification builds a collapsed view with
 * gradient rack text and a themed message. It builds an expanded view with a fixed headline, the
 * tiles, remote art and a button. Three images are downloaded, and a null from any of them, or any
 * exception, leads to the default notification.
 */
package com.zenbevio.androidnotifications.featurenotifs.lapser;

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

/**
 * The class keeps only constants, so calls do not affect each other.
 */
public class Lapser2Notif implements LocalNotifsInterface {

    /**
     * The large art is the last of the three downloads.
     */
    private static final String REMINDERV2_AND_LAPSER2_ART_URL = "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/Lapser/reminderv2_and_lapser2_art.webp";
    /**
     * The expanded view shows this fixed headline, and there the rack appears only as tiles.
     */
    private static final String BIG_LAYOUT_TITLE = "Can you spot a word here?";
    private static final String BIG_LAYOUT_BUTTON_CTA = "Play your turn";

    /**
     * Returns null when any of the three downloads fails. The tile count equals title.length().
     */
    @Override
    public Notification CreateLocalNotification(Context context, int notificationId,String title, String message,
                                                String packageName, Bundle extras, String channel, JSONObject extraData) {
        PendingIntent contentIntent = NotificationBuilder.GetNotificationPendingIntent(context, notificationId, packageName, extras);

        // This builder is set up directly, with no lights and no helper wrapping.
        Notification.Builder builder = new Notification.Builder(context, channel);
        builder.setSmallIcon(R.drawable.icon_small_v2);
        builder.setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setShowWhen(true);
        builder.setVibrate(new long[]{1000, 1000});

        Resources rs = Resources.getSystem();
        DisplayMetrics outMetrics = rs.getDisplayMetrics();


        RemoteViews contentView = new RemoteViews(
                context.getPackageName(),
                R.layout.small_text_notif_with_tile);

        // tile_font is used only for the collapsed title; it is replaced by lato_extra_bold for
        // the expanded view and its tiles.
        Typeface typeface = ResourcesCompat.getFont(context, R.font.tile_font);
        int[] colors = new int[] {Color.parseColor("#FFD771"), Color.parseColor("#E19727")};
        // A vertical gradient runs from the first color to the second over 20 dp. CLAMP holds the
        // end colors beyond that range.
        LinearGradient linearGradient = new LinearGradient(0,0,0,Util.ConvertDpToPx(20),colors,null, Shader.TileMode.CLAMP);

        // The width is the screen minus 200 pixels: 1080 gives 880, and the text is left-aligned.
        Bitmap bmImageWithText = Util.drawText(title, (outMetrics.widthPixels - 200),Util.ConvertDpToPx(20),
                typeface, Color.WHITE,Layout.Alignment.ALIGN_NORMAL,linearGradient);
        contentView.setImageViewBitmap(R.id.title, bmImageWithText);

        // The message stays a real text view so its color can follow the theme.
        contentView.setTextViewText(R.id.text, message);
        contentView.setImageViewResource(R.id.image_holder, R.drawable.icon_large_without_bg);

        int textColor;
        // Dark mode gets the lighter gray and light mode the near-black, so the message contrasts
        // with the shade.
        if(Util.IsDarkMode()) textColor = 0xFFD4D4D4;
        else textColor = 0xFF212121;

        contentView.setTextColor(R.id.text,textColor);
        builder.setCustomContentView(contentView);

        // The variable is reused for the expanded layout, since the builder already holds the
        // collapsed one.
        contentView = new RemoteViews(
                context.getPackageName(),
                R.layout.big_notif_tile_layout);

        typeface = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // The headline is centered in the screen width minus 150 pixels: 1080 gives 930.
        Bitmap bmText = Util.drawText(BIG_LAYOUT_TITLE, (outMetrics.widthPixels - 150),Util.ConvertDpToPx(22), typeface, Color.WHITE,Layout.Alignment.ALIGN_CENTER,null);
        contentView.setImageViewBitmap(R.id.text, bmText);

        // The tile background is downloaded once and shared by every tile.
        Bitmap bmImage = RemoteImageCache.DownloadImageFromUrl(context, "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/tile_icon.webp");;
        if(bmImage==null) return null;
        // Removes any child views already in tile_holder before the generated tiles are added.
        contentView.removeAllViews(R.id.tile_holder);
        // one tile per letter of the rack
        for(int i=0;i<title.length();i++){

            // For the rack "CAT" this runs three times, and each pass adds one tile_layout.
            RemoteViews tileView = new RemoteViews(
                    context.getPackageName(),
                    R.layout.tile_layout);

            tileView.setImageViewBitmap(R.id.tile, bmImage);
            // Each letter is upper-cased and drawn centered, 24 dp wide with 16 dp text.
            bmImageWithText = Util.drawText(Character.toString(title.toUpperCase().charAt(i)), (int)Util.ConvertDpToPx(24),Util.ConvertDpToPx(16), typeface, 0xE5271000,Layout.Alignment.ALIGN_CENTER,null);
            tileView.setImageViewBitmap(R.id.tile_letter, bmImageWithText);

            // Tiles are appended in rack order.
            contentView.addView(R.id.tile_holder,tileView);
        }


        // The background is set by method name because RemoteViews only records the call.
        contentView.setInt(R.id.bg, "setBackgroundResource", R.drawable.generic_bg_pattern_large);

        Bitmap bmpImageBig = RemoteImageCache.DownloadImageFromUrl(context, REMINDERV2_AND_LAPSER2_ART_URL);;
        // This is the third download, and null here also leads to the default notification.
        if(bmpImageBig==null) return null;
        contentView.setImageViewBitmap(R.id.image, bmpImageBig);

        Bitmap bmpTextButton = Util.drawText(BIG_LAYOUT_BUTTON_CTA, (int)Util.ConvertDpToPx(115),Util.ConvertDpToPx(17), typeface, Color.WHITE, Layout.Alignment.ALIGN_CENTER,null);

        // The button label bitmap goes to R.id.button_text, and the helper builds the final
        // notification.
        return PrebidUtils.buildNotificationWithBitmap(contentView,R.id.button_text, bmpTextButton, builder, contentView);
    }

    /**
     * data must carry tileRack; if it does not, the default notification is shown.
     */
    @Override
    public void ShowLocalNotification(Context context, Intent intent, int defaultNotificationId,
                                      JSONObject data, String notifType, String channel) {
        // The tap target package is a fixed string.
        String packageName = "in.mellavo.wordbingo";
        String body = "";
        try {
            // The intent's title extra becomes the message body. The rack from data becomes the
            // title.
            body = intent.getStringExtra("textTitle");

            // Throws if data is null or has no tileRack. The catch below then posts the default
            // notification.
            String tileRack = data.getString("tileRack");

            Bundle extras = intent.getExtras();
            Notification notification = CreateLocalNotification(context, defaultNotificationId,tileRack, body,
                    packageName, extras, channel, null);

            if(notification==null){
                PSUnityNotificationManager.HandleDefaultLocalNotif(context,intent,defaultNotificationId,channel);
                return;
            }

            // The id comes from Util.GetNotifyId with the channel and the default id, not from the
            // default id alone.
            int notifyId = Util.GetNotifyId(channel, defaultNotificationId);
            PSUnityNotificationManager.Notify(context, notifyId, notification, intent, channel);

            // send notification tracking
            String extraData = PSUnityNotificationManager.GetExtraDataFromIntent(intent);
            // Tracking is sent only after posting has succeeded.
            PSUnityNotificationManager.SendNotificationTracking(extraData,"","");
        } catch (Exception e) {
            // A missing tileRack, a null title or any other failure ends here.
            Util.LogException(e);
            PSUnityNotificationManager.HandleDefaultLocalNotif(context,intent,defaultNotificationId,channel);
        }

    }

}
