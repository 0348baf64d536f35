/*
 * Keeps daily-quest and cross-promotion notification settings in local storage as JSON and
 * rebuilds them into one cached Quests object. saveNotifData and saveXpromoNotifData write to two
 * separate storage keys. get works only after setContext has been called; it reuses a single
 * instance and reloads it from storage on every call. load reads the daily-quest fields from the
 * notif key and falls back to the general quest data. It takes the xpromo block from the come-back
 * key when one is stored, and otherwise from that same JSON. Any field missing from the JSON keeps
 * its earlier or default value.
 */
package in.mellavo.pspn;

import android.content.Context;
import android.util.Log;

import in.mellavo.PSPNGameSpecific;

import java.util.ArrayList;


import org.json.JSONArray;
import org.json.JSONObject;

public class Quests {



    public static void saveNotifData(int unlockTime, boolean shouldShowDailyQuest,boolean isDailyQuestCompleted) {
        try {
            JSONObject dailyQuestData = new JSONObject();
            dailyQuestData.put("shouldShowDailyQuestNotif",shouldShowDailyQuest);
            dailyQuestData.put("isDailyQuestCompleted",isDailyQuestCompleted);
            // unlockTime is stored as an int but load reads it with getLong, so it fits the long
            // field.
            dailyQuestData.put("dailyQuestUnlockTime",unlockTime);
            PSPNGameSpecific.saveToLocalStorage(PSPNGameSpecific.QUESTS_NOTIF_DATA, dailyQuestData.toString());
        } catch (Exception e) {
            PSPNGameSpecific.logException(e);
        }
    }

    // this data would be for xpromo notifs and the given json would be for everything or xpromo notifs
    public static void saveXpromoNotifData(String questData) {
        try {
            // Parsing first means malformed text throws, is logged and is not saved. What is
            // stored is the JSON serialised again.
            JSONObject dailyQuestData = new JSONObject(questData);
            PSPNGameSpecific.saveToLocalStorage(PSPNGameSpecific.QUESTS_COME_BACK_NOTIF, dailyQuestData.toString());
        } catch (Exception e) {
            PSPNGameSpecific.logException(e);
        }
    }


    /**
     * setContext must be called first, otherwise this throws. Every call reloads from
     * storage, so the result reflects the latest saved data.
     */
    public static Quests get() throws Exception {
        // Only whether context is null is checked; load does not use the context itself.
        if (context != null) {
            if (mInstance == null) {
                mInstance = new Quests();
            }
            // The boolean from load is ignored, so when data is missing or bad the previous or
            // default values are returned.
            mInstance.load();
            return mInstance;
        } else {
            throw new Exception("Quest context must be initialized before asking for game object.");
        }
    }

    public static boolean isContextSet() {
        return (context != null);
    }

    // Initializes the context for future use.
    public static void setContext(Context context1) {
        context = context1;
    }

    public long getDailyQuestUnlockTime() {
        return dailyQuestUnlockTime;
    }
     public boolean getIsDailyQuestCompleted() {
        return isDailyQuestCompleted;
    }
     public double getNotifRewardForType(int id) {
        double calc = 0.0;

        // An id at or past the list size gives 0.0. A negative id passes this test, reaches get
        // and throws IndexOutOfBoundsException.
        if (id < xpromoNotifRewards.size()){
            calc = xpromoNotifRewards.get(id);
        }
        return calc;
    }

    public int getNotifRewardType(int id) {
        int calc = 0;

        if (id < xpromoNotifRewardType.size()){
            calc = xpromoNotifRewardType.get(id);
        }
        return calc;
    }

    public String getNotifStringForType(int id) {
        String calc = "";

        if (id < xpromoNotifStrings.size()){
            calc = xpromoNotifStrings.get(id);
        }
        return calc;
    }
    public boolean getShouldObeyGlobalNotifCap() {
        return shouldObeyGlobalNotifCap;
    }
    public boolean getShouldShowDailyQuestNotif() {
        return shouldShowDailyQuestNotif;
    }
    public JSONArray getXpromoNotifAlarmsInformation() {
        return xpromoNotifAlarmsInformation;
    }
    public int getXpromoNotifCap() {
        return xpromoNotifCap;
    }
    public boolean isShouldSetXpromoAlarm() {
        return shouldSetXpromoAlarm;
    }

