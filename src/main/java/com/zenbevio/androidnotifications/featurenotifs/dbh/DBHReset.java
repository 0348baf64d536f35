/*
 * Builds and posts a custom-drawn reset notification with two art variants, chosen by the "index"
 * field of the JSON payload. ShowLocalNotification takes the title and body from intent extras,
 * forwards its payload to CreateLocalNotification, and posts the result through
 * PSUnityNotificationManager, then sends a tracking call. CreateLocalNotification fetches the
 * small and large art for the chosen variant, draws the text in a bundled font, and fills a
 * collapsed layout and an expanded layout. A missing image or an unknown index makes it return
 * null, and that null, like any exception, leads to the manager's default notification.
 */
package com.zenbevio.androidnotifications.featurenotifs.dbh;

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

public class DBHReset implements LocalNotifsInterface {

    /**
     * Variant 0 uses the first pair of art addresses and variant 1 uses the second pair.
     */
    private static final String DBH_RESET_SMALL_ART_URL = "https://cdn.example/misc_web_server/wordon/ArtAssets/Notifications/DBH/dbh_reset_small_art.webp";
    private static final String DBH_RESET_LARGE_ART_URL = "https://cdn.example/misc_web_server/wordon/ArtAssets/Notifications/DBH/dbh_reset_large_art.webp";
    private static final String DBH_REWARD_DAY_RESET_SMALL_ART_URL = "https://cdn.example/misc_web_server/wordon/ArtAssets/Notifications/DBH/dbh_reward_day_reset_small_art.webp";
    private static final String DBH_REWARD_DAY_RESET_LARGE_ART_URL = "https://cdn.example/misc_web_server/wordon/ArtAssets/Notifications/DBH/dbh_reward_day_reset_large_art.webp";

