/*
 * Builds and posts a Word Saga progress notification with a custom collapsed and expanded look.
 * ShowLocalNotification takes the title and body from the intent extras, builds the notification,
 * posts it with PSUnityNotificationManager.Notify and reports tracking. On any Exception it falls
 * back to the manager's default local notification. CreateLocalNotification sets the builder's
 * basic fields. It then renders an inflated layout to a bitmap for the collapsed view and fills a
 * RemoteViews layout for the expanded view, drawing every custom text as a bitmap in
 * lato_extra_bold.
 */
package com.zenbevio.androidnotifications.featurenotifs.wordsaga;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import androidx.core.content.res.ResourcesCompat;

import com.zenbevio.androidnotifications.NotificationBuilder;
import com.zenbevio.androidnotifications.PSUnityNotificationManager;
import com.zenbevio.androidnotifications.featurenotifs.LocalNotifsInterface;
import com.unity3d.player.R;

import java.util.Calendar;

import org.json.JSONObject;

import velvinix.Util;

public class WordSagaProgressNotif implements LocalNotifsInterface {
    @Override
    public Notification CreateLocalNotification(Context context, int notifId, String title, String text, String packageName, Bundle extras, String notifChannelId, JSONObject dataJson) {

        // The tap PendingIntent uses the same notifId that Notify receives, plus the package name
        // and the intent's extras.
        PendingIntent pendingIntent = NotificationBuilder.GetNotificationPendingIntent(context, notifId, packageName, extras);
        Resources r = context.getResources();
        Notification.Builder mBuilder = new Notification.Builder(context, notifChannelId);

        Calendar c = Calendar.getInstance();
        // Equivalent to the current time in epoch milliseconds; setShowWhen(true) displays it.
        long when = c.getTime().getTime();
        int iconId = R.drawable.icon_small_v2;

        // Green light pattern of 3000 ms on and 3000 ms off; the vibrate array is a 1000 ms delay,
        // then 1000 ms of vibration. From API 26, the channel's settings govern lights and
        // vibration instead. Tapping dismisses the notification because of setAutoCancel.
        mBuilder.setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setWhen(when)
                .setShowWhen(true)
                .setSmallIcon(iconId)
                .setLights(Color.GREEN, 3000, 3000)
                .setVibrate(new long[]{1000, 1000});

        //small content view create
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Never attached to a window; inflating with a null parent gives a standalone view whose
        // only use is the bitmap taken below.
        View mView = mInflater.inflate(R.layout.small_notif_with_art_text_layout, null, false);
        ImageView iconLeft = (ImageView) mView.findViewById(R.id.icon_left);

        Bitmap iconLeftBitmap = BitmapFactory.decodeResource(r,
                R.drawable.word_saga_progress_small_art);
        iconLeft.setImageBitmap(iconLeftBitmap);
        Typeface titleTypeface = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // 80% of the device display width: 1080 px wide gives 1080 - 216 = 864 px.
        int imageWidth = (int)(metrics.widthPixels - metrics.widthPixels * 0.2);
        // RemoteViews cannot apply a Typeface, so the title is rendered in white into a bitmap and
        // shown through the ImageView.
        Bitmap overlapImage = Util.drawText(title, imageWidth, Util.ConvertDpToPx(22), titleTypeface, Color.WHITE, null, null);

        ImageView textImage = (ImageView) mView.findViewById(R.id.text);
        textImage.setImageBitmap(overlapImage);

        int pattern = R.drawable.word_saga_bg_pattern_small;

        // The pattern goes on both the root and the bg container before the snapshot;
        // getBitmapFromView captures the view only as it is at that moment.
        mView.setBackgroundResource(pattern);
        LinearLayout container = (LinearLayout) mView.findViewById(R.id.bg);
        container.setBackgroundResource(pattern);

        // The collapsed look is fixed at this point; later edits to mView do not reach the
        // notification.
        Bitmap patternBitmap = Util.getBitmapFromView(mView);

        //round the corners
        patternBitmap = Util.getCroppedBitmap(patternBitmap, Util.ConvertDpToPx(20));

        // static_image_notif carries only the rounded snapshot, so the collapsed notification is a
        // single image.
        RemoteViews collapsedView = new RemoteViews(context.getPackageName(), R.layout.static_image_notif);
        collapsedView.setImageViewBitmap(R.id.image_notif, patternBitmap);
        mBuilder.setContent(collapsedView);

        //big content view create
        RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.big_notif_with_art_text_button_layout);
        // The background is set by method name through RemoteViews and runs when the notification
        // is rendered, not during this call.
        expandedView.setInt(R.id.bg, "setBackgroundResource", R.drawable.word_saga_bg_pattern_large);

        Bitmap bitmapArt = BitmapFactory.decodeResource(r, R.drawable.word_saga_progress_large_art);
        expandedView.setImageViewBitmap(R.id.art_image2, bitmapArt);
        Typeface typeface = ResourcesCompat.getFont(context, R.font.lato_extra_bold);

        // Half the display width: on a 1080 px screen, 540 px.
        int textWidth = (int)(metrics.widthPixels - metrics.widthPixels * 0.50);
        Bitmap textBitmap = Util.drawText(text, textWidth, Util.ConvertDpToPx(21), typeface, Color.WHITE, null, null);
        expandedView.setImageViewBitmap(R.id.text, textBitmap);

        // Fixed button label at ConvertDpToPx(115) wide and ConvertDpToPx(17) size, using the same
        // font as the body text.
        Bitmap playButtonTextBitmap = Util.drawText("Play Now", (int)Util.ConvertDpToPx(115), Util.ConvertDpToPx(17), typeface, Color.WHITE, null, null);
        expandedView.setImageViewBitmap(R.id.button_text, playButtonTextBitmap);

        mBuilder.setCustomBigContentView(expandedView);

        //no callback if play now button is pressed.

        return mBuilder.build();
    }

    @Override
    public void ShowLocalNotification(Context context, Intent intent, int notifId, JSONObject dataJson, String notifType, String notifChannelId) {
        try {
            // Missing extras come back as null and are passed straight into the notification.
            String title = intent.getStringExtra("textTitle");
            String subtitle = intent.getStringExtra("textContent");
            String packageName = "in.mellavo.wordbingo";

            Bundle extras = intent.getExtras();
            // null is passed for dataJson, which CreateLocalNotification does not use.
            Notification notif = CreateLocalNotification(context, notifId, title, subtitle, packageName, extras, notifChannelId, null);
            PSUnityNotificationManager.Notify(context, notifId, notif, intent, notifChannelId);

            //Tracking for local notifs.
            String extrasJson = PSUnityNotificationManager.GetExtraDataFromIntent(intent);
            // Reached only if Notify returned normally.
            PSUnityNotificationManager.SendNotificationTracking(extrasJson, "", "");

        } catch (Exception ex) {
            // Any Exception from the steps above is logged, and the default local notification is
            // shown with the same intent, id and channel.
            Util.LogException(ex);
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, notifId, notifChannelId);
        }
    }
}
