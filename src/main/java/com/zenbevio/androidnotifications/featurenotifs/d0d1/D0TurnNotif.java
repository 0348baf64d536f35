/*
 * Builds and posts a notification about an opponent's move. The expanded view spells the played
 * word as letter tiles, with the score on the last tile, above downloaded art and a Play button.
 * The collapsed view shows the word as gradient text next to the player's picture.
 * ShowLocalNotification reads refId, name, botPic, wordPlayed and wordScore from the config. Only
 * when refId, botPic and name are all non-empty does it pass the word data to
 * CreateLocalNotification as a JSONObject. A null notification or any exception leads to
 * PSUnityNotificationManager's default notification; otherwise it posts under the given id and
 * sends tracking.
 */
package com.zenbevio.androidnotifications.featurenotifs.d0d1;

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

public class D0TurnNotif implements LocalNotifsInterface {
    private static final String D1_NON_RETURNER_ART_URL = "https://assets.example/misc_web_server/wordon/ArtAssets/Notifications/D0D1/d1_non_returner_art.webp";
    private static final String BIG_LAYOUT_MESSAGE = " Can you make a better word?";
    private static final String BIG_LAYOUT_BUTTON_CTA = "Play";

    /**
     * Reads the word data, picks the large icon, builds the big view and then the small view. It
     * returns null only when the art image fails to download.
     */
    @Override
    public Notification CreateLocalNotification(Context context, int id, String title, String textContent, String packageName, Bundle extras, String channelID, JSONObject data) {
        PendingIntent pIntent = NotificationBuilder.GetNotificationPendingIntent(context, id, packageName, extras);

        Notification.Builder builder = new Notification.Builder(context, channelID);
        builder.setSmallIcon(R.drawable.icon_small_v2);
        builder.setContentTitle(title).setContentText(textContent).setContentIntent(pIntent).setAutoCancel(true).setShowWhen(true);
        builder.setVibrate(new long[]{1000, 1000});

        // Each value defaults to empty, so a missing key leaves it blank. If data is null, has()
        // throws, the catch logs it, and all four stay empty. An empty wordPlayed then adds no
        // tiles and renders an empty title.
        String wordPlayed = "", wordScore = "", refId = "", botPic = "";
        try{
            if(data.has("wordPlayed"))
                wordPlayed = data.getString("wordPlayed");
            if(data.has("wordScore"))
                wordScore = data.getString("wordScore");
            if(data.has("refId"))
                refId = data.getString("refId");
            if(data.has("botPic"))
                botPic = data.getString("botPic");
        }
        catch(Exception e){
            Util.LogException(e);
        }

        // The player picture is looked up by refId and botPic, with the bundled default profile
        // drawable as fallback. The same bitmap is reused later in the small view's image_holder.
        Bitmap iconImage = Util.GetPlayerImageWithProfile(refId, botPic);
        if(iconImage == null)
            iconImage = Util.getBitmapFromDrawable(R.drawable.default_profile);
        builder.setLargeIcon(iconImage);

        // width and height of notification
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

        //set custom big content view
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.big_notif_tile_layout);

        Typeface boldFont = ResourcesCompat.getFont(context, R.font.lato_extra_bold);
        // The fixed message is drawn centered into a bitmap 150 px narrower than the screen.
        Bitmap titleTextBitmap = Util.drawText(BIG_LAYOUT_MESSAGE ,displayMetrics.widthPixels- 150, Util.ConvertDpToPx(22), boldFont, Color.WHITE, Layout.Alignment.ALIGN_CENTER, null);
        remoteView.setImageViewBitmap(R.id.text,titleTextBitmap);

        remoteView.removeAllViews(R.id.tile_holder);

        // Tile layout is chosen by position. For "word", index 0 uses the left-margin tile,
        // indexes 1 and 2 the plain tile, and index 3 the tile with score.
        for(int i = 0;i< wordPlayed.length() ;i += 1){
            // The last-letter test runs before the first-letter test. A one-letter word such as
            // "a" therefore gets only the score tile and no left-margin tile.
            if(i == wordPlayed.length() - 1){
                RemoteViews remoteViewTile = new RemoteViews(context.getPackageName(), R.layout.tile_layout_with_score);

                Bitmap tile_letter_bitmap = Util.drawText(Character.toString(wordPlayed.toUpperCase().charAt(i)), (int) Util.ConvertDpToPx(24), Util.ConvertDpToPx(16), boldFont, 0xE5271000, Layout.Alignment.ALIGN_CENTER, null);
                remoteViewTile.setImageViewBitmap(R.id.tile_letter, tile_letter_bitmap);

                // The score is drawn into an 18 dp by 8 dp bitmap with the lato_bold font.
                Bitmap score_text_bitmap = Util.drawText(wordScore, (int)Util.ConvertDpToPx(18), (int) Util.ConvertDpToPx(8), ResourcesCompat.getFont(context, R.font.lato_bold) , 0xFF393B6B, Layout.Alignment.ALIGN_CENTER, null);
                remoteViewTile.setImageViewBitmap(R.id.score_text, score_text_bitmap);
                remoteView.addView(R.id.tile_holder, remoteViewTile);
            }
            else if(i == 0){
                RemoteViews remoteViewTile = new RemoteViews(context.getPackageName(), R.layout.tile_layout_with_left_margin);

                Bitmap tile_letter_bitmap = Util.drawText(Character.toString(wordPlayed.toUpperCase().charAt(i)), (int) Util.ConvertDpToPx(24), Util.ConvertDpToPx(16), boldFont, 0xE5271000, Layout.Alignment.ALIGN_CENTER, null);
                remoteViewTile.setImageViewBitmap(R.id.tile_letter, tile_letter_bitmap);

                remoteView.addView(R.id.tile_holder, remoteViewTile);
            }else{
                RemoteViews remoteViewTile = new RemoteViews(context.getPackageName(), R.layout.tile_layout);

                Bitmap tile_letter_bitmap = Util.drawText(Character.toString(wordPlayed.toUpperCase().charAt(i)), (int) Util.ConvertDpToPx(24), Util.ConvertDpToPx(16), boldFont, 0xE5271000, Layout.Alignment.ALIGN_CENTER, null);
                remoteViewTile.setImageViewBitmap(R.id.tile_letter, tile_letter_bitmap);

                remoteView.addView(R.id.tile_holder, remoteViewTile);
            }
        }