    @Override
    public Notification CreateLocalNotification(Context context, int id, String titleMessage, String textMessage, String packageName, Bundle contentIntentExtras, String channelId, JSONObject payloadJson) {

        // The tap action carries the whole extras bundle from the intent under the same id used to
        // post.
        PendingIntent contentIntent = NotificationBuilder.GetNotificationPendingIntent(context, id, packageName, contentIntentExtras);
        context.getResources();
        Notification.Builder builder = new Notification.Builder(context, channelId);
        // The chained setters give a small icon, a green light blinking 3000 ms on and 3000 ms
        // off, and a vibration pattern that waits 1000 ms and then vibrates for 1000 ms.
        PrebidUtils.withCurrentTimeAndShow(BaseViewHelper.applyNotificationContent(builder, titleMessage, textMessage, contentIntent, true), true)
                .setSmallIcon(R.drawable.icon_small_v2).setLights(Color.GREEN, 3000, 3000)
                .setVibrate(new long[]{1000, 1000});
        builder.setChannelId(channelId);

        // The art variant is chosen by the "index" in the payload; unparsable values fall back to 0
        int index = 0;
        // A null payloadJson, a missing "index" key or a non-numeric string all throw here and are
        // caught, so the index stays 0; "1" selects the second variant.
        try {
            index = Integer.parseInt(payloadJson.getString("index"));
        } catch (Exception e) {
            Util.LogException(e);
        }
        Bitmap smallArt = null,largeArt = null;

        // Any index other than 0 or 1, such as 2, leaves both images null, so the check below
        // returns null.
        if (index == 0) {
            smallArt = RemoteImageCache.DownloadImageFromUrl(context,DBH_RESET_SMALL_ART_URL);
            largeArt = RemoteImageCache.DownloadImageFromUrl(context,DBH_RESET_LARGE_ART_URL);
        } else if (index == 1) {
            smallArt = RemoteImageCache.DownloadImageFromUrl(context,DBH_REWARD_DAY_RESET_SMALL_ART_URL);
            largeArt = RemoteImageCache.DownloadImageFromUrl(context,DBH_REWARD_DAY_RESET_LARGE_ART_URL);
        }

        // Both downloads finish before this check, so one missing image discards the other.
        if (smallArt == null || largeArt == null) {
            return null;
        }

        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

        View smallTextView = LayoutInflater.from(context).inflate(R.layout.small_notif_with_art_text_layout, null);
        ImageView artImage = (ImageView) smallTextView.findViewById(R.id.icon_left);
        artImage.setImageBitmap(smallArt);
        // The collapsed view is put together in an inflated layout that is never attached to the
        // screen, with the left art, a background pattern and the title bitmap combined by
        // bitmapFromViews.
        smallTextView.setBackgroundResource(R.drawable.dbh_pattern_small);

        Typeface newFont = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // The title gets 80% of the screen width, for example 864 px on a 1080 px screen, with a
        // size argument of 22 dp.
        Bitmap smallTitle = Util.drawText(titleMessage, (int) (displayMetrics.widthPixels - (displayMetrics.widthPixels * 0.2)), Util.ConvertDpToPx(22), newFont, Color.WHITE, null, null);
        ImageView dummyContent = (ImageView) smallTextView.findViewById(R.id.text);
        Bitmap smallBitmap = PrebidUtils.bitmapFromViews(dummyContent, smallTitle, smallTextView, true, smallTextView);
        Bitmap croppedBitmap = Util.getCroppedBitmap(smallBitmap, Util.ConvertDpToPx(20));
        // The collapsed notification shows only the single composed and cropped bitmap.
        RemoteViews smallNotif = new RemoteViews(context.getPackageName(), R.layout.static_image_notif);
        smallNotif.setImageViewBitmap(R.id.image_notif, croppedBitmap);
        builder.setContent(smallNotif);

        RemoteViews customLayout = new RemoteViews(context.getPackageName(), R.layout.big_notif_with_art_text_button_layout);
        // setInt calls setBackgroundResource by name on the remote view; the large art goes into
        // art_image3.
        customLayout.setInt(R.id.bg, "setBackgroundResource", R.drawable.dbh_pattern_large);
        customLayout.setImageViewBitmap(R.id.art_image3, largeArt);

        String remaining = textMessage;

        Typeface bigFont = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // The body text gets half the screen width, for example 540 px on a 1080 px screen.
        Bitmap remainingBitmap = Util.drawText(remaining, (int) (displayMetrics.widthPixels - (displayMetrics.widthPixels * 0.5)), Util.ConvertDpToPx(20), bigFont, Color.WHITE, null, null);
        customLayout.setImageViewBitmap(R.id.text, remainingBitmap);

        // The button label is drawn 115 dp wide, and the final helper's return value is the
        // Notification returned here.
        Bitmap buttonText = Util.drawText("Play", (int) Util.ConvertDpToPx(115), Util.ConvertDpToPx(17), bigFont, Color.WHITE, null, null);
        return PrebidUtils.buildNotificationWithBitmap(customLayout, R.id.button_text, buttonText, builder, customLayout);
    }

    @Override
    public void ShowLocalNotification(Context context, Intent intent, int id, JSONObject payload, String notifType,
                                      String notifChannelId)
    {
        try {
            String contentMessage = intent.getStringExtra("textContent");
            String titleMessage = intent.getStringExtra("textTitle");
            JSONObject payloadJson = new JSONObject();
            Bundle contentIntentExtras = intent.getExtras();

            Notification notification = null;

            // The payload received here is passed straight through, so its "index" picks the art
            // variant.
            notification = CreateLocalNotification(context, id, titleMessage, contentMessage, "in.mellavo.wordbingo", contentIntentExtras, notifChannelId, payload);

            // Tracking follows only a successful custom post; a null result shows the default
            // notification without tracking.
            if (notification != null) {
                PSUnityNotificationManager.Notify(context, id, notification, intent, notifChannelId);
                String extraData = PSUnityNotificationManager.GetExtraDataFromIntent(intent);
                PSUnityNotificationManager.SendNotificationTracking(extraData, "", "");
            } else {
                PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, notifChannelId);
            }
        } catch (Exception e) {
            // Any exception, including one from building the bitmaps, shows the default
            // notification before the error is logged.
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, notifChannelId);
            Util.LogException(e);
        }
    }
}
