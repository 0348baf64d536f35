/*
 * Builds and shows the notification telling a player that an opponent has played a word.
 * ShowLocalNotification reads the opponent's refId, name and botPic plus the word and score from
 * the payload. Only when refId, botPic and name are all present does it ask
 * CreateLocalNotification for a custom notification; otherwise it falls back to the manager's
 * default. CreateLocalNotification draws all text into bitmaps placed in RemoteViews layouts,
 * including the word as a row of letter tiles with the score on the last tile. It fills a large
 * expanded layout over a downloaded background image and a compact one showing the word in a
 * gradient. A failed background download makes it return null, which also leads to the default
 * notification.
 */
package com.zenbevio.androidnotifications.featurenotifs.gameplay;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import androidx.core.content.res.ResourcesCompat;

import com.zenbevio.androidnotifications.NotificationBuilder;
import com.zenbevio.androidnotifications.PSUnityNotificationManager;
import com.zenbevio.androidnotifications.featurenotifs.LocalNotifsInterface;
import com.unity3d.player.R;

import org.json.JSONObject;

import velvinix.RemoteImageCache;
import velvinix.Util;

public class GameTurnNotif implements LocalNotifsInterface {
    /**
     * Drawn as a bitmap, like every string in the big layout, so it renders in the bundled Lato
     * font, which RemoteViews cannot apply to text directly.
     */
    private static final String BIG_LAYOUT_MESSAGE = "Can you beat their score?";
    private static final String BIG_LAYOUT_BUTTON_CTA = "Play";

