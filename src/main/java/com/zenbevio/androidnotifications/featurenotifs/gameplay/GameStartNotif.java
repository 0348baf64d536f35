/*
 * Shows a multiplayer game start notification, limits how many are posted, and picks either a rich
 * picture layout or a plain text fallback. ShowLocalNotification has two paths. The "botGameStart"
 * type builds the notification directly. Every other type first passes a count limit and a rolling
 * two-day timer kept in SharedPreferences, with limits and message text read from a JSON config
 * file; it then either hands off to Unity when the app is visible or posts the notification
 * itself. CreateLocalNotification renders an inflated layout with both players' pictures and a
 * shortened opponent name into a bitmap for the expanded view. Any exception while showing falls
 * back to the manager's default local notification.
 */
package com.zenbevio.androidnotifications.featurenotifs.gameplay;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbevio.androidnotifications.NotificationBuilder;
import com.zenbevio.androidnotifications.PSUnityNotificationManager;
import com.zenbevio.androidnotifications.featurenotifs.LocalNotifsInterface;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

import in.mellavo.AppActivity;
import in.mellavo.Constants;

import java.util.ArrayList;
import java.util.Arrays;

import library.User;

import org.json.JSONObject;

import velvinix.Util;

public class GameStartNotif implements LocalNotifsInterface {

    /**
     * Fixed body text for both bot start paths; the configured or caller-supplied message goes in
     * the title instead.
     */
    static final String BOT_GAME_START_TEXT_CONTENT = "Challenged you to play";

    /**
     * Timestamps of recent posts, rebuilt from the semicolon-separated "Timer" preference on each
     * non-botGameStart call and written back after a new entry is appended; the oldest entry sits
     * at index 0 and drives the two-day wait once the game count reaches 10.
     */
    private ArrayList<String> timer;

