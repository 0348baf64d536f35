/*
 * Builds and posts a daily-login-reward notification for a given streak day. ShowLocalNotification
 * takes the digits from notifType and stores them under "dayNumber" in the extras, then passes
 * those extras to CreateLocalNotification. CreateLocalNotification uses that day to choose the art
 * URLs and draws the next day's label into both the collapsed and expanded layouts. A null result,
 * which comes from a failed art download, or an exception before posting leads to the default
 * local notification. The notification is posted through the system NotificationManager, and
 * tracking is sent only after that.
 */
package com.zenbevio.androidnotifications.featurenotifs.dailyLoginReward;

import app.compose.ComposeHelpers;

import android.app.Notification;
import android.app.NotificationManager;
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
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.zenbevio.androidnotifications.NotificationBuilder;
import com.zenbevio.androidnotifications.PSUnityNotificationManager;
import com.zenbevio.androidnotifications.featurenotifs.LocalNotifsInterface;
import com.unity3d.player.R;

import in.mellavo.admon.adSources.prebid.PrebidUtils;

import org.json.JSONException;
import org.json.JSONObject;

import velvinix.RemoteImageCache;
import velvinix.Util;

public class dlrContinuousNotif implements LocalNotifsInterface{

    /**
     * This key links the two methods: ShowLocalNotification writes it into the extras and
     * CreateLocalNotification reads it back.
     */
    private static final String DLR_DAY_KEY = "dayNumber";

    @Override
    public Notification CreateLocalNotification(Context context, int notificationId,
                                                String notificationTitle, String notificationMessage,
                                                String packageName, Bundle bundle, String channelName, JSONObject featureExtras)
    {
        PendingIntent notificationTouchPendingIntent;
        notificationTouchPendingIntent = NotificationBuilder.GetNotificationPendingIntent(context, notificationId, packageName, bundle);
        Notification.Builder builder = new Notification.Builder(context, channelName);

        builder.setSmallIcon(R.drawable.icon_small_v2);
        // With auto-cancel set, tapping the notification opens the pending intent and also
        // dismisses it.
        builder.setContentTitle(notificationTitle).setContentText(notificationMessage).setContentIntent(notificationTouchPendingIntent).setAutoCancel(true).setShowWhen(true);
        builder.setVibrate(new long[] {1000,1000});
        builder.setChannelId(channelName);
        context.getResources();

        // The day defaults to "1" when the key is absent or cannot be read. A non-numeric value
        // makes parseInt throw NumberFormatException; the catch in ShowLocalNotification logs
        // it and posts the default notification.
        String dayNumber = "1";
        // featureExtras must not be null, because has() is called on it directly.
        // ShowLocalNotification always passes the object it has just written to.
        if(featureExtras.has(DLR_DAY_KEY))
        {
            try {
                dayNumber =  featureExtras.getString(DLR_DAY_KEY);
            } catch (JSONException e) {
                Util.LogException(e);
            }
        }
        // The notification announces the day that can be claimed next
        int dayOfClaim = Integer.parseInt(dayNumber) + 1;

        final DisplayMetrics disp = Resources.getSystem().getDisplayMetrics();
        // This layout is inflated off-screen only so it can be captured as a bitmap for the
        // collapsed view.
        View view = LayoutInflater.from(context).inflate(R.layout.small_notif_dlr_layout, null);

        ImageView iconLeftImageView = (ImageView)view.findViewById(R.id.icon_left);
        // The URL uses the raw day string while the label uses the next day: for a day of "3",
        // this downloads the day_3 art but shows "DAY 4".
        Bitmap bitmap = RemoteImageCache.DownloadImageFromUrl(context,
                "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/DailyLoginReward/dlr_continuous_day_"+dayNumber+"_small_art.webp");
        // Returning null here makes ShowLocalNotification post the default notification.
        if (bitmap == null) {return null;}
        iconLeftImageView.setImageBitmap(bitmap);

        Typeface typeface = ResourcesCompat.getFont( context, R.font.lato_extra_bold );
        // The title bitmap takes half the screen width, for example 540 px on a 1080 px screen,
        // with a text size of 20 dp.
        Bitmap dynamicTextBitmap = Util.drawText(notificationTitle, (int) (disp.widthPixels - (disp.widthPixels*0.5)), Util.ConvertDpToPx(20), typeface, Color.WHITE, null, null);
        ImageView dynamicTextImageView =  (ImageView)view.findViewById(R.id.text);
        dynamicTextImageView.setImageBitmap(dynamicTextBitmap);

        TextView dayTextView = (TextView) view.findViewById(R.id.day_text);
        // This label exists only in the inflated view, so it reaches the notification only through
        // the bitmap captured below.
        dayTextView.setText("DAY " + dayOfClaim);

        iconLeftImageView.setDrawingCacheEnabled(true);
        // The whole inflated view, including art, title and day label, is captured and passed
        // through getCroppedBitmap with a 20 dp value. The result is the only content of the
        // collapsed layout.
        Bitmap smallNotifArt = Util.getCroppedBitmap(Util.getBitmapFromView(view), Util.ConvertDpToPx(20));
        RemoteViews smallNotificationView = new RemoteViews(context.getPackageName(), R.layout.static_image_notif);
        smallNotificationView.setImageViewBitmap(R.id.image_notif, smallNotifArt);
        builder.setContent(smallNotificationView);


        RemoteViews bigNotificationView =  new RemoteViews(context.getPackageName(), R.layout.big_notif_dlr_layout);

        Bitmap bigNotifLargeArt = RemoteImageCache.DownloadImageFromUrl(context, "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/DailyLoginReward/dlr_continuous_day_"+dayNumber+"_large_art.webp");
        if (bigNotifLargeArt == null) {return null;}
        // As with the small art, a failed download returns null after the collapsed view is
        // already set, so nothing is posted.
        bigNotificationView.setImageViewBitmap(R.id.art_image, bigNotifLargeArt);

        typeface = ResourcesCompat.getFont( context, R.font.lato_extra_bold );
        Bitmap textDynamicTextBitmap = Util.drawText(notificationMessage, (int) (disp.widthPixels - (disp.widthPixels*0.5)), Util.ConvertDpToPx(22), typeface, Color.WHITE, null, null);

        bigNotificationView.setImageViewBitmap(R.id.text, textDynamicTextBitmap);

        Typeface dayFont = ResourcesCompat.getFont( context, R.font.nunito_black );
        String dayText = ComposeHelpers.withPrefix(dayOfClaim, "DAY ");
        // The expanded day label is drawn at 45 dp in a different font, so it stands out against
        // the 22 dp message.
        Bitmap dayTextDynamicTextBitmap = Util.drawText(dayText, (int) (disp.widthPixels - (disp.widthPixels*0.5)), Util.ConvertDpToPx(45), dayFont, Color.WHITE, null, null);
        bigNotificationView.setImageViewBitmap(R.id.day_text, dayTextDynamicTextBitmap);

        // The button label has a fixed width of 115 dp and reuses the message typeface.
        Bitmap buttonTextBitmap = Util.drawText("Claim", (int) Util.ConvertDpToPx(115), Util.ConvertDpToPx(17), typeface, Color.WHITE, null, null);
        return PrebidUtils.buildNotificationWithBitmap( bigNotificationView,R.id.button_text, buttonTextBitmap, builder, bigNotificationView);
    }