    @Override
    public Notification CreateLocalNotification(Context context, int id, String textTitle, String textContent, String packageName, Bundle notifExtras, String channelId, JSONObject notifData) {
        PendingIntent pendingIntent = NotificationBuilder.GetNotificationPendingIntent(context, id, packageName, notifExtras);

        Notification.Builder builder = new Notification.Builder(context, channelId);
        builder.setSmallIcon(com.unity3d.player.R.drawable.icon_small_v2);
        builder.setContentTitle(textTitle)
                .setContentText(textContent)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setShowWhen(true);

        // Same pattern as the game start notification: wait 1000 ms, then vibrate for 1000 ms.
        long vibrate[] = {1000,1000};
        builder.setVibrate(vibrate);

        String wordScore = "";
        String wordPlayed = "";
        String refId = "";
        String botPic = "";

        // Missing keys keep empty strings: an empty wordPlayed produces no tiles and an empty
        // wordScore an empty score image.
        try {
            wordPlayed = notifData.has("wordPlayed") ? notifData.getString("wordPlayed") : "";
            wordScore = notifData.has("wordScore") ? notifData.getString("wordScore") : "";
            refId = notifData.has("refId") ? notifData.getString("refId") : "";
            botPic = notifData.has("botPic") ? notifData.getString("botPic") : "";
        }
        catch (Exception e) {
            Util.LogException(e);
        }

        Bitmap remoteImage = Util.GetPlayerImageWithProfile(refId, botPic);

        // Uses the bundled default profile picture when no player image is found, for both the
        // large icon and the small layout.
        if (remoteImage == null) {
            remoteImage = Util.getBitmapFromDrawable(R.drawable.default_profile);
        }
        builder.setLargeIcon(remoteImage);

        // Big layout logic
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

        // Widths come from the system screen width: the message is drawn 150 px narrower than the
        // screen and the small-layout word 200 px narrower.
        RemoteViews customView = new RemoteViews(context.getPackageName(), R.layout.big_notif_tile_layout);

        Typeface latoExtraBold = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        Bitmap remoteTextImage = Util.drawText(BIG_LAYOUT_MESSAGE, displayMetrics.widthPixels - 150, Util.ConvertDpToPx(22), latoExtraBold, Color.WHITE, Layout.Alignment.ALIGN_CENTER, null);
        customView.setImageViewBitmap(R.id.text, remoteTextImage);

        // Cleared before tiles are added so the row holds only the letters of this word.
        customView.removeAllViews(R.id.tile_holder);

        // One uppercased tile per letter. The last letter uses the score layout, the first uses
        // the left-margin layout and the rest use the plain one. The last-letter test comes first,
        // so a one-letter word gets only the score tile. Example: "cat" gives C with left margin,
        // A plain, and T with the score.
        for (int i = 0; i < wordPlayed.length(); i++) {
            RemoteViews childView;
            if(i == wordPlayed.length() - 1) {
                childView = new RemoteViews(context.getPackageName(), R.layout.tile_layout_with_score);
                Bitmap tileBitmap = Util.drawText(Character.toString(wordPlayed.toUpperCase().charAt(i)), (int) Util.ConvertDpToPx(24), Util.ConvertDpToPx(16), latoExtraBold, 0xE5271000, Layout.Alignment.ALIGN_CENTER, null);
                Bitmap tileScoreImage = Util.drawText(wordScore, (int) Util.ConvertDpToPx(18), (int) Util.ConvertDpToPx(8), ResourcesCompat.getFont(context, R.font.lato_bold), 0xFF393B6B, Layout.Alignment.ALIGN_CENTER, null);
                childView.setImageViewBitmap(R.id.tile_letter, tileBitmap);
                childView.setImageViewBitmap(R.id.score_text, tileScoreImage);
                customView.addView(R.id.tile_holder, childView);
            }
            else if (i == 0) {
                childView = new RemoteViews(context.getPackageName(), R.layout.tile_layout_with_left_margin);
                Bitmap tileBitmap = Util.drawText(Character.toString(wordPlayed.toUpperCase().charAt(i)), (int) Util.ConvertDpToPx(24), Util.ConvertDpToPx(16), latoExtraBold, 0xE5271000, Layout.Alignment.ALIGN_CENTER, null);
                childView.setImageViewBitmap(R.id.tile_letter, tileBitmap);
                customView.addView(R.id.tile_holder, childView);
            }
            else {
                childView = new RemoteViews(context.getPackageName(), R.layout.tile_layout);
                Bitmap tileBitmap = Util.drawText(Character.toString(wordPlayed.toUpperCase().charAt(i)), (int) Util.ConvertDpToPx(24), Util.ConvertDpToPx(16), latoExtraBold, 0xE5271000, Layout.Alignment.ALIGN_CENTER, null);
                childView.setImageViewBitmap(R.id.tile_letter, tileBitmap);
                customView.addView(R.id.tile_holder, childView);
            }
        }

        // Fetched through RemoteImageCache; if this yields null, the method returns null and no
        // custom layout is used.
        Bitmap remoteBackgroundImage = RemoteImageCache.DownloadImageFromUrl(context,"https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/Gameplay/owl_turn_notif.webp");

        if (remoteBackgroundImage == null) return null;
        customView.setImageViewBitmap(R.id.image, remoteBackgroundImage);

        Bitmap buttonImage = Util.drawText(BIG_LAYOUT_BUTTON_CTA, (int) Util.ConvertDpToPx(115), Util.ConvertDpToPx(17), latoExtraBold, Color.WHITE, Layout.Alignment.ALIGN_CENTER, null);
        customView.setImageViewBitmap(R.id.button_text, buttonImage);

        // The big custom view shows when expanded; setContent below supplies the collapsed layout.
        builder.setCustomBigContentView(customView);

        // Small Layout
        final RemoteViews layoutSmall = new RemoteViews(context.getPackageName(), R.layout.small_text_notif_with_tile);

        Typeface tileFont = ResourcesCompat.getFont(context, R.font.tile_font);

        // Vertical gradient over the 20 dp text height, from #FFD771 to #E19727 and clamped beyond
        // it, used to fill the word's letters in the small layout.
        Shader shader = new LinearGradient(0, 0, 0, Util.ConvertDpToPx(20),
                new int[]{
                        Color.parseColor("#FFD771"),
                        Color.parseColor("#E19727")
                },
                null, Shader.TileMode.CLAMP);
        Bitmap tileWord = Util.drawText(wordPlayed, displayMetrics.widthPixels - 200, Util.ConvertDpToPx(20), tileFont, Color.WHITE, Layout.Alignment.ALIGN_NORMAL, shader);
        layoutSmall.setImageViewBitmap(R.id.title, tileWord);

        layoutSmall.setTextViewText(R.id.text, textContent);


        layoutSmall.setImageViewBitmap(R.id.image_holder,remoteImage);

        // The body text colour follows dark mode: light grey on a dark theme, near-black
        // otherwise.
        int textColor = Util.IsDarkMode() ? 0xFFD4D4D4 : 0xFF212121;
        layoutSmall.setTextColor(R.id.text,textColor);

        builder.setContent(layoutSmall);

        return builder.build();
    }

