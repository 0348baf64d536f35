/*
 * Builds an expanded "friend online" notification from the shared art-text-button layout.
 * Downloaded art, fixed text and a "Let's Go" label are captured together as one BigPictureStyle
 * picture. Two images are downloaded, the large art and an icon used as the large icon, and a null
 * from either makes CreateLocalNotification return null. No push data is read, and
 * ShowLocalNotification has an empty body.
 */
package com.zenbevio.androidnotifications.featurenotifs.friend;

import android.annotation.SuppressLint;
import android.app.Notification;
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper;
import com.zenbevio.androidnotifications.NotificationBuilder;
import com.zenbevio.androidnotifications.featurenotifs.LocalNotifsInterface;
import com.unity3d.player.R;

import in.mellavo.admon.adSources.prebid.PrebidUtils;

import org.json.JSONObject;

import velvinix.RemoteImageCache;
import velvinix.Util;

public class OnlineFriendNotif implements LocalNotifsInterface {

    /**
     * This is drawn as the main text line. No friend name is inserted into it, unlike the
     * friend-added notification.
     */
    private final String TEMPLATE_TEXT = "Can you beat them?";
    private static final String FRIEND_ONLINE_SMALL_ART_URL = "https://cdn.example/misc_web_server/game/ArtAssets/Notifications/Friend/friend_online_icon.webp";
    private static final String FRIEND_ONLINE_LARGE_ART_URL = "https://cdn.example/misc_web_server/game/ArtAssets/Notifications/Friend/friend_online_art.webp";

    @SuppressLint("RestrictedApi")
    @Override
    public Notification CreateLocalNotification(Context context, int id, String notificationTitle,
            String notificationBody, String packageName, Bundle deeplinkParams,
            String channelID, JSONObject pushInfoObj) {
        View bigView = LayoutInflater.from(context).inflate(R.layout.big_notif_with_art_text_button_layout, null);
        LinearLayout notifBG = (LinearLayout) bigView.findViewById(R.id.bg);
        notifBG.setBackgroundResource(R.drawable.generic_bg_pattern_large);
        ImageView art = (ImageView) bigView.findViewById(R.id.art_image);

        Bitmap largeArt = RemoteImageCache.DownloadImageFromUrl(context, FRIEND_ONLINE_LARGE_ART_URL);
        // This is the first of two download checks; failing here skips all the layout work.
        if (largeArt == null)
            return null;

        art.setImageBitmap(largeArt);

        LinearLayout notifActionContainer = (LinearLayout) bigView.findViewById(R.id.notif_action);
        ViewGroup.LayoutParams buttonLayoutParams = notifActionContainer.getLayoutParams();
        // The button area is fixed at 130 x 50 dp, and the 115 dp label bitmap drawn below fits
        // within it.
        buttonLayoutParams.width = (int) Util.ConvertDpToPx(130f);
        buttonLayoutParams.height = (int) Util.ConvertDpToPx(50f);
        notifActionContainer.setLayoutParams(buttonLayoutParams);


        Typeface typeface = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        final Resources resources = Resources.getSystem();
        // The width is half the system display width, not the context's. For example, 720 px gives
        // 720 - 360.0 = 360 px for the text bitmap.
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        Bitmap textBitmap = Util.drawText(TEMPLATE_TEXT, (int) (metrics.widthPixels - (metrics.widthPixels * 0.50)), Util.ConvertDpToPx(27f), typeface, Color.WHITE, null, null);
        ImageView textHolder = bigView.findViewById(R.id.text);
        textHolder.setImageBitmap(textBitmap);

        Bitmap buttonTextBitmap = Util.drawText("Let's Go", (int) Util.ConvertDpToPx(115f), Util.ConvertDpToPx(19f), typeface, Color.WHITE, null, null);
        ImageView buttonTextHolder = bigView.findViewById(R.id.button_text);
        buttonTextHolder.setImageBitmap(buttonTextBitmap);
        // This is enabled once the view is fully populated, before Util.getBitmapFromView captures
        // it.
        bigView.setDrawingCacheEnabled(true);

        Bitmap smallArt = RemoteImageCache.DownloadImageFromUrl(context, FRIEND_ONLINE_SMALL_ART_URL);
        // The second download check runs after the text bitmaps are already drawn. A missing icon
        // discards that work and returns null, so the large icon set below is never null.
        if (smallArt == null)
            return null;

        Notification.Builder builder = new Notification.Builder(context, channelID);
        // The constructor that takes a channel needs API 26+. The light blinks green 3000 ms on
        // and 3000 ms off, and the vibration waits 1000 ms, then runs 1000 ms.
        PrebidUtils.withCurrentTimeAndShow(BaseViewHelper.applyNotificationContent(builder, notificationTitle, notificationBody, NotificationBuilder.GetNotificationPendingIntent(context, id, packageName, deeplinkParams), true), true)
                .setSmallIcon(R.drawable.icon_small_v2)
                .setLights(Color.GREEN, 3000, 3000)
                .setVibrate(new long[]{1000, 1000});

        builder.setLargeIcon(smallArt);
        builder.setChannelId(channelID);

        // Everything shown in the expanded view is this one bitmap; no notification actions are
        // added.
        Notification.BigPictureStyle style = new Notification.BigPictureStyle().bigPicture(Util.getBitmapFromView(bigView));
        builder.setStyle(style);

        return builder.build();
    }

    /**
     * The body is empty, so calling this posts nothing.
     */
    @Override
    public void ShowLocalNotification(Context context, Intent intent, int id, JSONObject pushInfoObj, String notifType, String channelId) {

    }
}
