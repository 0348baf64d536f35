/*
 * Builds and shows a hidden-treasures claim-ready notification from two remote images. The
 * collapsed view is an inflated layout holding the small art, a background pattern and the title
 * bitmap, flattened into one cropped bitmap. The expanded view shows the large art, a body-text
 * bitmap and a "Claim" button bitmap. ShowLocalNotification reads title and body from the intent,
 * posts the result through Notify and then sends tracking. A null result, which happens when
 * either download gives null, or any exception leads to the default notification instead.
 */
package com.zenbevio.androidnotifications.featurenotifs.hiddentreasures;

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

public class HTClaimReadyNotif implements LocalNotifsInterface
{
    /**
     * Collapsed-view art. It is fetched first, so when it is missing the large art is never
     * requested.
     */
    private static final String HT_CLAIM_READY_SMALL_ART_URL = "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/HiddenTreasures/ht_claim_ready_small_art.webp";
    /**
     * Expanded-view art, fetched only once the small art and collapsed view are ready.
     */
    private static final String HT_CLAIM_READY_LARGE_ART_URL = "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/HiddenTreasures/ht_claim_ready_large_art.webp";

    /**
     * Returns null if either art download gives null. Otherwise it returns the notification from
     * buildNotificationWithBitmap. data is not read.
     */
    @Override
    public Notification CreateLocalNotification(Context context, int notifyId, String title, String text, String packageName, Bundle extras, String channelId, JSONObject data ) {

        Resources resources = context.getResources();
        PendingIntent contentIntent = NotificationBuilder.GetNotificationPendingIntent(context, notifyId, packageName, extras);

        Notification.Builder builder = new Notification.Builder(context,channelId);

        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

        // The small icon and a green light blinking 3000 ms on and 3000 ms off are set on the
        // object returned by withCurrentTimeAndShow.
        PrebidUtils.withCurrentTimeAndShow(BaseViewHelper.applyNotificationContent(builder, title, text, contentIntent,true),true).
                setSmallIcon( R.drawable.icon_small_v2 ).setLights(Color.GREEN, 3000, 3000);

        // Waits 1000 ms, then vibrates for 1000 ms, per the platform's vibration pattern format.
        builder.setVibrate(new long[] { 1000, 1000 });

        // Stays null until the final build step assigns it.
        Notification notification = null;

        Bitmap imageBitmapSmall = RemoteImageCache.DownloadImageFromUrl(context, HT_CLAIM_READY_SMALL_ART_URL);
        if(imageBitmapSmall == null)
        {
            return null;
        }

        // Inflated without a parent as a plain View so it can be rendered into a bitmap. A
        // RemoteViews can only reference layout resources, so this composite reaches the
        // notification as an image.
        View smallView = LayoutInflater.from(context).inflate(R.layout.small_notif_with_art_text_layout, null, false);
        ImageView vIc = (ImageView) smallView.findViewById(R.id.icon_left);
        vIc.setImageBitmap(imageBitmapSmall);
        smallView.setBackgroundResource(R.drawable.generic_bg_pattern_small);

        Typeface font = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // Width is 80% of the screen, truncated to int: 1080 px gives 864 px. A null alignment and
        // a null shader are passed.
        Bitmap textBitmap = Util.drawText(title, (int) (metrics.widthPixels - (metrics.widthPixels * 0.2)), Util.ConvertDpToPx(22), font, Color.WHITE, null, null);
        ImageView textView = (ImageView) smallView.findViewById(R.id.text);
        // Produces one bitmap from the title bitmap, its target ImageView and the styled root
        // view. That bitmap is then cropped using a 20 dp value.
        Bitmap bitmap = PrebidUtils.bitmapFromViews(textView,textBitmap, smallView, true, smallView);
        bitmap = Util.getCroppedBitmap(bitmap, Util.ConvertDpToPx(20));

        // The composite bitmap becomes the whole collapsed content, set into image_notif.
        RemoteViews customLayout = new RemoteViews(context.getPackageName(), R.layout.static_image_notif);
        customLayout.setImageViewBitmap(R.id.image_notif, bitmap);
        builder.setContent(customLayout);

        RemoteViews layout= new RemoteViews(context.getPackageName(), R.layout.big_notif_with_art_text_button_layout);
        // RemoteViews calls setBackgroundResource on the bg view when the layout is applied,
        // giving the expanded view its large background pattern.
        layout.setInt(R.id.bg, "setBackgroundResource", R.drawable.generic_bg_pattern_large);

        // A null here discards the collapsed view already built and sends the caller to the
        // default notification.
        Bitmap imageBitmap = RemoteImageCache.DownloadImageFromUrl(context, HT_CLAIM_READY_LARGE_ART_URL);
        if(imageBitmap == null)
        {
            return null;
        }
        layout.setImageViewBitmap(R.id.art_image2, imageBitmap);

        Typeface boldFont = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // Body text gets half the screen width, so 1080 px gives 540 px.
        Bitmap bodyTextBitmap = Util.drawText(text, (int) (metrics.widthPixels - (metrics.widthPixels * 0.5)), Util.ConvertDpToPx(20), boldFont, Color.WHITE, null, null);
        layout.setImageViewBitmap(R.id.text, bodyTextBitmap);


        // The label is drawn into a 115 dp wide bitmap and handed to buildNotificationWithBitmap
        // with the button_text id.
        Bitmap buttonBitmap = Util.drawText("Claim", (int) Util.ConvertDpToPx(115), Util.ConvertDpToPx(17), boldFont, Color.WHITE, null, null);
        notification = PrebidUtils.buildNotificationWithBitmap(layout, R.id.button_text, buttonBitmap, builder, layout);

        return notification;
    }

    @Override
    public void ShowLocalNotification(Context applicationContext, Intent intent, int notifyId, JSONObject notifData, String notifType, String channelId) {
        // Unlike the null-result branch, an exception here also shows the default notification
        // before logging. This covers cases such as a missing textTitle extra.
        try
        {
            String textContent = intent.getStringExtra("textContent");
            String textTitle = intent.getStringExtra("textTitle");
            Bundle extras = intent.getExtras();

            // A fixed package string is passed as packageName, and null in place of
            // notifData.
            Notification notification = CreateLocalNotification(applicationContext,notifyId,textTitle,textContent,"in.mellavo.wordbingo",extras,channelId,null);
            if (notification == null) {
                PSUnityNotificationManager.HandleDefaultLocalNotif(applicationContext, intent, notifyId, channelId);
                return;
            }
            // Posting is delegated to Notify, which receives the intent and channel along with
            // notifyId.
            PSUnityNotificationManager.Notify(applicationContext,notifyId,notification,intent,channelId);

            // Tracking is sent only when the custom notification was posted.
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
