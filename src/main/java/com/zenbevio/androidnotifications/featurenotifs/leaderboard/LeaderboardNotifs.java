/*
 * Builds and posts a leaderboard local notification whose art and button label depend on its type.
 * The type is read from the "notif" field of notifData and looked up in two static maps. An absent
 * or unknown type keeps the START art with an empty button label. CreateLocalNotification
 * downloads both images, draws the title, body and button text into bitmaps for the collapsed and
 * expanded views, and returns null if an image cannot be fetched. ShowLocalNotification takes its
 * text from the intent, posts the result and sends tracking. It falls back to the default
 * notification on null or on any exception.
 */
package com.zenbevio.androidnotifications.featurenotifs.leaderboard;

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
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import androidx.core.content.res.ResourcesCompat;

import com.zenbevio.androidnotifications.NotificationBuilder;
import com.zenbevio.androidnotifications.PSUnityNotificationManager;
import com.zenbevio.androidnotifications.featurenotifs.LocalNotifsInterface;
import com.unity3d.player.R;

import in.mellavo.admon.adSources.prebid.PrebidUtils;

import java.util.Map;

import org.json.JSONObject;

import velvinix.RemoteImageCache;
import velvinix.Util;

public class LeaderboardNotifs implements LocalNotifsInterface {
    /**
     * Maps each type to a pair of art URLs, first the small one and then the large one. Map.of
     * makes the map immutable and fails at class load on null or duplicate keys. END reuses the
     * START small art with its own large art. Keep the keys identical to the button map below,
     * because a label is looked up only after its key is found here.
     */
    public static final Map<String, Pair<String, String>> LeaderboardNotifTypeToRemoteUrlsMap =  Map.of(
            "START", new Pair<> ("https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/Leaderboard/lb_start_small_art.webp", "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/Leaderboard/lb_start_large_art.webp"),
            "REMINDER",  new Pair<> ("https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/Leaderboard/lb_progress_small_art.webp", "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/Leaderboard/lb_progress_large_art.webp"),
            "END_REMINDER",  new Pair<> ("https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/Leaderboard/lb_end_reminder_small_art.webp", "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/Leaderboard/lb_end_reminder_large_art.webp"),
            "END",  new Pair<> ("https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/Leaderboard/lb_start_small_art.webp", "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/Leaderboard/lb_end_large_art.webp"),
            "RANK_LOSS",  new Pair<> ("https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/Leaderboard/lb_rank_loss_small_art.webp", "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/Leaderboard/lb_rank_loss_large_art.webp")
            );

    /**
     * Button label for each type; END_REMINDER, for example, draws "Play Now" and END draws "Check
     * Now". A key that is in the URL map but missing here would make get return null for the
     * label.
     */
    public static final Map<String, String> LeaderboardNotifTypeToButtonTextMap =  Map.of(
            "START", "Play",
            "REMINDER",  "Play",
            "END_REMINDER",  "Play Now",
            "END",  "Check Now",
            "RANK_LOSS",  "Check Now"
    );

