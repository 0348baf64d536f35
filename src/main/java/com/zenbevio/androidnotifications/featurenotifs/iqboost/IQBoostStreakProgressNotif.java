/*
 * Builds and posts the streak-progress notification with the same steps as the new-day one; only
 * the two art addresses differ. The title and body come from the intent and are drawn into bitmaps
 * with a bundled font. A null art download or any exception makes the code fall back to the
 * default local notification.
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

import in.mellavo.admon.adSources.prebid.PrebidUtils;

import org.json.JSONObject;

import velvinix.RemoteImageCache;
import velvinix.Util;

/**
 * The class holds no state beyond two constant art addresses, so each call works independently.
 */
public class IQBoostStreakProgressNotif implements LocalNotifsInterface {

    /**
     * The small art is downloaded first, before any layout is built.
     */
    private static final String SMALL_ART_URL = "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/IQBoost/iq_boost_progress_small_art.webp";
    /**
     * The large art is downloaded after the collapsed view is finished, so a failure here discards
     * that work.
     */
    private static final String LARGE_ART_URL = "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/IQBoost/iq_boost_progress_large_art.webp";


    /**
     * Returns null when either art image cannot be downloaded. Otherwise the notification it
     * returns has a one-image collapsed view and an expanded art, text and button layout.
     */
    @Override
    public Notification CreateLocalNotification(Context context, int notificationId,String title, String message,
                                                String packageName, Bundle extras, String channel, JSONObject extraData) {
        PendingIntent contentIntent = NotificationBuilder.GetNotificationPendingIntent(context, notificationId, packageName, extras);

        Resources res = context.getResources();
        Notification.Builder builder = new Notification.Builder(context, channel);
        // The content intent must exist before this call, which attaches it together with the
        // title and message.
        Notification.Builder notifBuilder = BaseViewHelper.applyNotificationContent(
                builder,
                title,
                message,
                contentIntent,
                true
        );
        // Sets a green light that is on for 3000 ms and off for 3000 ms, and a vibration of 1000
        // ms that starts after a 1000 ms wait.
        PrebidUtils.withCurrentTimeAndShow(notifBuilder, true)
                .setSmallIcon(R.drawable.icon_small_v2)
                .setLights(Color.GREEN, 3000, 3000)
                .setVibrate(new long[]{1000, 1000});
        // The channel is set on builder, which the final build uses.
        builder.setChannelId(channel);
        Resources rs = Resources.getSystem();
        // These are full-screen pixel metrics, used only to size the text bitmaps.
        DisplayMetrics outMetrics = rs.getDisplayMetrics();


        Bitmap bmpImage = RemoteImageCache.DownloadImageFromUrl(context, SMALL_ART_URL);
        // Returning null here lets ShowLocalNotification post the default notification.
        if(bmpImage==null) return null;
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated as a real View so it can be drawn into a bitmap, which
        // RemoteViews cannot do.
        View viewImage = inflater.inflate(R.layout.small_notif_with_art_text_layout, null);
        ImageView imageView = ((ImageView)viewImage.findViewById(R.id.icon_left));
        imageView.setImageBitmap(bmpImage);
        viewImage.setBackgroundResource(R.drawable.iq_boost_bg_small);
        Typeface typeface = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // The title width is 80% of the screen: 1080 pixels gives 864.
        int imageWidth = (int)((outMetrics.widthPixels) - (outMetrics.widthPixels * 0.2));
        Bitmap bmText = Util.drawText(title, imageWidth,Util.ConvertDpToPx(22), typeface, Color.WHITE,null,null);

        // The inflated view, with its art, background and drawn title, becomes one bitmap, which
        // is then cropped with a 20 dp value.
        Bitmap rightBitmap = PrebidUtils.bitmapFromViews((ImageView)viewImage.findViewById(R.id.text), bmText,viewImage, true, viewImage);
        rightBitmap = Util.getCroppedBitmap(rightBitmap, Util.ConvertDpToPx(20));

        RemoteViews expandedView = new RemoteViews(
                context.getPackageName(),
                R.layout.static_image_notif);
        expandedView.setImageViewBitmap(R.id.image_notif,rightBitmap);
        
        // The collapsed view shows only that flattened image.
        builder.setContent(expandedView);
        
        // The reused variable now points to the expanded layout, and the collapsed one stays in
        // builder.
        expandedView = new RemoteViews(
                context.getPackageName(),
                R.layout.big_notif_with_art_text_button_layout);

        // RemoteViews can change the background only by naming the setter and its argument.
        expandedView.setInt(R.id.bg, "setBackgroundResource", R.drawable.iq_boost_bg_large);


        Bitmap bmpImageBig = RemoteImageCache.DownloadImageFromUrl(context, LARGE_ART_URL);
        // A failed large download also returns null, even though the collapsed view is already
        // set.
        if(bmpImageBig == null) return null;
        expandedView.setImageViewBitmap(R.id.art_image2, bmpImageBig);

        typeface = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // The message width is half the screen: 1080 pixels gives 540.
        imageWidth = (int)((outMetrics.widthPixels) - (outMetrics.widthPixels * 0.5));
        Bitmap bmTextBig = Util.drawText(message, imageWidth,Util.ConvertDpToPx(18), typeface, Color.WHITE,null,null);
        expandedView.setImageViewBitmap(R.id.text, bmTextBig);

        // The label text is fixed, drawn 115 dp wide with 17 dp text, in the same typeface as the
        // message.
        Bitmap bmpTextButton = Util.drawText("Play Now", (int)Util.ConvertDpToPx(115),Util.ConvertDpToPx(17), typeface, Color.WHITE, null,null);



        // The button label bitmap goes to R.id.button_text, and the helper's return value is what
        // the caller posts.
        return PrebidUtils.buildNotificationWithBitmap(expandedView,R.id.button_text, bmpTextButton, builder,
                        expandedView);

    }

