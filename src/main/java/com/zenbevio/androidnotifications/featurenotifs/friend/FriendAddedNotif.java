/*
 * Builds an expanded notification for a newly added friend. A shared art-text-button layout is
 * inflated and filled with downloaded art and with text drawn into bitmaps. The whole view is then
 * captured as the BigPictureStyle picture, and a player picture from the push JSON becomes the
 * large icon. CreateLocalNotification returns null if the art download fails, and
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
import com.zenbevio.androidnotifications.PSUnityNotificationManager;
import com.zenbevio.androidnotifications.featurenotifs.LocalNotifsInterface;
import com.unity3d.player.R;

import in.mellavo.admon.adSources.prebid.PrebidUtils;

import org.json.JSONException;
import org.json.JSONObject;

import velvinix.RemoteImageCache;
import velvinix.Util;

public class FriendAddedNotif implements LocalNotifsInterface {

    private static final String FRIEND_ADDED_LARGE_ART_URL = "https://cdn.example/misc_web_server/game/ArtAssets/Notifications/Friend/friend_added_large_art.webp";

    @SuppressLint("RestrictedApi")
    @Override
    public Notification CreateLocalNotification(Context context, int id, String notificationTitle,
            String notificationBody, String packageName, Bundle deeplinkParams,
            String channelID, JSONObject pushInfoObj) {
        View bigView = LayoutInflater.from(context).inflate(R.layout.big_notif_with_art_text_button_layout, null);
        LinearLayout notifBG = (LinearLayout) bigView.findViewById(R.id.bg);
        notifBG.setBackgroundResource(R.drawable.generic_bg_pattern_large);
        ImageView art = (ImageView) bigView.findViewById(R.id.art_image);

        Bitmap largeArt = RemoteImageCache.DownloadImageFromUrl(context, FRIEND_ADDED_LARGE_ART_URL);
        // Without the art the build stops here and null is returned, so no partial notification is
        // ever produced.
        if (largeArt == null)
            return null;

        art.setImageBitmap(largeArt);

        LinearLayout notifActionContainer = (LinearLayout) bigView.findViewById(R.id.notif_action);
        ViewGroup.LayoutParams buttonLayoutParams = notifActionContainer.getLayoutParams();
        // The button area is fixed at 130 x 50 dp, each size converted and then truncated to int.
        // The 115 dp button label drawn below fits inside it.
        buttonLayoutParams.width = (int) Util.ConvertDpToPx(130f);
        buttonLayoutParams.height = (int) Util.ConvertDpToPx(50f);
        notifActionContainer.setLayoutParams(buttonLayoutParams);

        // refId stays empty when the key is absent or when reading it throws; the exception is
        // only logged.
        String refId = "";
        if(pushInfoObj.has("refId")) {
            try {
                refId = pushInfoObj.getString("refId");
            } catch (JSONException e) {
                Util.LogException(e);
            }
        }

        // The title is taken as the friend's name: its first name is capped by Util at a length of
        // 15 and placed into "Add <name> back".
        String friendName = Util.GetStringWithElipsisAfterLength(Util.GetFirstName(notificationTitle), 15);
        Typeface typeface = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // System-wide metrics, not the context's, set the text width to half the screen: 1080 px
        // gives 1080 - 540.0 = 540, and 1081 px gives 540.5, truncated to 540.
        final Resources resources = Resources.getSystem();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        String text = "Add " + friendName + " back";
        Bitmap textBitmap = Util.drawText(text, (int) (metrics.widthPixels - (metrics.widthPixels * 0.50)), Util.ConvertDpToPx(27f), typeface, Color.WHITE, null, null);
        ImageView textHolder = bigView.findViewById(R.id.text);
        textHolder.setImageBitmap(textBitmap);

        Bitmap buttonTextBitmap = Util.drawText("Check Now", (int) Util.ConvertDpToPx(115f), Util.ConvertDpToPx(19f), typeface, Color.WHITE, null, null);
        ImageView buttonTextHolder = bigView.findViewById(R.id.button_text);
        buttonTextHolder.setImageBitmap(buttonTextBitmap);
        // This is turned on only after every image is set, just before Util.getBitmapFromView
        // reads the view.
        bigView.setDrawingCacheEnabled(true);

        // The avatar comes from refId plus the bot picture string in the same JSON. Unlike the
        // art, it is not null-checked.
        Bitmap smallArt = Util.GetPlayerImageWithProfile(refId, PSUnityNotificationManager.GetBotPicStringFromJsonObject(pushInfoObj));

        // The constructor that takes a channel needs API 26+. The light blinks green 3000 ms on
        // and 3000 ms off; the vibration waits 1000 ms, then runs 1000 ms.
        Notification.Builder builder = new Notification.Builder(context, channelID);
        PrebidUtils.withCurrentTimeAndShow(BaseViewHelper.applyNotificationContent(builder, notificationTitle, notificationBody, NotificationBuilder.GetNotificationPendingIntent(context, id, packageName, deeplinkParams), true), true)
                .setSmallIcon(R.drawable.icon_small_v2)
                .setLights(Color.GREEN, 3000, 3000)
                .setVibrate(new long[]{1000, 1000});

        builder.setLargeIcon(smallArt);
        builder.setChannelId(channelID);

        // The text and the button exist only as pixels in this picture; no notification actions
        // are added.
        Notification.BigPictureStyle style = new Notification.BigPictureStyle().bigPicture(Util.getBitmapFromView(bigView));
        builder.setStyle(style);

        return builder.build();
    }

    @Override
    public void ShowLocalNotification(Context context, Intent intent, int id, JSONObject pushInfoObj, String notifType, String channelId) {

    }
}
