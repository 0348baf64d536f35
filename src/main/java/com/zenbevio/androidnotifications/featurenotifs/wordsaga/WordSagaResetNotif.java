/*
 * Builds and posts a Word Saga reset notification with a custom collapsed and expanded look.
 * ShowLocalNotification reads the title and text extras, builds the notification with
 * CreateLocalNotification, posts it with PSUnityNotificationManager.Notify and then sends
 * tracking. On any Exception it logs the error and uses the manager's default local notification.
 * CreateLocalNotification sets the standard builder fields. It then snapshots an inflated layout
 * into a rounded bitmap for the collapsed view and fills a RemoteViews layout with art and text
 * bitmaps for the expanded view.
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

public class WordSagaResetNotif implements LocalNotifsInterface {
    @Override
    public Notification CreateLocalNotification(Context context, int notifId, String title, String text, String packageName, Bundle extras, String notifChannelId, JSONObject dataJson) {
        // Built with the same notifId later passed to Notify, along with the package name and the
        // intent's extras.
        PendingIntent pendingIntent = NotificationBuilder.GetNotificationPendingIntent(context, notifId, packageName, extras);
        Resources r = context.getResources();
        Notification.Builder mBuilder = new Notification.Builder(context, notifChannelId);

        Calendar c = Calendar.getInstance();
        // Current time in epoch milliseconds, displayed because setShowWhen is true.
        long when = c.getTime().getTime();
        int iconId = R.drawable.icon_small_v2;

        // Lights: green, 3000 ms on and 3000 ms off. Vibrate: wait 1000 ms, then vibrate for 1000
        // ms. On API 26 and later, the channel's settings override both. setAutoCancel clears the
        // notification on tap.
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
        // Inflated without a parent and never shown directly; RemoteViews cannot hold an inflated
        // View, so it is drawn to a bitmap.
        View mView = mInflater.inflate(R.layout.small_notif_with_art_text_layout, null, false);
        ImageView iconLeft = (ImageView) mView.findViewById(R.id.icon_left);
        Bitmap iconLeftBitmap = BitmapFactory.decodeResource(r,
                R.drawable.word_saga_reset_small_art);
        iconLeft.setImageBitmap(iconLeftBitmap);
        Typeface titleTypeface = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // 80% of the system display width, e.g. 1080 - 1080 * 0.2 = 864 px, taken from device
        // metrics rather than the app context's.
        int imageWidth = (int)(metrics.widthPixels - metrics.widthPixels * 0.2);
        // With no Typeface setter in RemoteViews, the title is drawn in white lato_extra_bold into
        // a bitmap for the ImageView.
        Bitmap overlapImage = Util.drawText(title, imageWidth, Util.ConvertDpToPx(22), titleTypeface, Color.WHITE, null, null);
        ImageView textImage = (ImageView) mView.findViewById(R.id.text);
        textImage.setImageBitmap(overlapImage);


        //set the pattern in around the art.
        int pattern = R.drawable.word_saga_bg_pattern_small;
        // Must run before getBitmapFromView, which captures the view's state at that moment.
        mView.setBackgroundResource(pattern);
        LinearLayout container = (LinearLayout) mView.findViewById(R.id.bg);
        container.setBackgroundResource(pattern);
        // From here on, mView no longer affects what the notification shows.
        Bitmap patternBitmap = Util.getBitmapFromView(mView);

        //round the corners
        patternBitmap = Util.getCroppedBitmap(patternBitmap, Util.ConvertDpToPx(20));

        // The collapsed notification is a single image holding the rounded snapshot.
        RemoteViews collapsedView = new RemoteViews(context.getPackageName(), R.layout.static_image_notif);
        collapsedView.setImageViewBitmap(R.id.image_notif, patternBitmap);
        mBuilder.setContent(collapsedView);

        //big content view create
        RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.big_notif_with_art_text_button_layout);
        // RemoteViews calls setBackgroundResource by name when the view is rendered, so an error
        // in it appears only at display time.
        expandedView.setInt(R.id.bg, "setBackgroundResource", R.drawable.word_saga_bg_pattern_large);
        Bitmap bitmapArt = BitmapFactory.decodeResource(r, R.drawable.word_saga_reset_large_art);
        expandedView.setImageViewBitmap(R.id.art_image2, bitmapArt);
        Typeface typeface = ResourcesCompat.getFont(context, R.font.lato_extra_bold);

        // Half of the display width, e.g. 540 px on a 1080 px screen.
        int textWidth = (int)(metrics.widthPixels - metrics.widthPixels * 0.50);
        Bitmap textBitmap = Util.drawText(text, textWidth, Util.ConvertDpToPx(21), typeface, Color.WHITE, null, null);
        expandedView.setImageViewBitmap(R.id.text, textBitmap);

        // Fixed button label drawn ConvertDpToPx(115) wide at ConvertDpToPx(17), in the body's
        // font.
        Bitmap playButtonTextBitmap = Util.drawText("Play Now", (int)Util.ConvertDpToPx(115), Util.ConvertDpToPx(17), typeface, Color.WHITE, null, null);
        expandedView.setImageViewBitmap(R.id.button_text, playButtonTextBitmap);

        mBuilder.setCustomBigContentView(expandedView);

        return mBuilder.build();
    }

    @Override
    public void ShowLocalNotification(Context context, Intent intent, int notifId, JSONObject dataJson, String notifType, String notifChannelId) {
        try {
            // Absent extras yield null, which flows into the notification title and text.
            String title = intent.getStringExtra("textTitle");
            String subtitle = intent.getStringExtra("textContent");
            String packageName = "in.mellavo.wordbingo";

            Bundle extras = intent.getExtras();
            // dataJson is given as null; CreateLocalNotification does not read it.
            Notification notif = CreateLocalNotification(context, notifId, title, subtitle, packageName, extras, notifChannelId, null);
            PSUnityNotificationManager.Notify(context, notifId, notif, intent, notifChannelId);

            //Tracking for local notifs.
            String extrasJson = PSUnityNotificationManager.GetExtraDataFromIntent(intent);
            // Runs only after Notify completes without throwing.
            PSUnityNotificationManager.SendNotificationTracking(extrasJson, "", "");

        } catch (Exception ex) {
            // Any Exception from building, posting or tracking is logged, then the default local
            // notification is shown for the same intent, id and channel.
            Util.LogException(ex);
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, notifId, notifChannelId);
        }
    }
}