    @Override
    public Notification CreateLocalNotification(Context context, int notificationId, String textTitle, String textContent, String targetActivityPackageName, Bundle bundle, String channelId, JSONObject notifData){

        PendingIntent pendingIntent = NotificationBuilder.GetNotificationPendingIntent(context, notificationId, targetActivityPackageName, bundle);

        Resources res = context.getResources();


        Notification.Builder builder = new Notification.Builder(context, channelId)
                        ;
        PrebidUtils.withCurrentTimeAndShow(com.mbridge.msdk.dycreator.baseview.BaseViewHelper.applyNotificationContent(builder, textTitle, textContent, pendingIntent, true), true)
                .setSmallIcon(R.drawable.icon_small_v2)
                .setLights(Color.GREEN, 3000, 3000)
                .setVibrate(new long[]{1000, 1000});


        builder = builder.setChannelId(channelId);

        // An empty name matches no map key, so the defaults below are used.
        String notifName = "";
        try {
            // A null notifData or a missing "notif" field throws here, and the empty catch keeps
            // the empty name.
            notifName = notifData.getString("notif");
        }catch (Exception ex)
        {
            // missing or unreadable type falls back to the default art
        }
        // The defaults are the START art, so an unknown type looks like START but has an empty
        // button label.
        String smallArtUrl="https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/Leaderboard/lb_start_small_art.webp";
        String largeArtUrl = "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/Leaderboard/lb_start_large_art.webp";
        String buttonText = "";
        // containsKey guards the lookups, because get returns null for an absent key and reading
        // .first on that null would throw.
        if (LeaderboardNotifTypeToRemoteUrlsMap.containsKey(notifName)) {
            smallArtUrl = LeaderboardNotifTypeToRemoteUrlsMap.get(notifName).first;
            largeArtUrl = LeaderboardNotifTypeToRemoteUrlsMap.get(notifName).second;
            buttonText = LeaderboardNotifTypeToButtonTextMap.get(notifName);
        }

        // customize OS notification
        // small notification

        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

        LayoutInflater inflater = LayoutInflater.from(context);
        // The inflated view is rendered to one bitmap below, because a RemoteViews cannot host it
        // directly.
        View little = inflater.inflate(R.layout.small_notif_with_art_text_layout, null);
        ImageView artImage = little.findViewById(R.id.icon_left);
        // If the small art fails to download, the method returns null at once and the large art is
        // never fetched.
        Bitmap bm = RemoteImageCache.DownloadImageFromUrl(context, smallArtUrl);
        if (bm == null)
            return null;

        artImage.setImageBitmap(bm);

        // Leaderboard notifications use their own small and large background patterns instead of
        // the generic ones.
        little.setBackgroundResource(R.drawable.lb_bg_pattern_small);

        Typeface tf = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        int screenWidth = metrics.widthPixels;
        // The title width is 80% of the system display width; for example, 1440 px gives 1440 -
        // 288 = 1152 px.
        Bitmap textBm = Util.drawText(textTitle, (int) (screenWidth - 0.2 * screenWidth), Util.ConvertDpToPx(22), tf, Color.WHITE, null, null);
        Bitmap movedTextBitmap = PrebidUtils.bitmapFromViews(little.findViewById(R.id.text), textBm, little, true, little);

        // The view bitmap is passed through getCroppedBitmap with 20 dp in pixels and then shown
        // as the single image of the collapsed layout.
        movedTextBitmap = Util.getCroppedBitmap(movedTextBitmap, Util.ConvertDpToPx(20));
        RemoteViews smallNotifView = new RemoteViews(context.getPackageName(), R.layout.static_image_notif);
        smallNotifView.setImageViewBitmap(R.id.image_notif, movedTextBitmap);

        builder.setContent(smallNotifView);

        // large notif

        RemoteViews bigNotifView = new RemoteViews(context.getPackageName(), R.layout.big_notif_with_art_text_button_layout);

        // The background is applied by naming the View method, because a RemoteViews only records
        // calls for the remote side to run.
        bigNotifView.setInt(R.id.bg,"setBackgroundResource", R.drawable.lb_bg_pattern_large);


        // A second download failure also returns null, even though the small art has already been
        // fetched.
        bm = RemoteImageCache.DownloadImageFromUrl(context, largeArtUrl);
        if (bm == null)
            return null;

        bigNotifView.setImageViewBitmap(R.id.art_image2, bm);

        tf = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        screenWidth = metrics.widthPixels;
        // The body is drawn at half the display width, for example 720 px on a display 1440 px
        // wide.
        textBm = Util.drawText(textContent, (int) (screenWidth - 0.5 * screenWidth), Util.ConvertDpToPx(18), tf, Color.WHITE, null, null);

        bigNotifView.setImageViewBitmap(R.id.text, textBm);

        // The label comes from the type lookup, so it is empty when no type matched, and it is
        // drawn into a bitmap 115 dp wide.
        Bitmap buttonBtmp = Util.drawText(buttonText, (int)Util.ConvertDpToPx(115), Util.ConvertDpToPx(17), tf, Color.WHITE, null, null);
        return PrebidUtils.buildNotificationWithBitmap(bigNotifView, R.id.button_text, buttonBtmp, builder, bigNotifView);
    }

    @Override
    public void ShowLocalNotification(Context context, Intent intent, int notificationId, JSONObject notifData, String notifType, String channelId)
    {
        try {

            String contentMsg = intent.getStringExtra("textContent");
            String titleMsg = intent.getStringExtra("textTitle");



            Bundle b = intent.getExtras();
            String packageName = "in.mellavo.wordbingo";
            // notifData is passed through, so the leaderboard type it carries selects the art and
            // the label.
            Notification newNotification = CreateLocalNotification(context, notificationId, titleMsg, contentMsg, packageName, b, channelId, notifData);
            if (newNotification == null) {
                PSUnityNotificationManager.HandleDefaultLocalNotif(context,intent, notificationId, channelId);
                return;
            }
            PSUnityNotificationManager.Notify(context,  notificationId,  newNotification, intent, channelId);

            // Tracking runs only after Notify has succeeded on the custom path.
            PSUnityNotificationManager.SendNotificationTracking(PSUnityNotificationManager.GetExtraDataFromIntent(intent), "", "");
        }catch (Exception ex)
        {
            // The exception is logged first, then the default notification is shown in place of
            // the custom one.
            Util.LogException(ex);
            PSUnityNotificationManager.HandleDefaultLocalNotif(context,intent, notificationId, channelId);
        }
    }
}