    @Override
    public void ShowLocalNotification(Context context, Intent intent, int notificationId, JSONObject userDataExtras, String notifType, String channelName)
    {

        // posted records that notify has run, so that an exception thrown during tracking does not
        // also post the default notification.
        boolean posted = false;
        try{
            String message = intent.getStringExtra("textContent");
            String title = intent.getStringExtra("textTitle");

            // Keeps only the digits of notifType, so "day12" becomes "12". An id with no digits
            // gives "", which parseInt rejects. This writes into the caller's userDataExtras; a
            // null one throws here and falls back to the default notification.
            userDataExtras.put(DLR_DAY_KEY, notifType.replaceAll("[^\\d]", ""));
            // This fixed package name is what GetNotificationPendingIntent receives for the tap
            // action.
            String packageName = "in.mellavo.wordbingo";

            Bundle bundle = intent.getExtras();
            // userDataExtras is passed only after the put above, so the day parsed from notifType
            // reaches CreateLocalNotification.
            Notification n = CreateLocalNotification(context, notificationId, title, message, packageName, bundle, channelName, userDataExtras);

            if(n != null)
            {
                NotificationManager nm = Util.GetNotificationManager();
                // The id comes from both the channel and the notification id via GetNotifyId. This
                // path calls the NotificationManager directly rather than
                // PSUnityNotificationManager.Notify.
                int idTemp = Util.GetNotifyId(channelName, notificationId);
                nm.notify(idTemp, n);
                posted = true;

                String inAppData = PSUnityNotificationManager.GetExtraDataFromIntent(intent);
                // If tracking throws, the catch sees posted as true and logs the exception without
                // posting a second notification.
                PSUnityNotificationManager.SendNotificationTracking(inAppData, "", "");
            }
            else
            {
                // A null result here means one of the per-day art downloads failed.
                PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, notificationId, channelName);
            }
        }catch (Exception e) {
            // As on the null-result path, the default notification is posted if nothing was shown.
            Util.LogException(e);
            if (!posted) {
                PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, notificationId, channelName);
            }
        }
    }
}
