/*
 * Receives push data messages, queues them, and handles them one at a time. A message's key/value
 * data is flattened into a JSON string. If the app activity is visible, that string goes to the
 * Unity bridge; otherwise it is saved to a file and turned into a system notification.
 * CheckAndShowNotif picks a handler by which top-level key is present. Each handler parses its
 * nested JSON string, fills a Bundle with a screen-routing key and tracking extras, builds a rich
 * notification or falls back to a plain text one, posts it, and reports a "sent" or "not_sent"
 * tracking counter.
 */
package com.zenbevio.androidnotifications;

import android.app.Notification;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenbevio.androidnotifications.featurenotifs.chat.ChatLocalNotification;
import com.zenbevio.androidnotifications.featurenotifs.friend.FriendAddedNotif;
import com.zenbevio.androidnotifications.featurenotifs.friend.OnlineFriendNotif;
import com.zenbevio.androidnotifications.featurenotifs.gameplay.BotGameOverNotif;
import com.zenbevio.androidnotifications.featurenotifs.gameplay.GameNudgeNotif;
import com.zenbevio.androidnotifications.featurenotifs.gameplay.GameStartNotif;
import com.zenbevio.androidnotifications.featurenotifs.gameplay.GameTurnNotif;
import com.unity3d.player.UnityPlayer;

import in.mellavo.AppActivity;
import in.mellavo.CCPA;
import in.mellavo.Experiment;

import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import library.Track;
import library.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import velvinix.Util;

/**
 * Firebase calls onMessageReceived for each incoming data message. The static queue and flag below
 * are shared by all instances of this service, so messages from any instance are drained through
 * the same queue.
 */
public class MellaVoFirebaseMessaging extends FirebaseMessagingService {


    /**
     * Created lazily on the first message. The concurrent queue lets add and poll be called
     * without extra locking.
     */
    private static Queue<RemoteMessage> firebaseQueue;
    /**
     * True while ConsumeMessage is working, so a new arrival only enqueues and leaves the
     * dequeuing to the running consumer.
     */
    private static boolean consumingData = false;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d("WORDROLL", "onMessage Received");
        super.onMessageReceived(message);
        // The helper classes are given this service as their context before any message is
        // handled, because later steps use them (CCPA.IsAccountLocked, User.get, Track, Util file
        // and notification calls).
        SetContext();

        Log.i("WORDROLL", "Firebase data " + message.getData().toString());

        if (firebaseQueue == null){
            firebaseQueue = new ConcurrentLinkedQueue<>();
        }