    @Override
    public Notification CreateLocalNotification(Context context, int id, String textTitle, String textContent, String packageName, Bundle notifExtras, String channelId, JSONObject notifData) {
        // The pending intent is built from the passed extras, so a tap opens the given package
        // with those same extras; auto-cancel removes the notification on tap.
        PendingIntent pendingIntent = NotificationBuilder.GetNotificationPendingIntent(context, id, packageName, notifExtras);

        Notification.Builder builder = new Notification.Builder(context, channelId);
        builder.setSmallIcon(com.unity3d.player.R.drawable.icon_small_v2);
        builder.setContentTitle(textTitle)
                .setContentText(textContent)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setShowWhen(true);

        // Android vibration pattern: wait 1000 ms, then vibrate for 1000 ms.
        long vibrate[] = {1000,1000};
        builder.setVibrate(vibrate);
        User.setContext(context);

        //Opponent pic
        User user = null;
        String refId = "";
        String botPic = "";
        // A missing refId or botPic key leaves the empty default, and a JSON error is only logged,
        // so the images are still requested with whatever values were read.
        try {
            user = User.get();
            refId = notifData.has("refId") ? notifData.getString("refId") : "";
            botPic = notifData.has("botPic") ? notifData.getString("botPic") : "";
        }
        catch (Exception e) {
            Util.LogException(e);
        }
        // The same bitmap serves as the collapsed large icon and as the opponent picture inside
        // the big layout.
        Bitmap remoteImage = Util.GetPlayerImageWithProfile(refId, botPic);
        builder.setLargeIcon(remoteImage);

        // Inflated with no parent because it is never attached to a window; it is only passed to
        // Util.getBitmapFromView below.
        View customView = LayoutInflater.from(context).inflate(com.unity3d.player.R.layout.mp_bot_game_start_big_layout, null);

        ((ImageView) customView.findViewById(R.id.image_holder)).setImageBitmap(Util.GetPlayerImageWithProfile(user.getRefId() , ""));
        ((ImageView) customView.findViewById(R.id.opponent_profile)).setImageBitmap(remoteImage);

        TextView textView = customView.findViewById(R.id.opponent_name);
        // A title longer than 8 characters keeps its first 8 and gets "..." appended, so a
        // 10-character title shows as 11 characters; a title of 8 or fewer is shown whole.
        if (textTitle.length() > 8) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                stringBuilder.append(textTitle.charAt(i));
            }
            stringBuilder.append("...");
            textView.setText(stringBuilder);
        }
        else textView.setText(textTitle);

        // Passing null to bigLargeIcon hides the large icon while expanded, so there the opponent
        // picture appears only inside the rendered layout.
        Notification.BigPictureStyle bigPicStyle = new Notification.BigPictureStyle().bigPicture(Util.getBitmapFromView(customView)).bigLargeIcon((Bitmap)null);
        builder.setStyle(bigPicStyle);

        return builder.build();
    }

    /**
     * Every type other than "botGameStart" goes through the limit and timer; "botGameStart" skips
     * them and takes its title from the intent's "textTitle" extra.
     */
    @Override
    public void ShowLocalNotification(Context context, Intent newIntent, int id, JSONObject notifData, String notifType, String channelId) {
        try {
            if (!notifType.equals("botGameStart")) {

                String textContent = "";
                String refId;
                String botPic;

                // The value is read as a string and compared case-insensitively, so only "true" in
                // any case counts.
                boolean isD1User = notifData.has("d1") && notifData.getString("d1").equalsIgnoreCase("true");
                //1-timer check per 2 days for multiple game starts
                SharedPreferences prefs = context.getSharedPreferences("wordBingoPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Stored state holds three values: the newest config check time adopted so far,
                // how many bot game notifications have passed since then, and the index of the
                // next message to use; each defaults to 0 on first run.
                long nextCheckTime = prefs.getLong("mpbotCheckTime", 0);
                long botGamesCount = prefs.getLong("mpbotGames", 0);
                int botGameRequestIndex = prefs.getInt("mpBotGameRequestIndex", 0);
                boolean isTimerCheckReached = false;

                // Seconds since the epoch, compared below with the first timer entry.
                long currentTimeStamp = System.currentTimeMillis() / 1000;

                String content = PSUnityNotificationManager.ReadFileContents(context, Constants.FILE_NOTIF_INFO);
                long maxGameLimit = 10;

                // An empty preference splits to a single empty string, and a trailing ";" leaves
                // no empty part, so the list may hold one blank entry; a blank first entry is read
                // as 0, and blanks are skipped when saving.
                String timerStr = prefs.getString("Timer", "");
                String[] timerArray = timerStr.split(";");

                timer = new ArrayList<>(Arrays.asList(timerArray));

                // Below the hard-coded ceiling of 10 the config sets the limit. At or above it the
                // config is not read, and only the two-day timer can let a post through.
                if(botGamesCount < maxGameLimit) {

                    content = content.trim();
                    if (content == null || content.isEmpty()) return;
                    JSONObject configInfoJson = new JSONObject(content);

                    if (configInfoJson.has("scriptsData")) {
                        String scripts = configInfoJson.getString("scriptsData");
                        JSONObject scriptsJson = new JSONObject(scripts);
                        if (scriptsJson.has("MultiPlayerGameNotifDataManager")) {
                            String gameConfig = scriptsJson.getString("MultiPlayerGameNotifDataManager");
                            gameConfig = gameConfig.trim();
                            if (gameConfig == null || gameConfig.isEmpty() || gameConfig.startsWith("null")) return;
                            JSONObject gameJson = new JSONObject(gameConfig);

                            if (gameJson.has("notifInfo")) {
                                String notifInfo = gameJson.getString("notifInfo");
                                notifInfo = notifInfo.trim();
                                if (notifInfo == null || notifInfo.isEmpty()) return;
                                JSONObject notifInfoJson = new JSONObject(notifInfo);

                                if (notifInfoJson.has("mpbotCheckTime")) {
                                    // The check time, the maximum and the game count are JSON
                                    // strings parsed as ints; a non-numeric value throws into the
                                    // outer catch.
                                    long prevTimeStamp = Integer.parseInt(notifInfoJson.getString("mpbotCheckTime"));
                                    int currentBotMaxGamesLimit = Integer.parseInt(notifInfoJson.getString("maxmpbotGames"));

                                    // D1 users get a fixed limit of 4 games
                                    maxGameLimit = isD1User ? 4 : currentBotMaxGamesLimit;

                                    // When the config's check time is newer than the stored one,
                                    // its game count replaces the local count; otherwise the local
                                    // count keeps rising from its stored value.
                                    if (prevTimeStamp > nextCheckTime) {
                                        nextCheckTime = prevTimeStamp;
                                        botGamesCount = Integer.parseInt(notifInfoJson.getString("mpbotGames"));
                                    }
                                }
                            }

                            if (gameJson.has("messageInfo")) {
                                String messageInfo = gameJson.getString("messageInfo");
                                messageInfo = messageInfo.trim();
                                if (messageInfo == null || messageInfo.isEmpty()) return;
                                JSONObject messageJson = new JSONObject(messageInfo);

                                // Messages are keyed by the stored request index as a string ("0",
                                // "1", ...). A missing key leaves textContent empty, which later
                                // forces the plain text notification.
                                if (messageJson.has(Integer.toString(botGameRequestIndex))) {
                                    textContent = messageJson.getString(Integer.toString(botGameRequestIndex));
                                }
                                else {
                                    textContent = "";
                                }
                            }
                        }
                    }
                }

                else {
                    isTimerCheckReached = true;
                    if (timer.size() > 0) {
                        // Example: with a first entry of T and the time now T+100000 seconds, the
                        // difference is under 172800, so nothing is posted; at T+200000 the entry
                        // is dropped and the post goes ahead.
                        long timerTimestamp = timer.get(0).isEmpty() ? 0 : Integer.parseInt(timer.get(0));
                        long timeDiff = currentTimeStamp - timerTimestamp;
                        if (timeDiff < 172800) return; // 172800 2 days
                        else timer.remove(0);
                    }
                }

                // This stop applies only to the first branch: with a limit of 4, a count of 5
                // stops here, while a count of 3 continues and is saved as 4.
                if (botGamesCount >= maxGameLimit && !isTimerCheckReached) return;

                //Add a 2 day timer
                timer.add(Long.toString(Util.getCurrentTimestamp()));

                //Update timer
                StringBuilder stringBuilder = new StringBuilder();
                // Empty entries are skipped so a blank left by the split is not written back; each
                // kept entry ends with ";".
                for (String str : timer) {
                    if (str.isEmpty()) continue;
                    stringBuilder.append(str).append(";");
                }
                editor.putString("Timer", stringBuilder.toString());
                editor.apply();

                // Written only after every check has passed, so the count and the message index
                // advance once per notification that is posted or handed to Unity.
                editor.putLong("mpbotCheckTime", nextCheckTime);
                editor.putLong("mpbotGames", botGamesCount + 1);
                editor.putInt("mpBotGameRequestIndex", botGameRequestIndex + 1);
                editor.apply();

                //If the app is in the foreground, hand over to unity
                if (AppActivity.isVisible) {
                    // When the app is visible, no system notification is posted and Unity receives
                    // a TriggerLocalNotifsAndDismiss call instead, but the counters above have
                    // already advanced.
                    UnityPlayer.UnitySendMessage("NativeCallbackHandler", "HandleBridgeCall", Util.GetCallbackToUnityData("", "TriggerLocalNotifsAndDismiss").toString());
                }

                else {

                    if (!textContent.isEmpty()) {
                        // The intent extra gets the suffixed text for the plain fallback, while
                        // the rich notification below uses the bare message as its title.
                        newIntent.putExtra("textContent", textContent + " invited you to play.");
                    }

                    if (notifData.has("refId")) {
                        refId = notifData.getString("refId");
                    } else refId = "";

                    if (notifData.has("botPic")) {
                        botPic = notifData.getString("botPic");
                    } else botPic = "";

                    Notification builtNotif = null;
                    // The rich layout needs a message, a refId and a botPic; if any is missing,
                    // the notification is built from the intent alone.
                    if (refId != null && !textContent.isEmpty() && !refId.isEmpty() && botPic != null && !botPic.isEmpty()) {
                        // Called with the same refId and botPic that CreateLocalNotification later
                        // passes to GetPlayerImageWithProfile.
                        Util.GetPlayerImage(context, refId, botPic);
                        newIntent.getStringExtra("textContent");
                        // The message is the title and the fixed text is the body.
                        builtNotif = CreateLocalNotification(context, id, textContent, BOT_GAME_START_TEXT_CONTENT, "in.mellavo.wordbingo", newIntent.getExtras(), channelId, notifData);
                    }
                    if (builtNotif == null) builtNotif = NotificationBuilder.CreateTextNotif(context, newIntent, channelId);
                    PSUnityNotificationManager.Notify(context, id, builtNotif, newIntent, channelId);

                    // Tracking is sent with the intent's extra data only after the notification is
                    // posted.
                    String extraData = PSUnityNotificationManager.GetExtraDataFromIntent(newIntent);

                    PSUnityNotificationManager.SendNotificationTracking(extraData, "", "");
                }
            }
            else {
                // This path skips all counting and timers and reads its title straight from the
                // intent.
                String textTitle = newIntent.getStringExtra("textTitle");
                Bundle notifExtras = newIntent.getExtras();
                Notification builtNotif = CreateLocalNotification(context, id, textTitle, BOT_GAME_START_TEXT_CONTENT, "in.mellavo.wordbingo", notifExtras, channelId, notifData);
                if (builtNotif == null) builtNotif = NotificationBuilder.CreateTextNotif(context, newIntent, channelId);
                PSUnityNotificationManager.Notify(context, id, builtNotif, newIntent, channelId);

                String extraData = PSUnityNotificationManager.GetExtraDataFromIntent(newIntent);

                PSUnityNotificationManager.SendNotificationTracking(extraData, "", "");
            }
        }
        catch (Exception e) {
            // Parse errors and any other failures land here; preference updates already applied
            // before the failure stay saved.
            Util.LogException(e);
            PSUnityNotificationManager.HandleDefaultLocalNotif(context, newIntent, id, channelId);
        }
    }

}