    // Loads the quest notification data from local storage.
    private boolean load() {
        try {
            String data = PSPNGameSpecific.loadFromLocalStorage(PSPNGameSpecific.QUESTS_NOTIF_DATA);
            // An empty notif entry falls back to the general quest key. Only null from that
            // fallback ends the load quietly; an empty string there fails in the JSONObject parse
            // and is logged.
            if (data == null || data.equals("")) {
                data = PSPNGameSpecific.loadFromLocalStorage(PSPNGameSpecific.QUESTS_DATA);
                if (data == null) return false;
            }

            JSONObject dataObj = new JSONObject(data);

            // isNull is true both for a missing key and for JSON null, so either case leaves the
            // field unchanged.
            if (!dataObj.isNull("shouldShowDailyQuestNotif")) shouldShowDailyQuestNotif = dataObj.getBoolean("shouldShowDailyQuestNotif");
            if (!dataObj.isNull("isDailyQuestCompleted")) isDailyQuestCompleted = dataObj.getBoolean("isDailyQuestCompleted");
            if (!dataObj.isNull("dailyQuestUnlockTime")) dailyQuestUnlockTime = dataObj.getLong("dailyQuestUnlockTime");

            String data1 = PSPNGameSpecific.loadFromLocalStorage(PSPNGameSpecific.QUESTS_COME_BACK_NOTIF);
            // When come-back data is stored, it alone supplies the xpromo block and the main
            // JSON's xpromoNotifs is not read.
            if (data1 == null || data1.equals(""))
                setUpXpromoNotifInformation(dataObj); // no separate xpromo data, read it from the same json
            else {
                setUpXpromoNotifInformation(new JSONObject(data1));
            }



            return true;
        } catch (Exception e) {
            PSPNGameSpecific.logException(e);
            Log.i("WORDROLL", "No data for quest yet.");
        }
        return false;
    }




    /**
     * Reads the optional xpromoNotifs object, where each key that is present overwrites its field
     * and each missing key keeps the old value. A list is cleared only when its key is present,
     * then filled in array order, so index i of each array is what the getters return for id i.
     * Any exception is swallowed without logging: fields set before the bad value stay set, and a
     * list cleared before a bad element stays partly filled.
     */
    public void setUpXpromoNotifInformation(JSONObject questJson) {
        try{

            if (!questJson.isNull("xpromoNotifs")){
                xpromoNotifInformation = questJson.getJSONObject("xpromoNotifs");
                if (!xpromoNotifInformation.isNull("xpromoNotfInformation")){
                    xpromoNotifAlarmsInformation = xpromoNotifInformation.getJSONArray("xpromoNotfInformation");
                }
                if (!xpromoNotifInformation.isNull("xpromoNotifCap")){
                    xpromoNotifCap = xpromoNotifInformation.getInt("xpromoNotifCap");
                }
                if (!xpromoNotifInformation.isNull("globalNotifCap")) {
                    // globalNotifCap may be an int, where 1 gives true and 0 or 2 give false, or a
                    // boolean. Any other type, such as a decimal like 1.5, is logged and treated
                    // as false.
                    Object globalNotifCap = xpromoNotifInformation.get("globalNotifCap");
                    try {
                        if (globalNotifCap instanceof Integer) {
                            shouldObeyGlobalNotifCap = xpromoNotifInformation.getInt("globalNotifCap") == 1;
                        }
                        else if (globalNotifCap instanceof Boolean) {
                            shouldObeyGlobalNotifCap = xpromoNotifInformation.getBoolean("globalNotifCap");
                        }
                        else {
                            throw new Exception("XpromoNotifs globalNotifCap exception " + globalNotifCap.toString());
                        }
                    }
                    catch (Exception ex) {
                        PSPNGameSpecific.logException(ex);
                        shouldObeyGlobalNotifCap = false;
                    }
                }
                if (!xpromoNotifInformation.isNull("shouldSetXpromoAlarm")){
                    shouldSetXpromoAlarm = xpromoNotifInformation.getBoolean("shouldSetXpromoAlarm");
                }
                if (!xpromoNotifInformation.isNull("notifString")){
                    JSONArray notifStrings = xpromoNotifInformation.getJSONArray("notifString");
                    xpromoNotifStrings.clear();
                    for (int i=0;i<notifStrings.length();i++){
                        xpromoNotifStrings.add(notifStrings.getString(i));
                    }
                }
                if (!xpromoNotifInformation.isNull("notifRewards")){
                    JSONArray notifRewards = xpromoNotifInformation.getJSONArray("notifRewards");
                    xpromoNotifRewards.clear();
                    for (int i=0;i<notifRewards.length();i++){
                        xpromoNotifRewards.add(notifRewards.getDouble(i));
                    }
                }
                if (!xpromoNotifInformation.isNull("notifRewardType")){
                    JSONArray notifRewardType = xpromoNotifInformation.getJSONArray("notifRewardType");
                    xpromoNotifRewardType.clear();
                    for (int i=0;i<notifRewardType.length();i++){
                        xpromoNotifRewardType.add(notifRewardType.getInt(i));
                    }
                }


            }
        } catch (Exception e) {
        }

    }

    /**
     * context is static and only gates get. mInstance is the one object that every get call
     * reloads and returns.
     */
    private static Context context = null;
    private static Quests mInstance = null;
    private boolean shouldShowDailyQuestNotif = false;
    private boolean isDailyQuestCompleted = false;
    private long dailyQuestUnlockTime = 0;
    /**
     * This defaults to true, so the global cap is obeyed when no globalNotifCap key has been read.
     */
    private boolean shouldObeyGlobalNotifCap = true;
    private int xpromoNotifCap = 0;
    private JSONObject xpromoNotifInformation = new JSONObject();
    private JSONArray xpromoNotifAlarmsInformation = new JSONArray();
    private boolean shouldSetXpromoAlarm = false;
    private ArrayList<String> xpromoNotifStrings = new ArrayList<String>();
    private ArrayList<Double> xpromoNotifRewards = new ArrayList<Double>();
    private ArrayList<Integer> xpromoNotifRewardType = new ArrayList<Integer>();
}
