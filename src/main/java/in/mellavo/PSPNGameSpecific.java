package in.mellavo;

import android.content.Context;

import in.mellavo.common.PSUtil;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.pspn.Quests;
import in.mellavo.pspn.XPromoUtil;

import library.Track;

import org.json.JSONObject;

import velvinix.Util;

/**
 * Links quests and cross-promo code to the Flutter module and tracking. Several hooks are empty
 * here and do nothing.
 */
public class PSPNGameSpecific {
    public static final String TAG = "WORDROLL";
    public static final String QUESTS_DATA = Constants.QUESTS_DATA;
    public static final int GAME_ID = Constants.GAME_ID;
    /**
     * Both keys derive from Constants.QUESTS_DATA, e.g. "q" gives "notif_q" and "xpromo_notif_q".
     */
    public static final String QUESTS_NOTIF_DATA = "notif_" + Constants.QUESTS_DATA;
    public static final String QUESTS_COME_BACK_NOTIF = "xpromo_notif_" + Constants.QUESTS_DATA;
    private static final String CLASS_NAME = "Quests";

    public static void saveFileAs(String string1, byte[] byb) {
        //this method is specific to application and needs to written in application for FileIO plugin
    }


    public static void setContext(Context context) {
        //this method is specific to application and needs to written in application
    }

    public static void logException(Exception ex) {
        //this method is specific to application and needs to written in application to capture the errors
    }


    /**
     * Reads the game's shared preferences; a missing key gives "".
     */
    public static String loadFromLocalStorage(String key) {
        return Util.GetSharedPrefs(key);
    }

    /**
     * Stores the value in the game's shared preferences.
     */
    public static boolean saveToLocalStorage(String key, String value) {
        Util.SetSharedPrefs(key, value);
        return true;
    }

    /**
     * Uses the same clock as PSUtil.getCurrentTimestamp, which GameSpecific also uses for the
     * background time.
     */
    public static long getCurrentServerTime() {
        return PSUtil.getCurrentTimestamp();
    }

    public static void saveNotifData(int type, boolean scheduleNotif, boolean cancelAll) {
        Quests.saveNotifData(type, scheduleNotif, cancelAll);
    }

    public static void trackCounter(String trigger, String action, String lifetime, String trackO, String extra, String trackO2, String extra2, String extra3, String extra4) {
        Track.trackCounterImmediate(trigger, action, lifetime, trackO, extra, trackO2, extra2, extra3, extra4);
    }


    public static void showMessage(final String message) {
        //this method is specific to application and for displaying toast messages
    }

    public static void sendDataToFlutterModule(String eventData, boolean isRequiredToInvoke) {
        FlutterBridge.sendDataToFlutterModule(eventData, isRequiredToInvoke);
    }

    public static void sendDataToFlutterModule(String eventData, boolean isRequiredToInvoke, boolean isGameLoaded) {
        FlutterBridge.sendDataToFlutterModule(eventData, isRequiredToInvoke, isGameLoaded);
    }


    public static boolean areAnyOfTheAppsAvailable(String eventData) {
        return XPromoUtil.areAnyOfTheAppsInstalled(eventData);
    }


    /**
     * Asks the Flutter quests controller for shared data on every resume. Both flags are false in
     * this call.
     */
    public static void onAppResume() {
        String route = "pspn";
        String action = "gettingSharedData";
        String controller = "quests";
        JSONObject data = new JSONObject();
        try {
            data.put("route", route);
            data.put("action", action);
            data.put("controller", controller);
        } catch (Exception e) {

        }
        // Sent even if building the JSON failed, since the catch is empty.
        FlutterBridge.sendDataToFlutterModule(data.toString(), false, false);
    }

    /**
     * Sends two separate messages in a fixed order: saveProgress first, then
     * shareDataBetweenGames.
     */
    public static void onAppPause() {
        //to save progress
        String route = "pspn";
        String action = "saveProgress";
        String controller = "quests";

        JSONObject data = new JSONObject();
        try {
            data.put("route", route);
            data.put("action", action);
            data.put("controller", controller);
        } catch (Exception e) {

        }
        FlutterBridge.sendDataToFlutterModule(data.toString(), false, false);

        route = "pspn";
        action = "shareDataBetweenGames";
        controller = "quests";

        JSONObject shareData = new JSONObject();
        try {
            shareData.put("route", route);
            shareData.put("action", action);
            shareData.put("controller", controller);
        } catch (Exception e) {

        }
        FlutterBridge.sendDataToFlutterModule(shareData.toString(), false, false);
    }

    public static void gettingSharedData(String method, String data) {
        XPromoUtil.gettingSharedData(method, data);
    }

    public static void shareDataBetweenGames(String method, String data) {
        XPromoUtil.shareDataBetweenGames(method, data);
    }

    public static void sendJSCallBack(final String methodName, final String data) {
        //this method is specific to application and for sending data from application module to flutter module
    }
}