    /**
     * Checks the payload and posts the custom notification, or hands off to the default handler
     * when it cannot be built.
     */
    @Override
    public void ShowLocalNotification(Context context, Intent newIntent, int id, JSONObject notifData, String notifType, String channelId) {
        try {

            String refId = "";
            String name = "";
            String wordPlayed = "";
            String wordScore = "";
            String botPic = "";

            if (notifData.has("refId")) {
                refId = notifData.getString("refId");
            }

            if (notifData.has("name")) {
                name = notifData.getString("name");
            }

            if (notifData.has("botPic")) {
                botPic = notifData.getString("botPic");
            }

            if (notifData.has("wordPlayed")) {
                wordPlayed = notifData.getString("wordPlayed");
            }


            if (notifData.has("wordScore")) {
                wordScore = notifData.getString("wordScore");
            }

            // This extra becomes the notification title; the body is generated from the name
            // below.
            String textContent = newIntent.getStringExtra("textContent");

            //Opponent pic
            Notification builtNotif = null;
            // wordPlayed and wordScore are optional; refId, botPic and name must all be non-empty
            // for the custom notification.
            if (refId != null && !refId.isEmpty() && botPic != null && !botPic.isEmpty() && name != null && !name.isEmpty()) {
                Util.GetPlayerImage(context, refId, botPic);

                // Only these four fields are forwarded, which are the only payload keys
                // CreateLocalNotification reads.
                JSONObject newNotifData = new JSONObject();
                newNotifData.put("wordPlayed", wordPlayed);
                newNotifData.put("wordScore", wordScore);
                newNotifData.put("refId", refId);
                newNotifData.put("botPic", botPic);

                String defaultNotifContent = "%NAME% played their move!";
                // Only the first name is used, shortened after 15 characters, so the body reads as
                // that first name followed by " played their move!".
                String notifContent = defaultNotifContent.replace("%NAME%", Util.GetStringWithElipsisAfterLength(Util.GetFirstName(name), 15));

                Bundle notifExtras = newIntent.getExtras();

                // The intent's "textContent" becomes the title and may be null.
                builtNotif = CreateLocalNotification(context, id, textContent, notifContent, "in.mellavo.wordbingo", notifExtras, channelId, newNotifData);

            }

            // A null result covers both a missing name, refId or botPic and a failed background
            // download; both end in the default notification without tracking.
            if (builtNotif != null) {
                PSUnityNotificationManager.Notify(context, id, builtNotif, newIntent, channelId);
                String extraData = PSUnityNotificationManager.GetExtraDataFromIntent(newIntent);

                PSUnityNotificationManager.SendNotificationTracking(extraData, "", "");
            }
            else{
                PSUnityNotificationManager.HandleDefaultLocalNotif(context, newIntent, id, channelId);
            }
        }
        catch (Exception e) {
            // Any exception, including a JSON error while reading the payload, also falls back to
            // the default notification.
            Util.LogException(e);
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, newIntent, id, channelId);
        }
    }

}
