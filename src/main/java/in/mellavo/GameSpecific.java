/*
 * Bridges native events to the Unity game. It sends calls to Unity at once, or writes them to a
 * persisted queue while the activity is not visible, posts a local notification after an update,
 * and tracks background time to decide whether the game should restart. AppActivity.isVisible
 * chooses between sending and queueing. backgroundTime is written by onStop and onDestroy and read
 * by shouldGameRestart. Resume and pause are forwarded to PSPNGameSpecific.
 */
package in.mellavo;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zenbevio.androidnotifications.NotificationBuilder;
import com.zenbevio.androidnotifications.UnityNotificationManager;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

import in.mellavo.common.PSUtil;

import java.util.Arrays;
import java.util.HashSet;

import library.Track;
import library.WriteableCallBackInfo;

import org.json.JSONException;
import org.json.JSONObject;

import velvinix.Util;

public class GameSpecific {
    public final static String TRACK_DT_AUTO_UPDATE = "dt_auto_update";
    /**
     * Timestamp from PSUtil taken when the app went to the background; 0 means none has been
     * recorded.
     */
    private static long backgroundTime;

    public static long getAppLaunchTime() {
        return AppActivity.getAppLaunchTime();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    //this calls unityutils to update user consent status
    public static void UpdateUserConsentStatus(boolean consent, String data) throws JSONException {
        Log.d("WORDROLL", "CCPA: DATA_PRIVACY: CONSENT: sending consent data to game " + consent + "$" + data);
        // Both branches send "consent$data", so true and "x" give "true$x". When visible, the
        // value goes as an UpdateUserConsent command through HandleBridgeCall. Otherwise it goes
        // through sendCallBack, and because NativeCallbackHandler.UpdateUserConsent is in the
        // queue set it is written to the queue instead of being sent.
        if (AppActivity.isVisible) {
            String jdata = consent + "$" + data;
            String classNameString = "NativeCallbackHandler";
            String methodNameString = "HandleBridgeCall";
            String command = "UpdateUserConsent";
            JSONObject obj = Util.GetCallbackToUnityData(jdata, command);
            Util.SendCallbackToUnity(classNameString, methodNameString, obj.toString());
        } else {
            String consentToGame =  consent + "$" + data;
            String className = "NativeCallbackHandler";
            String methodNameString = "UpdateUserConsent";
            sendCallBack(className, methodNameString, consentToGame);
        }

    }

    public static void updateUserPrivacyDataFromDart(String userPrivacyData) {
        String classNameString = "NativeCallbackHandler";
        String methodNameString = "HandleBridgeCall";
        String commandNameString = "SendDataToCCPAv3";
        String data = userPrivacyData;
        JSONObject obj = Util.GetCallbackToUnityData(data, commandNameString);
        Util.SendCallbackToUnity(classNameString, methodNameString, obj.toString());
    }

    public static void SendBuildUpdateNotification(Context context) {
        int typ = 0;
        // The same id goes into the extras, the pending intent and notify(), so a tapped
        // notification carries the id it was posted under.
        int notificationId = Util.GetNotifyId("WordBingoChannel4", typ);
        JSONObject asoData = new JSONObject();
        try {
            asoData.put("notifType", "DtAutoUpdate");
            asoData.put("track_o", TRACK_DT_AUTO_UPDATE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Util.getContext(), UnityNotificationManager.class);
        intent.putExtra("textTitle", "Word Roll");
        intent.putExtra("textContent", "Word Roll has been updated to the latest version. Tap to launch!");
        intent.putExtra("id", notificationId);
        intent.putExtra("data", asoData.toString());

        // The intent is only built to collect its extras into a Bundle for the pending intent; it
        // is not started here.
        Bundle iData = intent.getExtras();
        final String packageName = "in.mellavo.wordbingo";
        final PendingIntent notifyIntent = NotificationBuilder.GetNotificationPendingIntent(context, notificationId, packageName, iData);
        String channelId = "WordBingoChannel4";
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.icon_small_v2)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_large))
                .setContentTitle("Word Roll")
                .setContentText("Word Roll has been updated to the latest version. Tap to launch!")
                .setContentIntent(notifyIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Word Roll has been updated to the latest version. Tap to launch!"));
        Util.GetNotificationManager().notify(notificationId, builder.build());
        // The counter is recorded only after notify() returns.
        Track.trackCounterImmediate("local", "sent", "", TRACK_DT_AUTO_UPDATE, "", "", "", "", "");
    }

