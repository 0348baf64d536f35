/*
 * Builds and posts a Word Saga notification with a custom collapsed and expanded look, using the
 * end-reminder art. ShowLocalNotification reads the title and body from the incoming intent and
 * calls CreateLocalNotification. It posts the result through PSUnityNotificationManager.Notify and
 * then sends tracking. Any Exception in that chain hands the intent to the manager's default local
 * notification instead. CreateLocalNotification sets the standard builder fields, snapshots an
 * inflated layout into a bitmap for the collapsed view, and fills a RemoteViews layout for the
 * expanded view, with all custom text drawn as bitmaps.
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

public class WordSagaEndReminderNotif implements LocalNotifsInterface {
    @Override
    public Notification CreateLocalNotification(Context context, int notifId, String title, String text, String packageName, Bundle extras, String notifChannelId, JSONObject dataJson) {
        // The tap action is built from the same notifId that is later used to post, together with
        // the package name and the intent's extras.
        PendingIntent pendingIntent = NotificationBuilder.GetNotificationPendingIntent(context, notifId, packageName, extras);
        Resources r = context.getResources();
        Notification.Builder mBuilder = new Notification.Builder(context, notifChannelId);

        Calendar c = Calendar.getInstance();
        // Current wall-clock time in epoch milliseconds, shown on the notification because
        // setShowWhen is true.
        long when = c.getTime().getTime();
        int iconId = R.drawable.icon_small_v2;

        // Lights blink green, 3000 ms on and 3000 ms off; the vibrate array waits 1000 ms, then
        // vibrates for 1000 ms. On API 26 and later, the channel's own light and vibration
        // settings apply instead. setAutoCancel dismisses the notification when it is tapped.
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
        // Inflated with no parent and never attached; it serves only as the source of a bitmap,
        // because RemoteViews cannot carry an inflated View.
        View mView = mInflater.inflate(R.layout.small_notif_with_art_text_layout, null, false);
        ImageView iconLeft = (ImageView) mView.findViewById(R.id.icon_left);
        Bitmap iconLeftBitmap = BitmapFactory.decodeResource(r,
                R.drawable.word_saga_end_reminder_small_art);
        iconLeft.setImageBitmap(iconLeftBitmap);

        Typeface titleTypeface = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // 80% of the display width: on a 1080 px wide screen, 1080 - 1080 * 0.2 = 864 px.
        // Resources.getSystem() gives device-wide metrics, not metrics adjusted by the app's
        // context.
        int imageWidth = (int)(metrics.widthPixels - metrics.widthPixels * 0.2);
        // RemoteViews has no way to set a Typeface, so the title reaches the notification in
        // lato_extra_bold only as this white bitmap inside an ImageView.
        Bitmap overlapImage = Util.drawText(title, imageWidth, Util.ConvertDpToPx(22), titleTypeface, Color.WHITE, null, null);
        ImageView textImage = (ImageView) mView.findViewById(R.id.text);
        textImage.setImageBitmap(overlapImage);
        //set the pattern in around the art.
        int pattern = R.drawable.word_saga_bg_pattern_small;
        // Both backgrounds must be set before getBitmapFromView runs; changes made to mView after
        // the snapshot would not show.
        mView.setBackgroundResource(pattern);
        LinearLayout container = (LinearLayout) mView.findViewById(R.id.bg);
        container.setBackgroundResource(pattern);
        Bitmap patternBitmap = Util.getBitmapFromView(mView);

        //round the corners
        patternBitmap = Util.getCroppedBitmap(patternBitmap, Util.ConvertDpToPx(20));

        // The collapsed view holds only one image: the rounded snapshot placed in
        // static_image_notif.
        RemoteViews collapsedView = new RemoteViews(context.getPackageName(), R.layout.static_image_notif);
        collapsedView.setImageViewBitmap(R.id.image_notif, patternBitmap);
        mBuilder.setContent(collapsedView);

        //big content view create
        RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.big_notif_with_art_text_button_layout);
        // setInt invokes setBackgroundResource by name on the remote view when the notification is
        // drawn, so a wrong method name fails at display time rather than here.
        expandedView.setInt(R.id.bg, "setBackgroundResource", R.drawable.word_saga_bg_pattern_large);
        Bitmap bitmapArt = BitmapFactory.decodeResource(r, R.drawable.word_saga_end_reminder_large_art);
        expandedView.setImageViewBitmap(R.id.art_image2, bitmapArt);
        Typeface typeface = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // Half the display width: on a 1080 px screen, 1080 - 540 = 540 px, narrower than the
        // collapsed title's 864 px.
        int textWidth = (int)(metrics.widthPixels - metrics.widthPixels * 0.50);
        Bitmap textBitmap = Util.drawText(text, textWidth, Util.ConvertDpToPx(21), typeface, Color.WHITE, null, null);
        expandedView.setImageViewBitmap(R.id.text, textBitmap);
        // The button label is a fixed string, drawn ConvertDpToPx(115) wide at ConvertDpToPx(17)
        // in the body's font.
        Bitmap playButtonTextBitmap = Util.drawText("Play Now", (int)Util.ConvertDpToPx(115), Util.ConvertDpToPx(17), typeface, Color.WHITE, null, null);
        expandedView.setImageViewBitmap(R.id.button_text, playButtonTextBitmap);
        mBuilder.setCustomBigContentView(expandedView);


        return mBuilder.build();
    }

    @Override
    public void ShowLocalNotification(Context context, Intent intent, int notifId, JSONObject dataJson, String notifType, String notifChannelId) {
        try {
            // getStringExtra returns null when an extra is absent, and that null is passed on as
            // the title or text.
            String title = intent.getStringExtra("textTitle");
            String subtitle = intent.getStringExtra("textContent");
            String packageName = "in.mellavo.wordbingo";

            Bundle extras = intent.getExtras();
            // dataJson is passed as null; CreateLocalNotification never reads it.
            Notification notif = CreateLocalNotification(context, notifId, title, subtitle, packageName, extras, notifChannelId, null);
            PSUnityNotificationManager.Notify(context, notifId, notif, intent, notifChannelId);

            //Tracking for local notifs.
            String extrasJson = PSUnityNotificationManager.GetExtraDataFromIntent(intent);
            // Tracking runs only after Notify returns without throwing.
            PSUnityNotificationManager.SendNotificationTracking(extrasJson, "", "");

        } catch (Exception ex) {
            // Any Exception from building, posting or tracking is logged, then the same intent, id
            // and channel go to the default handler.
            Util.LogException(ex);
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, notifId, notifChannelId);
        }
    }
}