        // Enqueue first, then start draining only if no consumer is active. When one is running,
        // this message is picked up by that consumer's trailing ConsumeFromQueue call.
        firebaseQueue.add(message);
        if (!consumingData){
            ConsumeFromQueue();
        }
    }
    /**
     * Takes at most one message. An empty queue yields null and the call ends, which is what stops
     * the chain of ConsumeMessage and ConsumeFromQueue calls.
     */
    public void  ConsumeFromQueue(){
        RemoteMessage message = firebaseQueue.poll();
        if (message != null){
            ConsumeMessage(message);
        }
    }
    /**
     * Handles a single message and then pulls the next one. Queued messages are processed in FIFO
     * order, and this call returns only once the queue is empty.
     */
    public void ConsumeMessage(RemoteMessage message){
        consumingData = true;//setting to true as we are consuming the first msg

        JSONObject obj = new JSONObject();
        try {
            Map<String, String> msgParams = message.getData();
            Set<String> keys = msgParams.keySet();
            Iterator<String> it = keys.iterator();
            // Copies every data entry into a flat JSON object of string values. For example, data
            // {moveData: "{\"Id\":\"g1\"}"} becomes {"moveData":"{\"Id\":\"g1\"}"}. Nested
            // payloads therefore stay as strings and are re-parsed later by each handler.
            while (it.hasNext()) {
                String key = it.next();
                obj.put(  key, msgParams.get(key).toString()  );
            }
            String callback = obj.toString();
            Log.d("NativeCallback: ", callback);

            // When the activity is visible, the payload is only forwarded to Unity's
            // "NativeCallbackHandler" object, and no system notification is built. If the account
            // is locked, the message is dropped with nothing sent.
            if (AppActivity.isVisible){// app is visible, so forward the data to Unity
                if (!CCPA.IsAccountLocked()){
                    UnityPlayer.UnitySendMessage("NativeCallbackHandler", "HandleBridgeCall", Util.GetCallbackToUnityData(callback,  "NotifDataReceiver").toString());
                }
            }else{ // if app is not visible then store the data and show the notification
                // When the app is hidden, the raw payload is first written to a file with the flag
                // set to true, and only then checked for a notification. The data is therefore
                // saved even if building the notification fails.
                Util.WriteToFile(this, callback, "firebaseInfo.dat",true);
                CheckAndShowNotif(callback);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        // The flag must be cleared before the recursive ConsumeFromQueue call. The next message's
        // ConsumeMessage sets it again.
        consumingData = false;
        ConsumeFromQueue();//once the current data packet is consumed the we are consuming the next packet if any
    }

    /**
     * Must run before any handler code, since Util, User, Track and CCPA calls depend on the
     * context set here.
     */
    public void SetContext(){
        Util.setContext(this);
        User.setContext(this);
        Track.setContext(this);
        CCPA.setContext(this);
    }

    /**
     * Short keys used by the payload shape that carries both player metas ("pm" and "opm"): game
     * id, round number, sender player id, and name inside a meta object.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_ROUND_NO = "rn";
    private static final String KEY_PLAYER_ID = "pid";
    private static final String KEY_PLAYER_META = "pm";
    private static final String KEY_OPPONENT_PLAYER_META = "opm";
    /**
     * The last word played and its round, read as strings in CheckAndShowMoveNotif to detect a
     * pass (empty word with round "-1").
     */
    private static final String KEY_LWP = "LastWordPlayed";
    private static final String KEY_LWRP = "RoundNo";

    /**
     * Capitalised keys for the flat payload shape that has no meta objects. The handlers fall back
     * to these when "pm"/"opm" are absent.
     */
    private static final String KEY_ID_ALT = "Id";
    private static final String KEY_ROUND_NO_ALT = "Rn";
    private static final String KEY_PLAYER_ID_ALT = "Pid";
    private static final String KEY_NAME_ALT = "Nm";

    /**
     * Bundle keys placed on the notification to pick the screen to open: a game board by game id,
     * or the home screen.
     */
    private static final String KEY_SHOW_GAMEBOARD = "showGameboard";
    private static final String KEY_SHOW_HOME_SCREEN = "showHomeScreen";

    private static final String KEY_NAME = "nm";
    private static final String KEY_GAME_TO_LAUNCH = "gameToLaunch";
    /**
     * Same value as KEY_PVP_GAME_SENDER_NAME further down, so both constants read the same JSON
     * field.
     */
    private static final String KEY_SENDER_NAME = "senderName";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_SENDER_REFID_STRING = "senderRefId";


    /*START: Turn Based Game Add on Keys*/
    private static final String KEY_TURN_BASED_GAME_DATA = "turnBasedGamePushNotif";
    /**
     * Integer selector 1 to 4 inside the turn-based payload, read by
     * CheckAndShowTurnBasedGameNotifs.
     */
    private static final String KEY_TURN_BASED_PUSH_NOTIF_TYPE = "pushNotifType";
    private static final String KEY_MOVE_TYPE = "moveType";
    /**
     * The sender key for the turn-based move shape and for chat payloads. It differs from
     * KEY_PVP_GAME_SENDER_REFID, which the newer turn-based handlers use.
     */
    public static final String KEY_SENDER_REFID = "senderSyncId";
    private static final String KEY_PVP_GAME_SENDER_REFID = "senderRefid";
    private static final String KEY_PVP_GAME_SENDER_NAME = "senderName";
    private static final String KEY_SENDER_ROUND_NUMBER = "senderRoundNumber";
    public static final String KEY_WORD_PLAYED = "wordPlayed";
    public static final String KEY_WORD_SCORE = "wordScore";
    /**
     * The %NAME% placeholder is replaced with the sender's first name, which Util shortens at
     * length 15.
     */
    public static final String MOVE_GAME_NOTIF_TEXT_VARIANT = "%NAME% played their move!";
    private static final String KEY_ROUND_NUMBER = "roundNumber";
    private static final String KEY_TURN_NOTIF_TYPE = "notifType";
    /**
     * A boolean in the turn-based move shape. When true, CheckAndShowMoveNotif returns without
     * posting or tracking anything.
     */
    private static final String KEY_SEND_SILENT = "sendSilent";

    private static final String KEY_UID = "uId";
    /*END: Turn Based Game Add on Keys*/


    private static final String KEY_MOVE_DATA = "moveData";
    /**
     * Top-level keys that CheckAndShowNotif looks for. The first one found, in that method's fixed
     * order, decides the handler.
     */
    private static final String KEY_START_GAME_DATA = "startGameData";
    private static final String KEY_GAME_OVER_DATA = "gameOverData";
    private static final String KEY_CHAT_NOTIF = "chatNotif";
    private static final String KEY_FRIEND_DATA = "friendData";
    private static final String KEY_SHOW_CHAT_SENDER_GAMEBOARD = "showChatSenderGameboard";
    private static final String KEY_NUDGE_DATA = "nudgeData";
    private static final String KEY_SHOW_FRIENDS_SCREEN = "showFriendsScreen";
    private static final String KEY_ONLINE_FRIEND_DATA = "onlineFriendData";

    private static final String KEY_GAME_ID = "gameId";
    /**
     * Same value as KEY_MESSAGE; the nudge handler reads the message field through this constant.
     */
    private static final String KEY_MESSAGE_TEXT = "message";

    /**
     * Title and text templates. Every %NAME% is replaced with the sender's first name before
     * display.
     */
    private static final String NOTIF_TITLE = "Word Roll";
    private static final String START_GAME_NOTIF_TEXT = "%NAME% started a game with you. Play your turn!";
    private static final String MOVE_GAME_NOTIF_TEXT = "%NAME% has played their turn.";
    private static final String GAME_OVER_NOTIF_TEXT = "Your game just ended with %NAME%. Rematch Now";

    /**
     * Used by the rich game-over notifications. GAME_OVER_NOTIF_TEXT is used only by the plain
     * fallback in CheckAndShowGameOverNotif.
     */
    private static final String GAME_OVER_NOTIF_TEXT_VARIANT = "Your match with %NAME% has ended";
    private static final String GAME_OVER_NOTIF_TITLE_VARIANT = "Match Over!";
    private static final String NUDGE_TEXT = "has nudged you to play!";

    /**
     * Has no placeholder: both start-game handlers pass the sender's name separately as the title.
     */
    private static final String START_GAME_NOTIF_TEXT_V2 = "Challenged you to play";



    /**
     * Throws on malformed JSON, and the exception reaches ConsumeMessage's catch. The file write
     * has already happened by then, but no notification is shown.
     */
    public void CheckAndShowNotif(String data) throws Exception {
        // Nothing is shown if the user has disabled notifications for the app or the account is
        // locked. These early returns are not tracked.
        if(!NotificationManagerCompat. from(this). areNotificationsEnabled()){
            return;
        }

        if (CCPA.IsAccountLocked()){
            return;
        }

        JSONObject json = new JSONObject(data);

        //initialize experiments, do not remove the below line of code
        Experiment.SetContext(this);
        // Experiment state is loaded before dispatch because the online-friend handler reads a
        // chosen variant through Experiment.GetChosenVariant.
        Experiment.Get();

        // The branches form a priority order. A payload with both nudgeData and moveData shows
        // only the nudge, and a payload with none of these keys shows nothing.
        if (json.has(KEY_NUDGE_DATA)) {
            /*NUDGE PUSH*/
            String nudgeData = json.getString(KEY_NUDGE_DATA);
            // Each branch passes the nested value as a string, and the handler parses it again.
            CheckAndShowNudgeNotif(nudgeData);
        } else if (json.has(KEY_MOVE_DATA)) {
            /*MOVE PUSH*/
            String moveData = json.getString(KEY_MOVE_DATA);
            CheckAndShowMoveNotif(moveData);
        } else if (json.has(KEY_START_GAME_DATA)) {
            /*START GAME PUSH*/
            String gameData = json.getString(KEY_START_GAME_DATA);
            CheckAndShowStartGameNotif(gameData);
        } else if (json.has(KEY_GAME_OVER_DATA)) {
            String gameOverData = json.getString(KEY_GAME_OVER_DATA);
            CheckAndShowGameOverNotif(gameOverData);
        } else if (json.has(KEY_CHAT_NOTIF)) {
            String dataStr = json.getString(KEY_CHAT_NOTIF);
            CheckAndShowChatNotif(dataStr);
        } else if (json.has(KEY_FRIEND_DATA)) {
            String dataStr = json.getString(KEY_FRIEND_DATA);
            CheckAndShowAddFriendNotif(dataStr);
        } else if (json.has(KEY_ONLINE_FRIEND_DATA)) {
            String dataStr = json.getString(KEY_ONLINE_FRIEND_DATA);
            CheckAndShowOnlineFriendNotif(dataStr);
        } else if (json.has(KEY_TURN_BASED_GAME_DATA)){
            String dataStr = json.getString(KEY_TURN_BASED_GAME_DATA);
            CheckAndShowTurnBasedGameNotifs(dataStr);
        }
    }

    /**
     * Builds a nudge notification from a payload with gameId, message, senderRefId and name.
     * getString throws if any of them is missing, which sends control to the catch and a
     * "not_sent" counter.
     */
    private void CheckAndShowNudgeNotif(String data){
        try {
            String nudgeText = NUDGE_TEXT;

            Bundle bundle = new Bundle();
            JSONObject json = new JSONObject(data);
            String gameId = json.getString(KEY_GAME_ID);
            String message = json.getString(KEY_MESSAGE_TEXT);
            String senderRefId = json.getString(KEY_SENDER_REFID_STRING);
            String senderName = json.getString("name");



            // Tapping the notification opens this game's board. The track_* extras describe the
            // click for tracking (kind, phase, game, outcome, and so on).
            bundle.putString(KEY_SHOW_GAMEBOARD, gameId);
            bundle.putString("track_k", "push");
            bundle.putString("track_p", "click");
            bundle.putString("track_c", gameId);
            bundle.putString("track_o", "nudge");
            bundle.putString("track_f", "");
            bundle.putString("track_g", "player");
            bundle.putString("track_s", "text");

            int iconLargeId = getResources().getIdentifier("icon_large", "drawable", getPackageName());
            BitmapFactory.decodeResource(getResources(), iconLargeId);

            int consecutiveId = 0;
            Notification notification = null;
            String channelId =  "WordBingo";
            // The channel id switches from the default to the second channel when the
            // notification-channel experiment is enabled. The same switch is repeated in most
            // handlers.
            if (Util.IsExpNotifChannelsEnabled()){
                channelId = "WordBingoChannel1";
            }

            JSONObject refData = new JSONObject();
            // The sender's id is passed to the rich notification builder as refData.
            refData.put("refId", senderRefId);

            // Shows the fixed nudge text under the sender's name. The message field read above is
            // not used in the notification.
            notification = (new GameNudgeNotif()).CreateLocalNotification(this, 0, senderName, nudgeText, "in.mellavo.wordbingo", bundle, channelId, refData);

            // The notify id is derived from the channel id and 0 in every handler here. Repeated
            // posts on the same channel may therefore replace one another, depending on
            // Util.GetNotifyId.
            Util.GetNotificationManager().notify(Util.GetNotifyId(channelId, consecutiveId), notification);
            SendPushNotifSentTracking(gameId, "nudge", "player", "", "text");
        }catch (Exception e){
            e.printStackTrace();
            Util.LogException(e);

            // The catch records a failed send with outcome "nudge" so that failures are counted as
            // well as successes.
            Track.trackCounterImmediate("push", "not_sent", "", "nudge", "", "player", "text", "", "");
        }
    }
    /**
     * Shows a move or pass notification from one of three payload shapes: one with both player
     * metas, a flat shape keyed by "Id", or the turn-based shape with gameToLaunch.
     */
    private void CheckAndShowMoveNotif(String data){
        try {

            Bundle bundle = new Bundle();
            String gameId = "", senderRefId = "", senderName = "", lastWordPlayed = "", roundNumber = "", roundNo = "";
            int roundNoInt = -1;
            JSONObject json = new JSONObject(data);
            Boolean shouldSendSilent = false;
            // messageType is filled only by the turn-based shape. The first two shapes leave it ""
            // and therefore always end with the plain text notification.
            String notifText = "", messageType = "", wordScore = "";

            if (json.has(KEY_PLAYER_META) && json.has(KEY_OPPONENT_PLAYER_META)){
                gameId = json.getString(KEY_ID);
                roundNoInt = json.getInt(KEY_ROUND_NO);
                String myRefId = User.get().getRefId();
                String myMetaStr = json.getString(KEY_PLAYER_META);
                String oppMetaStr = json.getString(KEY_OPPONENT_PLAYER_META);
                JSONObject myMeta = new JSONObject(myMetaStr);
                JSONObject oppMeta = new JSONObject(oppMetaStr);

                String senderId = json.getString(KEY_PLAYER_ID);
                // The sender is the player other than this user. If the payload's pid equals this
                // user's refId, the sender details come from "opm"; otherwise they come from "pm".
                // For example, with refId "A" and pid "A", the name is read from opm.
                if (myRefId.equals(senderId)){
                    senderName = oppMeta.getString(KEY_NAME);
                    senderRefId = oppMeta.getString(KEY_PLAYER_ID);
                }else{
                    senderName = myMeta.getString(KEY_NAME);
                    senderRefId = myMeta.getString(KEY_PLAYER_ID);
                }

                lastWordPlayed = json.getString(KEY_LWP);
                // roundNo is the string form of RoundNo and is used only for pass detection.
                // roundNoInt comes from "rn" and chooses the screen to open.
                roundNo = json.getString(KEY_LWRP);

                notifText = (MOVE_GAME_NOTIF_TEXT_VARIANT).replace("%NAME%", Util.GetStringWithElipsisAfterLength(Util.GetFirstName(senderName), 15));

            } else if (json.has(KEY_ID_ALT)){
                gameId = json.getString(KEY_ID_ALT);
                roundNoInt = json.getInt(KEY_ROUND_NO_ALT);
                senderName = json.getString(KEY_NAME_ALT);
                senderRefId = json.getString(KEY_PLAYER_ID_ALT);
                lastWordPlayed = json.getString(KEY_LWP);
                roundNo = json.getString(KEY_LWRP);
                notifText = MOVE_GAME_NOTIF_TEXT_VARIANT.replace("%NAME%", Util.GetStringWithElipsisAfterLength(Util.GetFirstName(senderName), 15));
            } else{
                /*Turn Based Game*/

                gameId = json.getString(KEY_GAME_TO_LAUNCH);
                roundNumber = json.getString(KEY_ROUND_NUMBER);
                // Integer.parseInt throws NumberFormatException on a non-numeric roundNumber,
                // which lands in the catch and is counted as not_sent.
                roundNoInt = Integer.parseInt(roundNumber);
                senderName = json.getString(KEY_SENDER_NAME);
                senderRefId = json.getString(KEY_SENDER_REFID);
                lastWordPlayed = json.getString(KEY_WORD_PLAYED);
                roundNo = json.getString(KEY_SENDER_ROUND_NUMBER);
                notifText = MOVE_GAME_NOTIF_TEXT_VARIANT.replace("%NAME%", Util.GetStringWithElipsisAfterLength(Util.GetFirstName(senderName), 15));
                messageType = json.getString(KEY_TURN_NOTIF_TYPE);
                wordScore = json.getString(KEY_WORD_SCORE);
                shouldSendSilent = json.getBoolean(KEY_SEND_SILENT);
            }

            // A silent turn-based move posts nothing and records no tracking.
            if (shouldSendSilent){
                return;
            }

            bundle.putString("track_k", "push");
            bundle.putString("track_p", "click");
            bundle.putString("track_c", gameId);

            // A positive round opens the game board; round 0 or below opens the home screen. For
            // example, rn=3 puts showGameboard, and rn=0 puts showHomeScreen.
            if (roundNoInt > 0){
                bundle.putString(KEY_SHOW_GAMEBOARD, gameId);
            }else{
                bundle.putString(KEY_SHOW_HOME_SCREEN, gameId);
            }

            String outcome = "turn";
            // It is a pass only when no word was played and the round string is exactly "-1". An
            // empty word with any other round still counts as a turn.
            if (lastWordPlayed.equals("") && roundNo.equals("-1")){
                outcome = "pass";
                bundle.putString("track_o", "pass");
            }else{
                bundle.putString("track_o", "turn");
            }

            bundle.putString("track_g", "player");
            bundle.putString("track_s", "text");
            bundle.putString("track_f", messageType);

            // The sender's image is requested before building, with an empty second argument. Its
            // effect on the rich builder depends on Util.
            Util.GetPlayerImage(this, senderRefId, "");

            Notification notification = null;
            String textType = "text";

            String channelId =  "WordBingo";
            if (Util.IsExpNotifChannelsEnabled()){
                channelId = "WordBingoChannel1";
            }
            // A lagging-turn message with a word gets the rich turn notification with the word and
            // score in refData. A leading-turn message is dropped without posting or tracking.
            // Every other type falls through to the plain text builder.
            if (messageType.equals("laggingTurnNotif") && !lastWordPlayed.equals("")) {

                JSONObject refData = new JSONObject();
                refData.put("refId", senderRefId);
                refData.put("wordPlayed", lastWordPlayed);
                refData.put("wordScore", wordScore);

                notification = (new GameTurnNotif()).CreateLocalNotification(this, 0, senderName, notifText, "in.mellavo.wordbingo", bundle, channelId, refData);
            } else if (messageType.equals("leadingTurnNotif")) {
                //do-nothing
                return;
            }
            // A null notification means no rich notification was built, so the plain text
            // notification with the app icon is used. textType records which kind was posted for
            // tracking.
            if (notification == null){
                int iconLargeId = getResources().getIdentifier("icon_large", "drawable", getPackageName());
                Bitmap largeIconBitmap = BitmapFactory.decodeResource(getResources(), iconLargeId);
                notification = NotificationBuilder.CreatePushTextNotif(this, 0, NOTIF_TITLE, notifText, notifText, "in.mellavo.wordbingo", "icon_small", largeIconBitmap, -1, true, true, true, bundle, channelId);
            } else {
                textType = "image";
            }

            Util.GetNotificationManager().notify(Util.GetNotifyId(channelId, 0), notification);
            SendPushNotifSentTracking(gameId, outcome, "player", messageType, textType);
        }catch (Exception e){
            e.printStackTrace();
            Util.LogException(e);

            Track.trackCounterImmediate("push", "not_sent", "", "turn", "", "player", "text", "", "");
        }
    }

    /**
     * Shows a game-over notification from either the meta shape or the flat "Id"/"Nm" shape. The
     * sender name is chosen by the same refId comparison as in the move handler.
     */
    private void CheckAndShowGameOverNotif(String data){
        try {
            Bundle bundle = new Bundle();
            JSONObject json = new JSONObject(data);
            String gameId;
            String senderRefId = "";
            String senderName;


            if (json.has(KEY_PLAYER_META) && json.has(KEY_OPPONENT_PLAYER_META)){
                User user = User.get();
                gameId = json.getString(KEY_ID);
                String myRefId = user.getRefId();
                String myMetaStr = json.getString(KEY_PLAYER_META);
                String oppMetaStr = json.getString(KEY_OPPONENT_PLAYER_META);
                JSONObject myMeta = new JSONObject(myMetaStr);
                JSONObject oppMeta = new JSONObject(oppMetaStr);

                String senderId = json.getString(KEY_PLAYER_ID);

                // If this user is the pid player, the opponent meta's name is shown; otherwise the
                // "pm" meta's name is shown.
                if (myRefId.equals(senderId)){
                    senderName = oppMeta.getString(KEY_NAME);
                }else{
                    senderName = myMeta.getString(KEY_NAME);
                }
            } else{
                gameId = json.getString(KEY_ID_ALT);
                senderName = json.getString(KEY_NAME_ALT);

            }

            // senderRefId is read from "pid" in either shape when present and stays "" otherwise.
            // In the meta shape this is the raw pid, not the id taken from the chosen meta.
            if (json.has(KEY_PLAYER_ID)){
                senderRefId = json.getString(KEY_PLAYER_ID);
            }

            // The plain fallback text is prepared ahead of time and is used only if the rich
            // builder below returns null.
            String gameOverText = GAME_OVER_NOTIF_TEXT.replace("%NAME%", Util.GetFirstName(senderName));

            bundle.putString(KEY_SHOW_GAMEBOARD, gameId);
            bundle.putString("track_k", "push");
            bundle.putString("track_p", "click");
            bundle.putString("track_c", gameId);
            bundle.putString("track_o", "end");
            bundle.putString("track_f", "");
            bundle.putString("track_g", "player");
            bundle.putString("track_s", "text");


            int iconLargeId = getResources().getIdentifier("icon_large", "drawable", getPackageName());
            Bitmap largeIconBitmap = BitmapFactory.decodeResource(getResources(), iconLargeId);

            Notification notification = null;
            String channelId =  "WordBingo";
            if (Util.IsExpNotifChannelsEnabled()){
                channelId = "WordBingoChannel1";
            }

            JSONObject refData = new JSONObject();
            refData.put("refId", senderRefId);

            // The rich game-over notification uses the "Match Over!" title and the variant text
            // with the sender's first name.
            notification = (new BotGameOverNotif()).CreateLocalNotification(this, 0, GAME_OVER_NOTIF_TITLE_VARIANT, GAME_OVER_NOTIF_TEXT_VARIANT.replace("%NAME%", Util.GetFirstName(senderName)), "in.mellavo.wordbingo", bundle, channelId, refData);

            if (notification == null) {
                notification = NotificationBuilder.CreatePushTextNotif(this, 0, NOTIF_TITLE, gameOverText, gameOverText, "in.mellavo.wordbingo", "icon_small", largeIconBitmap, -1, true, true, true, bundle, channelId);
            }

            Util.GetNotificationManager().notify(Util.GetNotifyId(channelId, 0), notification);
            // Tracked as "text" whichever builder produced the notification.
            SendPushNotifSentTracking(gameId, "end", "player", "", "text");
        }catch (Exception e){
            e.printStackTrace();
            Util.LogException(e);

            Track.trackCounterImmediate("push", "not_sent", "", "end", "", "player", "text", "", "");
        }
    }
    /**
     * Shows a new-game challenge. The game id, sender name and sender refId are chosen the same
     * way as in the move handler, with the "Id"/"Nm"/"Pid" keys as the fallback shape.
     */
    private void CheckAndShowStartGameNotif(String data){
        try {
            Bundle bundle = new Bundle();
            JSONObject json = new JSONObject(data);
            String gameId;
            String senderRefId;
            String senderName;

            if (json.has(KEY_PLAYER_META) && json.has(KEY_OPPONENT_PLAYER_META)){
                gameId = json.getString(KEY_ID);
                String myRefId = User.get().getRefId();
                String myMetaStr = json.getString(KEY_PLAYER_META);
                String oppMetaStr = json.getString(KEY_OPPONENT_PLAYER_META);
                JSONObject myMeta = new JSONObject(myMetaStr);
                JSONObject oppMeta = new JSONObject(oppMetaStr);

                String senderId = json.getString(KEY_PLAYER_ID);
                // If this user's refId equals pid, the challenger is the opponent meta; otherwise
                // it is the "pm" meta.
                if (myRefId.equals(senderId)){
                    senderName = oppMeta.getString(KEY_NAME);
                    senderRefId = oppMeta.getString(KEY_PLAYER_ID);
                }else{
                    senderName = myMeta.getString(KEY_NAME);
                    senderRefId = myMeta.getString(KEY_PLAYER_ID);
                }

            } else{
                gameId = json.getString(KEY_ID_ALT);
                senderName = json.getString(KEY_NAME_ALT);
                senderRefId = json.getString(KEY_PLAYER_ID_ALT);
            }

            START_GAME_NOTIF_TEXT.replace("%NAME%", Util.GetStringWithElipsisAfterLength(Util.GetFirstName(senderName), 15));

            bundle.putString(KEY_SHOW_GAMEBOARD, gameId);
            bundle.putString("track_k", "push");
            bundle.putString("track_p", "click");
            bundle.putString("track_c", gameId);
            bundle.putString("track_o", "new_game");
            bundle.putString("track_f", "");
            bundle.putString("track_g", "player");
            bundle.putString("track_s", "text");

            Util.GetPlayerImage(this, senderRefId, "");
            Notification notification = null;
            String textType = "text";

            String channelId =  "WordBingo";
            if (Util.IsExpNotifChannelsEnabled()){
                channelId = "WordBingoChannel1";
            }

            JSONObject refData = new JSONObject();
            refData.put("refId", senderRefId);

            // The rich start notification is titled with the full sender name and uses the fixed
            // challenge text.
            notification = (new GameStartNotif()).CreateLocalNotification(this, 0, senderName, START_GAME_NOTIF_TEXT_V2, "in.mellavo.wordbingo", bundle, channelId, refData);

            if (notification == null){
                int iconLargeId = getResources().getIdentifier("icon_large", "drawable", getPackageName());
                Bitmap largeIconBitmap = BitmapFactory.decodeResource(getResources(), iconLargeId);
                notification = NotificationBuilder.CreatePushTextNotif(this, 0, NOTIF_TITLE, START_GAME_NOTIF_TEXT_V2, START_GAME_NOTIF_TEXT_V2, "in.mellavo.wordbingo", "icon_small", largeIconBitmap, -1, true, true, true, bundle, channelId);
            } else {
                textType = "image";
            }

            Util.GetNotificationManager().notify(Util.GetNotifyId(channelId,0), notification);
            SendPushNotifSentTracking(gameId, "new_game", "player", "", textType);

        }catch (Exception e){
            e.printStackTrace();
            Util.LogException(e);
            Track.trackCounterImmediate("push", "not_sent", "", "new_game", "", "player", "text", "", "");
        }
    }


    /**
     * Shows a chat notification unless the sender is muted. The mute list is read from the saved
     * chat-manager file under scriptsData.ChatManager.mutedPlayersList.
     */
    private void CheckAndShowChatNotif(String dataStr) {
        try {
            JSONObject json = new JSONObject(dataStr);
            String senderRefId = json.getString(KEY_SENDER_REFID);
            try {
                String chatsManagerDataJson = Util.ReadFileContents(this, "chatsManager.dat", false);
                // An empty file means no mute list, and the notification proceeds.
                if (!chatsManagerDataJson.equals("")) {
                    JSONObject chatManager = new JSONObject(chatsManagerDataJson);
                    chatManager = chatManager.getJSONObject("scriptsData");
                    chatManager = chatManager.getJSONObject("ChatManager");

                    if (chatManager.has("mutedPlayersList")) {

                        JSONArray mutedPlayerList = chatManager.getJSONArray("mutedPlayersList");

                        for (int i = 0; i < mutedPlayerList.length(); i++) {

                            // A sender found in the mute list ends the method with nothing posted
                            // and no tracking.
                            if (mutedPlayerList.getString(i).equals(senderRefId)) {
                                return;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Util.LogException(ex);
            }

            Bundle bundle = new Bundle();
            String message = json.getString("notifText");
            bundle.putString(KEY_SHOW_CHAT_SENDER_GAMEBOARD, senderRefId);
            bundle.putString("track_k", "push");
            bundle.putString("track_p", "click");
            bundle.putString("track_c", "");
            bundle.putString("track_o", "chat");
            bundle.putString("track_f", "");
            bundle.putString("track_g", "player");
            bundle.putString("track_s", "text");

            // Sender Name and Message Text
            String[] messageParts = message.split(":", 2);
            String senderName = messageParts.length > 1 ? messageParts[0].trim() : "";
            String messageText = messageParts[messageParts.length - 1].trim();


            int iconLargeId = getResources().getIdentifier("icon_large", "drawable", getPackageName());
            Bitmap largeIconBitmap = BitmapFactory.decodeResource(getResources(), iconLargeId);

            Notification notification = null;
            String channelId =  "WordBingo";
            if (Util.IsExpNotifChannelsEnabled()){
                channelId = "WordBingoChannel1";
            }

            JSONObject refData = new JSONObject();
            // Chat passes the sender under "syncId", unlike the game handlers, which use "refId".
            refData.put("syncId", senderRefId);

            String title = "{OPP_NAME} sent you a message";
            // With no colon in notifText, the name is empty and the title begins with a space.
            title = title.replace("{OPP_NAME}", senderName);
            notification = (new ChatLocalNotification()).CreateLocalNotification(this, 0, title, messageText, "in.mellavo.wordbingo", bundle, channelId, refData);

            if (notification == null){

                // The fallback shows the unsplit notifText under a fixed title.
                String newNotifMessage = json.getString("notifText");
                notification = NotificationBuilder.CreatePushTextNotif(this, 0, "New Message!", newNotifMessage, newNotifMessage, "in.mellavo.wordbingo", "icon_small", largeIconBitmap, -1, true, true, true, bundle, channelId);
            }

            Util.GetNotificationManager().notify(Util.GetNotifyId(channelId, 0), notification);
            // Chat has no game id, so the first tracking argument is "".
            SendPushNotifSentTracking("", "chat", "player", "", "text");
        } catch (Exception ex) {
            ex.printStackTrace();
            Util.LogException(ex);
            Track.trackCounterImmediate("push", "not_sent", "", "chat", "", "player", "text", "", "");
        }
    }

    /**
     * Shows a friend-added notification. The title and text come directly from the payload, and
     * syncId chooses the friend to highlight on the friends screen.
     */
    private void CheckAndShowAddFriendNotif(String dataStr) {
        try {
            JSONObject json = new JSONObject(dataStr);
            String friendId = json.getString("syncId");
            String title = json.getString("title");
            String notifText = json.getString("message");
            Bundle bundle = new Bundle();
            bundle.putString(KEY_SHOW_FRIENDS_SCREEN, friendId);
            bundle.putString("track_k", "push");
            bundle.putString("track_p", "click");
            bundle.putString("track_c", "");
            bundle.putString("track_o", "add_friend");
            bundle.putString("track_f", "");
            // Here track_g, and the tracking target below, carry the friend's syncId instead of
            // "player". The failure counter in the catch still uses "player".
            bundle.putString("track_g", friendId);
            bundle.putString("track_s", "text");

            int iconLargeId = getResources().getIdentifier("icon_large", "drawable", getPackageName());
            Bitmap largeIconBitmap = BitmapFactory.decodeResource(getResources(), iconLargeId);

            Notification notification = null;
            String channelId =  "WordBingo";
            if (Util.IsExpNotifChannelsEnabled()){
                channelId = "WordBingoChannel1";
            }

            JSONObject refData = new JSONObject();
            refData.put("refId", friendId);
            notification = (new FriendAddedNotif()).CreateLocalNotification(this, 0, title, notifText, "in.mellavo.wordbingo", bundle, channelId, refData);

            if (notification == null){
                notification = NotificationBuilder.CreatePushTextNotif(this, 0, title, notifText, notifText, "in.mellavo.wordbingo", "icon_small", largeIconBitmap,  -1, true, true, true, bundle, channelId);
            }

            Util.GetNotificationManager().notify(Util.GetNotifyId(channelId, 0), notification);
            SendPushNotifSentTracking("", "add_friend", friendId, "", "text");
        } catch (Exception ex) {
            ex.printStackTrace();
            Util.LogException(ex);
            Track.trackCounterImmediate("push", "not_sent", "", "add_friend", "", "player", "text", "", "");
        }
    }

    /**
     * Shows a friend-online notification unless the "add_friends_opts" experiment chose variant
     * "0". That check runs before the payload is parsed.
     */
    private void CheckAndShowOnlineFriendNotif(String dataStr) {
        try {

            if(Experiment.GetChosenVariant("add_friends_opts").equals("0")){
                return;
            }

            JSONObject json = new JSONObject(dataStr);
            String friendId = json.getString("syncId");
            String title = json.getString("title");
            String notifText = json.getString("message");
            Bundle bundle = new Bundle();
            bundle.putString(KEY_SHOW_FRIENDS_SCREEN, friendId);
            bundle.putString("track_k", "push");
            bundle.putString("track_p", "click");
            bundle.putString("track_c", "");
            bundle.putString("track_o", "friend_online");
            bundle.putString("track_f", "");
            bundle.putString("track_g", friendId);
            bundle.putString("track_s", "image");

            int iconLargeId = getResources().getIdentifier("icon_large", "drawable", getPackageName());
            Bitmap largeIconBitmap = BitmapFactory.decodeResource(getResources(), iconLargeId);

            // This handler always uses the second channel id, regardless of the channel
            // experiment, and passes no refData.
            String channelId =  "WordBingoChannel1";
            Notification notification = (new OnlineFriendNotif()).CreateLocalNotification(this, 0, title, notifText, "in.mellavo.wordbingo", bundle, channelId, null);

            if (notification == null){
                notification = NotificationBuilder.CreatePushTextNotif(this, 0, title, notifText, notifText, "in.mellavo.wordbingo", "icon_small", largeIconBitmap,  -1, true, true, true, bundle, channelId);
            }

            Util.GetNotificationManager().notify(Util.GetNotifyId(channelId, 0), notification);
            // Tracked as "image" whichever builder produced the notification, matching track_s
            // above.
            SendPushNotifSentTracking("", "friend_online", friendId, "", "image");
        } catch (Exception ex) {
            ex.printStackTrace();
            Util.LogException(ex);
            Track.trackCounterImmediate("push", "not_sent", "", "friend_online", "", "player", "text", "", "");
        }
    }

    /**
     * Records a successful post. The arguments are reordered into Track's slots: game id, outcome,
     * experiment or message type, target, and text or image, with the last two slots empty.
     */
    private void SendPushNotifSentTracking(String gameRefid, String outcome, String target, String experimentUsed, String messageType){
        Track.trackCounterImmediate("push", "sent", gameRefid, outcome, experimentUsed, target, messageType, "", "");
    }


    /**
     * Shows a turn based game notification chosen by its push notif type
     * @param data
     */
    private void CheckAndShowTurnBasedGameNotifs(String data) {
        // Errors here are only logged, and no not_sent counter is recorded for turn-based
        // payloads. A missing pushNotifType, or any value other than 1 to 4, shows nothing.
        try {
            JSONObject json = new JSONObject(data);
            if (json.has(KEY_TURN_BASED_PUSH_NOTIF_TYPE)){
                int pushNotifType = json.getInt(KEY_TURN_BASED_PUSH_NOTIF_TYPE);

                if (pushNotifType == 1) {
                    /*MOVE PUSH*/
                    ShowTurnBasedGameMoveNotif(json);
                } else if (pushNotifType == 2) {
                    /*NUDGE PUSH*/
                    ShowTurnBasedGameNudgeNotif(json);
                } else if (pushNotifType == 3) {
                    /*GAME OVER PUSH*/
                    ShowTurnBasedGameOverNotif(json);
                } else if (pushNotifType == 4) {
                    /*NEW GAME STARTED PUSH*/
                    ShowTurnBasedGameStartNotif(json);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Util.LogException(ex);
        }
    }
    /**
     * Declares JSONException rather than catching it. A missing uId, sender field or moveType
     * reaches the caller's catch and posts nothing.
     */
    private void ShowTurnBasedGameMoveNotif(JSONObject json) throws JSONException {
        String uId = json.getString(KEY_UID);
        String senderId = json.getString(KEY_PVP_GAME_SENDER_REFID);
        String senderName = json.getString(KEY_PVP_GAME_SENDER_NAME);
        String wordPlayed = "";
        int wordScore = 0;
        // The word and score are optional and default to "" and 0. Only an explicit score of -1
        // with no word counts as a pass.
        if (json.has(KEY_WORD_PLAYED)){
            wordPlayed = json.getString(KEY_WORD_PLAYED);
        }
        if (json.has(KEY_WORD_SCORE)){
            wordScore = json.getInt(KEY_WORD_SCORE);
        }


        String notifText = MOVE_GAME_NOTIF_TEXT_VARIANT.replace("%NAME%", Util.GetStringWithElipsisAfterLength(Util.GetFirstName(senderName), 15));

        Bundle bundle = new Bundle();
        bundle.putString(KEY_SHOW_GAMEBOARD, uId);
        bundle.putString("track_k", "push");
        bundle.putString("track_p", "click");
        bundle.putString("track_c", uId);

        String outcome = "turn";
        if (wordPlayed.equals("") && wordScore == -1){
            outcome = "pass";
            bundle.putString("track_o", "pass");
        }else{
            bundle.putString("track_o", "turn");
        }

        bundle.putString("track_g", "player");
        bundle.putString("track_s", "text");
        // This handler always tags the click as a lagging-turn notification, whatever the move
        // type.
        bundle.putString("track_f", "laggingTurnNotif");
        Notification notification = null;

        String channelId =  "WordBingo";
        if (Util.IsExpNotifChannelsEnabled()){
            channelId = "WordBingoChannel1";
        }

        JSONObject refData = new JSONObject();
        refData.put("refId", senderId);
        refData.put("wordPlayed", wordPlayed);
        refData.put("wordScore", wordScore);

        // moveType 1 tries the rich turn notification and falls back to plain text titled with the
        // sender's name. Any other moveType uses plain text under the fixed app title.
        int moveType = json.getInt(KEY_MOVE_TYPE);
        if (moveType == 1 ) {
            notification = (new GameTurnNotif()).CreateLocalNotification(this, 0, senderName, notifText, "in.mellavo.wordbingo", bundle, channelId, refData);
            if (notification == null){
                int iconLargeId = getResources().getIdentifier("icon_large", "drawable", getPackageName());
                Bitmap largeIconBitmap = BitmapFactory.decodeResource(getResources(), iconLargeId);
                notification = NotificationBuilder.CreatePushTextNotif(this, 0, senderName, notifText, notifText, "in.mellavo.wordbingo", "icon_small", largeIconBitmap, -1, true, true, true, bundle, channelId);
            }
            // Tracking happens before notify in both branches. The rich branch reports "image"
            // even when the plain fallback was used.
            SendPushNotifSentTracking(uId, outcome, "player", "laggingTurnNotif", "image");
        }
        else {
            int iconLargeId = getResources().getIdentifier("icon_large", "drawable", getPackageName());
            Bitmap largeIconBitmap = BitmapFactory.decodeResource(getResources(), iconLargeId);
            notification = NotificationBuilder.CreatePushTextNotif(this, 0, NOTIF_TITLE, notifText, notifText, "in.mellavo.wordbingo", "icon_small", largeIconBitmap, -1, true, true, true, bundle, channelId);
            SendPushNotifSentTracking(uId, outcome, "player", "laggingTurnNotif", "text");
        }
        Util.GetNotificationManager().notify(Util.GetNotifyId(channelId, 0), notification);
    }
    /**
     * Shows a turn-based nudge. Unlike the move handler, it catches its own exceptions, logging
     * them without a not_sent counter.
     */
    private void ShowTurnBasedGameNudgeNotif(JSONObject json) {
        try {

            Bundle bundle = new Bundle();
            // This empty game board value is replaced below once uId has been read.
            String gameString = "";
            bundle.putString(KEY_SHOW_GAMEBOARD, gameString);

            /*"uId": (string),
            "senderName": (string),
            "senderRefid": (string)*/
            String uId = json.getString(KEY_UID);
            String senderId = json.getString(KEY_PVP_GAME_SENDER_REFID);
            String senderName = json.getString(KEY_PVP_GAME_SENDER_NAME);

            String nudgeText = NUDGE_TEXT;

            bundle.putString(KEY_SHOW_GAMEBOARD, uId);
            bundle.putString("track_k", "push");
            bundle.putString("track_p", "click");
            bundle.putString("track_c", uId);
            bundle.putString("track_o", "nudge");
            bundle.putString("track_f", "");
            bundle.putString("track_g", "player");
            bundle.putString("track_s", "text");

            String channelId =  "WordBingo";
            if (Util.IsExpNotifChannelsEnabled()){
                channelId = "WordBingoChannel1";
            }

            JSONObject refData = new JSONObject();
            refData.put("refId", senderId);

            // Titled with the sender's name. If the rich builder returns null, the fallback keeps
            // the same title and nudge text.
            Notification notification = (new GameNudgeNotif()).CreateLocalNotification(this, 0, senderName, nudgeText, "in.mellavo.wordbingo", bundle, channelId, refData);
            if (notification == null){

                int iconLargeId = getResources().getIdentifier("icon_large", "drawable", getPackageName());
                Bitmap largeIconBitmap = BitmapFactory.decodeResource(getResources(), iconLargeId);
                notification = NotificationBuilder.CreatePushTextNotif(this, 0, senderName, nudgeText, nudgeText, "in.mellavo.wordbingo", "icon_small", largeIconBitmap, -1, true, true, true, bundle, channelId);
            }
            Util.GetNotificationManager().notify(Util.GetNotifyId(channelId, 0), notification);
            SendPushNotifSentTracking(uId, "nudge", "player", "", "text");
        }catch (Exception ex){
            ex.printStackTrace();
            Util.LogException(ex);
        }
    }
    /**
     * Shows a turn-based game-over notification. Unlike the move and nudge variants, its bundle
     * carries only tracking extras and no game board key.
     */
    private void ShowTurnBasedGameOverNotif(JSONObject json) {
        try {

            Bundle bundle = new Bundle();

            String uId = json.getString(KEY_UID);
            String senderId = json.getString(KEY_PVP_GAME_SENDER_REFID);
            String senderName = json.getString(KEY_PVP_GAME_SENDER_NAME);

            Notification notification = null;
            String channelId =  "WordBingo";
            if (Util.IsExpNotifChannelsEnabled()){
                channelId = "WordBingoChannel1";
            }

            bundle.putString("track_k", "push");
            bundle.putString("track_p", "click");
            bundle.putString("track_c", uId);
            bundle.putString("track_o", "end");
            bundle.putString("track_f", "");
            bundle.putString("track_g", "player");
            bundle.putString("track_s", "text");

            JSONObject refData = new JSONObject();
            refData.put("refId", senderId);

            // The rich version uses the variant title and first name. The fallback is titled with
            // the full sender name and puts the full name into the text.
            notification = (new BotGameOverNotif()).CreateLocalNotification(this, 0, GAME_OVER_NOTIF_TITLE_VARIANT, GAME_OVER_NOTIF_TEXT_VARIANT.replace("%NAME%", Util.GetFirstName(senderName)), "in.mellavo.wordbingo", bundle, channelId, refData);
            if (notification == null){

                int iconLargeId = getResources().getIdentifier("icon_large", "drawable", getPackageName());
                Bitmap largeIconBitmap = BitmapFactory.decodeResource(getResources(), iconLargeId);
                String gameOverText = GAME_OVER_NOTIF_TEXT_VARIANT.replace("%NAME%", senderName);
                notification = NotificationBuilder.CreatePushTextNotif(this, 0, senderName, gameOverText, gameOverText, "in.mellavo.wordbingo", "icon_small", largeIconBitmap, -1, true, true, true, bundle, channelId);
            }


            Util.GetNotificationManager().notify(Util.GetNotifyId(channelId, 0), notification);
            SendPushNotifSentTracking(uId, "end", "player", "", "text");
        }catch (Exception ex){
            ex.printStackTrace();
            Util.LogException(ex);
        }
    }
    /**
     * Shows a turn-based new-game challenge. Its bundle carries only tracking extras and no
     * screen-routing key.
     */
    private void ShowTurnBasedGameStartNotif(JSONObject json) {
        try {

            String uId = json.getString(KEY_UID);
            Notification notification = null;
            Bundle bundle = new Bundle();
            bundle.putString("track_k", "push");
            bundle.putString("track_p", "click");
            bundle.putString("track_c", uId);
            bundle.putString("track_o", "new_game");
            bundle.putString("track_f", "");
            bundle.putString("track_g", "player");
            bundle.putString("track_s", "text");

            String senderRefId = json.getString(KEY_PVP_GAME_SENDER_REFID);
            String senderName = json.getString(KEY_PVP_GAME_SENDER_NAME);

            JSONObject refData = new JSONObject();
            refData.put("refId", senderRefId);

            String channelId =  "WordBingo";
            if (Util.IsExpNotifChannelsEnabled()){
                channelId = "WordBingoChannel1";
            }

            // Titled with the sender's name and the fixed challenge text. The plain fallback uses
            // the same title and text.
            notification = (new GameStartNotif()).CreateLocalNotification(this, 0, senderName, START_GAME_NOTIF_TEXT_V2, "in.mellavo.wordbingo", bundle, channelId, refData);

            if (notification == null){
                int iconLargeId = getResources().getIdentifier("icon_large", "drawable", getPackageName());
                Bitmap largeIconBitmap = BitmapFactory.decodeResource(getResources(), iconLargeId);

                notification = NotificationBuilder.CreatePushTextNotif(this, 0, senderName, START_GAME_NOTIF_TEXT_V2, START_GAME_NOTIF_TEXT_V2, "in.mellavo.wordbingo", "icon_small", largeIconBitmap, -1, true, true, true, bundle, channelId);
            }

            Util.GetNotificationManager().notify(Util.GetNotifyId(channelId, 0), notification);
            // Always tracked as "image", even if the plain fallback was posted.
            SendPushNotifSentTracking(uId, "new_game", "player", "", "image");
        }catch (Exception ex){
            ex.printStackTrace();
            Util.LogException(ex);
        }
    }

}