    public static void sendCallBack(final String className, final String methodName, final String data) {
        checkAndWriteCallToQueue(className, methodName, data);
    }

    public static void checkAndWriteCallToQueue(String className, String methodName, String value) {
        if (shouldAddCallBackToQueue(className, methodName)) {
            // The entry is stored under the key "Class.method" together with the unchanged value.
            WriteableCallBackInfo.writeCallBackToQueue(className + "." + methodName, value);
        } else {
            //if the class name is other than PspnFlutterBridge then we have always make the className equals to NativeCallbackHandler
            String classNameTobeSent = className == "PspnFlutterBridge" ? className : "NativeCallbackHandler";
            String methodNameToBeSent = className == "PspnFlutterBridge" ? methodName : "NativeCallbackHandler." + methodName;
            Log.d("TAG", "QC LOG  calling unity method.. " + methodNameToBeSent + " : " + value);
            // For example, NativeCallbackHandler with UpdateUserConsent while visible is sent to
            // object NativeCallbackHandler with method NativeCallbackHandler.UpdateUserConsent.
            UnityPlayer.UnitySendMessage(classNameTobeSent, methodNameToBeSent, value);
        }
    }

    // set in onStop()
    public static void setActivityBackgroundTime(long inBackgroundTime){
        backgroundTime = inBackgroundTime;
    }

    public static long getActivityBackgroundTime(){
        return backgroundTime;
    }

    //We call this method whenever there is function call needed to be executed only when the activity is visible...
    //when we add one more queue method call then we should include in a hashset
    public static boolean shouldAddCallBackToQueue(String classNameString, String methodNameString) {
        // The set is rebuilt on each call and holds three Class.method keys. A call is queued only
        // when it matches one and the activity is not visible. PspnFlutterBridge.HandleAddCash is
        // queued while hidden but sent at once while visible.
        HashSet<String> listOfMethodsToBeQueued = new HashSet<>(Arrays.asList("PspnFlutterBridge.HandleAddCash"));
        listOfMethodsToBeQueued.add("PspnFlutterBridge.HandleResetDailyQuests");
        listOfMethodsToBeQueued.add("NativeCallbackHandler.UpdateUserConsent");
        return listOfMethodsToBeQueued.contains(classNameString + "." + methodNameString) && !AppActivity.isVisible;
    }

    public static void removeFunctionCallFromQueue(String callIds) {
        // The -1 limit keeps trailing empty parts, so "3_7_" yields "3", "7" and "", and each one
        // is passed on. The file is rewritten once after all removals.
        String[] Ids = callIds.split("_", -1);
        for (int i = 0; i < Ids.length; i++) {
            WriteableCallBackInfo.removeCallBackFromQueue(Ids[i]);
        }
        WriteableCallBackInfo.writeListOfCallBacksToFile();
    }

    public static boolean shouldGameRestart() {
        long currentTime = PSUtil.getCurrentTimestamp();
        long lastBackgroundTimestamp = GameSpecific.getActivityBackgroundTime();
        // Zero means no background time was recorded, so there is no restart. The gap is measured
        // in PSUtil timestamp units. onDestroy stores 1, which is non-zero, so any later current
        // time above 301 returns true.
        if (lastBackgroundTimestamp != 0) {
            if ((currentTime - lastBackgroundTimestamp) > 300) {
                return true;
            }
        }
        return false;
    }

    public static void restartGame(Context context){
        if(context == null){
            return;
        }
        // Any non-null context ends the process with exit status 2; the context is not otherwise
        // used.
        System.exit(2);
    }

    public static void onCreate() {
    }

    public static void onStart(){}

    public static void onResume(){
        PSPNGameSpecific.onAppResume();
    }

    public static void onPause(){
        PSPNGameSpecific.onAppPause();
    }

    public static void onStop() {
        // The time is recorded only when PSUtil.isOnAnyAppActivity() is false, so moving between
        // the app's own activities does not start the background clock.
        if(!PSUtil.isOnAnyAppActivity()) {
            setActivityBackgroundTime(PSUtil.getCurrentTimestamp());
        }
    }

    public static void handlePreRestart(Context context) {

    }

    public static void onRestart(Context context) {

    }

    public static void onDestroy() {
        setActivityBackgroundTime(1);
    }

    public static void onBackPressed() {
    }
}