        // RemoteViews cannot set a background directly, so setInt invokes setBackgroundResource on
        // the bg view by name.
        remoteView.setInt(R.id.bg, "setBackgroundResource", R.drawable.generic_bg_pattern_large);

        // A failed art download returns null before the small view is built, and the caller falls
        // back to the default notification.
        Bitmap artBitmap = RemoteImageCache.DownloadImageFromUrl(context, D1_NON_RETURNER_ART_URL);
        if(artBitmap == null) return null;

        remoteView.setImageViewBitmap(R.id.image,artBitmap);

        int buttonTextHorizontalPaddingDP = 47;
        // Button text width is (47 * 2 + 21) = 115 dp, converted to pixels.
        Bitmap buttonTextBitmap = Util.drawText(BIG_LAYOUT_BUTTON_CTA, (int) Util.ConvertDpToPx(buttonTextHorizontalPaddingDP*2 + 21), Util.ConvertDpToPx(17), boldFont, Color.WHITE, Layout.Alignment.ALIGN_CENTER, null);
        remoteView.setImageViewBitmap(R.id.button_text, buttonTextBitmap);

        builder.setCustomBigContentView(remoteView);

        RemoteViews remoteViewSmall = new RemoteViews(context.getPackageName(), R.layout.small_text_notif_with_tile);
        Typeface smallLayoutfont = ResourcesCompat.getFont(context, R.font.tile_font);
        // gradient for title text
        LinearGradient textGradient = new LinearGradient(0, 0, 0, Util.ConvertDpToPx(20), new int[] {Color.parseColor("#FFD771"), Color.parseColor("#E19727")}, null, Shader.TileMode.CLAMP);
        // The small title shows the played word rather than the notification title, over a
        // vertical gradient 20 dp high.
        Bitmap titleTextBitmapSmallLayout = Util.drawText(wordPlayed ,displayMetrics.widthPixels- 200, Util.ConvertDpToPx(20), smallLayoutfont, Color.WHITE, Layout.Alignment.ALIGN_NORMAL, textGradient);
        remoteViewSmall.setImageViewBitmap(R.id.title,titleTextBitmapSmallLayout);

        remoteViewSmall.setTextViewText(R.id.text, textContent);

        remoteViewSmall.setImageViewBitmap(R.id.image_holder, iconImage);

        int smallTextColor = (Util.IsDarkMode()) ? -2829100 : -14606047;
        remoteViewSmall.setTextColor(R.id.text, smallTextColor);
        // The small view becomes the collapsed content, while the big view set above is used when
        // expanded.
        builder.setContent(remoteViewSmall);
        return builder.build();
    }

    @Override
    public void ShowLocalNotification(Context context, Intent intent, int id, JSONObject config, String notifType, String channelID) {
        try
        {
            // Each key is optional; an absent key leaves its value empty.
            String refId = "", name = "", botPic = "", wordPlayed = "", wordScore = "";
            if(config.has("refId"))
                refId = config.getString("refId");
            if(config.has("name"))
                name = config.getString("name");
            if(config.has("botPic"))
                botPic = config.getString("botPic");
            if(config.has("wordPlayed"))
                wordPlayed = config.getString("wordPlayed");
            if(config.has("wordScore"))
                wordScore = config.getString("wordScore");
            // The intent's "textContent" extra becomes the notification title, and the generated
            // description becomes the body.
            String textContent = intent.getStringExtra("textContent");

            Notification notif = null;
            // All three of refId, botPic and name must be non-empty; otherwise notif stays null
            // and the default notification is shown.
            if(!refId.isEmpty() && !botPic.isEmpty() && !name.isEmpty()){
                // Its return value is discarded. CreateLocalNotification obtains the picture
                // itself through Util.GetPlayerImageWithProfile with the same refId and botPic.
                Util.GetPlayerImage(context, refId, botPic);
                JSONObject data = new JSONObject();
                data.put("wordPlayed", wordPlayed);
                data.put("wordScore", wordScore);
                data.put("refId", refId);
                data.put("botPic", botPic);
                String firstName = Util.GetFirstName(name);
                // The first name is shortened with an ellipsis past 15 characters and substituted
                // for %NAME% in the fixed sentence.
                String desc = "%NAME% played their move!".replace("%NAME%", Util.GetStringWithElipsisAfterLength(firstName,15));
                Bundle extras = intent.getExtras();
                notif = CreateLocalNotification(context, id, textContent, desc, "in.mellavo.wordbingo", extras, channelID, data);
            }

            if(notif != null){
                // Posted under the id as passed in, with no channel-derived id.
                PSUnityNotificationManager.Notify(context, id, notif, intent, channelID);
                String data = PSUnityNotificationManager.GetExtraDataFromIntent(intent);
                PSUnityNotificationManager.SendNotificationTracking(data, "", "");
                return;
            }
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, channelID);
        }
        catch(Exception e){
            // Any failure, including a non-string config value or a JSON put error, is logged and
            // falls back to the default notification.
            Util.LogException(e);
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, intent, id, channelID);
        }
    }
}