    /**
     * Reads the texts, builds, posts and tracks, and routes every failure to
     * HandleDefaultLocalNotif.
     */
    @Override
    public void ShowLocalNotification(Context context, Intent intent, int defaultNotificationId,
                                      JSONObject data, String notifType, String channel) {
        // The tap target package is fixed and is not read from the context or the intent.
        String packageName = "in.mellavo.wordbingo";
        String body = "";
        String subject = "";
        Bundle extras = null;
        try {
            // Missing extras give null titles rather than throwing.
            body = intent.getStringExtra("textContent");
            subject = intent.getStringExtra("textTitle");
            extras = intent.getExtras();
        } catch (Exception e) {
            PSUnityNotificationManager.HandleDefaultLocalNotif(context,intent,defaultNotificationId,channel);
            Util.LogException(e);
            return;
        }
        try {
            Notification notification = CreateLocalNotification(context, defaultNotificationId,subject, body,
                    packageName, extras, channel, null);

            // Null means an art image could not be downloaded.
            if(notification==null){
                PSUnityNotificationManager.HandleDefaultLocalNotif(context,intent,defaultNotificationId,channel);
                return;
            }

            // NOTIFY THE NOTIFICATION
            int notifyId = defaultNotificationId;
            // The notification is posted under the default id without any change.
            PSUnityNotificationManager.Notify(context, notifyId, notification, intent, channel);

            // send notification tracking
            String extraData = PSUnityNotificationManager.GetExtraDataFromIntent(intent);
            // Tracking runs only after posting has succeeded.
            PSUnityNotificationManager.SendNotificationTracking(extraData,"","");
        } catch (Exception e) {
            // Building, posting and tracking all share this fallback.
            PSUnityNotificationManager.HandleDefaultLocalNotif(context,intent,defaultNotificationId,channel);
            Util.LogException(e);
        }
    }

}
